/*
 * Edits table cells that hold JRadioButton components by returning the button itself as the
 * editor. While a cell is being edited, it listens to that button, and any state change ends
 * editing at once.
 */
package unnamed;

import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.AbstractCellEditor;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

final class RadioButtonCellEditor extends AbstractCellEditor
	implements ItemListener, TableCellEditor {

	private JRadioButton radioButton;

	RadioButtonCellEditor() {
		super();
	}

	public final Component getTableCellEditorComponent(
		final JTable table,
		final Object value,
		final boolean isSelected,
		final int row, final int column) {
		if (value == null) {
			return null;
		}
		// A listener is added each time editing starts and removed again in getCellEditorValue.
		radioButton = (JRadioButton) value;
		radioButton.addItemListener(this);
		return (Component) value;
	}

	public final Object getCellEditorValue() {
		radioButton.removeItemListener(this);
		return radioButton;
	}

	public final void itemStateChanged(final ItemEvent e) {
		// Stopping the edit makes the table read the value, so a click is committed immediately.
		super.fireEditingStopped();
	}

}
