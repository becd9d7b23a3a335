/*
 * Extends the library's page component so that, while one of the three signature tools is active,
 * pressing and dragging the mouse marks a rectangle on the page. Both drag points are kept in
 * unzoomed, unrotated page space, and paintComponent maps them back through the current page
 * transform. The selection therefore stays on the same page area when zoom or rotation change. It
 * is drawn in the same background colour that SignatureFieldAppearance uses for empty fields. On
 * release, the converted rectangle goes to the callback method that matches the tool.
 */
package unnamed;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Stroke;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Rectangle2D;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JScrollPane;
import javax.swing.event.MouseInputListener;

import org.icepdf.core.pobjects.PDimension;
import org.icepdf.core.pobjects.Page;
import org.icepdf.core.pobjects.PageTree;
import org.icepdf.ri.common.views.AnnotationCallback;
import org.icepdf.ri.common.views.DocumentViewModel;
import org.icepdf.ri.common.views.PageViewComponentImpl;

/**
 * Page view that lets the user drag a rectangle while a signature tool is active. On
 * release it hands the rectangle, converted for the document, to the annotation callback.
 */
public class SelectablePageView
  extends PageViewComponentImpl implements MouseInputListener
{
  private static final Logger logger = Logger.getLogger(SelectablePageView.class.toString());
  
  /**
   * Drag corners in page space; null means no selection. toPageSpace returns null for a
   * non-invertible transform, which also leaves no selection.
   */
  private Point dragStart = null;
  private Point dragEnd = null;
  
  public SelectablePageView(DocumentViewModel viewModel, PageTree pageTree, int pageIndex, JScrollPane parentScrollpane, int width, int height)
  {
    super(viewModel, pageTree, pageIndex, parentScrollpane, width, height);
    // Registers itself so the component receives its own press, drag and release events.
    addMouseListener(this);
    addMouseMotionListener(this);
  }
  
  @Override
  public void mousePressed(MouseEvent e)
  {
    int currentToolMode = this.documentViewModel.getViewToolMode();
    if (isAnnotationTool(currentToolMode))
    {
      this.dragStart = toPageSpace(e.getPoint());
      // Clearing the old end point means a plain click with no drag shows no rectangle and sends
      // nothing on release.
      this.dragEnd = null;
    }
  }
  
  @Override
  public void mouseDragged(MouseEvent e)
  {
    int currentToolMode = this.documentViewModel.getViewToolMode();
    if (isAnnotationTool(currentToolMode))
    {
      this.dragEnd = toPageSpace(e.getPoint());
      // Repaints so the rectangle follows the pointer.
      repaint();
    }
  }
  
  @Override
  public void mouseReleased(MouseEvent e)
  {
    int currentToolMode = this.documentViewModel.getViewToolMode();
    AnnotationCallback callback = this.documentViewController.getAnnotationCallback();
    if ((isAnnotationTool(currentToolMode)) && (callback != null))
    {
      // Only an AnnotationActionCallback receives selections; any other callback type is ignored.
      if ((callback instanceof AnnotationActionCallback))
      {
        AnnotationActionCallback actionCallback = (AnnotationActionCallback)callback;
        Rectangle2D.Float selectionRect = getSelectionRect();
        // A release without any drag leaves no rectangle, so nothing is sent.
        if (selectionRect == null) {
          return;
        }
        // Precondition: the open document is a SignableDocument, otherwise this cast throws
        // ClassCastException.
        Rectangle2D.Float pdfRect = ((SignableDocument)this.documentViewModel.getDocument()).convertSelection(this.pageIndex, selectionRect);
        // The selection stays on screen until clearSelection is called.
        if (currentToolMode == PdfViewer.VISIBLE_SIGNATURE_TOOL)
        {
          actionCallback.signAt(this.pageIndex, pdfRect);
        }
        else if (currentToolMode == PdfViewer.TEXT_SIGNATURE_TOOL)
        {
          actionCallback.textSignatureAt(this.pageIndex, pdfRect);
        }
        else if (currentToolMode == PdfViewer.IMAGE_SIGNATURE_TOOL) {
          actionCallback.imageSignatureAt(this.pageIndex, pdfRect);
        }
      }
    }
  }
  
  @Override
  public void paintComponent(Graphics g)
  {
    super.paintComponent(g);
    
    Page currentPage = getPage();
    if (currentPage != null)
    {
      if (currentPage.isInitiated())
      {
        Rectangle2D.Float selectionRect = getSelectionRect();
        if (selectionRect != null)
        {
          Graphics2D graphics2D = (Graphics2D)g;
          
          AffineTransform prevTransf = graphics2D.getTransform();
          Color prevColor = graphics2D.getColor();
          Stroke prevStroke = graphics2D.getStroke();
          Composite prevComposite = graphics2D.getComposite();
          
          // The same page transform that toPageSpace inverts, so the stored page-space rectangle
          // lands where it was dragged.
          AffineTransform at = currentPage.getPageTransform(this.documentViewModel.getPageBoundary(), this.documentViewModel.getViewRotation(), this.documentViewModel.getViewZoom());
          
          graphics2D.transform(at);
          
          float oppacity = 0.55F;
          // The fill blends at 55% opacity over the rendered page.
          graphics2D.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, oppacity));
          
          graphics2D.setColor(SignatureFieldAppearance.getBackgroundColor());
          graphics2D.fill(selectionRect);
          graphics2D.setColor(Color.BLACK);
          graphics2D.draw(selectionRect);
          
          // Restores colour, stroke, composite and transform so later painting of this component
          // is unaffected.
          graphics2D.setColor(prevColor);
          graphics2D.setComposite(prevComposite);
          graphics2D.setStroke(prevStroke);
          graphics2D.setTransform(prevTransf);
        }
      }
      // Demo watermark, drawn only in the demo build
      if ("KIT_DEMO".equals("SIGNER"))
      {
        Graphics g2 = g;
        Graphics2D g2d = (Graphics2D)g2;
        AffineTransform preTransform = g2d.getTransform();
        Color preColor = g2d.getColor();
        Stroke preStroke = g2d.getStroke();
        // Scaling by zoom lets the text be laid out in page units at zoom 1.
        float scale = this.documentViewModel.getViewZoom();
        g2d.scale(scale, scale);
        String text = "DigiSigner Demo Mode";
        Color textColor = new Color(217, 17, 27);
        g2d.setColor(textColor);
        Font font = new Font("SansSerif", Font.BOLD, 18);
        g2d.setFont(font);
        PDimension size = currentPage.getSize(this.documentViewModel.getViewRotation(), 1.0F);
        float width = (float) size.getWidth();
        FontMetrics metrics = g2d.getFontMetrics(font);
        int height = metrics.getHeight();
        // Centres the text horizontally: on a page 612 wide with text 200 wide, x is 206. The
        // baseline sits one line height from the top.
        g2d.drawString(text, (width - metrics.stringWidth(text)) / 2.0F, height);
        g2d.setColor(preColor);
        g2d.setStroke(preStroke);
        g2d.setTransform(preTransform);
      }
    }
  }
  
  @Override
  public void mouseClicked(MouseEvent e)
  {
  }
  
  @Override
  public void mouseEntered(MouseEvent e)
  {
  }
  
  @Override
  public void mouseExited(MouseEvent e)
  {
  }
  
  @Override
  public void mouseMoved(MouseEvent e)
  {
  }
  
  public final void clearSelection()
  {
    // With both ends null, getSelectionRect returns null, so the repaint draws no rectangle.
    this.dragStart = null;
    this.dragEnd = null;
    repaint();
  }
  
  /**
   * The three tool ids that start a rectangle selection. Public as the ICEpdf 6.2.2 method of that
   * name, which it hides, is.
   */
  public static boolean isAnnotationTool(int toolMode)
  {
    return (toolMode == PdfViewer.VISIBLE_SIGNATURE_TOOL) || (toolMode == PdfViewer.TEXT_SIGNATURE_TOOL) || (toolMode == PdfViewer.IMAGE_SIGNATURE_TOOL);
  }
  
  private Rectangle2D.Float getSelectionRect()
  {
    // Both points are needed; after a press and before any drag, dragEnd is still null.
    if ((this.dragStart == null) || (this.dragEnd == null)) {
      return null;
    }
    Rectangle2D.Float rect = new Rectangle2D.Float();
    // Normalises any drag direction: start (100,50) and end (40,80) give x 40, y 50, width 60,
    // height 30.
    rect.x = Math.min(this.dragStart.x, this.dragEnd.x);
    rect.y = Math.min(this.dragStart.y, this.dragEnd.y);
    rect.width = Math.abs(this.dragStart.x - this.dragEnd.x);
    rect.height = Math.abs(this.dragStart.y - this.dragEnd.y);
    return rect;
  }
  
  private Point toPageSpace(Point point)
  {
    Page page = this.pageTree.getPage(this.pageIndex);
    AffineTransform at = page.getPageTransform(this.documentViewModel.getPageBoundary(), this.documentViewModel.getViewRotation(), this.documentViewModel.getViewZoom());
    try
    {
      Point pagePoint = new Point();
      // Inverting the page transform maps a screen point back to page coordinates. Point stores
      // them as integers, rounding each to the nearest whole unit.
      at.inverseTransform(point, pagePoint);
      return pagePoint;
    }
    catch (NoninvertibleTransformException e)
    {
      logger.log(Level.SEVERE, "The transformation is not invertible");
      logger.log(Level.SEVERE, e.getMessage(), e);
    }
    return null;
  }
}
