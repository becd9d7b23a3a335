package unnamed;

/**
 * Deferred task that switches the controller's busy state on.
 */
final class BusyOnRunnable implements Runnable {
  private SignPdfController owner;

  BusyOnRunnable(SignPdfController controller) {
    this.owner = controller;
  }

  @Override
  public final void run() {
    owner.setBusy(true);
  }
}
