/*
 * Refreshes the sign dialog's batch fields on every item state change, for selection and
 * deselection alike.
 */
package unnamed;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class ReloadOnItemListener implements ItemListener {

	/**
	 * the dialog this listener belongs to
	 */
	private SignPdfDialog panel;

	ReloadOnItemListener(final SignPdfDialog panel) {
		super();
		this.panel = panel;
	}

	public final void itemStateChanged(final ItemEvent e) {
		panel.updateBatchFields();
	}
}
