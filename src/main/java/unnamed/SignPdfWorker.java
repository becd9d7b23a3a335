/*
 * Signs the viewer's open document on a background thread, then updates the viewer on the event
 * thread. doInBackground switches to the pan tool, calls beginTask, and has the SignableDocument
 * sign into a fresh temp file, returning a SignatureField. done reads that result, points the
 * viewer at the temp file and runs the follow-up steps. Failures go to a queued SignErrorHandler,
 * and endTask runs in every case.
 */
package unnamed;

import com.digisigner.core.util.OSEnum;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import org.icepdf.ri.common.views.DocumentViewModel;

public class SignPdfWorker extends SwingWorker {
	
	private static final Logger logger = Logger.getLogger(SignPdfWorker.class.toString());
	/**
	 * Package-visible because SignedDocumentDialog reads the viewer frame through it.
	 */
	PdfViewer viewer;
	private SignatureRequest request;
	private boolean applyAppearance;
	private SignableDocument engine;
	private File tempFile;
	
	public SignPdfWorker(PdfViewer viewer, SignatureRequest request,
			boolean applyAppearance) {
		this.viewer = viewer;
		this.request = request;
		this.applyAppearance = applyAppearance;
	}
	
	protected void done() {
		try {
			try {
				SignatureField signatureField = (SignatureField) this.get();
				this.viewer.setSignedFilePath(this.tempFile.getAbsolutePath());
				this.viewer.refreshView();
				if (this.request.isDemoMode() || this.engine.isTrialExpired()) {
					this.viewer.getDocument().setDemoWatermark(true);
				}
				
				if (this.applyAppearance && this.engine.hasOutputPath()) {
					this.viewer.openSignedFile(this.engine.getOutputPath());
				}
				
				// The success notice is queued only for invisible signatures or on macOS, and only
				// while the skip preference is off.
				if (this.request.getSignatureMode() == SignatureAppearance.INVISIBLE
						|| SystemInfo.getOperatingSystem() == OSEnum.MAC_OS_X) {
					AppSettings settings = AppSettings.getInstance();
					if (!settings.isSkipDocumentSignedDialog()) {
						SwingUtilities.invokeLater(new SignedDocumentDialog(this, settings));
					}
				}
				
				this.viewer.applySignature(this.request.getPrivateKey(), this.request.getCertificateChain(),
						signatureField);
			} catch (Exception exception) {
				SignErrorHandler errorHandler = new SignErrorHandler(this, exception);
				SwingUtilities.invokeLater(errorHandler);
			}
		} finally {
			try {
				this.viewer.endTask();
				// The signed page is shown only when a document is still open and the signature is
				// visible.
				if (this.viewer.getDocument() != null
						&& this.request.getSignatureMode() != SignatureAppearance.INVISIBLE) {
					this.viewer.showPage(this.request.getPageNumber());
				}
			} catch (Exception endException) {
				logger.log(Level.SEVERE, endException.getMessage(), endException);
			}
			
		}
		
	}
	
	protected Object doInBackground() throws IOException {
		this.viewer.setDocumentToolMode(DocumentViewModel.DISPLAY_TOOL_PAN);
		this.viewer.beginTask();
		// The temp file is removed when the JVM exits; until then the viewer's signed file path
		// points at it.
		this.tempFile = File.createTempFile("digiSignerTempFile", ".tmp");
		this.tempFile.deleteOnExit();
		this.engine = this.viewer.getDocument();
		return this.engine.sign(this.tempFile, this.request);
	}
}
