/*
 * Panel reporting its preferred height as its maximum, which lets it grow horizontally but not
 * vertically.
 */
package unnamed;

import java.awt.Dimension;

import javax.swing.JPanel;

final class NoGrowFormPanel extends JPanel {
	NoGrowFormPanel(SignPdfDialog owner) {
		super();
	}

	public final Dimension getMaximumSize() {
		return new Dimension(super.getMaximumSize().width, getPreferredSize().height);
	}
}
