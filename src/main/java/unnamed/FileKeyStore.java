/*
 * Represents a key store file of a given type on disk. Before loading, getEntries can answer from
 * a certificate cache file that is at least as new as the key store. Each cached certificate is
 * wrapped in a CertificateEntry, which later calls findEntry to load the real store and match its
 * entry. load tries a remembered password first, then prompts up to three times, and keeps the
 * password that works. enable takes a fresh id from settings and writes three properties keyed by
 * it; disable removes them.
 */
package unnamed;

import com.digisigner.core.keystore.KeyStoreTypeEnum;
import com.digisigner.gui.common.keystore.UserKeyStoreStatusEnum;

import java.io.File;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public final class FileKeyStore
  extends AbstractKeyStore {

  /**
   * the file path of this java key store
   */
  private File file;

  /**
   * the type of this key store
   */
  private KeyStoreTypeEnum type;

  /**
   * the key store file password
   */
  private String password;

  /**
   * Only this constructor sets id; the other two leave it unchanged until enable assigns one.
   */
  public FileKeyStore(
    final int id,
    final KeyStoreTypeEnum type,
    final File keyStoreFile) {
    super();
    this.id = id;
    this.file = keyStoreFile;
    this.type = type;
  }

  public FileKeyStore(
      final KeyStoreTypeEnum type,
      final File keyStoreFile) {
    super();
    this.file = keyStoreFile;
    this.type = type;
  }

  /**
   * A password passed here is tried by load before any prompt is shown.
   */
  public FileKeyStore(
      final KeyStoreTypeEnum type,
      final File keyStoreFile,
      final String password) {
    super();
    this.file = keyStoreFile;
    this.type = type;
    this.password = password;
  }

  @Override
  public final List getEntries() {
    // Once the store is loaded, the real entries are used and the cache is no longer consulted.
    if (status == UserKeyStoreStatusEnum.LOADED) {
      return super.getEntries();
    }
    // Without a cache file this falls back to the inherited getEntries.
    if(!getCacheFile().exists()) {
      return super.getEntries();
    }
    // A cache older than the key store file is ignored. For example, a cache at 1000 ms and a file
    // at 2000 ms takes the fallback, while equal times keep the cache.
    if(getCacheFile()
      .lastModified() < file.lastModified()) {
      return super.getEntries();
    }
    // cache is not older than the key store file: wrap the cached certificates
    List certificates = getX509Certificates();
    List entries = new ArrayList();
    Iterator iterator =
      certificates.iterator();
    while (iterator.hasNext()) {
      X509Certificate certificate =
        (X509Certificate) iterator.next();
      entries.add(new CertificateEntry(this,
                  certificate));
    }
    // Collections.sort requires the entries to be mutually comparable. The list is newly built on
    // each call.
    Collections.sort(entries);
    return entries;
  }

  @Override
  protected final KeyStoreLoadResult load() {
    // This local shadows the field; the field is updated only after the loader accepts a password.
    String password = null;
    // A missing file shows an error dialog and fails at once, without prompting.
    if (!file.exists()) {
      DigiMessages.showMessageDialog(
        null,
        "digiSigner.dialog.error.title",
        "digiSigner.dialog.openKeyStore.file.fileNotFoundError.msg",
        new String[] {file.getPath()});
      return new KeyStoreLoadResult(
        UserKeyStoreStatusEnum.LOADING_FAILED);
    }
    // The remembered password is tried silently. If it is rejected, it is cleared so the prompts
    // start and later loads do not reuse it.
    if (this.password != null) {
      try {
        List certificates = loader
          .loadCertificatesFromFile(file,
            type, this.password);
        return new KeyStoreLoadResult(
          UserKeyStoreStatusEnum.LOADED,
          certificates);
      }
      catch (WrongPasswordException e) {
        // stored password not correct
        // ask for new password
        this.password = null;
      }
    }
    // Example with three wrong passwords: the first two show the plain wrong-password error, the
    // third shows the too-often message with count 3, and the loop then ends with LOADING_FAILED.
    for (int i = 0; i < 3; i++) {
      // ask for the password
      String fileName = file.getName();
      String title =
        DigiMessages.formatMessage(
          "digiSigner.dialog.password.keyStore.title",
          "'" + fileName + "'");
      String message =
        DigiMessages.formatMessage(
          "digiSigner.dialog.password.enterKeyStorePassword.msg",
          fileName);
      PasswordDialog passwordDialog =
        new PasswordDialog(
          null, title, message);
      passwordDialog.setVisible(true);
      // Cancelling ends the load immediately with LOADING_FAILED; no further prompts follow.
      if (passwordDialog.isCancelled()) {
        return new KeyStoreLoadResult(
          UserKeyStoreStatusEnum.LOADING_FAILED);
      }
      password = passwordDialog.getPassword();
      try {
        List certificates = loader
          .loadCertificatesFromFile(file,
            type, password);
        // The password is stored only after a successful load, so later loads in this instance
        // skip the prompt.
        this.password = password;
        return new KeyStoreLoadResult(
          UserKeyStoreStatusEnum.LOADED,
          certificates);
      }
      catch (WrongPasswordException e) {
        // ask for new password
        if (i < 2) {
          ErrorReporter.showError(e,
            null,
            "digiSigner.dialog.openKeyStore.wrongPasswordError.msg");
        }
        else {
          ErrorReporter
              .showError(
                e,
                null,
                "digiSigner.dialog.openKeyStore.wrongPasswordTooOftError.msg",
                new String[] {Integer
                    .toString(3)});
        }
      }
    }
    return new KeyStoreLoadResult(
      UserKeyStoreStatusEnum.LOADING_FAILED);
  }

  /**
   * Returns the loaded entry that matches the certificate by serial number, then issuer unique ID,
   * then encoded public key, loading the store first when needed. It returns null when there is no
   * entry list or nothing matches.
   */
  public final SigningCertificate findEntry(
    final X509Certificate certificate) {
    if (status != UserKeyStoreStatusEnum.LOADED) {
      super.ensureLoaded();
    }
    List certificates =
      super.getEntries();
    if (certificates == null) {
      return null;
    }
    Iterator iterator =
      certificates.iterator();
    while (iterator.hasNext()) {
      SigningCertificate sibling =
        (SigningCertificate) iterator.next();
      X509Certificate siblingCertificate =
        sibling.getCertificate();
      boolean equal;
      // Serial numbers can repeat across issuers, so the issuer unique ID and the key bytes are
      // also checked. Arrays.equals treats two null IDs as equal, which covers certificates that
      // lack this optional field.
      if (!certificate.getSerialNumber()
        .equals(
          siblingCertificate
            .getSerialNumber())) {
        equal = false;
      }
      else if (!Arrays
        .equals(
          certificate
                .getIssuerUniqueID(),
          siblingCertificate
            .getIssuerUniqueID())) {
        equal = false;
      }
      else {
        // The keys are compared by their encoded bytes, not by object equality.
        PublicKey publicKey =
          certificate.getPublicKey();
        PublicKey siblingPublicKey =
          siblingCertificate.getPublicKey();
        equal =
          Arrays.equals(
            publicKey.getEncoded(),
            siblingPublicKey
              .getEncoded());
      }
      if (equal) {
        return sibling;
      }
    }
    return null;
  }

  public final String getDisplayName() {
    String fileName = TextUtils
      .buildNiceFileName(
          file.getAbsoluteFile());
    return DigiMessages.formatMessage(
      "digiSigner.dialog.signPdf.common.fileKeyStore.label",
      fileName);
  }

  public final KeyStoreTypeEnum getType() {
    return type;
  }

  /**
   * Using the absolute path gives the same identifier when the file is reached through a relative
   * path.
   */
  protected final String getIdentifier() {
    return Integer
      .toString(Math.abs(computeId(file
        .getAbsolutePath())));
  }

  @Override
  public final void enable() {
    // Each enable takes a new id and keys all three properties with it; disable removes them with
    // the same id field.
    id = settings.nextKeyStoreId();
    settings
      .setProperty("keyStore.id." + id,
        Integer.toString(id));
    settings
      .setProperty("keyStore.type." + id,
        type.name());
    settings.setProperty("keyStore.file."
      + id, file.getAbsolutePath());
  }

  @Override
  public final void disable() {
    settings.removeProperty("keyStore.id."
      + id);
    settings.removeProperty("keyStore.type."
      + id);
    settings.removeProperty("keyStore.file."
      + id);
  }

  public final File getFile() {
    return file;
  }

  /**
   * Identity depends only on the File, not on the type or password. File.equals compares path
   * names, so a relative path and an absolute path to the same file are not equal.
   */
  @Override
  public final int hashCode() {
    final int prime = 31;
    int result = 1;
    result =
      prime * result
        + ((file == null) ? 0 : file
          .hashCode());
    return result;
  }

  @Override
  public final boolean equals(final Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    if (getClass() != obj.getClass()) {
      return false;
    }
    FileKeyStore other =
      (FileKeyStore) obj;
    if (file == null) {
      if (other.file != null) {
        return false;
      }
    }
    else if (!file.equals(other.file)) {
      return false;
    }

    return true;
  }

}
