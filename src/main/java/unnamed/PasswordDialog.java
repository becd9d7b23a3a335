package unnamed;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

/**
 * Modal prompt for one password. It counts as cancelled unless OK was pressed.
 */
public final class PasswordDialog extends BaseDialog {

    JPasswordField passwordField = new JPasswordField(20);

    public PasswordDialog(JFrame owner, String title, String message) {
        super(owner, true);
        setTitle(title);
        JPanel pnlMain = new JPanel(new BorderLayout(0, 5));
        pnlMain.setBorder(BorderFactory.createEmptyBorder(15, 15, 10, 15));
        pnlMain.add(new JLabel(message), BorderLayout.NORTH);
        pnlMain.add(passwordField, BorderLayout.CENTER);
        JPanel pnlButton = createOkCancelPanel();
        pnlMain.add(pnlButton, BorderLayout.SOUTH);
        setContentPane(pnlMain);
        pack();
        setLocationRelativeTo(owner);
    }

    public String getPassword() {
        return new String(passwordField.getPassword());
    }
}
