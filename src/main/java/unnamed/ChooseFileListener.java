/*
 * Puts the absolute path of the file picked in the open-library chooser into the dialog's file
 * field; a null result leaves the field unchanged.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

final class ChooseFileListener implements ActionListener {

	/**
	 * the dialog this listener belongs to
	 */
	private KeyStoreFileDialog dialog;

	ChooseFileListener(final KeyStoreFileDialog dialog) {
		super();
		this.dialog = dialog;
	}

	public final void actionPerformed(final ActionEvent event) {
    File file = FileDialogs
      .showOpenLibraryDialog(dialog);
    if(file != null) {
      dialog.fileField.setText(file.getAbsolutePath());
    }
	}
}
