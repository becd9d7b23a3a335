package unnamed;

/**
 * Deferred task of the sign choice: signs the document.
 */
final class SignPdfRunnable implements Runnable {
  private SignPdfController owner;

  SignPdfRunnable(SignPdfController controller) {
    owner = controller;
  }

  @Override
  public final void run() {
    owner.sign(false);
  }
}
