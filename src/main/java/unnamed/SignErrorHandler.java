/*
 * Shows the error dialog for a failed signing run, choosing the message key and the report option
 * from the cause of an ExecutionException.
 */
package unnamed;

import java.util.concurrent.ExecutionException;

final class SignErrorHandler implements Runnable {
  private Exception error;
  private SignPdfWorker worker;

  SignErrorHandler(SignPdfWorker worker, Exception error) {
    this.worker = worker;
    this.error = error;
  }

  @Override
  public final void run() {
    String bundleKey = "digiSigner.dialog.signPdf.signError.msg";
    boolean doReport = true;
    // Only an ExecutionException's cause is inspected; any other exception keeps the generic key
    // with reporting on. Example: a wrapped CrlException selects the CRL key, report still true.
    if (error instanceof ExecutionException) {
      if (error.getCause() instanceof TimeStampingException) {
        bundleKey = "digiSigner.dialog.signPdf.timeStampimgError.msg";
      } else if (error.getCause() instanceof OcspResponseException) {
        bundleKey = "digiSigner.dialog.signPdf.includeOcspResponseError.msg";
      } else if (error.getCause() instanceof CrlException) {
        bundleKey = "digiSigner.dialog.signPdf.includeCrlsError.msg";
      } else if (error.getCause() instanceof AlgorithmNotSupportedException) {
        bundleKey = "digiSigner.dialog.signPdf.algorithmNotSupported.msg";
        // Unsupported algorithms get the message without a report option.
        doReport = false;
      } else if ((error.getCause() instanceof GenericCertificateException)){
        // A GenericCertificateException cause shows no dialog at all.
        return;
      }
    }

    ErrorReporter.showErrorWithReport(
        error, 
        worker.viewer.getViewerFrame(), 
        doReport,  
        bundleKey, 
        new String[]{});
  }
}
