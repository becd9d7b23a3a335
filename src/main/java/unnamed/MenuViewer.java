/*
 * Extends the PDF viewer with the app's own menu actions: mailing the open document, entering or
 * buying a license, and opening the tutorial, documentation, home page and problem-report address.
 * Each menu item is registered through its setter, and its clicks then reach actionPerformed. That
 * method lets PdfViewer handle the event first and then dispatches on the source item. Errors from
 * these actions are shown through ErrorReporter.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.io.File;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

public final class MenuViewer extends PdfViewer
{
	private LicenseManager licenseService = LicenseManager.getInstance();
	private AppSettings appSettings = AppSettings.getInstance();
	
	// Menu items.
	private JMenuItem emailMenuItem;
	private JMenuItem enterLicenseMenuItem;
	private JMenuItem buyLicenseMenuItem;
	private JMenuItem tutorialMenuItem;
	private JMenuItem documentationMenuItem;
	private JMenuItem reportProblemMenuItem;
	private JMenuItem homePageMenuItem;
	
	public MenuViewer()
	{
		super();
	}
	
	public MenuViewer(ResourceBundle messageBundle) {
		super(messageBundle);
	}
	
	@Override
	public final void actionPerformed(ActionEvent e)
	{
		// Every event reaches the superclass first. The checks below act only on items registered
		// through this class's setters, compared by identity.
		super.actionPerformed(e);
		
		Object source = e.getSource();
		if(source == null) return;
		
		final MenuViewer viewer = this;
		try {
			if (source == emailMenuItem) {
				try {
					// signed documents use a temp source file, so copy it under the document's file name
					SignableDocument signDocument = viewer.getDocument();
					String fileName = signDocument.getFileName();
					String fileLocation = signDocument.getDocumentLocation();
					// A location ending in tmp is copied into the system temp folder under the
					// document's own file name (for example tmpdir/report.pdf), so the attachment
					// carries that name. The copy is removed when the JVM exits.
					if (fileLocation.endsWith("tmp")) {
						fileLocation = System.getProperty("java.io.tmpdir");
						File destFile = new File(fileLocation, fileName);
						destFile.deleteOnExit();
						FileDialogs.copyFile(signDocument.getDocumentFile(), destFile);
						fileLocation = destFile.getAbsolutePath();
					}
					
					// Mailing starts later on the event thread, after this handler has returned.
					DeferredMailSender mailTo = new DeferredMailSender(viewer, fileLocation);
					SwingUtilities.invokeLater(mailTo);
				} catch (Exception mailEx) {
					ErrorReporter.showErrorWithReport(mailEx, viewer.getViewerFrame(), true,
							"digiSigner.dialog.email.openMailClientError.msg", new String[0]);
				}
			} else if (source == enterLicenseMenuItem) {
				// Only a confirmed license dialog closes the open viewers, this one included.
				final boolean keyProvided = licenseService.showLicenseDialog(viewer).isConfirmed();
				if(keyProvided) {
					closeAllViewers();
				}
			}
			else if (source == buyLicenseMenuItem) {
				BrowserHelper.browse2(DigiMessages.getMessage("digiSigner.menu.license.buyLicense.url"));
			}
			else if (source == tutorialMenuItem) {
				// The tutorial is a PDF resource looked up relative to this class on the
				// classpath.
				super.openURLInSomeViewer(getClass().getResource("Tutorial.pdf"));
			}
			else if (source == documentationMenuItem) {
				BrowserHelper.browse2(DigiMessages.getMessage("digiSigner.menu.help.documentation.url"));
			}
			else if (source == reportProblemMenuItem) {
				BrowserHelper.mailTo(DigiMessages.getMessage("digiSigner.menu.help.reportProblem.url"));
			}
			else if (source == homePageMenuItem) {
				BrowserHelper.browse2(DigiMessages.getMessage("digiSigner.menu.help.homePage.url"));
			}
		} catch (Exception ex) {
			ErrorReporter.showErrorWithReport(ex, viewer.getViewerFrame(), true,
					"digiSigner.dialog.error.exception.msg", new String[] { ex.getMessage() });
		}
	}
	
	/**
	 * Each setter stores its item and registers this viewer as the item's listener. Calling a
	 * setter twice for the same item would deliver each click twice.
	 */
	public final void setEmailMenuItem(JMenuItem emailMenuItem) {
		this.emailMenuItem = emailMenuItem;
		emailMenuItem.addActionListener(this);
	}
	
	public final void setEnterLicenseMenuItem(JMenuItem enterLicenseMenuItem) {
		this.enterLicenseMenuItem = enterLicenseMenuItem;
		enterLicenseMenuItem.addActionListener(this);
	}
	
	public final void setBuyLicenseMenuItem(JMenuItem buyLicenseMenuItem) {
		this.buyLicenseMenuItem = buyLicenseMenuItem;
		buyLicenseMenuItem.addActionListener(this);
	}
	
	public final void setTutorialMenuItem(JMenuItem tutorialMenuItem) {
		this.tutorialMenuItem = tutorialMenuItem;
		tutorialMenuItem.addActionListener(this);
	}
	
	public final void setDocumentationMenuItem(JMenuItem documentationMenuItem) {
		this.documentationMenuItem = documentationMenuItem;
		documentationMenuItem.addActionListener(this);
	}
	
	public final void setHomePageMenuItem(JMenuItem homePageMenuItem) {
		this.homePageMenuItem = homePageMenuItem;
		homePageMenuItem.addActionListener(this);
	}
	
	public final void setReportProblemMenuItem(JMenuItem reportProblemMenuItem) {
		this.reportProblemMenuItem = reportProblemMenuItem;
		reportProblemMenuItem.addActionListener(this);
	}
	
	/**
	 * Email is enabled only while a document is loaded. Items that were never set are skipped.
	 */
	@Override
	protected final void reflectStateInComponents()
	{
		super.reflectStateInComponents();
		
		// Enable/disable menu items.
		boolean docLoaded = getDocument() != null;
		// Launch email client
		if (emailMenuItem != null)
			emailMenuItem.setEnabled(docLoaded);
	}
	
	private void closeAllViewers()
	{
		// Closes each viewer returned by getOpenViewers, cast to a list of PdfViewer.
		for(PdfViewer viewer : (List<PdfViewer>) getOpenViewers()) {
			viewer.closeViewer();
		}
	}
	
	/** Closes this viewer.
	 */
	public final void refreshState()
	{
		closeViewer();
	}
	
	/**
	 * The window title comes from AppSettings, built around the given title.
	 */
	@Override
	protected final String buildViewerTitle(String title)
	{
		return appSettings.getWindowTitle(title);
	}
}
