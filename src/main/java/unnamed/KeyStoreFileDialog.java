/*
 * Builds a modal form that asks for a token name and a library file path, with a browse button
 * beside the path field. The OK and cancel buttons come from the base dialog's
 * createOkCancelPanel. The getters read the fields as they stand, without trimming or checks.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Modal dialog asking for the name of a token and its PKCS#11 library file.
 */
public final class KeyStoreFileDialog extends BaseDialog {

    /**
     * Package access, so other classes in this package can read or fill the field directly.
     */
    JTextField nameField = new JTextField(25);

    JTextField fileField = new JTextField(25);

    public KeyStoreFileDialog(JFrame owner) {
        super(owner, true);
        setTitle(DigiMessages.getMessage("digiSigner.dialog.addTokenKeyStore.title"));
        JPanel pnlForm = new JPanel(new GridBagLayout());
        pnlForm.setBorder(BorderFactory.createEmptyBorder(15, 15, 5, 15));
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.insets = new Insets(2, 0, 2, 5);
        gbc.anchor = GridBagConstraints.WEST;
        // gridx stays RELATIVE, so each add in a row goes right of the previous one. Changing
        // gridy starts the next row.
        gbc.gridy = 0;
        pnlForm.add(new JLabel(DigiMessages.getMessage("digiSigner.dialog.addTokenKeyStore.tokenName.label")), gbc);
        pnlForm.add(nameField, gbc);
        gbc.gridy = 1;
        pnlForm.add(new JLabel(DigiMessages.getMessage("digiSigner.dialog.addTokenKeyStore.libraryFile.label")), gbc);
        pnlForm.add(fileField, gbc);
        JButton btnBrowse = new JButton(DigiMessages.getMessage("digiSigner.button.browse.label"));
        btnBrowse.addActionListener(new ChooseFileListener(this));
        pnlForm.add(btnBrowse, gbc);
        JPanel pnlButton = createOkCancelPanel();
        JPanel pnlMain = new JPanel(new BorderLayout());
        pnlMain.add(pnlForm, BorderLayout.CENTER);
        pnlMain.add(pnlButton, BorderLayout.SOUTH);
        setContentPane(pnlMain);
        pack();
        setLocationRelativeTo(owner);
    }

    public String getTokenName() {
        // May be empty; the text is returned exactly as typed.
        return nameField.getText();
    }

    public File getLibraryFile() {
        // Never null: an empty field gives a File with an empty path, so callers must check that
        // the file exists.
        return new File(fileField.getText());
    }
}
