/*
 * Item listener that updates the panel's font styles first and then refreshes the preview on the
 * panel's owner.
 */
package unnamed;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class PanelItemStateHandler implements ItemListener
{
	private SignatureAppearancePanel owner;
	
	PanelItemStateHandler(final SignatureAppearancePanel owner)
	{
		this.owner = owner;
	}
	
	@Override
	public final void itemStateChanged(final ItemEvent ie)
	{
		owner.updateFontStyles();
		owner.owner.updatePreview();
	}
}
