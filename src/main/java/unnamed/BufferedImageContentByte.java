package unnamed;

import com.lowagie.text.DocumentException;
import com.lowagie.text.Image;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;

import javax.imageio.ImageIO;

/**
 * Content byte that draws the iText calls into an awt {@link BufferedImage}, used for the in-memory signature render.
 * 
 * <p>
 * It extends the class {@link PdfContentByte} for overriding the methods <code>setFontAndSize</code>,
 * <code>showText</code>, <code>setTextMatrix</code>, <code>addImage</code> and <code>rectangle</code> (note that only the needed parts of the methods
 * have been implemented so it is not as generic as the iText implementation).
 * </p>
 * 
 */
public final class BufferedImageContentByte extends PdfContentByte {

	private BufferedImage canvas;
	private Graphics2D graphics;
	private float x, y;
	/**
	 * The helper used to get the awt fonts corresponding to the iText fonts.
	 */
	private FontProvider fontHelper;

	/**
	 * One canvas pixel per PDF unit, because PDF coordinates are used directly. fontHelper may be
	 * null only if setFontAndSize is never called.
	 */
	public BufferedImageContentByte( PdfWriter writer, int width, int height, FontProvider fontHelper ) {
		super(writer);
		this.fontHelper = fontHelper;

		// An RGB image has no alpha and starts out black, hence the white clear below.
		this.canvas = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);

		this.graphics = this.canvas.createGraphics();

		// configure the graphics and set the default color
		setRenderingHints(this.graphics);
		this.graphics.setBackground(Color.white);
		this.graphics.clearRect(0, 0, this.canvas.getWidth(), this.canvas.getHeight());
		this.graphics.setColor(Color.BLACK);
	}

	// -- PdfContentByte overriden methods --
	/*
	 * (non-Javadoc)
	 * 
	 * @see com.lowagie.text.pdf.PdfContentByte#getDuplicate()
	 */
	@Override
	public final PdfContentByte getDuplicate() {
		// Not a real duplicate: all drawing goes to the same canvas.
		return this;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.lowagie.text.pdf.PdfContentByte#setTextMatrix(float, float)
	 */
	@Override
	public final void setTextMatrix( float x, float y ) {
		// Only the translation is kept, measured in PDF space with y going up from the bottom.
		this.x = x;
		this.y = y;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.lowagie.text.pdf.PdfContentByte#setFontAndSize(com.lowagie.text.pdf.BaseFont, float)
	 */
	@Override
	public final void setFontAndSize( BaseFont bf, float size ) {
		// note we are using the base font helper method to get the awt equivalent font.
		java.awt.Font awtFont = fontHelper.getCorrespondingAwtFont(bf);
		// Fonts from createFont have size 1, so the requested point size must be derived.
		graphics.setFont(awtFont.deriveFont(size));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.lowagie.text.pdf.PdfContentByte#showText(java.lang.String)
	 */
	@Override
	public final void showText( String txt ) {
		// the y is flipped, since the awt origin is the top left corner of the canvas
		this.graphics.drawString(txt, this.x, this.canvas.getHeight() - this.y);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.lowagie.text.pdf.PdfContentByte#addImage(com.lowagie.text.Image, float, float, float, float, float, float)
	 */
	@Override
	public final void addImage( Image image, float a, float b, float c, float d, float e, float f ) throws DocumentException {
		// a and d are the target width and height in PDF units. Example: a 200 px wide image drawn
		// 100 wide scales by 0.5.
		float scaleX = a / image.getWidth();
		float scaleY = d / image.getHeight();
		// PDF places the image's bottom at f; awt needs its top. With a canvas 300 high, f=50 and
		// d=100, the top is at 150.
		float imageY = getY(f + d);

		AffineTransform transform = new AffineTransform(scaleX, 0.0f, 0.0f, scaleY, e, imageY);
		try {
			// The image is read again from its URL. Any failure, including an image with no URL,
			// surfaces as DocumentException.
			BufferedImage im = ImageIO.read(image.getUrl());
			this.graphics.drawImage(im, transform, null);
		}
		catch ( Exception ex ) {
			throw new DocumentException(ex);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.lowagie.text.pdf.PdfContentByte#rectangle(com.lowagie.text.Rectangle)
	 */
	@Override
	public final void rectangle( Rectangle rectangle ) {
		int x = (int)rectangle.getLeft();
		// awt draws from the top-left corner, so the PDF top edge is flipped.
		int y = (int)getY(rectangle.getBottom() + rectangle.getHeight());
		int width = (int)rectangle.getWidth();
		int height = (int)rectangle.getHeight();
		graphics.drawRect(x, y, width, height);
	}

	/**
	 * Draws the rounded signature rectangle (only for image render context).
	 * 
	 * @param rectangle The signature rectangle.
	 * @param color The drawing color.
	 */
	public final void drawRoundedSignatureRectangle( final Rectangle rectangle, final Color color ) {
		int x = (int)rectangle.getLeft();
		int y = (int)getY(rectangle.getBottom() + rectangle.getHeight());
		int width = (int)rectangle.getWidth();
		int height = (int)rectangle.getHeight();
		graphics.setColor(color);

		// A dash array
		float dash1[] = new float[] {5.0f};
		// Create a dashed version of the pen
		BasicStroke dashed = new BasicStroke(2.0f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 10.0f, dash1, 0.0f);
		// The stroke and color stay set on the graphics for any later drawing.
		graphics.setStroke(dashed);
		// The corner arcs are 30 px wide and 30 px high.
		graphics.drawRoundRect(x, y, width, height, 30, 30);
	}

	/**
	 * Gets the created signature image (and also close the graphics object).
	 * 
	 * @return The recently created object.
	 */
	public final BufferedImage getImage() {
		// The graphics cannot draw after dispose, so call this last.
		this.graphics.dispose();
		return this.canvas;
	}
	
	private void setRenderingHints( Graphics2D g ) {
		RenderingHints renderHints = new RenderingHints(RenderingHints.KEY_ALPHA_INTERPOLATION, RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
		renderHints.put(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		renderHints.put(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		renderHints.put(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_QUALITY);
		renderHints.put(RenderingHints.KEY_DITHERING, RenderingHints.VALUE_DITHER_ENABLE);
		renderHints.put(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
		renderHints.put(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
		renderHints.put(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
		renderHints.put(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_NORMALIZE);
		g.setRenderingHints(renderHints);
	}

	// -- Utility methods --
	/**
	 * Flips a y coordinate from the PDF space to the canvas space.
	 * 
	 * @param y The y to flip.
	 * @return The flipped y.
	 */
	private float getY( float y ) {
		// Example: with a canvas 100 high, y=30 becomes 70.
		return this.canvas.getHeight() - y;
	}

}
