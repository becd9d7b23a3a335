/*
 * Keeps the appearance panel's controls in step with its enable check box. The labels and radios
 * follow the box directly. The graphic path field and chooser are enabled only when the graphic
 * radio is also selected. The font controls are enabled only when the signer name or signature
 * text radio is selected. After every change the editor dialog is told that the appearance
 * changed.
 */
package unnamed;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

// enables the appropriate components
final class EnableCheckListener implements ItemListener {
	EnableCheckListener(SignatureAppearancePanel owner) {
		this.owner = owner;
	}

	public final void itemStateChanged(ItemEvent evt) {
		// Updates the other controls according to enable state
		boolean isAppearEnabled = owner.enableBox.isSelected();
		owner.signerNameLabel.setEnabled(isAppearEnabled);
		owner.signerNameRadio.setEnabled(isAppearEnabled);
		owner.graphicLabel.setEnabled(isAppearEnabled);
		owner.graphicRadio.setEnabled(isAppearEnabled);
		owner.graphicPathField.setEnabled((isAppearEnabled && owner.graphicRadio.isSelected()));
		owner.chooseGraphicButton.setEnabled(isAppearEnabled && owner.graphicRadio.isSelected());
		owner.signatureTextLabel.setEnabled(isAppearEnabled);
		owner.signatureTextRadio.setEnabled(isAppearEnabled);
		boolean fontStylable = isAppearEnabled && (owner.signerNameRadio.isSelected() || owner.signatureTextRadio
				.isSelected());
		owner.fontLabel.setEnabled(fontStylable);
		owner.fontComboBox.setEnabled(fontStylable);
		owner.italicBox.setEnabled(fontStylable);
		owner.boldBox.setEnabled(fontStylable);
		// This call runs after italic and bold were switched on, and narrows them to what the
		// selected font supports. With the standard font at index 0, both end up disabled.
		if (fontStylable) {
			owner.updateFontStyles();
		}
		// owner.owner is the panel's AppearanceEditorDialog. It is notified on deselection as well
		// as on selection.
		owner.owner.onAppearanceChanged();
	}

	private SignatureAppearancePanel owner;
}
