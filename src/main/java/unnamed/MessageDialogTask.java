package unnamed;

import java.awt.Window;

/**
 * Deferred message dialog. It holds bundle keys, not resolved text, so lookup and formatting
 * happen when it runs.
 */
final class MessageDialogTask
  implements Runnable
{
  private Window window;
  private String title;
  private String message;
  private String[] args;
  
  MessageDialogTask(Window window, String titleKey, String messageKey, String[] messageArgs)
  {
    this.window = window;
    this.title = titleKey;
    this.message = messageKey;
    this.args = messageArgs;
  }
  
  @Override
  public final void run()
  {
    DigiMessages.showDialog(this.window, null, this.title, this.message, this.args);
  }
}
