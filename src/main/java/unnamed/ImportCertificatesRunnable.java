package unnamed;

/**
 * Deferred task that opens the certificate generation dialog from the sign dialog.
 */
final class ImportCertificatesRunnable implements Runnable {
  private SignPdfController owner;

  ImportCertificatesRunnable(SignPdfController controller) {
    owner = controller;
  }

  @Override
  public final void run() {
    owner.importCertificates();
  }
}
