package unnamed;

/**
 * Runnable that hands the stored file path to JdicMailClient.sendMail when run.
 */
final class DeferredMailSender implements Runnable {
	
	private String attachment;
	
	DeferredMailSender(MenuViewer viewer, String attachment) {
		this.attachment = attachment;
	}
	
	public final void run() {
		JdicMailClient.sendMail(this.attachment);
	}
}
