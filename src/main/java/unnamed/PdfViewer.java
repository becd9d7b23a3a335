/*
 * Extends the ICEpdf Swing controller so that every document is opened as a SignableDocument and
 * every page is shown as a SelectablePageView whose dragged rectangles go to
 * AnnotationActionCallback. The signature toolbar buttons and menu items are injected by setters,
 * which register this controller as their listener; actionPerformed then maps each source to a
 * tool mode, the sign dialog, signature validation or certificate generation.
 * reflectStateInComponents enables those controls only while a document is loaded, and
 * setDocumentToolMode keeps the toggle buttons in step with the active tool. Signed output is
 * shown again through openSignableDocument, carrying over the open password and, for
 * setSignedFilePath, the display name.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.util.List;
import java.util.ResourceBundle;
import java.util.logging.Level;

import javax.swing.AbstractButton;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;

import org.icepdf.core.SecurityCallback;
import org.icepdf.core.exceptions.PDFSecurityException;
import org.icepdf.core.pobjects.Document;
import org.icepdf.core.pobjects.PageTree;
import org.icepdf.ri.common.SwingController;
import org.icepdf.ri.common.views.AbstractPageViewComponent;
import org.icepdf.ri.common.views.DocumentViewControllerImpl;
import org.icepdf.ri.common.views.DocumentViewModel;
import org.icepdf.ri.common.views.DocumentViewModelImpl;
import org.icepdf.ri.util.Resources;

/**
 * The viewer controller of one window: opens documents as SignableDocument, shows pages through
 * SelectablePageView and starts the signature tools.
 */
public class PdfViewer extends SwingController {

	/** Tool ids of SelectablePageView: visible signature, text stamp, image stamp. */
	static final int VISIBLE_SIGNATURE_TOOL = 1001;
	static final int TEXT_SIGNATURE_TOOL = 1002;
	static final int IMAGE_SIGNATURE_TOOL = 1003;

	/** What ViewerCloser runs. */
	interface CloseHandler {
		void handle();
	}

	/**
	 * Replaced by SignDialogStarter each time the standard sign dialog is started.
	 */
	SignPdfController signController;
	CloseHandler closeHandler;
	String pendingDocument;

	/**
	 * Its panel, once set, is revalidated on every refreshView.
	 */
	private SignatureActionListener signatureActionListener = new SignatureActionListener(this);

	/**
	 * These controls stay null until their setters run; select and reflectStateInComponents skip
	 * null ones.
	 */
	private JToggleButton visibleSignatureButton;
	private JToggleButton textSignatureButton;
	private JToggleButton imageSignatureButton;
	private JToggleButton validateSignaturesButton;
	private JMenuItem visibleSignatureMenuItem;
	private JMenuItem standardSignatureMenuItem;
	private JMenuItem textSignatureMenuItem;
	private JMenuItem imageSignatureMenuItem;
	private JMenuItem validateSignaturesMenuItem;
	private JMenuItem generateCertificateMenuItem;

	/**
	 * Both constructors install the page views right after the superclass is built, so documents
	 * opened later get SelectablePageView pages.
	 */
	public PdfViewer() {
		super();
		installPageViews();
	}

	public PdfViewer(ResourceBundle messageBundle) {
		super(messageBundle);
		installPageViews();
	}

	/**
	 * Pages are shown as SelectablePageView, whose dragged rectangles reach AnnotationActionCallback.
	 */
	private void installPageViews() {
		setDocumentViewController(new DocumentViewControllerImpl(this) {
			protected DocumentViewModel createDocumentViewMode(Document document, JScrollPane scrollPane) {
				return new DocumentViewModelImpl(document, scrollPane) {
					protected AbstractPageViewComponent buildPageViewComponent(DocumentViewModel model, PageTree pageTree,
							int pageIndex, JScrollPane parentScrollPane, int width, int height) {
						return new SelectablePageView(model, pageTree, pageIndex, parentScrollPane, width, height);
					}
				};
			}
		});
		// Set after the custom view controller is installed, so the callback belongs to that
		// controller.
		getDocumentViewController().setAnnotationCallback(new AnnotationActionCallback(this));
	}

	@Override
	public SignableDocument getDocument() {
		// Null when no document is open; the cast holds because documents are opened here only
		// through openSignableDocument.
		return (SignableDocument) document;
	}

	@Override
	public void openDocument(String pathname) {
		// A null or empty path is ignored without any message.
		if (pathname == null || pathname.length() == 0) {
			return;
		}
		openSignableDocument(pathname, null, new PasswordPromptCallback(getViewerFrame()), null);
	}

	@Override
	public void openDocument(URL location) {
		openSignableDocument(null, location, new PasswordPromptCallback(getViewerFrame()), null);
	}

	/**
	 * Loads a file or URL as a SignableDocument and shows it under the given name (its own if null).
	 */
	private void openSignableDocument(String pathname, URL location, SecurityCallback callback, String fileName) {
		SignableDocument signableDocument = new SignableDocument();
		signableDocument.setSecurityCallback(callback);
		// ICEpdf keeps a downloaded document in a temp file, which signing reads; files are read in place
		Document.setCachingEnabled(location != null);
		try {
			if (location != null) {
				signableDocument.setUrl(location);
			} else {
				signableDocument.setFile(pathname);
			}
		} catch (Exception e) {
			// Logged at FINE only; the user sees the dialog below instead.
			logger.log(Level.FINE, "Error opening document.", e);
			// a cancelled or wrong password gets ICEpdf's encrypted-file message
			boolean secured = e instanceof PDFSecurityException;
			Resources.showMessageDialog(getViewerFrame(), JOptionPane.INFORMATION_MESSAGE, messageBundle,
					secured ? "viewer.dialog.openDocument.pdfSecurityException.title" : "viewer.dialog.openDocument.exception.title",
					secured ? "viewer.dialog.openDocument.pdfSecurityException.msg" : "viewer.dialog.openDocument.exception.msg",
					location != null ? location.toString() : pathname);
			return;
		}
		// Null keeps the document's own name; setSignedFilePath passes the name of the document it
		// replaces.
		signableDocument.fileName = fileName;
		openDocument(signableDocument, signableDocument.getFileName());
	}

	@Override
	public void commonNewDocumentHandling(String fileDescription) {
		super.commonNewDocumentHandling(fileDescription);
		if (getViewerFrame() != null) {
			getViewerFrame().setTitle(buildViewerTitle(fileDescription));
		}
		// Enables the signature controls and revalidates the signature panel for the new document.
		refreshView();
		SignableDocument signableDocument = getDocument();
		// Automatic validation needs all three: the verify-on-open flag, a backing file and at
		// least one signature.
		if (signableDocument.getVerifyOnOpen() && signableDocument.hasDocumentFile() && signableDocument.isSigned()) {
			new SignatureValidationWorker(this, KeyStoreRegistry.getInstance().getAllKeyStores()).execute();
		}
	}

	@Override
	public void closeDocument() {
		super.closeDocument();
		if (getViewerFrame() != null) {
			getViewerFrame().setTitle(buildViewerTitle(null));
		}
		reflectStateInComponents();
	}

	/**
	 * Loads the signed temp file in place of the document, keeping its name and password.
	 */
	public void setSignedFilePath(String path) {
		SignableDocument signed = getDocument();
		// The old document's open password goes to the prompt, so the signed copy can reopen
		// without asking again.
		openSignableDocument(path, null, new PasswordPrompt(this, getViewerFrame(), signed.getOpenDocumentPassword()),
				signed.getFileName());
	}

	/**
	 * Shows the file that sign and save wrote.
	 */
	public void openSignedFile(String path) {
		openSignableDocument(path, null, new PasswordPrompt(this, getViewerFrame(), getDocument().getOpenDocumentPassword()),
				null);
	}

	/**
	 * The signed file is already shown; refreshView lists its signatures.
	 */
	public void applySignature(PrivateKey privateKey, Certificate[] chain, SignatureField field) {
	}

	/**
	 * Start of a background job: wait cursor.
	 */
	public void beginTask() {
		setDisplayTool(DocumentViewModel.DISPLAY_TOOL_WAIT);
	}

	/**
	 * End of a job or dialog: the dragged rectangle is cleared and the tool's cursor comes back.
	 */
	public void endTask() {
		// The model is null when no document has been shown yet, and then there are no pages to
		// clear.
		if (getDocumentViewController().getDocumentViewModel() != null) {
			for (Object page : getDocumentViewController().getDocumentViewModel().getPageComponents()) {
				if (page instanceof SelectablePageView) {
					((SelectablePageView) page).clearSelection();
				}
			}
		}
		// Reapplying the current tool mode replaces the wait cursor set by beginTask.
		setDisplayTool(getDocumentViewToolMode());
	}

	public void refreshView() {
		reflectStateInComponents();
		if (signatureActionListener.panel != null) {
			signatureActionListener.panel.validateSignatures();
		}
	}

	public SignatureActionListener getSignatureActionListener() {
		return signatureActionListener;
	}

	public List getOpenViewers() {
		// Assumes the window management callback is a BaseWindowController.
		return ((BaseWindowController) getWindowManagementCallback()).getViewers();
	}

	/**
	 * Closes this viewer's window.
	 */
	public void closeViewer() {
		windowClosing(null);
	}

	/**
	 * WindowRaiser closes windows that show nothing when a document is pending.
	 */
	boolean shouldCloseFor(String document) {
		// True only when a document is waiting to be opened and this viewer shows none.
		return document != null && getDocument() == null;
	}

	@Override
	public void showAboutDialog() {
		new AboutDialog(getViewerFrame()).setVisible(true);
	}

	/**
	 * Save copy: the shown document (a signed one lives in a temp file) under the document's own name.
	 */
	@Override
	public void saveFile() {
		// A null file means no file was chosen, and nothing is written.
		File file = FileDialogs.showSaveDialogWithName(getViewerFrame(), getDocument().getFileName());
		try {
			if (file != null) {
				OutputStream out = new FileOutputStream(file);
				try {
					getDocument().saveToOutputStream(out);
				} finally {
					// The stream is closed even when saving fails; an IOException from opening,
					// writing or closing is reported below.
					out.close();
				}
			}
		} catch (IOException e) {
			ErrorReporter.showErrorWithReport(e, getViewerFrame(), true, "digiSigner.dialog.error.exception.msg", e.getMessage());
		}
	}

	/**
	 * The signature tools stay selected in the toolbar only while their tool is active.
	 */
	@Override
	public void setDocumentToolMode(int toolMode) {
		super.setDocumentToolMode(toolMode);
		select(visibleSignatureButton, getDocumentViewToolMode() == VISIBLE_SIGNATURE_TOOL);
		select(textSignatureButton, getDocumentViewToolMode() == TEXT_SIGNATURE_TOOL);
		select(imageSignatureButton, getDocumentViewToolMode() == IMAGE_SIGNATURE_TOOL);
		// Validation is an action, not a tool, so its toggle button is always shown unselected.
		select(validateSignaturesButton, false);
	}

	private static void select(AbstractButton button, boolean selected) {
		if (button != null) {
			button.setSelected(selected);
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// ICEpdf handles its own controls first; the checks below compare sources by identity, so
		// they only react to the injected controls.
		super.actionPerformed(e);
		Object source = e.getSource();
		if (source == null) {
			return;
		}
		if (source == visibleSignatureButton || source == visibleSignatureMenuItem) {
			setDocumentToolMode(VISIBLE_SIGNATURE_TOOL);
		} else if (source == textSignatureButton || source == textSignatureMenuItem) {
			setDocumentToolMode(TEXT_SIGNATURE_TOOL);
		} else if (source == imageSignatureButton || source == imageSignatureMenuItem) {
			setDocumentToolMode(IMAGE_SIGNATURE_TOOL);
		} else if (source == standardSignatureMenuItem) {
			// Deferred to a later event so the dialog starts after this event has been handled.
			SwingUtilities.invokeLater(new SignDialogStarter(this));
		} else if (source == validateSignaturesButton || source == validateSignaturesMenuItem) {
			select(validateSignaturesButton, false);
			// Runs in the background against every registered key store.
			new SignatureValidationWorker(this, KeyStoreRegistry.getInstance().getAllKeyStores()).execute();
		} else if (source == generateCertificateMenuItem) {
			new CertificateDialogListener(this).showCertificateDialog();
		}
	}

	/**
	 * Enables the signature controls while a document is loaded.
	 */
	protected void reflectStateInComponents() {
		// A null document disables all injected signature controls.
		boolean loaded = document != null;
		AbstractButton[] controls = { visibleSignatureButton, textSignatureButton, imageSignatureButton,
				validateSignaturesButton, visibleSignatureMenuItem, standardSignatureMenuItem, textSignatureMenuItem,
				imageSignatureMenuItem, validateSignaturesMenuItem };
		for (AbstractButton control : controls) {
			if (control != null) {
				control.setEnabled(loaded);
			}
		}
	}

	protected void openURLInSomeViewer(URL location) {
		// An empty viewer loads the URL itself; otherwise a new window is asked for, and without a
		// window callback nothing happens.
		if (document == null) {
			openDocument(location);
		} else if (windowManagementCallback != null) {
			windowManagementCallback.newWindow(location);
		}
	}

	protected String buildViewerTitle(String title) {
		// Returns the description unchanged, so closeDocument sets a null title.
		return title;
	}

	public void setVisibleSignatureButton(JToggleButton button) {
		visibleSignatureButton = button;
		// The control must not be null, because a listener is added to it right away.
		button.addActionListener(this);
	}

	public void setTextSignatureButton(JToggleButton button) {
		textSignatureButton = button;
		button.addActionListener(this);
	}

	public void setImageSignatureButton(JToggleButton button) {
		imageSignatureButton = button;
		button.addActionListener(this);
	}

	public void setValidateSignaturesButton(JToggleButton button) {
		validateSignaturesButton = button;
		button.addActionListener(this);
	}

	public void setVisibleSignatureMenuItem(JMenuItem menuItem) {
		visibleSignatureMenuItem = menuItem;
		menuItem.addActionListener(this);
	}

	public void setStandardSignatureMenuItem(JMenuItem menuItem) {
		standardSignatureMenuItem = menuItem;
		menuItem.addActionListener(this);
	}

	public void setTextSignatureMenuItem(JMenuItem menuItem) {
		textSignatureMenuItem = menuItem;
		menuItem.addActionListener(this);
	}

	public void setImageSignatureMenuItem(JMenuItem menuItem) {
		imageSignatureMenuItem = menuItem;
		menuItem.addActionListener(this);
	}

	public void setValidateSignaturesMenuItem(JMenuItem menuItem) {
		validateSignaturesMenuItem = menuItem;
		menuItem.addActionListener(this);
	}

	public void setGenerateCertificateMenuItem(JMenuItem menuItem) {
		generateCertificateMenuItem = menuItem;
		menuItem.addActionListener(this);
	}
}
