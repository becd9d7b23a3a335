/*
 * Opens a directory chooser that starts from the directory getExistingDirectory derives from the
 * owner's signDirectoryField. It then writes the chosen directory's absolute path back into that
 * field.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

final class FileChooseListener implements ActionListener {
	FileChooseListener(SignPdfDialog owner) {
		this.owner = owner;
	}

	public final void actionPerformed(ActionEvent event) {
		File useDir = SignPdfDialog.getExistingDirectory(owner, owner.signDirectoryField);
		File choosenDir = FileDialogs.showChooseDirectoryDialog(owner, useDir);
		// A null result leaves the field's text unchanged.
		if (choosenDir != null) {
			owner.signDirectoryField.setText(choosenDir.getAbsolutePath());
		}
	}

	private SignPdfDialog owner;
}
