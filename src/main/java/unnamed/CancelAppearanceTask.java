package unnamed;

final class CancelAppearanceTask implements Runnable {

    private SignatureAppearanceDialog owner;

    CancelAppearanceTask(final SignatureAppearanceDialog owner) {
        this.owner = owner;
    }

    public void run() {
        owner.closeDialog();
    }

}
