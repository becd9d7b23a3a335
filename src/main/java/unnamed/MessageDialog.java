/*
 * Shows a message in a modal dialog whose owner can be a frame, a dialog or any window. Each
 * constructor stores the report URI before building the same layout in init. OK, Enter or closing
 * the window disposes the dialog. The report button leaves the dialog open and passes the URI to
 * the mail client when its scheme is mailto, otherwise to the browser.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URI;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;

/**
 * Modal message dialog with an OK button and, when a report URI is given, a button that sends the
 * report through the mail client (mailto URI) or the browser.
 */
public class MessageDialog extends JDialog implements ActionListener {

    private final URI reportUri;

    private JButton okButton;

    public MessageDialog(Frame owner, String title, String message, URI reportUri) {
        super(owner, title, true);
        // Must be set before init, which reads it to decide whether to add the report button.
        this.reportUri = reportUri;
        init(message);
    }

    public MessageDialog(Dialog owner, String title, String message, URI reportUri) {
        super(owner, title, true);
        this.reportUri = reportUri;
        init(message);
    }

    public MessageDialog(Window owner, String title, String message, URI reportUri) {
        // APPLICATION_MODAL is the same modality that the boolean true gives in the other
        // constructors.
        super(owner, title, ModalityType.APPLICATION_MODAL);
        this.reportUri = reportUri;
        init(message);
    }

    private void init(String message) {
        // a text area shows the lines of a message that contains \n
        JTextArea text = new JTextArea(message);
        // Read-only, transparent, unfocusable and in the label font, so the area looks like a
        // label.
        text.setEditable(false);
        text.setOpaque(false);
        text.setFocusable(false);
        text.setFont(UIManager.getFont("Label.font"));
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        if (reportUri != null) {
            JButton reportButton = new JButton(DigiMessages.getMessage("digiSigner.dialog.message.sendReport.label"));
            reportButton.addActionListener(this);
            buttons.add(reportButton);
        }
        okButton = new JButton(DigiMessages.getMessage("digiSigner.button.ok.label"));
        okButton.addActionListener(this);
        buttons.add(okButton);
        JPanel panel = new JPanel(new BorderLayout(0, 10));
        panel.setBorder(new EmptyBorder(15, 15, 10, 15));
        panel.add(text, BorderLayout.CENTER);
        panel.add(buttons, BorderLayout.SOUTH);
        setContentPane(panel);
        getRootPane().setDefaultButton(okButton);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        pack();
        setLocationRelativeTo(getOwner());
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == okButton) {
            dispose();
        } else if ("mailto".equalsIgnoreCase(reportUri.getScheme())) {
            BrowserHelper.mailTo(reportUri);
        } else {
            BrowserHelper.browse2(reportUri.toString());
        }
    }
}
