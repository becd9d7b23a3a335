package unnamed;

import java.awt.geom.Rectangle2D;

import org.icepdf.ri.common.MyAnnotationCallback;

/**
 * Receives the rectangle dragged with a signature tool (SelectablePageView) and starts the dialog
 * of that tool: signAt for the visible signature, textSignatureAt for the text stamp, imageSignatureAt
 * for the image stamp.
 */
public class AnnotationActionCallback extends MyAnnotationCallback {

	private PdfViewer viewer;

	public AnnotationActionCallback(PdfViewer viewer) {
		super(viewer.getDocumentViewController());
		this.viewer = viewer;
	}

	public void signAt(int page, Rectangle2D.Float rect) {
		new SignPdfController(viewer, rect, page).showSignDialog();
	}

	public void textSignatureAt(int page, Rectangle2D.Float rect) {
		new TextSignatureController(viewer, rect, page).showDialog();
	}

	public void imageSignatureAt(int page, Rectangle2D.Float rect) {
		new ImageSignatureController(viewer, rect, page).showDialog();
	}
}
