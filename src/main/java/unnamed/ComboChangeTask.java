package unnamed;

/**
 * Refreshes the editor's preview, if the editor is still open.
 */
final class ComboChangeTask implements Runnable {

    private SignatureAppearanceController owner;

    ComboChangeTask(final SignatureAppearanceController owner) {
        this.owner = owner;
    }

    public void run() {
        if (owner.editorDialog != null) {
            owner.renderPreview(owner.editorDialog);
        }
    }

}
