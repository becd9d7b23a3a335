/*
 * Deferred task queued for each text removal from the filename field; it rebuilds the signature
 * preview.
 */
package unnamed;

final class RemoveRunnable implements Runnable {

    private ImageSignatureController controller;

    RemoveRunnable(final ImageSignatureController controller) {
        this.controller = controller;
    }

    public final void run() {
        controller.updatePreview();
    }
}
