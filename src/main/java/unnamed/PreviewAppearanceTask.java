/*
 * Runnable that renders a preview of the owner's appearance editor dialog when run.
 */
package unnamed;

final class PreviewAppearanceTask implements Runnable {

    private SignatureAppearanceController owner;

    PreviewAppearanceTask(final SignatureAppearanceController owner) {
        this.owner = owner;
    }

    public void run() {
        owner.renderPreview(owner.editorDialog);
    }

}
