/*
 * Groups a key store, one of its signing entries and the related certificate info so they can be
 * passed together; the fields are package-visible and can be reassigned.
 */
package unnamed;

public final class KeyStoreBundle {

  UserKeyStore keyStore;
  SigningCertificate entry;
  CertificateInfo holder;

  public KeyStoreBundle(
    final UserKeyStore newKeyStore,
    final SigningCertificate newEntry,
    final CertificateInfo newHolder){
    this.keyStore = newKeyStore;
    this.entry = newEntry;
    this.holder = newHolder;
  }
}
