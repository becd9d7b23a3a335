/*
 * Calls the owner dialog's updateBatchFields on every item state change, including both selection
 * and deselection.
 */
package unnamed;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class CheckStateListener implements ItemListener {
	CheckStateListener(SignPdfDialog owner) {
		this.owner = owner;
	}

	public final void itemStateChanged(ItemEvent itemEvent) {
		owner.updateBatchFields();
	}

	private SignPdfDialog owner;
}
