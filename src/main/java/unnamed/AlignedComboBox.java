/*
 * Combo box whose preferred size is always taken from the owner dialog's certificationCombo, so
 * both controls match in size.
 */
package unnamed;

import java.awt.Dimension;

import javax.swing.JComboBox;

final class AlignedComboBox extends JComboBox {
	AlignedComboBox(SignPdfDialog owner, Object items[]) {
		super(items);
		this.owner = owner;
	}

	public final Dimension getPreferredSize() {
		return owner.certificationCombo.getPreferredSize();
	}

	private SignPdfDialog owner;
}
