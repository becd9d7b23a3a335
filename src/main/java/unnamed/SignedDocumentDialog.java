/*
 * Queued by SignPdfWorker after a successful signing, it shows a success message over the viewer
 * frame together with a checkbox that stops it from appearing again.
 */
package unnamed;

import com.digisigner.core.util.OSEnum;

import javax.swing.JCheckBox;
import javax.swing.JOptionPane;

final class SignedDocumentDialog implements Runnable {
	
	private AppSettings preferences;
	private SignPdfWorker signingWorker;
	
	SignedDocumentDialog(SignPdfWorker signingWorker, AppSettings preferences) {
		this.signingWorker = signingWorker;
		this.preferences = preferences;
	}
	
	public final void run() {
		String text;
		if (SystemInfo.getOperatingSystem() == OSEnum.MAC_OS_X) {
			text = DigiMessages.getMessage(
					"digiSigner.dialog.documentSigned.success.macosx.msg");
		} else {
			text = DigiMessages
					.getMessage("digiSigner.dialog.documentSigned.success.msg");
		}
		
		String dialogText = text;
		// From here on, text holds the dialog title while dialogText keeps the message.
		text = DigiMessages
				.getMessage("digiSigner.dialog.documentSigned.title");
		String checkBoxLabel = DigiMessages.getMessage(
				"digiSigner.dialog.documentSigned.skipDialog.label");
		JCheckBox skipDialogCheckBox = new JCheckBox(checkBoxLabel);
		JOptionPane.showMessageDialog(signingWorker.viewer.getViewerFrame(),
																		new Object[]{dialogText,
																				 skipDialogCheckBox}, text, 1);
		// A ticked box turns on the skip preference, which SignPdfWorker checks before queuing
		// this dialog again.
		if (skipDialogCheckBox.isSelected()) {
			preferences.setSkipDocumentSignedDialog(true);
		}
	}
}
