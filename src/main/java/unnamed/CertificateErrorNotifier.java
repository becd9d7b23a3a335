/*
 * Runnable queued on the Swing event thread by CertificateGenerator.done when generation or import
 * fails. It shows the exception through ErrorReporter over the context's owner window, with no
 * message arguments.
 */
package unnamed;

final class CertificateErrorNotifier implements Runnable {
	
	private Exception exception;
	private CertificateGenerator worker;
	
	CertificateErrorNotifier(CertificateGenerator worker, Exception exception) {
		this.worker = worker;
		this.exception = exception;
	}
	
	public final void run() {
		String messageKey = "digiSigner.dialog.certificateGeneration.certGenerationError.msg";
		String[] args = new String[0];
		ErrorReporter.showErrorWithReport(exception, worker.context.getOwnerWindow(), true, messageKey, args);
	}
}
