/*
 * Shows a modal, resizable report window for a batch signing run. Callers add styled lines through
 * appendMessage, and the lines pile up in a read-only text pane inside a scroll pane. The dialog
 * is closed by an OK button through OkButtonListener. The constructor builds two stacked panels
 * (report area, then button row), packs the window and centres it on the parent.
 */
package unnamed;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.text.Document;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

public final class BatchSignReportDialog extends BaseDialog {

    /**
     * Preferred size of the text pane, 600 by 300 pixels, used by pack() to size the dialog when
     * it first opens.
     */
    private static final Dimension PREVIEW_SIZE = new Dimension(600, 300);

    private JTextPane reportPane;

    public BatchSignReportDialog(Frame parent) {
        super(parent, true);
        setTitle(DigiMessages.getMessage("digiSigner.dialog.batchSignReport.title"));
        JPanel pnlMain = new JPanel();
        pnlMain.setLayout(new BoxLayout(pnlMain, BoxLayout.PAGE_AXIS));
        pnlMain.setAlignmentX(0.0f);
        JPanel pnlPreview = new JPanel();
        pnlPreview.setLayout(new GridBagLayout());
        pnlPreview.setAlignmentX(0.0f);
        // ReportTextPane wraps text to the viewport while the content fits and scrolls sideways
        // once it is wider. It is read-only because the report is only ever filled by
        // appendMessage.
        reportPane = new ReportTextPane(this);
        reportPane.setEditable(false);
        reportPane.setPreferredSize(PREVIEW_SIZE);
        JScrollPane scrollPreview = new JScrollPane(reportPane);
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.anchor = GridBagConstraints.LINE_START;
        // Both weights are 1 and fill is BOTH, so the scroll pane takes all extra space when the
        // resizable dialog grows.
        gbc.weightx = 1;
        gbc.weighty = 1;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.insets = new Insets(0, 0, 0, 0);
        BatchSignReportDialog.addComponent(pnlPreview, scrollPreview, 0, 0, 1, gbc);
        pnlPreview.setBorder(BorderFactory.createEmptyBorder(15, 15, 0, 15));
        pnlMain.add(pnlPreview);

        JPanel pnlButton = new JPanel();
        pnlButton.setLayout(new BoxLayout(pnlButton, BoxLayout.LINE_AXIS));
        pnlButton.setAlignmentX(0.0f);
        String strItemOk = DigiMessages.getMessage("digiSigner.button.ok.label");
        JButton btnOk = new FixedWidthButton(this, strItemOk);
        btnOk.addActionListener(new OkButtonListener(this));
        // The OK button is handed to the inherited defaultButton field.
        defaultButton = btnOk;
        pnlButton.add(Box.createHorizontalGlue());
        pnlButton.add(btnOk);
        pnlButton.setBorder(BorderFactory.createEmptyBorder(15, 15, 15, 15));
        pnlMain.add(pnlButton);

        setContentPane(pnlMain);
        setResizable(true);
        // pack() must run after the content pane is set, so the size is computed from the finished
        // layout, including PREVIEW_SIZE.
        pack();
        setLocationRelativeTo(parent);
    }

    /**
     * Writes grid position and span into the shared constraints object before adding the
     * component, so each call overwrites the values left by the previous one.
     */
    private static void addComponent(JPanel panel, Component component, int gridx, int gridy, int span,
        GridBagConstraints gbc) {
        gbc.gridx = gridx;
        gbc.gridy = gridy;
        gbc.gridwidth = span;
        panel.add(component, gbc);
    }

    /**
     * Builds a fresh attribute set per message with its colour and, only when bold is set, bold
     * weight. It then appends the text at the current document end, so messages appear in call
     * order.
     */
    public final void appendMessage(ReportMessage reportMessage) {
        SimpleAttributeSet style = new SimpleAttributeSet();
        StyleConstants.setForeground(style, reportMessage.color);
        if (reportMessage.bold) {
            StyleConstants.setBold(style, true);
        }
        Document doc = reportPane.getDocument();
        try {
            // Inserting at getLength() always appends, whatever is already in the document.
            doc.insertString(doc.getLength(), reportMessage.text, style);
        }
        catch (Exception e) {
            // a message that cannot be inserted is skipped
        }
    }

}
