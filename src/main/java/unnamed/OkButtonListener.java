/*
 * Closes the batch sign report dialog it was built with when OK is pressed.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class OkButtonListener implements ActionListener {

    private BatchSignReportDialog dialog;

    OkButtonListener(BatchSignReportDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        dialog.close();
    }

}
