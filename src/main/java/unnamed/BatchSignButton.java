/*
 * Button whose preferred width is fixed at 140 pixels, keeping the height its look and feel
 * computes.
 */
package unnamed;

import java.awt.Dimension;

import javax.swing.JButton;

final class BatchSignButton extends JButton {
	BatchSignButton(SignPdfDialog owner, String text) {
		super(text);
	}

	public final Dimension getPreferredSize() {
		return new Dimension(140, super.getPreferredSize().height);
	}
}
