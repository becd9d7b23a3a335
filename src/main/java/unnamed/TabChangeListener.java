/*
 * Shows the sign button that fits the newly selected tab, passing its index to the dialog.
 */
package unnamed;

import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class TabChangeListener implements ChangeListener {

  /**
   * the dialog this listener belongs to
   */
  private SignPdfDialog panel;

  TabChangeListener(final SignPdfDialog panel) {
    super();
    this.panel = panel;
  }

  public final void stateChanged(final ChangeEvent e) {
    // Events from other sources are ignored; getSelectedIndex returns -1 when the pane has no
    // selected tab.
    if (e.getSource() instanceof JTabbedPane) {
      JTabbedPane pane =
        (JTabbedPane) e.getSource();
      SignPdfDialog.showSignButtonForTab(panel, pane.getSelectedIndex());
    }
  }
}
