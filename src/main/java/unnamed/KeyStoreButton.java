/*
 * A JButton that carries the user key store it refers to, so code that handles the button can tell
 * which store is meant.
 */
package unnamed;

import javax.swing.JButton;

public class KeyStoreButton extends JButton {

  /**
   * the keystore this button belongs to
   */
  private UserKeyStore keyStore;

  public final UserKeyStore getKeyStore() {
    return keyStore;
  }

  public final void setKeyStore(final UserKeyStore keyStore) {
    this.keyStore = keyStore;
  }

}
