/*
 * Timer task that moves showing the progress dialog from the timer thread onto the Swing event
 * thread.
 */
package unnamed;

import java.util.TimerTask;

import javax.swing.SwingUtilities;

final class ShowDialogTask extends TimerTask {
  final SignProgressDialog dialog;

  ShowDialogTask(SignProgressDialog dialog) {
    this.dialog = dialog;
  }

  @Override
  public final void run() {
    SwingUtilities.invokeLater(new ShowDialogRunnable(this));
  }
}
