/*
 * Customizes the viewer frame built by SignerViewer on an ICEpdf SwingController. The window title
 * comes from AppSettings, and the File menu gains an e-mail item when
 * JdicMailClient.isJdicAvailable is true. A License menu is added unless preferences.isMacAppStore
 * is true, and the Help menu is replaced. Each new item is made with makeMenuItem and, when
 * viewerController exists, registered on it after a cast to MenuViewer.
 */
package unnamed;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

import org.icepdf.ri.common.SwingController;

public final class SignerViewerFrameBuilder extends SignerViewer {
	
	private AppSettings preferences;
	
	public SignerViewerFrameBuilder(SwingController controller, int documentViewType,
			int documentPageFitMode) {
		super(controller, documentViewType, documentPageFitMode);
		this.preferences = AppSettings.getInstance();
	}
	
	public final JFrame buildViewerFrame() {
		JFrame frame = super.buildViewerFrame();
		frame.setTitle(this.preferences.getDefaultWindowTitle());
		return frame;
	}
	
	public final JMenu buildFileMenu() {
		JMenu fileMenu = super.buildFileMenu();
		if (JdicMailClient.isJdicAvailable()) {
			// Components are removed from the highest index down. With 10 components, index 9 goes
			// first and then 8; removing 8 first would leave 9 out of range.
			int lastPos = fileMenu.getMenuComponentCount();
			// Drop the trailing separator and exit item; they are re-added after the e-mail item
			if (!this.isMacOs) {
				fileMenu.remove(lastPos - 1);
				fileMenu.remove(lastPos - 2);
			}
			
			// On macOS nothing is removed or re-added, so the e-mail item simply follows this new
			// separator.
			fileMenu.addSeparator();
			
			String label = this.messageBundle
					.getString("digiSigner.menu.attachToEmail.label");
			// The shortcut is Ctrl+E, triggered on key press rather than on release.
			KeyStroke keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_E,
					InputEvent.CTRL_MASK, false);
			JMenuItem emailItem = makeMenuItem(label, keyStroke);
			// The controller is cast to MenuViewer, so any non-null viewerController used with
			// this builder must be one.
			if (this.viewerController != null
					&& emailItem != null) {
				((MenuViewer) this.viewerController).setEmailMenuItem(emailItem);
			}
			
			this.addToMenu(fileMenu, emailItem);
			if (!this.isMacOs) {
				fileMenu.addSeparator();
				this.addToMenu(fileMenu, this.buildExitMenuItem());
			}
		}
		
		return fileMenu;
	}
	
	public final JMenuBar buildCompleteMenuBar() {
		JMenuBar menuBar = super.buildCompleteMenuBar();
		if (this.preferences.isMacAppStore()) {
			return menuBar;
		} else {
			String label = this.messageBundle
					.getString("digiSigner.menu.license.label");
			JMenu licenseMenu = new JMenu(label);
			label = this.messageBundle.getString(
					"digiSigner.menu.license.enterLicense.label");
			JMenuItem enterLicenseItem = this.makeMenuItem(label, null);
			if (this.viewerController != null
					&& enterLicenseItem != null) {
				((MenuViewer) this.viewerController).setEnterLicenseMenuItem(enterLicenseItem);
			}
			
			this.addToMenu(licenseMenu, enterLicenseItem);
			label = this.messageBundle
					.getString("digiSigner.menu.license.buyLicense.label");
			JMenuItem buyLicenseItem = this.makeMenuItem(label, null);
			if (this.viewerController != null
					&& buyLicenseItem != null) {
				((MenuViewer) this.viewerController).setBuyLicenseMenuItem(buyLicenseItem);
			}
			
			this.addToMenu(licenseMenu, buyLicenseItem);
			// The License menu is inserted at index 6, so the bar from the superclass must already
			// hold at least six menus; Container.add rejects a larger index.
			menuBar.add(licenseMenu, 6);
			return menuBar;
		}
	}
	
	/**
	 * Builds a new Help menu instead of extending the superclass one. Its groups are Tutorial and
	 * Documentation, then Home page, then Report problem, then About, with a separator between
	 * each group.
	 */
	public final JMenu buildHelpMenu() {
		JMenu menu = new JMenu(this.messageBundle
				.getString("viewer.menu.help.label"));
		// The mnemonic is the first character of the localized string, so that string must not be
		// empty.
		menu.setMnemonic(
				this.messageBundle.getString("viewer.menu.help.mnemonic")
						.charAt(0));
		String label = this.messageBundle
				.getString("digiSigner.menu.help.tutorial.label");
		JMenuItem menuItem = this.makeMenuItem(label, null);
		if (this.viewerController != null
				&& menuItem != null) {
			((MenuViewer) this.viewerController).setTutorialMenuItem(menuItem);
		}
		
		this.addToMenu(menu, menuItem);
		label = this.messageBundle
				.getString("digiSigner.menu.help.documentation.label");
		JMenuItem documentationItem = this.makeMenuItem(label, null);
		if (this.viewerController != null
				&& documentationItem != null) {
			((MenuViewer) this.viewerController).setDocumentationMenuItem(documentationItem);
		}
		
		this.addToMenu(menu, documentationItem);
		menu.addSeparator();
		label = this.messageBundle
				.getString("digiSigner.menu.help.homePage.label");
		JMenuItem homePageItem = this.makeMenuItem(label, null);
		if (this.viewerController != null
				&& homePageItem != null) {
			((MenuViewer) this.viewerController).setHomePageMenuItem(homePageItem);
		}
		
		this.addToMenu(menu, homePageItem);
		menu.addSeparator();
		label = this.messageBundle
				.getString("digiSigner.menu.help.reportProblem.label");
		JMenuItem reportProblemItem = this.makeMenuItem(label, null);
		if (this.viewerController != null
				&& reportProblemItem != null) {
			((MenuViewer) this.viewerController).setReportProblemMenuItem(reportProblemItem);
		}
		
		this.addToMenu(menu, reportProblemItem);
		menu.addSeparator();
		this.addToMenu(menu, this.buildAboutMenuItem());
		return menu;
	}
	
}
