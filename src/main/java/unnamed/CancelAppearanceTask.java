/*
 * Runnable that, when run, tells the appearance controller to close its dialog.
 */
package unnamed;

final class CancelAppearanceTask implements Runnable {

    private SignatureAppearanceController owner;

    CancelAppearanceTask(final SignatureAppearanceController owner) {
        this.owner = owner;
    }

    public void run() {
        owner.closeDialog();
    }

}
