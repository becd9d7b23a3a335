/*
 * Opens each new viewer window from a path or a URL through the same steps: commonWindowCreation,
 * then openDocument, then the one-time startup check.
 */
package unnamed;

import java.net.URL;
import java.util.ResourceBundle;

import org.icepdf.ri.util.PropertiesManager;

public final class SignerWindowController extends BaseWindowController {
	
	private boolean initialized = false;
	private LicenseManager startupOptions = LicenseManager.getInstance();
	
	public SignerWindowController(PropertiesManager properties,
			ResourceBundle bundle) {
		super(properties, bundle);
	}
	
	public final void newWindow(String location) {
		PdfViewer viewer = this.commonWindowCreation();
		viewer.openDocument(location);
		this.applyStartupActions(viewer);
	}
	
	public final void newWindow(URL location) {
		PdfViewer viewer = this.commonWindowCreation();
		viewer.openDocument(location);
		this.applyStartupActions(viewer);
	}
	
	// Shows the registration dialog once, for the first window only
	private void applyStartupActions(PdfViewer viewer) {
		if (this.initialized) {
			return;
		}
		
		if (this.startupOptions.isKeyValid()) {
			return;
		}
		
		if (this.startupOptions.isTrialEnding()) {
			return;
		}
		
		EvaluationDialog dialog = this.startupOptions.showRegisterDialog(viewer);
		// Refreshing means casting the viewer to MenuViewer, so the viewer must be one whenever
		// the dialog asks for a refresh.
		if (dialog.shouldRefresh()) {
			((MenuViewer) viewer).refreshState();
		}
		
		// This is set only after the dialog has been shown. While the key is valid or the trial is
		// ending, the checks therefore run again for every new window.
		this.initialized = true;
	}
}
