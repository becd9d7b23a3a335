/*
 * Cancels signing from the dialog: it ends the viewer's current task, shows the stored page again,
 * then closes and disposes of the dialog.
 */
package unnamed;

final class CancelRunnable implements Runnable {

    private ImageSignatureController controller;

    CancelRunnable(final ImageSignatureController controller) {
        this.controller = controller;
    }

    public final void run() {
        controller.viewer.endTask();
        controller.viewer.showPage(controller.pageNumber);
        controller.closeDialog();
    }
}
