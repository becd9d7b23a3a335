package unnamed;

import javax.swing.JFrame;
import javax.swing.JPasswordField;

/**
 * Modal prompt for one password. It counts as cancelled unless OK was pressed.
 */
public final class PasswordDialog extends BaseDialog {

    JPasswordField passwordField = new JPasswordField(20);

    public PasswordDialog(JFrame owner, String title, String message) {
        super(owner, true);
        setTitle(title);
        layoutPrompt(message, passwordField);
    }

    public String getPassword() {
        return new String(passwordField.getPassword());
    }
}
