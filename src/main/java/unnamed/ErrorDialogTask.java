/*
 * Shows the error report for a failed signing run on the event thread, parented to the signing
 * worker's viewer frame.
 */
package unnamed;

import java.util.concurrent.ExecutionException;

final class ErrorDialogTask implements Runnable
{
    private SigningWorker worker;
    private Exception exception;

    ErrorDialogTask(SigningWorker worker, Exception exception)
	{
        this.worker = worker;
		this.exception = exception;
    }

    @Override
	public final void run()
	{
		String messageKey;
		String[] messageParams = new String[0];
		// A wrapped GenericCertificateException ends here with no dialog. Every other failure gets
		// the signError message with no parameters.
		if(exception instanceof ExecutionException && exception.getCause() instanceof GenericCertificateException) {
			return;
		} else {
			messageKey = "digiSigner.dialog.textSignature.signError.msg";
		}
		ErrorReporter.showErrorWithReport(exception, worker.viewer.getViewerFrame(),
				true, messageKey, messageParams);
	}
}
