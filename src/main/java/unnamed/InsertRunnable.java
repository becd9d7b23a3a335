/*
 * Deferred task queued for each text insertion into the filename field; it rebuilds the signature
 * preview.
 */
package unnamed;

final class InsertRunnable implements Runnable {

    private ImageSignatureController controller;

    InsertRunnable(final ImageSignatureController controller) {
        this.controller = controller;
    }

    public final void run() {
        controller.updatePreview();
    }
}
