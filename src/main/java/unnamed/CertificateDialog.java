/*
 * Shows an X.509-style certificate summary in a modal, fixed-size dialog. The panels are stacked
 * vertically: subject, issuer, validity dates, key usages and a hex serial number, each in its own
 * titled, etched box with a grid of label/value rows. The Frame constructor gives a view-only
 * dialog with just a Close button. The Dialog constructor also takes a SignatureActionListener and
 * a verification result, and adds a "trust certificate" button that is handed to the listener.
 * layoutDialog depends on the fields being set first, which is why the second constructor assigns
 * them before calling it.
 */
package unnamed;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.text.DateFormat;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;

public final class CertificateDialog extends BaseDialog {

    /**
     * Uses the default locale's date-and-time style. DateFormat instances are not thread-safe, so
     * this shared instance assumes formatting happens on one thread.
     */
    private static final DateFormat DATE_FORMAT = DateFormat.getDateTimeInstance();

    /**
     * Null when the Frame constructor is used, and that is what layoutDialog checks to leave out
     * the trust button.
     */
    private SignatureActionListener callback;
    /**
     * Only read when callback is non-null, so the Frame path never touches it.
     */
    private SignatureVerificationResult signature;

    /**
     * View-only variant: callback and signature stay null, so only the Close button is shown.
     */
    public CertificateDialog(Frame parent, CertificateInfo certificate) {
        super(parent, true);
        layoutDialog(parent, certificate);
    }

    public CertificateDialog(Dialog parent,
                             SignatureActionListener callback,
                             SignatureVerificationResult signature) {
        // Both fields must be assigned before layoutDialog runs, because it reads callback and
        // this.signature.
        super(parent, true);
        this.callback = callback;
        this.signature = signature;
        layoutDialog(parent, signature.getCertificateData());
    }

    /**
     * Builds the whole content tree and then packs and centres the window. Each section panel is
     * left-aligned so the BoxLayout stacks them flush.
     */
    private void layoutDialog(Window parent, CertificateInfo certificate) {
        setTitle(DigiMessages.getMessage("digiSigner.dialog.certificateData.title"));
        JPanel pnlMain = new JPanel();
        pnlMain.setLayout(new BoxLayout(pnlMain, BoxLayout.PAGE_AXIS));
        // Every child of a BoxLayout panel is left-aligned so their left edges line up.
        pnlMain.setAlignmentX(LEFT_ALIGNMENT);
        pnlMain.add(Box.createVerticalStrut(5));
        pnlMain.add(createSubjectPanel(certificate.subject,
                                       DigiMessages.getMessage("digiSigner.dialog.certificateData.issuedFor.label")));
        pnlMain.add(createSubjectPanel(certificate.issuer,
                                       DigiMessages.getMessage("digiSigner.dialog.certificateData.issuedBy.label")));
        JPanel pnlValidity = createTitledPanel(DigiMessages.getMessage("digiSigner.dialog.certificateData.validity.label"));
        GridBagConstraints gbc = new GridBagConstraints();
        // row is post-incremented so the two validity rows land on grid rows 0 and 1. addField
        // does not return the next row itself.
        int row = 0;
        addField(pnlValidity,
                 DigiMessages.getMessage("digiSigner.dialog.certificateData.validFrom.label"),
                 DATE_FORMAT.format(certificate.validFrom),
                 row++,
                 gbc);
        addField(pnlValidity,
                 DigiMessages.getMessage("digiSigner.dialog.certificateData.validTill.label"),
                 DATE_FORMAT.format(certificate.validTo),
                 row++,
                 gbc);
        pnlMain.add(pnlValidity);
        pnlMain.add(createKeyUsagesPanel(certificate));
        pnlMain.add(createSerialNumberPanel(certificate));
        JPanel pnlButton = new JPanel();
        pnlButton.setAlignmentX(LEFT_ALIGNMENT);
        pnlButton.setLayout(new BoxLayout(pnlButton, BoxLayout.LINE_AXIS));
        // The trust button is made only when a listener exists. It starts disabled if certificate
        // validation already succeeded, because the certificate needs no extra trust then.
        if (callback != null) {
            String trustCertificate =
                    DigiMessages.getMessage("digiSigner.dialog.certificateData.button.trustCertificate.label");
            JButton btnTrustCertificate = new JButton(trustCertificate);
            if (this.signature.isCertValidationSuccessful()) {
                btnTrustCertificate.setEnabled(false);
            }
            // The listener gets the button object itself rather than a click handler, so any
            // action on the button is set up on the listener's side.
            callback.setTrustButton(btnTrustCertificate);
            pnlButton.add(btnTrustCertificate);
        }
        String strItemClose = DigiMessages.getMessage("digiSigner.button.close.label");
        JButton btnClose = new JButton(strItemClose);
        defaultButton = btnClose;
        btnClose.addActionListener(new CloseButtonListener(this));
        pnlButton.add(Box.createHorizontalGlue());
        pnlButton.add(btnClose);
        pnlButton.setBorder(BorderFactory.createEmptyBorder(15, 15, 15, 15));
        pnlMain.add(pnlButton);

        setContentPane(pnlMain);
        setResizable(false);
        pack();
        setLocationRelativeTo(parent);
    }

    /**
     * Adds one two-column row per value of each name attribute, in the fixed order CN, OU, O, L,
     * ST, C, threading the row counter through. An attribute with an empty array adds no rows. Two
     * OU values, for example, give two consecutive rows that both carry the OU label.
     */
    private JPanel createSubjectPanel(DistinguishedName source, String title) {
        JPanel pnlLeft = createTitledPanel(title);
        GridBagConstraints gbc = new GridBagConstraints();
        int row = 0;
        row = addFieldRows(pnlLeft,
            DigiMessages.getMessage("digiSigner.dialog.certificateData.certFieldCN.label"),
            source.commonNames,
            row,
            gbc);
        row = addFieldRows(pnlLeft,
            DigiMessages.getMessage("digiSigner.dialog.certificateData.certFieldOU.label"),
            source.organizationalUnits,
            row,
            gbc);
        row = addFieldRows(pnlLeft,
            DigiMessages.getMessage("digiSigner.dialog.certificateData.certFieldO.label"),
            source.organizations,
            row,
            gbc);
        row = addFieldRows(pnlLeft,
            DigiMessages.getMessage("digiSigner.dialog.certificateData.certFieldL.label"),
            source.localities,
            row,
            gbc);
        row = addFieldRows(pnlLeft,
            DigiMessages.getMessage("digiSigner.dialog.certificateData.certFieldST.label"),
            source.states,
            row,
            gbc);
        row = addFieldRows(pnlLeft,
            DigiMessages.getMessage("digiSigner.dialog.certificateData.certFieldC.label"),
            source.countries,
            row,
            gbc);
        return pnlLeft;
    }

    /**
     * Lists one label per key usage, looking up the text under a message key built from the enum
     * constant name. With no usages it shows a single "no key usages" label at row 0.
     */
    private Component createKeyUsagesPanel(CertificateInfo certificate) {
        JPanel pnlRight = CertificateDialog.createTitledPanel(
                DigiMessages.getMessage("digiSigner.dialog.certificateData.keyUsages.label"));
        GridBagConstraints gbc = new GridBagConstraints();
        int row = 0;
        if (!certificate.keyUsages.isEmpty()) {
            // keyUsages is cast to List<KeyUsage> before iterating.
            for (KeyUsage key : (List<KeyUsage>) certificate.keyUsages) {
                String strKeyUsage =
                    DigiMessages.getMessage("digiSigner.dialog.certificateData.keyUsage." + key.name() + ".msg");
                JLabel label = new JLabel(strKeyUsage);
                gbc.weightx = 1;
                gbc.anchor = GridBagConstraints.WEST;
                gbc.fill = GridBagConstraints.NONE;
                gbc.insets = new Insets(0, 0, 2, 0);
                addComponent(pnlRight, label, 0, row++, 1, gbc);
            }
        }
        else {
            String strKeyUsage =
                DigiMessages.getMessage("digiSigner.dialog.certificateData.keyUsage.noKeyUsages.msg");
            JLabel label = new JLabel(strKeyUsage);
            gbc.weightx = 1;
            gbc.anchor = GridBagConstraints.WEST;
            gbc.fill = GridBagConstraints.NONE;
            gbc.insets = new Insets(0, 0, 2, 0);
            addComponent(pnlRight, label, 0, 0, 1, gbc);
        }

        return pnlRight;
    }

    /**
     * Shows the serial number as lowercase hex with a space after every second digit, counted from
     * the left. For example, a serial of 0x1A2B3C gives "1a2b3c", shown as "1a 2b 3c ". An
     * odd-length string such as "abc" gives "ab c", so the lone digit ends up last.
     */
    private Component createSerialNumberPanel(CertificateInfo certificate) {
        JPanel pnlRight = CertificateDialog.createTitledPanel(
                DigiMessages.getMessage("digiSigner.dialog.certificateData.serialNumber.label"));
        String serial = certificate.serialNumber.toString(16);
        StringBuffer conv = new StringBuffer();
        for (int i = 0; i < serial.length(); i++) {
            conv.append(serial.charAt(i));
            if ((i % 2) != 0) {
                conv.append(" ");
            }
        }
        JLabel lblValue = new JLabel(conv.toString());
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.weightx = 1;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets = new Insets(0, 0, 0, 0);
        addComponent(pnlRight, lblValue, 0, 0, 1, gbc);
        return pnlRight;
    }

    /**
     * Wraps the panel in three borders. The outer empty border gives 10 pixels above and 15 at
     * each side, between boxes. The etched titled frame comes next, then inner padding of 10
     * pixels at each side and 2 at the bottom around the grid.
     */
    private static JPanel createTitledPanel(String title) {
        JPanel pnlMain = new JPanel();
        pnlMain.setLayout(new GridBagLayout());
        pnlMain.setAlignmentX(LEFT_ALIGNMENT);
        Border lowerSpaceBorder = BorderFactory.createEmptyBorder(0, 10, 2, 10);
        Border etchedBorder = BorderFactory.createEtchedBorder(EtchedBorder.LOWERED);
        Border titledBorder = BorderFactory.createTitledBorder(etchedBorder, title);
        Border compoundBorder = BorderFactory.createCompoundBorder(titledBorder, lowerSpaceBorder);
        Border outerSpaceBorder = BorderFactory.createEmptyBorder(10, 15, 0, 15);
        pnlMain.setBorder(BorderFactory.createCompoundBorder(outerSpaceBorder, compoundBorder));
        return pnlMain;
    }

    /**
     * Adds one row per value, with a 150-pixel label in column 0 and the value in column 1. The
     * value column takes all extra width and fills horizontally. The method returns the next free
     * row, so callers can chain sections. The same constraints object is changed for each cell, so
     * every property that matters is set again before each add.
     */
    private int addFieldRows(JPanel panel, String label, String[] values, int startRow, GridBagConstraints gbc) {
        int row = startRow;
        for (String value : values) {
            JLabel lblTitle = new FixedWidthLabel(label);
            JLabel lblValue = new JLabel(value);
            // title column
            gbc.weightx = 0;
            gbc.fill = GridBagConstraints.NONE;
            gbc.insets = new Insets(0, 0, 2, 10);
            addComponent(panel, lblTitle, 0, row, 1, gbc);
            // value column
            gbc.weightx = 1;
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.insets = new Insets(0, 0, 2, 0);
            addComponent(panel, lblValue, 1, row, 1, gbc);
            row++;
        }
        return row;
    }

    /**
     * Convenience for a single value. The next-row result of addFieldRows is thrown away, so
     * callers must advance the row themselves.
     */
    private void addField(JPanel panel, String label, String value, int startRow, GridBagConstraints gbc) {
        addFieldRows(panel, label, new String[] { value }, startRow, gbc);
    }

    private static void addComponent(JPanel panel, Component component, int gridx, int gridy, int span,
        GridBagConstraints gbc) {
        gbc.gridx = gridx;
        gbc.gridy = gridy;
        gbc.gridwidth = span;
        panel.add(component, gbc);
    }

}
