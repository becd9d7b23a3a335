package unnamed;

import com.digisigner.core.keystore.KeyStoreTypeEnum;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.List;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

/**
 * Implementation of <code>ActionListener</code> for the certificate dialog 
 * (used to generate or import certificates).
 */
public final class CertificateDialogListener implements ActionListener {
    
    PdfViewer viewer;
    /**
     * Null when built with the viewer-only constructor. Then no signer panels are updated, and the
     * viewer frame becomes the owner window.
     */
    private SignPdfDialog signDialog;
    CertificateGenerationDialog certificateDialog;
    private JButton generateButton;
    private JButton browseButton;
    
    public CertificateDialogListener(PdfViewer viewer) {
        this.viewer = viewer;
    }
    
    public CertificateDialogListener(PdfViewer viewer, SignPdfDialog signDialog) {
        this.viewer = viewer;
        this.signDialog = signDialog;
    }

    /**
     * Generate and browse clicks each queue a different runnable. A click from any other source is
     * ignored.
     */
    public final void actionPerformed(ActionEvent e) {
        Object source = e.getSource();
        if (source == null) return;
        try {
            if (source == this.generateButton) {
                SwingUtilities.invokeLater(new GenerateCertificateTask(this));
            } else if (source == this.browseButton) {
                SwingUtilities.invokeLater(new ChooseKeyStoreFileTask(this));
            }
        } catch (Exception ex) {
            ErrorReporter.showErrorWithReport(ex, getOwnerWindow(), true,
                    "digiSigner.dialog.error.exception.msg", new String[] {ex.getMessage()});
        }
    }
    
    /**
     * Imports a key store from given file. If such a key store already
     * exists, it is removed and replaced by the new key store.
     * Current document view is refreshed.
     * 
     * @param keyStore absolute path to the key store file
     * @param pass password for the key store
     */
    public final void importKeyStore(String keyStore, char[] pass) {
        File ksFile = new File(keyStore);
        String password = new String(pass);
        FileKeyStore ks = new FileKeyStore(KeyStoreTypeEnum.PKCS12, ksFile, password);
        // Certificates are read before the registry changes and are reused for the new signer
        // panel.
        List certList = ks.getEntries();
        KeyStoreRegistry registry = KeyStoreRegistry.getInstance();
        // The match uses FileKeyStore equality. The old entry and its panel are removed before the
        // new ones are added, so the key store never appears twice.
        if (registry.getKeyStores().contains(ks)) {
            // remove existing key store with same file 
            registry.removeKeyStoresByFile(ksFile);
            if (signDialog != null) {
                signDialog.removeSignerPanel(ks);
            }
        }
        registry.addKeyStore(ks);
        if (signDialog != null) {
            signDialog.addSignerPanel(ks, certList);
        }
        // refresh the view
        viewer.refreshView();
    }
    
    /**
     * Display the certificate dialog used for generating/importing certificates.
     */
    public final void showCertificateDialog() {
        // The dialog is attached to the sign dialog when there is one, otherwise to the viewer
        // frame. A null Frame yields an ownerless dialog.
        Window ownerWindow = getOwnerWindow();
        if (ownerWindow instanceof Dialog) {
            certificateDialog = new CertificateGenerationDialog((Dialog) ownerWindow, this);
        } else if (ownerWindow instanceof Frame) {
            certificateDialog = new CertificateGenerationDialog((Frame) ownerWindow, this);
        } else {
            certificateDialog = new CertificateGenerationDialog((Frame) null, this);
        }
        // Each call replaces the stored dialog reference with a new dialog.
        certificateDialog.setVisible(true);
    }
    
    /**
     * Sets the 'Generate' button, used to generate the certificate, and registers this as an
     * <code>ActionListener</code> for that button.
     * 
     * @param generateButton the generate button
     */
    public final void setGenerateButton(JButton generateButton) {
        this.generateButton = generateButton;
        this.generateButton.addActionListener(this);
    }
    
    /**
     * Sets the browse button and registers this as an
     * <code>ActionListener</code> for that button.
     * 
     * @param browseButton the browse button
     */
    public final void setBrowseButton(JButton browseButton) {
        this.browseButton = browseButton;
        this.browseButton.addActionListener(this);
    }
    
    public final PdfViewer getViewer() {
        return this.viewer;
    }
    
    public final Window getOwnerWindow() {
        if (signDialog != null) {
            return signDialog;
        }
        // Used when the listener was created without a sign dialog.
        return viewer.getViewerFrame();
    }
    
    /**
     * Hides and disposes the certificate dialog.
     */
    final void closeCertificateDialog() {
        // Call only while a dialog is open. The field is null after closing, and
        // GenerateCertificateTask also clears it.
        certificateDialog.setVisible(false);
        certificateDialog.dispose();
        certificateDialog = null;
    }
    
}
