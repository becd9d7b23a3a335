package unnamed;

/**
 * Refreshes the editor's preview, if the editor is still open.
 */
final class FieldInsertTask implements Runnable {

    private SignatureAppearanceDialog owner;

    FieldInsertTask(final SignatureAppearanceDialog owner) {
        this.owner = owner;
    }

    public void run() {
        if (owner.editorDialog != null) {
            owner.renderPreview(owner.editorDialog);
        }
    }

}
