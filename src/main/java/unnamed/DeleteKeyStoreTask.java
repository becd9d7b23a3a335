package unnamed;

/**
 * Deferred task of a key store's remove button.
 */
final class DeleteKeyStoreTask implements Runnable {
  private SignPdfController owner;
  private Object button;

  DeleteKeyStoreTask(SignPdfController controller, Object button) {
    owner = controller;
    this.button = button;
  }

  public final void run() {
    owner.removeKeyStore((KeyStoreButton) button);
  }
}
