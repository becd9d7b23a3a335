/*
 * Opens an image file chooser over the dialog; a chosen file's absolute path goes into the
 * filename field, and a cancelled choice (null) leaves the field unchanged.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

final class ChooseImageListener implements ActionListener {

    private ImageSignatureDialog dialog;

    ChooseImageListener(final ImageSignatureDialog dialog) {
        this.dialog = dialog;
    }

    public final void actionPerformed(final ActionEvent event) {
        final File file = FileDialogs.showOpenImageDialog(dialog);
        if (file != null){
            // The controller listens to this field's document, so writing the path here also
            // queues a preview refresh.
            dialog.filenameField.setText(file.getAbsolutePath());
        }
    }
}
