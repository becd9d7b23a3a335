package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;

/**
 * The controller behind the Signatures tab: validates all signatures of the viewer's document,
 * shows the details of one signature and trusts the certificate of the signer shown.
 */
public class SignatureActionListener implements ActionListener {

    private PdfViewer viewer;

    /**
     * The Signatures tab, re-filled by the viewer's refreshView.
     */
    SignaturesPanel panel;

    /**
     * The details dialog shown last; it registers itself here and is reused by showSignature.
     */
    SignatureDetailsDialog dialog;

    private JButton trustButton;

    public SignatureActionListener(PdfViewer viewer) {
        this.viewer = viewer;
    }

    public final void setPanel(SignaturesPanel panel) {
        this.panel = panel;
    }

    /**
     * The validate-all button of the Signatures tab.
     */
    public final void setValidateAllButton(JButton button) {
        button.addActionListener(this);
    }

    /**
     * The trust button of the certificate dialog opened from the details dialog.
     */
    public final void setTrustButton(JButton button) {
        trustButton = button;
        button.addActionListener(this);
    }

    public final SignableDocument getCurrentSignature() {
        return viewer.getDocument();
    }

    public final void showSignature(String fieldName) {
        new SignatureDataLoader(viewer, dialog, fieldName).execute();
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        if (event.getSource() == trustButton) {
            TrustedCertificateStore store = TrustedCertificateStore.getInstance();
            // addCertificate appends to the list that getCertificates loads.
            store.getCertificates();
            store.addCertificate(dialog.signature.getCertificateData().certificate);
            trustButton.setEnabled(false);
            showSignature(dialog.signature.getFieldName());
        } else {
            new SignatureValidationWorker(viewer, KeyStoreRegistry.getInstance().getAllKeyStores()).execute();
        }
    }
}
