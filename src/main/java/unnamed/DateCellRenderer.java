/*
 * Shows date cell values in the default locale's medium date format, and empty text for null.
 */
package unnamed;

import java.text.DateFormat;

import javax.swing.table.DefaultTableCellRenderer;

final class DateCellRenderer
extends DefaultTableCellRenderer {

	/**
	 * Format used to display date.
	 */
	private DateFormat dateFormat =
		DateFormat.getDateInstance(DateFormat.MEDIUM);

	public DateCellRenderer() {
		super();
	}

	/**
	 * DateFormat.format throws IllegalArgumentException for values that are neither a Date nor a
	 * Number.
	 */
	public final void setValue(final Object value) {
		setText((value == null)
      ? "" : dateFormat.format(value));
	}
}
