/*
 * Answers JAAS password callbacks by showing a PasswordDialog titled with the key store name.
 * Pkcs11KeyStore passes this handler to its loader. A cancel surfaces as UserCanceledException,
 * which that store's load turns into LOADING_FAILED.
 */
package unnamed;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.swing.JFrame;

public final class PasswordCallbackHandler
  implements CallbackHandler
{
  private String keyStoreName;
  private JFrame parentFrame = null;
  
  public PasswordCallbackHandler(JFrame frame, String keyStoreName)
  {
    this.parentFrame = frame;
    this.keyStoreName = keyStoreName;
  }
  
  @Override
  public final void handle(Callback[] callbacks)
    throws UnsupportedCallbackException
  {
    // Callbacks are handled in order. The first one that is not a PasswordCallback aborts with
    // UnsupportedCallbackException, even if earlier passwords were already set.
    for (int i = 0; i < callbacks.length; i++) {
      if ((callbacks[i] instanceof PasswordCallback))
      {
        PasswordCallback passwordCallback = (PasswordCallback)callbacks[i];
        // The title shows the store name in single quotes, while the message uses it bare.
        String title = DigiMessages.formatMessage("digiSigner.dialog.password.keyStore.title", (new StringBuilder()).append("'").append(this.keyStoreName).append("'").toString());
        String message = 
          DigiMessages.formatMessage("digiSigner.dialog.password.enterKeyStorePassword.msg", this.keyStoreName);
        
        PasswordDialog dialog = new PasswordDialog(this.parentFrame, title, message);
        dialog.setVisible(true);
        // Cancel throws instead of leaving the password unset, so callers can tell a cancel from
        // an empty password. The exception is not declared in throws, so it must be unchecked.
        if (dialog.isCancelled()) {
          throw new UserCanceledException((new StringBuilder()).append("Password input for key store ").append(this.keyStoreName).append(" was canceled").toString());
        }
        String password = dialog.getPassword();
        // A null password leaves the callback untouched.
        if (password != null) {
          passwordCallback.setPassword(password.toCharArray());
        }
      }
      else
      {
        throw new UnsupportedCallbackException(callbacks[i], "Unrecognized Callback");
      }
    }
  }
}
