/*
 * Shows a save dialog over the certificate dialog and writes the chosen file's absolute path into
 * that dialog's file field.
 */
package unnamed;

import java.io.File;

final class ChooseKeyStoreFileTask implements Runnable {
	private CertificateDialogListener owner;

	ChooseKeyStoreFileTask(CertificateDialogListener owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		File file = FileDialogs.showSaveDialog(owner.certificateDialog);
		// When no file comes back, the field keeps its current text.
		if (file != null) {
			owner.certificateDialog.fileField.setText(file.getAbsolutePath());
		}
	}
}
