/*
 * Runnable that holds a dialog's owner, title key, message key and arguments, so that DigiMessages
 * can show the dialog later on the event thread.
 */
package unnamed;

import java.awt.Window;

final class MessageDialogTask
  implements Runnable
{
  private Window window;
  private String titleKey;
  private String messageKey;
  private String[] args;
  
  MessageDialogTask(Window window, String titleKey, String messageKey, String[] messageArgs)
  {
    this.window = window;
    this.titleKey = titleKey;
    this.messageKey = messageKey;
    this.args = messageArgs;
  }
  
  @Override
  public final void run()
  {
    // No link URI is passed, so the dialog shows text only.
    DigiMessages.showDialog(this.window, null, this.titleKey, this.messageKey, this.args);
  }
}
