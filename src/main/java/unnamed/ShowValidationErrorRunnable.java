/*
 * Shows a signature validation failure from SignatureValidationWorker as an error dialog over the
 * viewer frame, with reporting enabled and no message arguments.
 */
package unnamed;

final class ShowValidationErrorRunnable implements Runnable {
  private Exception error;
  private SignatureValidationWorker worker;

  ShowValidationErrorRunnable(SignatureValidationWorker worker, Exception error) {
    this.worker = worker;
    this.error = error;
  }

  @Override
  public final void run() {
    ErrorReporter.showErrorWithReport(
        error, 
        worker.viewer.getViewerFrame(), 
        true, 
        "digiSigner.dialog.signatureData.signatureValidationError.msg", 
        new String[]{});
    }
}
