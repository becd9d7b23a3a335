/*
 * Verifies every signature field of the viewer's document in the background, keeping the view
 * current as it goes. validateSignatures marks the viewer busy, verifies each field against the
 * given key stores and publishes after each one so process refreshes the view on the event thread.
 * A failed field is logged and does not stop the loop. done reports either an exception rethrown
 * by get or the recorded field failure, then ends the viewer task.
 */
package unnamed;

import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

/**
 * Executes signature verification.
 *
 */public class SignatureValidationWorker extends SwingWorker {

    private static final Logger logger =
            Logger.getLogger(SignatureValidationWorker.class.toString());

    PdfViewer viewer;

    private List keyStores;

    /**
     * Holds only the most recent field failure; earlier ones are overwritten and only logged.
     */
    private Exception failure = null;


    public SignatureValidationWorker(PdfViewer viewer, List keyStores) {
        this.viewer = viewer;
        this.keyStores = keyStores;
    }


    private Void validateSignatures() {
        viewer.beginTask();

        SignableDocument document = viewer.getDocument();
        List names = document.listSignatureFields();

        for (Iterator iter = names.iterator(); iter.hasNext();) {
            String sigName = (String) iter.next();

            try {
                document.verifySignature(sigName, keyStores);
            } catch (Exception e) {
                logger.log(Level.SEVERE, "Error occured during signature validation", e);
                failure = e;
            }

            // Chunks are empty and process ignores them; several publishes may be merged into one
            // refresh.
            publish();
        }

        return null;
    }

    
    @Override
    protected void process(List chunks) {
        viewer.refreshView();
    }
    
    
    @Override
    protected void done() {
        try {
            get();

            if (failure != null) {
                showError(failure);
            }
        } catch (Exception e) {
            showError(e);
        } finally {
            try {
                // Pairs with beginTask and runs whether or not an error was shown. A failure here
                // is only logged.
                viewer.endTask();
            } catch (Exception e) {
                logger.log(Level.SEVERE, e.getMessage(), e);
            }
        }
    }


    private void showError(Exception e) {
        SwingUtilities.invokeLater(new ShowValidationErrorRunnable(this, e));
    }


    @Override
    protected Object doInBackground() throws Exception {
        return validateSignatures();
    }
}
