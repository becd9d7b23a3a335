/*
 * Shows an appearance error and then reopens the editor. It puts an error dialog over the
 * controller's current editor, builds a new editor for the sign dialog's selected appearance,
 * renders that editor's preview and shows it.
 */
package unnamed;

public final class AppearanceErrorTask implements Runnable {

    private String messageKey;

    private SignatureAppearanceController owner;

    public AppearanceErrorTask(final SignatureAppearanceController owner,
            final String messageKey) {
        this.owner = owner;
        this.messageKey = messageKey;
    }

    public void run() {
        // The key is turned into message text here, so the dialog gets text and not the key.
        final String message = DigiMessages.getMessage(messageKey);
        DigiMessages.showMessageDialog(owner.editorDialog, "digiSigner.dialog.error.title", "digiSigner.dialog.signPdf.signatureAppearanceError.msg", message);
        // show appearance editor again
        final NamedAppearance appearance = owner.context.getSignDialog().getSelectedAppearance();
        final String title = DigiMessages.getMessage("digiSigner.dialog.signatureAppearance.edit.title");
        // Replaces owner.editorDialog, so later controller calls act on this new editor.
        owner.editorDialog = new AppearanceEditorDialog(title, owner.context.getSignDialog(), owner, appearance);
        // render the preview
        owner.renderPreview(owner.editorDialog);
        // show the editor
        owner.editorDialog.setVisible(true);
    }

}
