/*
 * Closes the certificate dialog it was built with whenever its button fires.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class CloseButtonListener implements ActionListener {

    private CertificateDialog dialog;

    CloseButtonListener(CertificateDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        dialog.close();
    }

}
