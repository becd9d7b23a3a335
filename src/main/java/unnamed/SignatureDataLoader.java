/*
 * Verifies one named signature field in the background and then shows its details dialog.
 * doInBackground marks the viewer busy and verifies the field against every key store in the
 * registry; done, on the event thread, feeds the result into the dialog and queues its display.
 * Any failure, including one rethrown by get, is queued as an error dialog instead, and the viewer
 * is refreshed and its task ended either way.
 */
package unnamed;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

/**
 * Executes verification of loaded signature and displays details dialog.
 *
 */
public class SignatureDataLoader extends SwingWorker {

    private static final Logger logger = Logger.getLogger(SignatureDataLoader.class.toString());

    PdfViewer viewer;

    SignatureDetailsDialog signatureDialog;

    private String fieldName;


    public SignatureDataLoader(PdfViewer viewer, SignatureDetailsDialog signatureDialog, String fieldName) {
        this.viewer = viewer;
        this.fieldName = fieldName;
        this.signatureDialog = signatureDialog;
    }


    @Override
    protected void done() {
        try {
            SignatureVerificationResult sig = (SignatureVerificationResult) get();
            
            // A dialog passed in is reused with the new result; otherwise one is built on first
            // use and kept in the field.
            if (signatureDialog == null) {
                signatureDialog = new SignatureDetailsDialog(viewer.getViewerFrame(), viewer.getSignatureActionListener(), sig);
            } else {
                signatureDialog.setSignature(sig);
            }
            
            SwingUtilities.invokeLater(new ShowSignatureDialogRunnable(this));
            
        } catch (Exception e) {
            SwingUtilities.invokeLater(new ShowLoadErrorRunnable(this, e));
        } finally {
            try {
                viewer.refreshView();
                viewer.endTask();
            } catch (Exception e) {
                logger.log(Level.SEVERE, e.getMessage(), e);
            }
        }
    }


    @Override
    protected Object doInBackground() throws Exception {
        viewer.beginTask();
        
        KeyStoreRegistry reg = KeyStoreRegistry.getInstance();
        List stores = reg.getAllKeyStores();
        
        SignableDocument document = viewer.getDocument();
        return document.verifySignature(fieldName, stores);
    }
}
