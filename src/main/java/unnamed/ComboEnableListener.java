/*
 * Enables the owner's edit and delete appearance buttons only while the source combo has something
 * other than its first entry selected.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;

final class ComboEnableListener implements ActionListener {
	ComboEnableListener(SignPdfDialog owner) {
		this.owner = owner;
	}

	public final void actionPerformed(ActionEvent evt) {
		JComboBox appSelCombo = (JComboBox) evt.getSource();
		// Only index 0 counts as no appearance. An index of -1, meaning no selection, therefore
		// enables both buttons.
		boolean noAppearance = appSelCombo.getSelectedIndex() == 0;
		// Either button may be null, and a null button is simply skipped.
		if (owner.editAppearanceButton != null) {
			owner.editAppearanceButton.setEnabled(!noAppearance);
		}

		if (owner.deleteAppearanceButton != null) {
			owner.deleteAppearanceButton.setEnabled(!noAppearance);
		}
	}

	private SignPdfDialog owner;
}
