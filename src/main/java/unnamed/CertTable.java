/*
 * Shows one key store's certificates in a six-column model where only the radio-button column is
 * editable. Each table registers itself in a shared TableRadioGroups, so selecting a row here
 * clears the selection in the other tables. refresh rebuilds the rows from KeyStoreBundle entries,
 * and each row's radio button and the row selection update each other. With buttons, a click on
 * the last two header cells fires the hidden reload or remove KeyStoreButton through doClick.
 * Without buttons, those two columns are hidden from view. One key listener and one mouse listener
 * at a time can be installed and later removed.
 */
package unnamed;

import java.awt.Dimension;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JFrame;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

/**
 * One key store's certificates: a radio button, holder, issuer and expiry per row. The reload and
 * remove buttons of the store are the last two column headers. A null entry list (the store failed
 * to load) gives a disabled, empty table.
 */
final class CertTable extends JTable {
  /**
   * These are model positions. removeColumn only hides columns from the view, so the model keeps
   * all six and every row still carries six values.
   */
  private static final int RELOAD_COLUMN = 4;
  private static final int REMOVE_COLUMN = 5;

  private TableRadioGroups groups;
  private Set certRows = new LinkedHashSet();
  private KeyStoreButton reloadButton;
  private KeyStoreButton removeButton;
  private KeyListener keyListener;
  private MouseListener mouseListener;

  CertTable(List entries, TableRadioGroups groups, JFrame owner, boolean withButtons) {
    super(new DefaultTableModel(new Object[] {"",
        DigiMessages.getMessage("digiSigner.dialog.certificateData.issuedFor.label"),
        DigiMessages.getMessage("digiSigner.dialog.certificateData.issuedBy.label"),
        DigiMessages.getMessage("digiSigner.dialog.certificateData.validTill.label"), DigiMessages.getMessage("digiSigner.dialog.signPdf.common.reloadKeyStore.label"),
        DigiMessages.getMessage("digiSigner.dialog.signPdf.common.removeKeyStore.label")}, 0) {
      public boolean isCellEditable(int row, int column) {
        return column == 0;
      }
    });
    this.groups = groups;
    // Joining the shared group is what lets other tables find and clear this table's selection.
    groups.tables.add(this);
    setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    // Fixed column order keeps header view indexes equal to model indexes, which the header click
    // handling relies on.
    getTableHeader().setReorderingAllowed(false);
    // Rows are sized to a radio button's preferred height. A null bundle is harmless here because
    // the constructor only stores it.
    setRowHeight(new CertRadioButton(null).getPreferredSize().height);
    TableColumn radioColumn = getColumnModel().getColumn(0);
    radioColumn.setCellRenderer(new ComponentCellRenderer());
    radioColumn.setCellEditor(new RadioButtonCellEditor());
    // Four pixels wider than the row height, enough for the radio button plus a small margin.
    radioColumn.setMaxWidth(getRowHeight() + 4);
    getColumnModel().getColumn(3).setCellRenderer(new DateCellRenderer());
    if (withButtons) {
      reloadButton = new KeyStoreButton();
      removeButton = new KeyStoreButton();
      final HeaderButtonRenderer headerRenderer = new HeaderButtonRenderer();
      getColumnModel().getColumn(RELOAD_COLUMN).setHeaderRenderer(headerRenderer);
      getColumnModel().getColumn(REMOVE_COLUMN).setHeaderRenderer(headerRenderer);
      getColumnModel().getColumn(RELOAD_COLUMN).setPreferredWidth(60);
      getColumnModel().getColumn(REMOVE_COLUMN).setPreferredWidth(60);
      getTableHeader().addMouseListener(new MouseAdapter() {
        public void mousePressed(MouseEvent e) {
          // columnAtPoint gives -1 outside any column, so no header is then drawn as pressed.
          headerRenderer.setPressedColumn(getTableHeader().columnAtPoint(e.getPoint()));
          getTableHeader().repaint();
        }

        public void mouseReleased(MouseEvent e) {
          headerRenderer.setPressedColumn(-1);
          getTableHeader().repaint();
          // The action follows the column under the release point, not the pressed one. Pressing
          // reload and releasing over remove clicks remove.
          int column = getTableHeader().columnAtPoint(e.getPoint());
          if (column == RELOAD_COLUMN) {
            reloadButton.doClick();
          } else if (column == REMOVE_COLUMN) {
            removeButton.doClick();
          }
        }
      });
    } else {
      // The remove column (index 5) goes first; removing index 4 first would leave no view column
      // at index 5.
      removeColumn(getColumnModel().getColumn(REMOVE_COLUMN));
      removeColumn(getColumnModel().getColumn(RELOAD_COLUMN));
    }
    // The popup trigger on a row shows the certificate details of that row.
    addMouseListener(new MouseAdapter() {
      public void mousePressed(MouseEvent e) {
        showDetails(e);
      }

      public void mouseReleased(MouseEvent e) {
        showDetails(e);
      }

      private void showDetails(MouseEvent e) {
        int row = rowAtPoint(e.getPoint());
        // The popup trigger is checked on both press and release because platforms report it on
        // different ones. Disabled tables, for stores that failed to load, show no details.
        if (e.isPopupTrigger() && isEnabled() && row >= 0) {
          setRowSelectionInterval(row, row);
          new CertificateDialog(owner, ((CertRadioButton) getModel().getValueAt(row, 0)).bundle.holder).setVisible(true);
        }
      }
    });
    // Selecting a row selects its radio button and clears the other tables.
    getSelectionModel().addListSelectionListener(new ListSelectionListener() {
      public void valueChanged(ListSelectionEvent e) {
        int row = getSelectedRow();
        if (row >= 0) {
          ((CertRadioButton) getModel().getValueAt(row, 0)).setSelected(true);
          for (Iterator i = CertTable.this.groups.getOtherTables(CertTable.this).iterator(); i.hasNext();) {
            ((JTable) i.next()).clearSelection();
          }
        }
      }
    });
    refresh(entries);
  }

  public final void refresh(List entries) {
    DefaultTableModel model = (DefaultTableModel) getModel();
    // Any open edit is ended before the rows it edits are cleared.
    if (isEditing()) {
      getCellEditor().stopCellEditing();
    }
    model.setRowCount(0);
    // A new set replaces the old one, so a set fetched earlier through getCertRows keeps the
    // previous buttons.
    certRows = new LinkedHashSet();
    setEnabled(entries != null);
    if (entries != null) {
      for (Iterator i = entries.iterator(); i.hasNext();) {
        KeyStoreBundle bundle = (KeyStoreBundle) i.next();
        final CertRadioButton button = new CertRadioButton(bundle);
        // Selecting the radio button selects its row.
        button.addItemListener(new ItemListener() {
          public void itemStateChanged(ItemEvent e) {
            int row = rowOf(button);
            // Skipping a row that is already selected stops the row listener and this listener
            // from re-triggering each other.
            if (e.getStateChange() == ItemEvent.SELECTED && row >= 0 && getSelectedRow() != row) {
              setRowSelectionInterval(row, row);
            }
          }
        });
        certRows.add(button);
        // The reload and remove cells hold null; those columns only act through their headers.
        model.addRow(new Object[] {button, name(bundle.holder.subject), name(bundle.holder.issuer),
            bundle.holder.validTo, null, null});
      }
    }
    // The viewport shows between one and five rows: an empty table is one row high, and eight
    // entries show five rows and scroll.
    setPreferredScrollableViewportSize(new Dimension(450, getRowHeight() * Math.max(1, Math.min(model.getRowCount(), 5))));
  }

  /**
   * Matches by identity and returns -1 for a button no longer in the model, for example after a
   * refresh.
   */
  private int rowOf(CertRadioButton button) {
    for (int row = 0; row < getModel().getRowCount(); row++) {
      if (getModel().getValueAt(row, 0) == button) {
        return row;
      }
    }
    return -1;
  }

  /**
   * Uses the first common name, else the first organization, else an empty string.
   */
  private static String name(DistinguishedName dn) {
    if (dn.commonNames.length > 0) {
      return dn.commonNames[0];
    }
    return dn.organizations.length > 0 ? dn.organizations[0] : "";
  }

  public final Set getCertRows() {
    return certRows;
  }

  public final KeyStoreButton getReloadButton() {
    return reloadButton;
  }

  public final KeyStoreButton getRemoveButton() {
    return removeButton;
  }

  /**
   * Selecting row 0 fires the selection listener, which selects its radio button and clears the
   * other tables.
   */
  public final void selectFirstRow() {
    if (getRowCount() > 0) {
      setRowSelectionInterval(0, 0);
    }
  }

  public final void installKeyListener(KeyListener listener) {
    // Only the latest listener is remembered, and uninstallKeyListener removes that one.
    keyListener = listener;
    addKeyListener(listener);
  }

  public final void uninstallKeyListener() {
    removeKeyListener(keyListener);
    keyListener = null;
  }

  public final void installMouseListener(MouseListener listener) {
    mouseListener = listener;
    addMouseListener(listener);
  }

  public final void uninstallMouseListener() {
    removeMouseListener(mouseListener);
    mouseListener = null;
  }
}
