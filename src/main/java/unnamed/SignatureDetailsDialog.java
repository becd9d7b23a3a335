/*
 * Shows one signature's details in a modal dialog that stays linked to the Signatures tab's
 * listener. The constructor registers the dialog with that listener, so the trust action can read
 * the signature shown and showSignature can hand this dialog to its loader. setSignature rebuilds
 * the whole content pane each time it is called. The certificate button passes the same listener
 * on to CertificateDialog, so the trust button there reports back to the listener.
 */
package unnamed;

import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Modal dialog showing one signature: signer, reason, location, date, digest algorithm and its
 * validity, with a button opening the signer's certificate.
 */
public final class SignatureDetailsDialog extends BaseDialog {

    private SignatureActionListener listener;

    /**
     * The signature shown; read by the listener's trust button.
     */
    SignatureVerificationResult signature;

    public SignatureDetailsDialog(Frame parent, SignatureActionListener listener, SignatureVerificationResult signature) {
        super(parent, true);
        this.listener = listener;
        // Must happen before the dialog is shown, since the listener's trust action reads
        // dialog.signature and showSignature passes this field to SignatureDataLoader.
        listener.dialog = this;
        setTitle(DigiMessages.getMessage("digiSigner.dialog.signatureData.title"));
        // Runs before setLocationRelativeTo because pack inside setSignature gives the dialog its
        // size, and centring on the parent needs that size.
        setSignature(signature);
        setLocationRelativeTo(parent);
    }

    /**
     * Lays the dialog out anew for the given signature.
     */
    public final void setSignature(SignatureVerificationResult signature) {
        // The certificate button's listener reads this field at click time, so after a later
        // setSignature it opens the certificate of the new signature.
        this.signature = signature;
        // Two columns, so each addField call fills one row with a label and its value.
        JPanel pnlFields = createTitledPanel("digiSigner.dialog.signatureData.signature.label", 2);
        addField(pnlFields, "signer", signature.getSigner());
        addField(pnlFields, "reason", signature.getReason());
        addField(pnlFields, "location", signature.getLocation());
        addField(pnlFields, "date", ValidityLabelFactory.formatDate(signature.getCalendar()));
        addField(pnlFields, "digestAlgorithm", signature.getDigestAlgorithm());
        // One column, so each validity entry takes a full row.
        JPanel pnlValidity = createTitledPanel("digiSigner.dialog.signatureData.validity.label", 1);
        ValidityLabelFactory factory = new ValidityLabelFactory();
        // True puts the field name in front of the overall verdict text.
        addLabel(pnlValidity, factory.createValidityLabels(signature, true));
        addLabel(pnlValidity, factory.createDocumentValidityLabels(signature));
        addLabel(pnlValidity, ValidityLabelFactory.createSignerValidityLabels(signature));
        addLabel(pnlValidity, ValidityLabelFactory.createTimestampValidityLabels(signature));

        JButton btnCertificate = new JButton(DigiMessages.getMessage("digiSigner.dialog.signatureData.button.showCertificate.label"));
        btnCertificate.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                new CertificateDialog(SignatureDetailsDialog.this, listener, SignatureDetailsDialog.this.signature).setVisible(true);
            }
        });
        JButton btnClose = new JButton(DigiMessages.getMessage("digiSigner.button.close.label"));
        btnClose.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                close();
            }
        });
        defaultButton = btnClose;
        JPanel pnlButton = new JPanel();
        pnlButton.setLayout(new BoxLayout(pnlButton, BoxLayout.LINE_AXIS));
        pnlButton.add(btnCertificate);
        pnlButton.add(Box.createHorizontalGlue());
        pnlButton.add(btnClose);
        pnlButton.setBorder(BorderFactory.createEmptyBorder(15, 15, 15, 15));

        JPanel pnlMain = new JPanel();
        pnlMain.setLayout(new BoxLayout(pnlMain, BoxLayout.PAGE_AXIS));
        pnlMain.add(pnlFields);
        pnlMain.add(pnlValidity);
        pnlMain.add(pnlButton);
        // Replacing the content pane throws away the previous layout, so repeated calls do not
        // stack panels, and pack then resizes the dialog to the new content.
        setContentPane(pnlMain);
        pack();
    }

    private static JPanel createTitledPanel(String titleKey, int columns) {
        // Zero rows lets GridLayout add as many rows as the components need, with gaps of 10 px
        // across and 2 px down.
        JPanel panel = new JPanel(new GridLayout(0, columns, 10, 2));
        // The empty border sits outside the titled one: 10 px on top, 15 px on each side and none
        // below.
        panel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(10, 15, 0, 15),
                BorderFactory.createTitledBorder(DigiMessages.getMessage(titleKey))));
        return panel;
    }

    private static void addField(JPanel panel, String name, String value) {
        // The message key is built from the field name, so "signer" reads
        // digiSigner.dialog.signatureData.signer.label.
        panel.add(new JLabel(DigiMessages.getMessage("digiSigner.dialog.signatureData." + name + ".label")));
        panel.add(new JLabel(value));
    }

    private static void addLabel(JPanel panel, TreeEntry entry) {
        // LEADING aligns the icon and text to the leading edge of the row.
        panel.add(new JLabel(entry.text, entry.icon, JLabel.LEADING));
    }
}
