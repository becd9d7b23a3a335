/*
 * Renders a signature's text, fitted into its rectangle, either onto an in-memory image for
 * preview or onto a page of a PDF written to a new file. Both paths go through
 * addTextSignatureContent, so the text is fitted the same way in the image and in the document.
 * The image path also draws a rounded light-blue frame over the text.
 */
package unnamed;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Font;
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
import java.util.ArrayList;

public final class TextSignatureBuilder
{
	private static final Color SIGNATURE_RECTANGLE_COLOR = new Color(185, 220, 255);

	private TextFitter fitTextService = new TextFitter();

	public final BufferedImage getTextSignatureImage(TextSignatureData signatureRequest, float paddingX, float paddingY) throws DocumentException
	{
		Rectangle2D.Float normalizedSignatureRectangle = signatureRequest.getRectangle();
		// The image is the rectangle plus padding on every side, truncated to whole pixels, and
		// the text box is inset by that padding. For example, width 200 with padding 5 gives a
		// 210-pixel-wide image and a box from x 5 to 205. The PdfWriter, over an unused Document
		// and byte buffer, is only there because the drawing surface's constructor takes one.
		Rectangle boundingBox = new Rectangle(paddingX, paddingY, normalizedSignatureRectangle.width + paddingX, normalizedSignatureRectangle.height + paddingY);

		FontProvider fontProvider = new FontProvider();
		PdfWriter writter = PdfWriter.getInstance(new Document(), new ByteArrayOutputStream());
		BufferedImageContentByte pcb = new BufferedImageContentByte(writter, (int) (normalizedSignatureRectangle.width + 2 * paddingX), (int) (normalizedSignatureRectangle.height + 2 * paddingY), fontProvider);
		addTextSignatureContent(pcb, boundingBox, signatureRequest, fontProvider);
		pcb.drawRoundedSignatureRectangle(boundingBox, SIGNATURE_RECTANGLE_COLOR);
		return pcb.getImage();
	}

	public final void createTextSignature(File pdfFile, File outputFile, String pdfFilePassword, TextSignatureData signatureRequest) throws CloneNotSupportedException
	{
		PdfStamper pdfStamper = null;
		try {
			pdfStamper = PdfUtils.getPdfStamper(pdfFile, pdfFilePassword, outputFile);
			// The request's page number is zero-based, and the stamper counts pages from 1.
			int pdfPageIndex = signatureRequest.getPageNumber() + 1;

			// The watermark is drawn before the signature text on the same over-content layer, so
			// the text sits on top of it.
			if (signatureRequest.isDemoMode()) {
				PdfUtils.addWatermark(pdfStamper, pdfPageIndex);
			}

			PdfContentByte content = pdfStamper.getOverContent(pdfPageIndex);
			Rectangle iTextRectangle = PdfUtils.getITextRectangle(signatureRequest.getRectangle());
			addTextSignatureContent(content, iTextRectangle, signatureRequest, new FontProvider());
			pdfStamper.close();

		} catch (IOException ioe) {
			// IO and document errors are wrapped in SignerException. CloneNotSupportedException
			// from opening the stamper propagates unchanged.
			throw new SignerException("Failed to create text signature", ioe);

		} catch (DocumentException de) {
			throw new SignerException("Failed to create text signature", de);
		} finally {
			// After a failure the stamper is still open: closing it releases the input and output
			// files. After a successful close this does nothing.
			if (pdfStamper != null) {
				try {
					pdfStamper.close();
				} catch (Exception closeEx) {
					// ignored: the original failure is the one thrown
				}
			}
		}
	}

	private void addTextSignatureContent(PdfContentByte pcb, Rectangle iTextRectangle, TextSignatureData signatureRequest, FontProvider fontProvider)
	{
		Font iTextFont = fontProvider.getITextFont(signatureRequest.getFontFilepath());
		FitParagraph fitParagraph = new FitParagraph(signatureRequest.getText(), iTextFont);
		fitParagraph.setEnsureStringsFitInLine(true);

		ArrayList<FitParagraph> fitParagraphs = new ArrayList<FitParagraph>();
		fitParagraphs.add(fitParagraph);
		fitTextService.fitTextInRectangle(pcb, fitParagraphs, iTextRectangle);
	}
}
