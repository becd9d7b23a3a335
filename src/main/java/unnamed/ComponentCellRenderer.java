/*
 * Renders table cells whose values are Swing components by returning the value itself as the
 * renderer. A null value yields no component, and a value of any other type throws
 * ClassCastException.
 */
package unnamed;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

final class ComponentCellRenderer implements TableCellRenderer {

	ComponentCellRenderer() {
		super();
	}

	public final Component getTableCellRendererComponent(
		final JTable table,
		final Object value,
		final boolean isSelected,
		final boolean hasFocus,
		final int row, final int column) {
		if (value == null) {
			return null;
		}
		return (Component) value;
	}
}
