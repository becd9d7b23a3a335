/*
 * Base for the application's dialogs that routes Enter, Escape and the window close box through
 * two button fields that subclasses or createOkCancelPanel fill. init binds the keys on the root
 * pane and replaces the default close with cancel(). createOkCancelPanel records whether OK closed
 * the dialog, and layoutPrompt builds a one-field prompt around that panel. Callers read
 * isCancelled after the dialog is hidden.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

/**
 * Base of the application dialogs: Enter clicks the default button, Escape and the close box click
 * the cancel button (or close the dialog when there is none).
 */
public class BaseDialog extends JDialog {

    /**
     * Null means Enter does nothing.
     */
    protected JButton defaultButton;

    /**
     * Null means Escape and the close box just close the dialog.
     */
    protected JButton cancelButton;

    public BaseDialog(Frame owner, boolean modal) {
        super(owner, modal);
        init();
    }

    public BaseDialog(Dialog owner, boolean modal) {
        super(owner, modal);
        init();
    }

    private void init() {
        // The close box must not hide the dialog by itself; it goes through cancel(), so the
        // cancel button's listeners run.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                cancel();
            }
        });
        bind(KeyEvent.VK_ENTER, "default", new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                if (defaultButton != null) {
                    defaultButton.doClick();
                }
            }
        });
        bind(KeyEvent.VK_ESCAPE, "cancel", new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                cancel();
            }
        });
    }

    private void bind(int key, String name, AbstractAction action) {
        // WHEN_IN_FOCUSED_WINDOW makes the keys work whichever child component has focus.
        getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(key, 0), name);
        getRootPane().getActionMap().put(name, action);
    }

    private void cancel() {
        if (cancelButton != null) {
            cancelButton.doClick();
        } else {
            close();
        }
    }

    /**
     * Starts true, so a dialog closed any way other than by the OK button reports cancelled.
     */
    private boolean cancelled = true;

    /**
     * The OK (default) and Cancel buttons in a right-aligned panel; both close the dialog, which counts
     * as cancelled unless OK closed it.
     */
    protected JPanel createOkCancelPanel() {
        defaultButton = new JButton(DigiMessages.getMessage("digiSigner.button.ok.label"));
        cancelButton = new JButton(DigiMessages.getMessage("digiSigner.button.cancel.label"));
        ActionListener listener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // OK sets false and Cancel sets true; either way the dialog then closes.
                cancelled = e.getSource() != defaultButton;
                close();
            }
        };
        defaultButton.addActionListener(listener);
        cancelButton.addActionListener(listener);
        JPanel pnlButton = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        pnlButton.add(defaultButton);
        pnlButton.add(cancelButton);
        return pnlButton;
    }

    /**
     * A prompt's content: the message above the field, OK and Cancel below; centred on the owner.
     */
    protected void layoutPrompt(String message, Component field) {
        JPanel pnlMain = new JPanel(new BorderLayout(0, 5));
        pnlMain.setBorder(BorderFactory.createEmptyBorder(15, 15, 10, 15));
        pnlMain.add(new JLabel(message), BorderLayout.NORTH);
        pnlMain.add(field, BorderLayout.CENTER);
        pnlMain.add(createOkCancelPanel(), BorderLayout.SOUTH);
        setContentPane(pnlMain);
        pack();
        // Runs after pack, so the dialog is centred on the owner at its final size.
        setLocationRelativeTo(getOwner());
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void close() {
        setVisible(false);
        dispose();
    }
}
