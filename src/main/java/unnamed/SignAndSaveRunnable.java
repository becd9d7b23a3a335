package unnamed;

/**
 * Deferred task of the sign-and-save choice: signs and saves the signed file where the user chooses.
 */
final class SignAndSaveRunnable implements Runnable {
  private SignPdfController owner;

  SignAndSaveRunnable(SignPdfController controller) {
    this.owner = controller;
  }

  @Override
  public final void run() {
    owner.sign(true);
  }
}
