/*
 * Answers ICEpdf's password requests for encrypted documents by showing a password dialog over the
 * given frame. It also offers a prompt worded for the owner password only. Both prompts return
 * null when the user cancels.
 */
package unnamed;

import javax.swing.JFrame;

import org.icepdf.core.SecurityCallback;
import org.icepdf.core.pobjects.Document;

public class PasswordPromptCallback
  implements SecurityCallback
{
  private JFrame parentFrame;
  
  public PasswordPromptCallback(JFrame parentFrame)
  {
    this.parentFrame = parentFrame;
  }
  
  @Override
  public String requestPassword(Document document)
  {
    // The document argument is not used; every document gets the same prompt.
    return showPasswordDialog(DigiMessages.getMessage("digiSigner.dialog.password.securedDocument.title"), 
      DigiMessages.getMessage("digiSigner.dialog.password.enterUserOrOwnerPassword.msg"));
  }
  
  public final String requestOwnerPassword()
  {
    return showPasswordDialog(DigiMessages.getMessage("digiSigner.dialog.password.securedDocument.title"), 
      DigiMessages.getMessage("digiSigner.dialog.password.enterOwnerPassword.msg"));
  }
  
  private String showPasswordDialog(String title, String message)
  {
    PasswordDialog passwordDialog = new PasswordDialog(this.parentFrame, title, message);
    passwordDialog.setVisible(true);
    // Cancel is reported as null rather than an empty string, so callers can tell it apart from an
    // empty password.
    if (passwordDialog.isCancelled()) {
      return null;
    }
    return passwordDialog.getPassword();
  }
}
