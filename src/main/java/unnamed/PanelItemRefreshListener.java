/*
 * Item listener that makes its SignatureAppearancePanel update its font styles on every selection
 * change, both select and deselect.
 */
package unnamed;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class PanelItemRefreshListener implements ItemListener
{
	private SignatureAppearancePanel owner;
	
	PanelItemRefreshListener(final SignatureAppearancePanel owner)
	{
		this.owner = owner;
	}
	
	@Override
	public final void itemStateChanged(final ItemEvent ie)
	{
		owner.updateFontStyles();
	}
}
