/*
 * Signs the open document on a background thread and then opens the signed copy in the viewer.
 * doInBackground switches to the pan tool, starts the viewer's task state and signs into a new
 * .tmp file. done runs on the event thread: it opens that file on success or queues an
 * ErrorDialogTask on failure, then ends the task and returns to the signed page.
 */
package unnamed;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import org.icepdf.ri.common.views.DocumentViewModel;

public class SigningWorker extends SwingWorker<Object, Object> {
	
	private static final Logger LOGGER = Logger.getLogger(SigningWorker.class.toString());
	
    /**
     * Package-private so that ErrorDialogTask can reach the viewer's frame.
     */
    PdfViewer viewer;
    private TextSignatureSettings page;
    private File tempFile;
	
	public SigningWorker(PdfViewer viewer, TextSignatureSettings page) {
        this.viewer = viewer;
        this.page = page;
    }


    @Override
    protected Object doInBackground() throws IOException, CloneNotSupportedException {
        // Prepare signing.
        viewer.setDocumentToolMode(DocumentViewModel.DISPLAY_TOOL_PAN);
        viewer.beginTask();
        tempFile = File.createTempFile("digiSignerTempFile", ".tmp");
        tempFile.deleteOnExit();
        SignableDocument signDocument = viewer.getDocument();
        // Sign into the temp file.
        signDocument.sign(tempFile, page);
        return null;
    }

    @Override
    protected void done() {
        try {
            get();
            viewer.openDocument(tempFile.getAbsolutePath());
            viewer.refreshView();
        } catch (Exception e) {
        	SwingUtilities.invokeLater(new ErrorDialogTask(this, e));
        } finally {
        	try {
            	// Reset the viewer and go back to the signed page.
        		viewer.endTask();
                if(viewer.getDocument() != null) {
                    viewer.showPage(page.getPageNumber());
                }
			} catch (Exception e) {
				LOGGER.log(Level.SEVERE, e.getMessage(), e);
			}
        }
    }
}
