/*
 * Runs a SwingWorker behind an undecorated dialog with an indeterminate progress bar. start
 * executes the worker and schedules a ShowDialogTask on a private Timer; that task hops to the
 * event thread and shows the dialog unless finished is already set. When the worker's state
 * becomes DONE, propertyChange sets finished, cancels the timer and disposes the dialog, so short
 * work never shows it.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Window;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Timer;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingWorker;

/**
 * Displays a signing progress dialog which waits half a second before
 * starting to display.
 *
 */
public final class SignProgressDialog extends JDialog implements PropertyChangeListener {
    private SwingWorker worker;
    private Timer timer;

    /**
     * Read by ShowDialogRunnable on the event thread; once true, a late timer task no longer shows
     * the dialog.
     */
    boolean finished = false;
    
    public SignProgressDialog(Window owner, SwingWorker worker) {
        super(owner);

        this.worker = worker;
        this.timer = new Timer();
        
        // Registered in the constructor, before start can execute the worker, so the DONE change
        // is not missed.
        worker.addPropertyChangeListener(this);
        
        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());

        JLabel waitLabel = new JLabel(DigiMessages.getMessage("digiSigner.dialog.taskExecution.pleaseWait.msg"));
        waitLabel.setBorder(BorderFactory.createEmptyBorder(0, 0, 10, 0));
                
        JProgressBar progressBar = new JProgressBar();
        progressBar.setIndeterminate(true);
        
        panel.add(waitLabel, BorderLayout.NORTH);
        panel.add(progressBar, BorderLayout.CENTER);
        
        panel.setBorder(BorderFactory.createEmptyBorder(25, 25, 25, 25));
        
        setContentPane(panel);
        setUndecorated(true);
        pack();
        setLocationRelativeTo(owner);
    }
    
    public final void start() {
        worker.execute();
        
        // Show dialog in a while if worker still hasn't finished by then.
        timer.schedule(new ShowDialogTask(this), 500);
    }

    @Override
    public final void propertyChange(PropertyChangeEvent evt) {
        String propName = evt.getPropertyName();
        
        if ("state".equals(propName)) {
            if (SwingWorker.StateValue.DONE == evt.getNewValue()) {
                finished = true;
                // Cancelling drops the pending show task if it has not fired; if it already queued
                // its runnable, the finished flag stops it.
                timer.cancel();
                setVisible(false);
                dispose();
            }
        }
    }
}
