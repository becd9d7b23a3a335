package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

/**
 * <code>ActionListener</code> for the 'Batch Sign' button in sign PDF dialog.
 */
public final class BatchSignListener implements ActionListener {
    
    /**
     * Shared by every instance and loaded once, when the class is first used.
     */
    static final AppSettings settings;
    SignPdfController controller;
    private JButton batchSignButton;
    LicenseManager productInfo = LicenseManager.getInstance();
    
    static {
        settings = AppSettings.getInstance();
    }
    
    public BatchSignListener(SignPdfController controller) {
        this.controller = controller;
    }

    /**
     * Only clicks from the button set through setBatchSignButton are handled. The work is queued
     * with invokeLater, so it runs after the current event has been dispatched.
     */
    public final void actionPerformed(ActionEvent e) {
        Object source = e.getSource();
        if (source == null) return;
        try {
            if (source == this.batchSignButton) {
                SwingUtilities.invokeLater(new BatchSignRunnable(this));
            }
        } catch (Exception ex) {
            ErrorReporter.showErrorWithReport(ex, this.controller.getFrame(), true,
                "digiSigner.dialog.error.exception.msg", new String[] {ex.getMessage()});
        } 
    }
    
    /**
     * Sets the 'Batch Sign' button and registers this as <code>ActionListener</code> 
     * for that button.
     * 
     * @param batchSignButton the batch sign button
     */
    public final void setBatchSignButton(JButton batchSignButton) {
        this.batchSignButton = batchSignButton;
        // A second call registers this listener on both buttons, but only the latest one is still
        // matched in actionPerformed.
        this.batchSignButton.addActionListener(this);
    }
    
}
