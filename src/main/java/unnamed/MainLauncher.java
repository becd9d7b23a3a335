/*
 * Runnable that passes its stored command-line arguments to Main.launch when run.
 */
package unnamed;

import com.digisigner.gui.signer.Main;

public final class MainLauncher implements Runnable {
	
	private String[] args;
	
	public MainLauncher(String[] args) {
		this.args = args;
	}
	
	@Override
	public final void run() {
		Main.launch(args);
	}
}
