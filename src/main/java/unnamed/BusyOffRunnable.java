package unnamed;

/**
 * Deferred task of the sign choice: signs the document.
 */
final class BusyOffRunnable implements Runnable {
  private SignPdfController owner;

  BusyOffRunnable(SignPdfController controller) {
    owner = controller;
  }

  @Override
  public final void run() {
    owner.sign(false);
  }
}
