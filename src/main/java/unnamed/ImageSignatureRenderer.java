package unnamed;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Image;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfStamper;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.Color;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

import lombok.SneakyThrows;

/**
 * Renderer for the image signatures.
 */
public final class ImageSignatureRenderer {

	private static final Color SIGNATURE_RECTANGLE_COLOR = new Color(185, 220, 255);

	/**
	 * Gets the signature image.
	 * 
	 * @param data The image signature data needed for the renderer/generator.
	 * @param sideMargin The margin to apply at both sides (so the width is increased by sideMargin * 2).
	 * @param topBottomMargin The margin to apply at bottom and top (so the height is increased by topBottomMargin * 2).
	 * @return The signature image generated.
	 */

	public final BufferedImage getSignatureImage( ImageSignatureData data, float sideMargin, float topBottomMargin ) throws DocumentException {
		Rectangle2D.Float rect = data.getRectangle();
		// Rectangle takes lower-left and upper-right corners. A 100x50 area with margins 10 and 5
		// becomes (10,5)-(110,55) on a 120x60 canvas, so it is centered.
		Rectangle signatureRect = new Rectangle(sideMargin, topBottomMargin, rect.width + sideMargin, rect.height + topBottomMargin);
		// The writer exists only because PdfContentByte needs one; its output is discarded.
		PdfWriter checkWriter = PdfWriter.getInstance(new Document(), new ByteArrayOutputStream());
		// No font helper is given, so no text may be drawn on this content byte.
		BufferedImageContentByte checkPcb = new BufferedImageContentByte(checkWriter, (int)( rect.width + sideMargin * 2 ),
		        (int)( ( rect.height + topBottomMargin * 2 ) ), null);

		// 2. INSERT THE IMAGE BUFFER SIGNATURE IMAGE.
		this.addImageSignatureContent(checkPcb, signatureRect, data);

		// 3. DRAW THE ROUNDED SIGNATURE RECTANGLE.
		checkPcb.drawRoundedSignatureRectangle(signatureRect, SIGNATURE_RECTANGLE_COLOR);
		return checkPcb.getImage();
	}

	public final void createImageSignature(final File pdfFile, final File outputDocumentFile, final String pdfPassword, final ImageSignatureData data)
	        throws CloneNotSupportedException {
		PdfStamper stamper = null;
		try {
			stamper = PdfUtils.getPdfStamper(pdfFile, pdfPassword, outputDocumentFile);
			// remember that in iText library the index is 1-based!
			final int pageNumber = data.getPageNumber() + 1;
			if ( data.isDemoMode() ) {
				// Add the watermark (we are on demo mode)
				PdfUtils.addWatermark(stamper, pageNumber);
			}
			PdfContentByte pcb = stamper.getOverContent(pageNumber);
			Rectangle signatureRect = PdfUtils.getITextRectangle(data.getRectangle());
			this.addImageSignatureContent(pcb, signatureRect, data);
			// Closing the stamper writes the output file.
			stamper.close();

		}
		catch ( IOException e ) {
			throw new SignerException("Failed to create image signature", e);
		}
		catch ( DocumentException e ) {
			throw new SignerException("Failed to create image signature", e);
		}
		finally {
			// After a failure the stamper is still open: closing it releases the input and output
			// files. After a successful close this does nothing.
			if ( stamper != null ) {
				try {
					stamper.close();
				}
				catch ( Exception closeEx ) {
					// ignored: the original failure is the one thrown
				}
			}
		}
	}

	// -- Utility methods --
	/**
	 * Adds to inside the given rectangle the signature contents of the given signature data.
	 * 
	 * @param pcb The PdfContentByte to draw on.
	 * @param signatureRect The rectangle to use on the library.
	 * @param data The data according to the image signature.
	 */
	@SneakyThrows
	private void addImageSignatureContent( PdfContentByte pcb, Rectangle signatureRect, ImageSignatureData data ) {
		// With no image file name nothing is drawn.
		if ( !TextUtils.isNullOrEmpty(data.getImageFilename()) ) {
			Image img = Image.getInstance(data.getImageFilename());
			// scale the image with the fittest scale to fill the parent.
			float scale = Math.min(signatureRect.getWidth() / img.getWidth(), signatureRect.getHeight() / img.getHeight());
			// the scaled image size, centered in the rectangle below.
			float width = img.getWidth() * scale, height = img.getHeight() * scale;
			pcb.addImage(img, width, 0, 0, height, signatureRect.getLeft() + ( signatureRect.getWidth() - width ) / 2,
			        signatureRect.getBottom() + ( signatureRect.getHeight() - height ) / 2);
		}
	}

}
