package unnamed;

/**
 * Deferred task that opens the certificate generation dialog from the sign dialog.
 */
final class DialogInitRunnable implements Runnable {
  private SignPdfController owner;

  DialogInitRunnable(SignPdfController controller) {
    owner = controller;
  }

  @Override
  public final void run() {
    owner.importCertificates();
  }
}
