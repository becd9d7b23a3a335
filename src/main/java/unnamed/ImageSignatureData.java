/*
 * Mutable bean holding the inputs of an image signature (image file, rectangle, target page and
 * demo flag), which ImageSignatureRenderer reads to stamp or preview the image.
 */
package unnamed;

import java.awt.geom.Rectangle2D;

public class ImageSignatureData {

	private String imageFilename;
	private Rectangle2D.Float rectangle;
	/**
	 * Zero-based: createImageSignature adds one, so 0 stamps the first page.
	 */
	private int pageNumber;
	/**
	 * When true, createImageSignature watermarks the page before adding the image.
	 */
	private boolean demoMode;

	public String getImageFilename() {
		return imageFilename;
	}

	public void setImageFilename( String imageFilename ) {
		this.imageFilename = imageFilename;
	}

	public Rectangle2D.Float getRectangle() {
		return rectangle;
	}

	public void setRectangle( Rectangle2D.Float rectangle ) {
		this.rectangle = rectangle;
	}

	public int getPageNumber() {
		return pageNumber;
	}

	public void setPageNumber( int pageNumber ) {
		this.pageNumber = pageNumber;
	}

	public boolean isDemoMode() {
		return demoMode;
	}

	public void setDemoMode( boolean demoMode ) {
		this.demoMode = demoMode;
	}

}
