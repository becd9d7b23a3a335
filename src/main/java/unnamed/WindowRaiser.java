package unnamed;

import java.util.Iterator;
import java.util.List;

/**
 * The WindowRaiser class is a Runnable class that moves a PdfViewer to the front of the
 * viewer list kept by the BaseWindowController associated with the PdfViewer.
 *
 * <p> This class implements the Runnable interface and takes a PdfViewer as a parameter in its constructor.
 * If a BaseWindowController is set, the viewer is put first in its list, and then the viewers
 * in list order are closed for as long as they report that they should close for the pending document.
 */
final class WindowRaiser implements Runnable {
  //PdfViewer
  private PdfViewer viewer;

  /**
   * Creates a new WindowRaiser with the specified PdfViewer.
   *
   * @param viewer The PdfViewer window to be raised to the foreground.
   */
  WindowRaiser(PdfViewer viewer) {
    this.viewer = viewer;
  }

  @Override
  public final void run() {
    BaseWindowController mgmt;
    // The callback must be a BaseWindowController or null. Any other type throws
    // ClassCastException.
    if ((mgmt = (BaseWindowController) viewer.getWindowManagementCallback()) == null) {
      return;                 //Prevents a null pointer error.
    }
    List viewers = mgmt.getViewers();                //Get the list of the executing viewers.
    // Removing first keeps the viewer from being listed twice after the insert at index 0.
    viewers.remove(viewer);
    viewers.add(0, viewer);    //Move the specified viewer to the top of the list.
    Iterator iter = viewers.iterator();
    PdfViewer current;
    // The raised viewer is tested first. The loop stops at the first viewer that should not close,
    // so viewers after it stay open even if they would close.
    while (iter.hasNext() && (current = (PdfViewer) iter.next()).shouldCloseFor(viewer.pendingDocument)) {
      current.windowClosing(null);
    }
  }
}
