package unnamed;

import com.digisigner.core.keystore.KeyStoreTypeEnum;
import com.digisigner.core.util.OSEnum;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStore.PasswordProtection;
import java.security.KeyStore.PrivateKeyEntry;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Provider;
import java.security.Security;
import java.security.UnrecoverableKeyException;
import java.security.UnrecoverableEntryException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import javax.crypto.BadPaddingException;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * Responsible for loading content of key stores.
 */
public class KeyStoreLoader {

    /**
     * Filters signing certificates by their validity at the moment they are loaded.
     */
    private CertificateValidator validator = new CertificateValidator();

    /**
     * Loads certificates from key store file with specified type and password.
     *
     * @param file key store file
     * @param type key store type
     * @param pass password for key store
     * @return list of valid signing certificates
     */
    public final List loadCertificatesFromFile(final File file, final KeyStoreTypeEnum type, final String pass) {
        final KeyStore ks = openKeyStoreFromFile(file, type, pass);

        // The same password unlocks both the store and each private key entry.
        return getSigningCertificates(ks, pass);
    }

    /**
     * Loads trusted certificates from key store file with specified type and password.
     *
     * @param file key store file
     * @param type key store type
     * @param pass password for key store
     * @return list of trusted certificates
     */
    public final List loadTrustedCertificatesFromFile(final File file, final KeyStoreTypeEnum type, final String pass) {
        // The password is the one the store was saved with, so its integrity is checked.
        final KeyStore ks = openKeyStoreFromFile(file, type, pass);

        return getTrustedCertificates(ks);
    }

    /**
     * Saves certificates into file with specified type and password.
     *
     * @param certificates list of X509Certificate
     * @param file         key store file
     * @param type         key store type
     * @param pass         password for key store
     */
    public final void saveCertificates(final List certificates,
                                       final File file, final KeyStoreTypeEnum type, final String pass) {
        FileOutputStream fos = null;

        try {
            // Creates an empty in-memory store; load(null, null) must run before entries can be
            // set, or the store throws KeyStoreException.
            final KeyStore keyStore = getKeyStoreInstance(type.toString(), null);

            keyStore.load(null, null);

            for (int i = 0; i < certificates.size(); i++) {
                final X509Certificate certificate = (X509Certificate) certificates.get(i);
                // Aliases follow list order: trustedEntry0, trustedEntry1 and so on. Every element
                // must be an X509Certificate. An empty list writes an empty store.
                keyStore.setCertificateEntry("trustedEntry" + i, certificate);
            }

            // Overwrites any existing file at this path.
            fos = new FileOutputStream(file);
            // pass must not be null here.
            keyStore.store(fos, pass.toCharArray());
            fos.close();
        } catch (IOException ex) {
            throw new SignerException("Failed to save certificates in file " + file.getPath(), ex);
        } catch (GeneralSecurityException ex) {
            throw new SignerException("Failed to save certificates in file " + file.getPath(), ex);
        } finally {
            // Closes the stream even when storing failed before the explicit close. Errors from
            // closing are ignored so they cannot mask the original exception.
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (Exception ignore) {
            }
        }
    }

    /**
     * Tries to load key store from file.
     *
     * @param file key store like PFX, SPC, etc
     * @param type type of key store to be loaded
     * @param pass password of key store
     * @return successfully loaded key store
     */
    private KeyStore openKeyStoreFromFile(final File file, final KeyStoreTypeEnum type, final String pass) {
        FileInputStream fis = null;

        try {
            final KeyStore ks = getKeyStoreInstance(type.toString(), null);
            // A null password loads the store without checking its integrity.
            final char[] password = pass != null ? pass.toCharArray() : null;

            fis = new FileInputStream(file);

            ks.load(fis, password);
            fis.close();

            return ks;
        } catch (GeneralSecurityException ex) {
            throw new SignerException("Failed to load key store from file " + file.getPath(), ex);
        } catch (IOException ex) {
            // Only an I/O error caused by BadPaddingException or, as Java 17 reports it,
            // UnrecoverableKeyException counts as a wrong password. All other read failures stay
            // generic.
            if (ex.getCause() instanceof BadPaddingException || ex.getCause() instanceof UnrecoverableKeyException) {
                throw new WrongPasswordException("Wrong key store password for "
                        + file.getPath(), ex);
            }
            throw new SignerException("Failed to load key store from file " + file.getPath(), ex);
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (Exception ignore) {
            }
        }
    }

    /**
     * Loads certificates from key store file with specified type and password.
     *
     * @param url  key store file URL
     * @param type key store type
     * @param pass password for key store
     * @return list of valid signing certificates
     */
    public final List loadCertificatesFromUrl(final URL url, final KeyStoreTypeEnum type, final String pass) {
        final KeyStore ks = openKeyStoreFromUrl(url, type, pass);

        return getSigningCertificates(ks, pass);
    }

    /**
     * Tries to load key store from URL.
     *
     * @param url  key store file URL
     * @param type type of key store to be loaded
     * @param pass password of key store
     * @return successfully loaded key store
     */
    private KeyStore openKeyStoreFromUrl(final URL url, final KeyStoreTypeEnum type, final String pass) {
        InputStream fis = null;

        try {
            final KeyStore ks = getKeyStoreInstance(type.toString(), null);
            final char[] password = pass != null ? pass.toCharArray() : null;

            fis = url.openStream();

            ks.load(fis, password);
            fis.close();

            return ks;
        } catch (GeneralSecurityException ex) {
            throw new SignerException("Failed to load key store from url " + url.toString(), ex);
        } catch (IOException ex) {
            // Same wrong-password rule as for files: only a BadPaddingException or
            // UnrecoverableKeyException cause is reported as WrongPasswordException.
            if (ex.getCause() instanceof BadPaddingException || ex.getCause() instanceof UnrecoverableKeyException) {
                throw new WrongPasswordException("Wrong key store password for "
                        + url.toString(), ex);
            }
            throw new SignerException("Failed to load key store from url " + url.toString(), ex);
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (Exception ignore) {
            }
        }
    }

    /**
     * Loads list of valid signing certificates from MS Windows key store.
     *
     * @return list of signing certificates
     */
    public final List getWindowsCertificates() {
        final KeyStore ks = loadSystemKeyStore(KeyStoreTypeEnum.WINDOWS_MY);

        // Windows private key entries are requested with a null password.
        return getSigningCertificates(ks, null);
    }

    /**
     * Loads system key store with specified type.
     *
     * @param type required keystore type
     * @return system key store
     */
    public KeyStore loadSystemKeyStore(final KeyStoreTypeEnum type) {
        try {
            final KeyStore keyStore = getKeyStoreInstance(type.toString(), null);

            // System stores have no stream or password; load(null, null) only initialises them.
            keyStore.load(null, null);

            return keyStore;
        } catch (GeneralSecurityException ex) {
            throw new SignerException("Failed to load MS Windows key store", ex);
        } catch (IOException ex) {
            throw new SignerException("Failed to load MS Windows key store", ex);
        }
    }

    /**
     * Loads list of valid signing certificates from Apple Key Chain.
     *
     * @return list of signing certificates
     */
    public final List getAppleCertificates() {
        final KeyStore ks = openAppleKeyStore();

        // private key entries are requested with a non-null placeholder password
        return getSigningCertificates(ks, "some_not_null_password");
    }

    /**
     * Opens Apple Key Chain key store.
     *
     * @return Apple Key chain key store
     */
    private KeyStore openAppleKeyStore() {
        try {
            // The "Apple" provider is named explicitly rather than taken from the provider list.
            final KeyStore keyStore = getKeyStoreInstance(KeyStoreTypeEnum.APPLE.toString(), "Apple");
            keyStore.load(null, null);

            return keyStore;
        } catch (GeneralSecurityException ex) {
            throw new SignerException("Failed to load Apple key chain key store", ex);
        } catch (IOException ex) {
            throw new SignerException("Failed to load Apple key chain key store", ex);
        }
    }

    /**
     * Reads the JRE's lib/security/cacerts as JKS. The null password skips the integrity check;
     * certificates are still readable.
     */
    public KeyStore getCacertsKeyStore() {
        final File libDir = new File(System.getProperty("java.home"), "lib");
        final File securityDir = new File(libDir, "security");
        final File cacertsFile = new File(securityDir, "cacerts");
        FileInputStream cacertsFileInputStream = null;

        try {
            cacertsFileInputStream = new FileInputStream(cacertsFile);
            final KeyStore cacertsKeyStore = getKeyStoreInstance("JKS", null);
            cacertsKeyStore.load(cacertsFileInputStream, null);

            return cacertsKeyStore;
        } catch (GeneralSecurityException ex) {
            throw new SignerException("Failed to load cacerts key store", ex);
        } catch (IOException ex) {
            throw new SignerException("Failed to load cacerts key store", ex);
        } finally {
            try {
                if (cacertsFileInputStream != null) {
                    cacertsFileInputStream.close();
                }
            } catch (Exception ignore) {
            }
        }
    }

    /**
     * Returns the private key entry whose alias equals certName exactly (case-sensitive). Returns
     * null when no alias matches, when the entry is not a private key, or when it is skipped under
     * Mac OS X.
     */
    public final PrivateKeyEntry findPrivateKeyEntry(final KeyStore keyStore,
                                                     final String certName,
                                                     final String certPassword) {
        try {
            final Enumeration aliasesEnum = keyStore.aliases();

            while (aliasesEnum.hasMoreElements()) {
                final String alias = (String) aliasesEnum.nextElement();

                if (alias.equals(certName)) {
                    if (keyStore.entryInstanceOf(alias, PrivateKeyEntry.class)) {
                        final char[] password = (certPassword != null) ? certPassword.toCharArray() : null;
                        final PrivateKeyEntry pkEntry = getPrivateKeyEntry(keyStore, alias,
                                new PasswordProtection(password));

                        if (pkEntry != null) {
                            return pkEntry;
                        }
                    }
                }
            }

            return null;
        } catch (GeneralSecurityException ex) {
            throw new SignerException("Failed to load private key entries from keystore", ex);
        }
    }

    /**
     * Returns an instance of key store of the specified type.
     *
     * @param type                    key store type
     * @param preferredCryptoProvider name of the provider to use, or null for the default one
     * @return key store instance
     */
    private static KeyStore getKeyStoreInstance(final String type,
                                                final String preferredCryptoProvider)
            throws KeyStoreException, NoSuchProviderException {
        Provider bcProvider = null;

        try {
            // BouncyCastle is removed while the key store instance is created
            // and inserted back at 2nd position afterwards
            bcProvider = Security.getProvider(BouncyCastleProvider.PROVIDER_NAME);

            // Removing BouncyCastle keeps KeyStore.getInstance from resolving the type to
            // BouncyCastle's implementation.
            if (bcProvider != null) {
                Security.removeProvider(BouncyCastleProvider.PROVIDER_NAME);
            }

            return preferredCryptoProvider == null
                    ? KeyStore.getInstance(type)
                    : KeyStore.getInstance(type, preferredCryptoProvider);
        } finally {
            if (bcProvider != null) {
                // Runs on success and on failure alike. The provider always goes back at position
                // 2, whatever position it held before.
                Security.insertProviderAt(bcProvider, 2);
            }
        }
    }

    /**
     * Returns signing certificates only.
     *
     * @param keyStore key store instance
     * @return sorted list of valid certificates usable for digital signature or non-repudiation
     */
    protected final List getSigningCertificates(final KeyStore keyStore, final String password) {
        final List signingCerts = new ArrayList();

        try {
            final Enumeration aliasesEnum = keyStore.aliases();

            while (aliasesEnum.hasMoreElements()) {
                final String alias = (String) aliasesEnum.nextElement();
                final KeyStore.PrivateKeyEntry pkEntry;

                if (keyStore.entryInstanceOf(alias, KeyStore.PrivateKeyEntry.class)) {
                    // A null password becomes a null char array, which PasswordProtection accepts.
                    final char[] pass = (password != null) ? password.toCharArray() : null;

                    pkEntry = getPrivateKeyEntry(keyStore, alias, new KeyStore.PasswordProtection(pass));

                    // Null means the entry was skipped under Mac OS X, so it is left out rather
                    // than failing the whole load.
                    if (pkEntry != null) {

                        final X509Certificate cert = (X509Certificate) pkEntry.getCertificate();

                        // Keeps only certificates valid right now. Key usage bit 0 is
                        // digitalSignature and bit 1 is nonRepudiation; a certificate without the
                        // key usage extension is accepted.
                        if (validator.validate(cert, Calendar.getInstance(), null) == ValidationResult.OK
                                && (cert.getKeyUsage() == null || cert.getKeyUsage()[0] || cert.getKeyUsage()[1])) {
                            signingCerts.add(new SigningCertificate(pkEntry, keyStore, alias, password));
                        }
                    }
                }
            }

            // Relies on SigningCertificate.compareTo, which puts the earliest expiry first.
            Collections.sort(signingCerts);
        } catch (GeneralSecurityException ex) {
            throw new SignerException("Failed to load private key entries from keystore", ex);
        }

        return signingCerts;
    }

    /**
     * Returns private key entry from specified key store using the protection mechanism.
     *
     * @param keyStore         key store instance
     * @param alias            of private key entry
     * @param protectionParams to access private key entry
     * @return private key entry
     */
    private static PrivateKeyEntry getPrivateKeyEntry(
            final KeyStore keyStore, final String alias, final PasswordProtection protectionParams)
            throws KeyStoreException, NoSuchAlgorithmException, UnrecoverableEntryException {
        try {
            // Entry types are checked by the callers before this call, so the cast holds for them.
            return (PrivateKeyEntry) keyStore.getEntry(alias, protectionParams);
        } catch (UnsupportedOperationException ex) {
            // Under Mac OS X the entry is skipped instead of failing
            if (SystemInfo.getOperatingSystem() == OSEnum.MAC_OS_X) {
                return null;
            } else {
                throw ex;
            }
        }
    }

    /**
     * Returns list of trusted certificates from key store.
     *
     * @param keyStore key store
     * @return list of certificates
     */
    public static List getTrustedCertificates(final KeyStore keyStore) {
        final List trustedCerts = new ArrayList();

        try {
            final Enumeration aliasesEnum = keyStore.aliases();

            while (aliasesEnum.hasMoreElements()) {
                final String alias = (String) aliasesEnum.nextElement();

                // Private key entries are skipped; only standalone trusted certificates are
                // returned.
                if (keyStore.entryInstanceOf(alias, KeyStore.TrustedCertificateEntry.class)) {
                    // Assumes every trusted entry is an X509 certificate.
                    final X509Certificate cert = (X509Certificate) keyStore.getCertificate(alias);

                    trustedCerts.add(cert);
                }
            }
        } catch (GeneralSecurityException ex) {
            throw new SignerException("Failed to load certificates from keystore", ex);
        }

        return trustedCerts;
    }
}
