/*
 * Opens the appearance editor for the appearance selected in the sign dialog, keeping the editor
 * in the owner so later preview refreshes can reach it.
 */
package unnamed;

/**
 * Opens the editor on the appearance selected in the sign dialog.
 */
final class EditAppearanceTask implements Runnable {

    private SignatureAppearanceController owner;

    EditAppearanceTask(final SignatureAppearanceController owner) {
        this.owner = owner;
    }

    public void run() {
        final NamedAppearance appearance = owner.context.getSignDialog().getSelectedAppearance();
        final String title = DigiMessages.getMessage("digiSigner.dialog.signatureAppearance.edit.title");
        owner.editorDialog = new AppearanceEditorDialog(title, owner.context.getSignDialog(), owner, appearance);
        // The preview is drawn before the dialog is shown, so it opens already filled.
        owner.renderPreview(owner.editorDialog);
        owner.editorDialog.setVisible(true);
    }

}
