/*
 * Shows an error dialog over the viewer frame when SignatureDataLoader fails to load a signature,
 * with reporting enabled and no message arguments.
 */
package unnamed;

final class ShowLoadErrorRunnable implements Runnable {
  private Exception error;
  private SignatureDataLoader loader;

  ShowLoadErrorRunnable(SignatureDataLoader loader, Exception error) {
    this.loader = loader;
    this.error = error;
  }

  @Override
  public final void run() {
    ErrorReporter.showErrorWithReport(
        error, 
        loader.viewer.getViewerFrame(), 
        true, 
        "digiSigner.dialog.signatureData.signatureValidationError.msg", 
        new String[]{});
  }
}
