package unnamed;

/**
 * The ViewerCloser class is a Runnable class responsible for handling the closing of an associated PdfViewer.
 * It delegates the close handling task to the closeHandler property of the PdfViewer.
 *
 * <p> This class implements the Runnable interface and takes a PdfViewer as a parameter in its constructor.
 * It handles the closing of the associated PdfViewer by delegating the task to the closeHandler property
 * when the run method is called.
 */
final class ViewerCloser implements Runnable {
  //PdfViewer
  private PdfViewer viewer;

  /**
   * Creates a new ViewerCloser with the specified PdfViewer.
   *
   * @param viewer The PdfViewer for which this ViewerCloser will be responsible.
   */
  ViewerCloser(PdfViewer viewer) {
    this.viewer = viewer;
  }

  @Override
  public final void run() {
    // closeHandler must be set before this runs. A null handler throws NullPointerException here,
    // and nothing catches it.
    viewer.closeHandler.handle();
  }
}
