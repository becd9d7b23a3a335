package unnamed;

/**
 * Deferred task that switches the controller's busy state off.
 */
final class BusyOffRunnable implements Runnable {
  private SignPdfController owner;

  BusyOffRunnable(SignPdfController controller) {
    owner = controller;
  }

  @Override
  public final void run() {
    owner.setBusy(false);
  }
}
