package unnamed;

/**
 * Validates the edited appearance. An invalid one leaves the editor open with an error; a valid
 * one is stored, selected in the sign dialog and the editor closes.
 */
final class SaveAppearanceTask implements Runnable {

    private SignatureAppearanceController owner;

    SaveAppearanceTask(final SignatureAppearanceController owner) {
        this.owner = owner;
    }

    public void run() {
        final NamedAppearance appearance = owner.editorDialog.getAppearance();
        final String messageKey = appearance.validate();
        if (messageKey != null) {
            DigiMessages.showMessageDialog(owner.editorDialog, "digiSigner.dialog.error.title",
                    "digiSigner.dialog.signPdf.signatureAppearanceError.msg", DigiMessages.getMessage(messageKey));
            return;
        }
        appearance.saveSettings();
        owner.registry.addAppearance(appearance);
        owner.context.getSignDialog().addAppearance(appearance);
        owner.closeDialog();
    }

}
