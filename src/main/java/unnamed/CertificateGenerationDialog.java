/*
 * Builds a modal form whose constructors, for a dialog or a frame owner, both lay out the same
 * content. The listener receives the Browse and Generate buttons to attach its own actions, while
 * Cancel just closes the dialog. Labels are looked up as
 * digiSigner.dialog.certificateGeneration.<name>.label. getRequest reads the current field values
 * into a new CertificateRequest each time it is called.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Calendar;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * Modal form for a new self-signed certificate: key size, validity, subject name, the PKCS#12
 * file to write and its password. Generate and Browse are handled by the listener.
 */
public final class CertificateGenerationDialog extends BaseDialog {

    /**
     * 2048 is made the preselected size in layoutDialog.
     */
    private JComboBox keySizeBox = new JComboBox(new Integer[] {1024, 2048, 4096});
    private JComboBox yearsBox = new JComboBox(new Integer[] {1, 2, 3, 5, 10});
    private JTextField commonNameField = new JTextField(25);
    private JTextField unitField = new JTextField(25);
    private JTextField organizationField = new JTextField(25);
    private JTextField localityField = new JTextField(25);
    private JTextField stateField = new JTextField(25);
    private JTextField countryField = new JTextField(25);
    private JTextField emailField = new JTextField(25);
    /**
     * Left package-visible so ChooseKeyStoreFileTask can put the chosen path into it.
     */
    JTextField fileField = new JTextField(25);
    private JPasswordField passwordField = new JPasswordField(25);

    public CertificateGenerationDialog(Dialog owner, CertificateDialogListener listener) {
        super(owner, true);
        layoutDialog(owner, listener);
    }

    public CertificateGenerationDialog(Frame owner, CertificateDialogListener listener) {
        super(owner, true);
        layoutDialog(owner, listener);
    }

    /**
     * Takes Window so both constructor owner types can be used for centring.
     */
    private void layoutDialog(Window owner, CertificateDialogListener listener) {
        setTitle(DigiMessages.getMessage("digiSigner.dialog.certificateGeneration.title"));
        keySizeBox.setSelectedItem(2048);
        JPanel pnlForm = new JPanel(new GridBagLayout());
        pnlForm.setBorder(BorderFactory.createEmptyBorder(15, 15, 5, 15));
        // Each addRow call fills one grid row, and this counter gives its index.
        int row = 0;
        addRow(pnlForm, "keySize", keySizeBox, row++);
        addRow(pnlForm, "validity", yearsBox, row++);
        addRow(pnlForm, "commonName", commonNameField, row++);
        addRow(pnlForm, "organizationalUnit", unitField, row++);
        addRow(pnlForm, "organization", organizationField, row++);
        addRow(pnlForm, "locality", localityField, row++);
        addRow(pnlForm, "state", stateField, row++);
        addRow(pnlForm, "country", countryField, row++);
        addRow(pnlForm, "email", emailField, row++);
        // row is not advanced here because Browse goes on the same grid row, in column 2. The file
        // field is on row 9, Browse at row 9 column 2, and the password on row 10.
        addRow(pnlForm, "keyStoreFile", fileField, row);
        JButton btnBrowse = new JButton(DigiMessages.getMessage("digiSigner.button.browse.label"));
        listener.setBrowseButton(btnBrowse);
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 2;
        gbc.gridy = row++;
        pnlForm.add(btnBrowse, gbc);
        addRow(pnlForm, "keyStorePassword", passwordField, row);
        JPanel pnlButton = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        // defaultButton and cancelButton are fields this class does not declare; they are
        // inherited from BaseDialog.
        defaultButton = new JButton(DigiMessages.getMessage("digiSigner.dialog.certificateGeneration.button.generate.label"));
        listener.setGenerateButton(defaultButton);
        cancelButton = new JButton(DigiMessages.getMessage("digiSigner.button.cancel.label"));
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                close();
            }
        });
        pnlButton.add(defaultButton);
        pnlButton.add(cancelButton);
        JPanel pnlMain = new JPanel(new BorderLayout());
        pnlMain.add(pnlForm, BorderLayout.CENTER);
        pnlMain.add(pnlButton, BorderLayout.SOUTH);
        setContentPane(pnlMain);
        // Sized and centred on the owner only after the whole content pane is in place.
        pack();
        setLocationRelativeTo(owner);
    }

    /**
     * Without a gridx, the label and then the field are placed in the next free columns of the
     * row, so labels line up in column 0 and fields in column 1.
     */
    private static void addRow(JPanel panel, String name, Component field, int row) {
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridy = row;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.insets = new Insets(2, 0, 2, 5);
        panel.add(new JLabel(DigiMessages.getMessage("digiSigner.dialog.certificateGeneration." + name + ".label")), gbc);
        // Only the field stretches horizontally; the label keeps its natural width.
        gbc.fill = GridBagConstraints.HORIZONTAL;
        panel.add(field, gbc);
    }

    /**
     * Valid from now for the chosen number of years.
     */
    public CertificateRequest getRequest() {
        CertificateRequest request = new CertificateRequest();
        request.keySize = ((Integer) keySizeBox.getSelectedItem()).intValue();
        Calendar calendar = Calendar.getInstance();
        // The start is the moment getRequest is called, not when the dialog opened.
        request.validFrom = calendar.getTime();
        // Calendar adds whole years: three years from 1 March ends on 1 March three years later at
        // the same time, and from 29 February it ends on 28 February in a non-leap year.
        calendar.add(Calendar.YEAR, ((Integer) yearsBox.getSelectedItem()).intValue());
        request.validTo = calendar.getTime();
        request.commonName = commonNameField.getText();
        request.organizationalUnit = unitField.getText();
        request.organization = organizationField.getText();
        request.locality = localityField.getText();
        request.state = stateField.getText();
        request.country = countryField.getText();
        request.emailAddress = emailField.getText();
        request.outputPath = fileField.getText();
        // The password stays a char array, as JPasswordField returns it.
        request.password = passwordField.getPassword();
        return request;
    }
}
