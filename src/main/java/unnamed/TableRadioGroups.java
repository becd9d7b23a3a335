/*
 * Holds one button group shared across several tables, plus the set of those tables.
 * getOtherTables returns a new copy without the given table, so callers can change it without
 * affecting the shared set.
 */
package unnamed;

import java.util.HashSet;
import java.util.Set;

import javax.swing.ButtonGroup;
import javax.swing.JTable;

public final class TableRadioGroups {

  ButtonGroup buttonGroup =
    new ButtonGroup();

  Set tables = new HashSet();

  public final Set getOtherTables(final JTable table){
    HashSet tables = new HashSet(this.tables);
    tables.remove(table);
    return tables;
  }
}
