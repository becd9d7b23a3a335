package unnamed;

/**
 * Deferred task of the "restore defaults" button: restores the default settings after confirmation.
 */
final class ConfirmTask implements Runnable {
  private SignPdfController owner;

  ConfirmTask(SignPdfController controller) {
    owner = controller;
  }

  public final void run() {
    owner.restoreDefaults();
  }
}
