package unnamed;

import java.util.concurrent.ExecutionException;

/**
 * Shows the signing error dialog for a failed SignWorker (image stamp) over the viewer frame.
 */
final class SignErrorRunnable implements Runnable
{
    private SignWorker worker;
    private Exception exception;

    SignErrorRunnable(SignWorker worker, Exception exception)
	{
        this.worker = worker;
		this.exception = exception;
    }

    @Override
	public final void run()
	{
		// As for the text stamp, a certificate failure shows no dialog here.
		if(exception instanceof ExecutionException && exception.getCause() instanceof GenericCertificateException) {
			return;
		}
		ErrorReporter.showErrorWithReport(exception, worker.viewer.getViewerFrame(),
				true, "digiSigner.dialog.imageSignature.signError.msg", new String[0]);
	}
}
