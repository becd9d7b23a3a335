/*
 * Gives static access to the shared message resource bundle: looking up text, filling in
 * arguments, and showing message dialogs built from bundle keys, either at once or queued on the
 * Swing event thread. Looking up an unknown key throws ResourceBundle's MissingResourceException.
 */
package unnamed;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.net.URI;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.swing.SwingUtilities;

public abstract class DigiMessages
{
  private static ResourceBundle bundle = ResourceBundle.getBundle("com.digisigner.gui.common.digi.DigiResources");
  
  public static ResourceBundle getBundle()
  {
    return bundle;
  }
  
  public static String getMessage(String key)
  {
    return bundle.getString(key);
  }
  
  public static String formatMessage(String key, String... args)
  {
    String msg = bundle.getString(key);
    // Double single quotes so MessageFormat keeps them as literal apostrophes
    if ((msg != null) && (msg.contains("'"))) {
      msg = msg.replace("'", "''");
    }
    // Arguments fill the {0}, {1}, ... placeholders in order, so "Can't open {0}" with a.pdf
    // yields "Can't open a.pdf".
    return MessageFormat.format(msg, (Object[])args);
  }
  
  public static void showMessageDialog(Window window, String titleKey, String messageKey, String... args)
  {
    showDialog(window, null, titleKey, messageKey, args);
  }
  
  public static void showMessageDialogLater(Window window, String titleKey, String messageKey, String... args)
  {
    // Defers the dialog to the Swing event thread, so this can be called from any thread.
    MessageDialogTask task = new MessageDialogTask(window, titleKey, messageKey, args);
    SwingUtilities.invokeLater(task);
  }
  
  public static void showDialog(Window window, URI uri, String titleKey, String messageKey, String... args)
  {
    MessageDialog dialog;
    // Picks the MessageDialog constructor that matches the owner's type; a null owner goes to the
    // Frame constructor.
    if ((window == null) || ((window instanceof Frame))) {
      dialog = new MessageDialog((Frame)window, bundle.getString(titleKey), formatMessage(messageKey, args), uri);
    } else if ((window instanceof Dialog)) {
      dialog = new MessageDialog((Dialog)window, bundle.getString(titleKey), formatMessage(messageKey, args), uri);
    } else {
      dialog = new MessageDialog(window, bundle.getString(titleKey), formatMessage(messageKey, args), uri);
    }
    dialog.setVisible(true);
  }
}
