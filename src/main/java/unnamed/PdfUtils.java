/*
 * Connects the app's PDF inputs to the PDF library. It opens readers from a PdfSource or a file
 * with an optional owner password, and creates append-mode stampers for plain stamping or for
 * signing. It converts rectangles between AWT's origin-plus-size form and the library's corner
 * form, remapping them on rotated pages. It also maps certification-level integers, derives a
 * signer name from a certificate subject, and paints a rotated watermark.
 */
package unnamed;

import com.digisigner.api.CertificationLevelEnum;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfPKCS7;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfStamper;
import com.lowagie.text.pdf.RandomAccessFileOrArray;

import java.awt.Color;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.cert.X509Certificate;

public final class PdfUtils
{
	private static final String DEMO_WATERMARK_TEXT = "Signed using ExampleApp";
	private static final int DEMO_WATERMARK_FONT_SIZE = 50;
	private static final int DEMO_WATERMARK_ROTATION = 35;

	/**
	 * Uses the first non-null source, checked in the order filename, File, byte content, input
	 * stream, URL. A password is converted to bytes with the platform default charset and passed
	 * as the owner password.
	 */
	public static PdfReader getPdfReader(PdfSource pdfSource) throws IOException
	{
		RandomAccessFileOrArray raFileOrArray = null;
		if (pdfSource.getPdfFilename() != null) {
			raFileOrArray = new RandomAccessFileOrArray(pdfSource.getPdfFilename(), false, false);
		} else if (pdfSource.getPdfFile() != null) {
			raFileOrArray = new RandomAccessFileOrArray(pdfSource.getPdfFile().getAbsolutePath(), false, false);
		} else if (pdfSource.getPdfContent() != null) {
			raFileOrArray = new RandomAccessFileOrArray(pdfSource.getPdfContent());
		} else if (pdfSource.getPdfInputStream() != null) {
			raFileOrArray = new RandomAccessFileOrArray(pdfSource.getPdfInputStream());
		} else if (pdfSource.getPdfUrl() != null) {
			raFileOrArray = new RandomAccessFileOrArray(pdfSource.getPdfUrl());
		}

		String pdfPassword = pdfSource.getPassword();
		byte[] ownerPassword = (pdfPassword != null) ? pdfPassword.getBytes() : null;
		return new PdfReader(raFileOrArray, ownerPassword);
	}

	public static PdfReader getPdfReader(File pdfFile, String password) throws IOException
	{
		RandomAccessFileOrArray raFileOrArray = new RandomAccessFileOrArray(pdfFile.getAbsolutePath(), false, false);
		byte[] ownerPassword = (password != null) ? password.getBytes() : null;
		return new PdfReader(raFileOrArray, ownerPassword);
	}

	/**
	 * Builds the stamper with '\0', which keeps the PDF version, and with append set to true, so
	 * changes go into an incremental update after the original bytes. If the constructor throws,
	 * the stream and the reader are both closed before the exception is rethrown.
	 */
	public static PdfStamper getPdfStamper(File pdfFile, String pdfPassword, File outputFile) throws DocumentException, IOException, CloneNotSupportedException
	{
		PdfReader pdfReader = getPdfReader(pdfFile, pdfPassword);
		FileOutputStream outputStream = new FileOutputStream(outputFile);
		try {
			return new PdfStamper(pdfReader, outputStream, '\0', true);
		} catch (Exception ex) {
			outputStream.close();
			pdfReader.close();
			throw ex;
		}
	}

	/**
	 * Returns a signature PdfStamper for the PDF described by {@code pdfSource}.
	 */
	public static PdfStamper getPdfStamper(PdfSource pdfSource, File outputFile) throws DocumentException, IOException
	{
		PdfReader pdfReader = getPdfReader(pdfSource);
		// append is true, so the signature is added as an incremental update. The stream argument
		// is null, and outputFile is passed as the file argument.
		PdfStamper stamper = PdfStamper.createSignature(pdfReader, null, '\0', outputFile, true);
		return stamper;
	}

	/**
	 * pageIndex is zero-based but the reader counts pages from 1, hence the + 1. A rotated page's
	 * rectangle is remapped into that page's unrotated coordinates before being turned back into
	 * x, y, width and height.
	 */
	public static Rectangle2D.Float getNormalizedRectangle(PdfReader reader, int pageIndex, Rectangle2D.Float rect)
	{
		Rectangle itextRect = getITextRectangle(rect);
		int pageRotation = reader.getPageRotation(pageIndex + 1);
		if (pageRotation != 0) {
			Rectangle pageSize = reader.getPageSizeWithRotation(pageIndex + 1);
			itextRect = compensateRotation(itextRect, pageRotation, pageSize);
		}
		return new Rectangle2D.Float(itextRect.getLeft(), itextRect.getBottom(), itextRect.getWidth(), itextRect.getHeight());
	}

	public static Rectangle getITextRectangle(Rectangle2D.Float rect)
	{
		// Converts origin-plus-size to corners: x 10, y 20, width 100 and height 50 give the
		// corners (10, 20) and (110, 70).
		return new Rectangle(rect.x, rect.y, rect.x + rect.width, rect.y + rect.height);
	}

	public static CertificationLevelEnum convertFromPdfCertLevel(int certLevel)
	{
		CertificationLevelEnum certificationLevelEnum = CertificationLevelEnum.NOT_CERTIFIED;
		// Values 0 to 3 map one to one. Any other integer matches no case and keeps NOT_CERTIFIED.
		switch (certLevel) {
			case 0:
				certificationLevelEnum = CertificationLevelEnum.NOT_CERTIFIED;
				break;
			case 1:
				certificationLevelEnum = CertificationLevelEnum.CERTIFIED_NO_CHANGES_ALLOWED;
				break;
			case 2:
				certificationLevelEnum = CertificationLevelEnum.CERTIFIED_FORM_FILLING;
				break;
			case 3:
				certificationLevelEnum = CertificationLevelEnum.CERTIFIED_FORM_FILLING_AND_ANNOTATIONS;
				break;
		}
		return certificationLevelEnum;
	}

	/**
	 * Prefers the subject's CN, then OU, then O, skipping any field that is null or only
	 * whitespace. If none qualifies, it falls back to a localized unknown-signer message.
	 */
	public static String getSignerName(X509Certificate certificate)
	{
		String signerName;
		PdfPKCS7.X509Name x509Name = PdfPKCS7.getSubjectFields(certificate);
		if (!TextUtils.isNullOrEmpty(x509Name.getField("CN"))) {
			signerName = x509Name.getField("CN");
		} else if (!TextUtils.isNullOrEmpty(x509Name.getField("OU"))) {
			signerName = x509Name.getField("OU");
		} else if (!TextUtils.isNullOrEmpty(x509Name.getField("O"))) {
			signerName = x509Name.getField("O");
		} else {
			signerName = Messages.localize("digiSigner.service.signPdf.signatureField.unknown.msg");
		}
		return signerName;
	}

	/**
	 * pageIndex is one-based here, as the stamper expects. The text is centred on the page at 35
	 * degrees, for example at (306, 396) on a 612 by 792 page. saveState and restoreState keep the
	 * grey fill from affecting later drawing.
	 */
	public static void addWatermark(PdfStamper pdfStamper, int pageIndex) throws DocumentException, IOException
	{
		BaseFont watermarkFont = BaseFont.createFont("Helvetica", "Cp1252", true);
		PdfContentByte canvas = pdfStamper.getOverContent(pageIndex);
		Rectangle pageSize = pdfStamper.getReader().getPageSize(pageIndex);
		float x = pageSize.getWidth() / 2;
		float y = pageSize.getHeight() / 2;

		canvas.saveState();
		canvas.setColorFill(Color.LIGHT_GRAY);
		canvas.beginText();
		canvas.setFontAndSize(watermarkFont, DEMO_WATERMARK_FONT_SIZE);
		canvas.showTextAligned(Element.ALIGN_CENTER, DEMO_WATERMARK_TEXT, x, y, DEMO_WATERMARK_ROTATION);
		canvas.endText();
		canvas.restoreState();
	}

	/**
	 * Applies one rotate() per quarter turn, so 270 gives three. It then mirrors the result within
	 * the page box: vertically for 90, both ways for 180, and horizontally for 270. Any other
	 * rotation gets no mirroring. normalize then orders the corners so that left <= right and
	 * bottom <= top.
	 */
	private static Rectangle compensateRotation(Rectangle rect, int pageRotation, Rectangle pageSize)
	{
		int rotationCount = pageRotation / 90;
		for (int i = 0; i < rotationCount; i++) {
			rect = rect.rotate();
		}

		if (pageRotation == 90) {
			rect = new Rectangle(
				rect.getLeft(),
				pageSize.getHeight() + pageSize.getBottom() - rect.getBottom(),
				rect.getRight(),
				pageSize.getHeight() + pageSize.getBottom() - rect.getTop());

		} else if (pageRotation == 180) {
			Rectangle r   = new Rectangle(
				rect.getLeft(),
				pageSize.getHeight() + pageSize.getBottom() - rect.getBottom(),
				rect.getRight(),
				pageSize.getHeight() + pageSize.getBottom() - rect.getTop());
			rect = new Rectangle(
				pageSize.getWidth() + pageSize.getLeft() - r.getLeft(),
				r.getBottom(),
				pageSize.getWidth() + pageSize.getLeft() - r.getRight(),
				r.getTop());
		} else if (pageRotation == 270) {
			rect = new Rectangle(
				pageSize.getWidth() + pageSize.getLeft() - rect.getLeft(),
				rect.getBottom(),
				pageSize.getWidth() + pageSize.getLeft() - rect.getRight(),
				rect.getTop());
		}
		rect.normalize();
		return rect;
	}
}
