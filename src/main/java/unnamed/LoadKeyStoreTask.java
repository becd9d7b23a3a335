package unnamed;

/**
 * Deferred task of a key store's reload button.
 */
final class LoadKeyStoreTask implements Runnable {
  private SignPdfController owner;
  private Object button;

  LoadKeyStoreTask(SignPdfController controller, Object button) {
    owner = controller;
    this.button = button;
  }

  public final void run() {
    owner.reloadKeyStore((KeyStoreButton) button);
  }
}
