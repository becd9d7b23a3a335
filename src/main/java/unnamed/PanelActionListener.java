/*
 * Action listener that makes its SignatureAppearancePanel update its font styles whenever the
 * source fires.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class PanelActionListener implements ActionListener
{
	private SignatureAppearancePanel owner;
	
	PanelActionListener(final SignatureAppearancePanel owner)
	{
		this.owner = owner;
	}
	
	@Override
	public final void actionPerformed(final ActionEvent ae)
	{
		owner.updateFontStyles();
	}
}
