package unnamed;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class SignerNameRadioListener implements ItemListener {
	SignerNameRadioListener(SignatureAppearancePanel owner) {
		this.owner = owner;
	}

	/**
	 * Uses the same enable rules as EnableCheckListener, without notifying the dialog. Every radio
	 * of the panel has one: the button group deselects the old radio before it selects the new one,
	 * so the rules must run again for the new one.
	 */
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
		if (fontStylable) {
			owner.updateFontStyles();
		}
	}

	private SignatureAppearancePanel owner;
}
