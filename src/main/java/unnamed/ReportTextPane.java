/*
 * Text pane that tracks the viewport width, so it wraps, only while its UI's preferred width fits
 * the parent. Wider content makes the scroll pane show a horizontal bar.
 */
package unnamed;

import javax.swing.JTextPane;

final class ReportTextPane extends JTextPane {

    ReportTextPane(BatchSignReportDialog dialog) {
    }

    @Override
    public final boolean getScrollableTracksViewportWidth() {
        if (getUI().getPreferredSize(this).width <= getParent().getSize().width) {
            return true;
        }
        return false;
    }

}
