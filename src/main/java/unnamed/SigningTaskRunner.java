package unnamed;

final class SigningTaskRunner implements Runnable {
	private CertificateDialogListener owner;

	SigningTaskRunner(CertificateDialogListener owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		owner.viewer.performTask();
		CertificateDialogListener.notifyTaskFinished(owner);
	}
}
