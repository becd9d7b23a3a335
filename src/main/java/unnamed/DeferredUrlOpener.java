package unnamed;

/**
 * Runnable that hands the stored URL to JdicMailClient.sendMail when run.
 */
final class DeferredUrlOpener implements Runnable {
	
	private String url;
	
	DeferredUrlOpener(MenuViewer viewer, String url) {
		this.url = url;
	}
	
	public final void run() {
		JdicMailClient.sendMail(this.url);
	}
}
