/*
 * Opens the editor for a new appearance. It takes a default appearance from the registry, makes a
 * new editor the controller's current dialog, renders that editor's preview and then shows it.
 */
package unnamed;

final class NewAppearanceTask implements Runnable {

    private SignatureAppearanceController owner;

    NewAppearanceTask(final SignatureAppearanceController owner) {
        this.owner = owner;
    }

    public void run() {
        // get the default appearance
        final NamedAppearance appearance = owner.registry.createDefaultAppearance();
        final String title = DigiMessages.getMessage("digiSigner.dialog.signatureAppearance.new.title");
        owner.editorDialog = new AppearanceEditorDialog(title, owner.context.getSignDialog(), owner, appearance);
        // render preview of the default appearance
        owner.renderPreview(owner.editorDialog);
        // show the editor
        owner.editorDialog.setVisible(true);
    }

}
