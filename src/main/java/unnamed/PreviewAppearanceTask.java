package unnamed;

final class PreviewAppearanceTask implements Runnable {

    private SignatureAppearanceDialog owner;

    PreviewAppearanceTask(final SignatureAppearanceDialog owner) {
        this.owner = owner;
    }

    public void run() {
        owner.renderPreview(owner.editorDialog);
    }

}
