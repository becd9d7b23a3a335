package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

final class BrowseFileListener implements ActionListener {

	/**
	 * the dialog this listener belongs to
	 */
	private SignPdfDialog panel;

	BrowseFileListener(final SignPdfDialog panel) {
		super();
		this.panel = panel;
	}

	public final void actionPerformed(final ActionEvent arg0) {
		// set default directory based on other directory settings
		File defaultDir =
			SignPdfDialog.getExistingDirectory(panel,
				panel.outputDirectoryField);
		// The output directory field takes priority, then the sign directory field. If both give
		// null, the chooser gets null.
		if (defaultDir == null) {
			defaultDir =
				SignPdfDialog.getExistingDirectory(panel,
					panel.signDirectoryField);
		}
		File directory = FileDialogs
			.showChooseDirectoryDialog(
				panel,
				defaultDir);
		// Cancelling the chooser leaves the field unchanged.
		if (directory != null) {
			// set the file name in the text box
			panel.outputDirectoryField
				.setText(directory.getAbsolutePath());
		}
	}
}
