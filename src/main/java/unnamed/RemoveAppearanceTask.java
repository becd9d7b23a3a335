package unnamed;

/**
 * Deletes the appearance selected in the sign dialog; the default one is selected instead.
 */
final class RemoveAppearanceTask implements Runnable {

    private SignatureAppearanceController owner;

    RemoveAppearanceTask(final SignatureAppearanceController owner) {
        this.owner = owner;
    }

    public void run() {
        final NamedAppearance appearance = owner.context.getSignDialog().getSelectedAppearance();
        appearance.removeSettings();
        owner.registry.removeAppearance(appearance);
        owner.context.getSignDialog().removeAppearance(appearance);
        SignatureSettingsManager.getInstance().setAppearanceId(0);
    }

}
