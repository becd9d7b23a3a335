package unnamed;

/**
 * Deferred task of the "restore defaults" button: restores the default settings after confirmation.
 */
final class RestoreDefaultsTask implements Runnable {
  private SignPdfController owner;

  RestoreDefaultsTask(SignPdfController controller) {
    owner = controller;
  }

  public final void run() {
    owner.restoreDefaults();
  }
}
