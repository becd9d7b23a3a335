package unnamed;

import java.io.File;

final class SigningTaskRunner implements Runnable {
	private CertificateDialogListener owner;

	SigningTaskRunner(CertificateDialogListener owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		File file = FileDialogs.showSaveDialog(owner.certificateDialog);
		// A cancelled dialog returns null, and the field keeps its previous text.
		if (file != null) {
			owner.certificateDialog.fileField.setText(file.getAbsolutePath());
		}
	}
}
