package unnamed;

import javax.swing.JRadioButton;

/**
 * The radio button of one certificate row; it carries the row's key store and signing certificate.
 */
final class CertRadioButton extends JRadioButton {
  KeyStoreBundle bundle;

  CertRadioButton(KeyStoreBundle bundle) {
    this.bundle = bundle;
  }

  public final SigningCertificate getCertificate() {
    return bundle.entry;
  }

  public final UserKeyStore getKeyStore() {
    return bundle.keyStore;
  }
}
