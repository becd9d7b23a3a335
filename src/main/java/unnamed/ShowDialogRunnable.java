/*
 * Shows the progress dialog on the event thread unless its worker has already finished.
 */
package unnamed;

final class ShowDialogRunnable implements Runnable {
  private ShowDialogTask task;

  ShowDialogRunnable(ShowDialogTask task) {
    this.task = task;
  }

  @Override
  public final void run() {
    if (task.dialog.finished != true) {
     task.dialog.setVisible(true);
    }
  }
}
