/*
 * Draws table header cells with one reused button that shows the cell value as text. The column
 * stored by setPressedColumn is drawn pressed, with an empty border instead of the raised bevel.
 * The initial -1 matches no column, so no header looks pressed until it is set.
 */
package unnamed;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.table.TableCellRenderer;

final class HeaderButtonRenderer
	extends KeyStoreButton implements TableCellRenderer {

	private Border unselectedBorder = BorderFactory
		.createBevelBorder(BevelBorder.RAISED);

	private Border selectedBorder = BorderFactory.createEmptyBorder();

	private int pressedColumn = -1;

	public HeaderButtonRenderer() {
		super();
		setContentAreaFilled(false);
	}

	public final Component getTableCellRendererComponent(
		final JTable table,
		final Object value,
		final boolean isSelected,
		final boolean hasFocus,
		final int row,
		final int column) {
		setText(value == null
			? "" : value.toString());
		// the button is drawn pressed in the remembered column
		boolean isPressed =
			(column == pressedColumn);
		// Both pressed and armed are set because Swing paints a button as pushed only when its
		// model is armed and pressed together.
		getModel().setPressed(isPressed);
		getModel().setArmed(isPressed);
		if (isPressed) {
			setBorder(selectedBorder);
		}
		else {
			setBorder(unselectedBorder);
		}
		// The same button is returned for every column, so its text, state and border are reset on
		// each call.
		return this;
	}

	public final void setPressedColumn(final int newColumn) {
		pressedColumn = newColumn;
	}
}
