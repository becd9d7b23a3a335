package unnamed;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import org.icepdf.ri.common.views.DocumentViewModel;

/*
 * A swing worker referenced by the signing progress dialog. It controls the
 * signing process.
 */
public class SignWorker extends SwingWorker  {

    private static final Logger logger = Logger.getLogger(SignWorker.class.toString());

    PdfViewer viewer;
    private File tempFile;
    private ImageSignatureSettings settings;

    public SignWorker(final PdfViewer viewer, final ImageSignatureSettings settings) {
        this.viewer = viewer;
        this.settings = settings;
    }

    // This method runs on the EDT.
    protected void done() {
        // Runs after doInBackground. Errors are reported in a later event-thread task, and the
        // drawing layer is reset whether or not signing succeeded.
        try {
            try {
                // get the results from the worker's doInBackground() method -
                // this will throw an exception if the the worker thread
                // didn't complete succesfully
                get();

                // load signed PDF document into the viewer
                viewer.openDocument(tempFile.getAbsolutePath());

                viewer.refreshView();
            } catch (Exception e) {
                // This catches a failed background run, which get() reports as an
                // ExecutionException, as well as a failure opening the signed file.
                SwingUtilities.invokeLater(new SignErrorRunnable(this, e));
            }
        } finally {
            try {
                // update drawing layer
                viewer.endTask();
                // The page is redrawn only when a signature store exists.
                if (viewer.getDocument() != null) {
                    viewer.showPage(settings.getPageNumber());
                }
            } catch (final Exception e) {
                logger.log(Level.SEVERE, e.getMessage(), e);
            }
        }
    }

    // The SwingWorker invokes this method on a background thread.
    protected Object doInBackground() throws IOException, CloneNotSupportedException {

        viewer.setDocumentToolMode(DocumentViewModel.DISPLAY_TOOL_PAN);

        viewer.beginTask();

        // create a temporary file that will hold the result of the signing process
        tempFile = File.createTempFile("digiSignerTempFile", ".tmp");
        // The signed output is removed when the JVM exits, so the viewer can read it until then.
        tempFile.deleteOnExit();

        // sign the document using the SignableDocument
        final SignableDocument signatureStore = viewer.getDocument();
        // The result goes into tempFile, and done() opens that path once get() returns normally.
        signatureStore.sign(tempFile, settings);

        return null;
    }
}
