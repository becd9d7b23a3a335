/*
 * Draws the visible content of a PDF signature field: an optional logo scaled to the field, then
 * one or two content zones (signer name, descriptive text or a graphic), then an optional black
 * frame. configureAppearance attaches the appearance to a named field or to a rectangle on a page
 * and draws into layer 2, while getAppearanceImage draws the same content into a
 * BufferedImage-backed content byte for a preview. Both paths meet in addFieldContent, which reads
 * the request's AppearanceSettings to choose what goes where. Text is wrapped in FitParagraph
 * objects and sized to its zone by the single shared TextFitter.
 */
package unnamed;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Font;
import com.lowagie.text.Image;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfPKCS7;
import com.lowagie.text.pdf.PdfSignatureAppearance;
import com.lowagie.text.pdf.PdfStamper;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.Color;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import lombok.SneakyThrows;

public final class AppearanceRenderer {
	private static final float BORDER_WIDTH = 1.0f;
	/**
	 * A negative value makes addBackgroundImage pick the largest scale at which the whole logo
	 * still fits the field.
	 */
	private static final float IMAGE_SCALE = -1.0f;
	/**
	 * Fields narrower or shorter than this many units get their border on the full rectangle, with
	 * no inset.
	 */
	private static final float SMALL_RECT_SIZE = 16.0f;
	/**
	 * One TextFitter is held per renderer and used for every text zone it draws.
	 */
	private TextFitter fitTextService = new TextFitter();

	/**
	 * The visible position must be set before drawing, because getRect() then returns the field or
	 * page rectangle that the content is laid out in.
	 */
	public final void configureAppearance(PdfStamper stamper, PdfSignatureAppearance appearance, SignatureRequest request) {
		// Use Acrobat 6 layer mode
		appearance.setAcro6Layers(true);

		// Check existing signature
		if (request.getSignatureMode() == SignatureAppearance.FIELD_NAME) {
			appearance.setVisibleSignature(request.getFieldName());
		} else {
			// The request's page number is shifted by one, so a request page of 0 is passed to
			// iText as page 1.
			int pageNumber = request.getPageNumber() + 1;
			appearance.setVisibleSignature(PdfUtils.getITextRectangle(request.getFieldRectangle()), pageNumber, null);
		}

		// Add signature field content
		addFieldContent(appearance.getLayer(2), appearance.getRect(), appearance.getSignDate(), request, new FontProvider());
	}

	/**
	 * The drawing rectangle starts at the origin with the field's size, and the image size is that
	 * size truncated to int: a field 120.7 wide gives a 120-pixel image while the text still lays
	 * out over 120.7. A PdfWriter over a throwaway in-memory stream backs the content byte. The
	 * signing date shown is the current time.
	 */
	public final BufferedImage getAppearanceImage(SignatureRequest request) throws DocumentException {
		Rectangle2D.Float fieldRect = request.getFieldRectangle();
		Rectangle rect = new Rectangle(0, 0, fieldRect.width, fieldRect.height);
		FontProvider fontProvider = new FontProvider();
		PdfWriter writer = PdfWriter.getInstance(new Document(), new ByteArrayOutputStream());
		Calendar signingDate = Calendar.getInstance();
		BufferedImageContentByte cb = new BufferedImageContentByte(writer, (int) fieldRect.width, (int) fieldRect.height, fontProvider);
		addFieldContent(cb, rect, signingDate, request, fontProvider);
		return cb.getImage();
	}

	@SneakyThrows
	private void addFieldContent(PdfContentByte pcb, Rectangle rect, Calendar signingDate, SignatureRequest request, FontProvider fontProvider) {
		Image image;
		AppearanceSettings appearanceData = request.getSignatureAppearanceData();

		// Add background image
		if (appearanceData.showLogo && !TextUtils.isNullOrEmpty(appearanceData.logoFilename)) {
			// Exceptions from loading the logo are rethrown unchecked through @SneakyThrows.
			image = Image.getInstance(appearanceData.logoFilename);
			addBackgroundImage(pcb, rect, image, IMAGE_SCALE);
		}

		// Split rectangle and add graphics and text
		AppearancePart nameAppearance = appearanceData.getNameAppearance();
		AppearancePart textAppearance = appearanceData.getTextAppearance();
		boolean isNameAppearanceEnabled = nameAppearance != null && nameAppearance.enabled;
		boolean isTextAppearanceEnabled = textAppearance != null && textAppearance.enabled;
		if (isNameAppearanceEnabled && isTextAppearanceEnabled) {
			Rectangle[] textRects = splitRectangle(rect);
			addContentToRect(pcb, textRects[0], signingDate, request, nameAppearance, fontProvider);
			addContentToRect(pcb, textRects[1], signingDate, request, textAppearance, fontProvider);
		} else if (isNameAppearanceEnabled) {
			addContentToRect(pcb, subtractMargin(rect), signingDate, request, nameAppearance, fontProvider);
		} else if (isTextAppearanceEnabled) {
			addContentToRect(pcb, subtractMargin(rect), signingDate, request, textAppearance, fontProvider);
		}

		// Add signature border
		if (appearanceData.showFrame) {
			addSignatureBorder(pcb, rect);
		}
	}

	@SneakyThrows
	private void addContentToRect(PdfContentByte pcb, Rectangle rect, Calendar signingDate, SignatureRequest request, AppearancePart mode, FontProvider fontProvider) {
		List paragraphs = null;
		Image image;
		switch (mode.renderingMode) {
			case NAME:
				paragraphs = buildSignerNameText(request, fontProvider.getITextFont(mode.fontPath));
				fitTextService.fitTextInRectangle(pcb, paragraphs, rect);
				break;
			case TEXT:
				paragraphs = buildSignatureText(signingDate, request, fontProvider.getITextFont(mode.fontPath));
				fitTextService.fitTextInRectangle(pcb, paragraphs, rect);
				break;
			case GRAPHIC:
				if (!TextUtils.isNullOrEmpty(mode.imagePath)) {
					image = Image.getInstance(mode.imagePath);
					addGraphic(pcb, rect, image);
				}
				break;
			default:
				break;
		}
	}

	@SneakyThrows
	private void addGraphic(PdfContentByte pcb, Rectangle rect, Image image) {
		image = Image.getInstance(image);
		image.scaleToFit(rect.getWidth(), rect.getHeight());
		float scaledWidth = image.getScaledWidth();
		float scaledHeight = image.getScaledHeight();
		pcb.addImage(image, scaledWidth, 0, 0, scaledHeight,
				rect.getLeft() + (rect.getWidth() - scaledWidth) / 2, rect.getBottom() + (rect.getHeight() - scaledHeight) / 2);
	}

	@SneakyThrows
	private void addBackgroundImage(PdfContentByte pcb, Rectangle rect, Image image, float multiplier) {
		float realMultiplier;
		float width;
		float height;

		if (multiplier == 0) {
			pcb.addImage(image, rect.getWidth(), 0, 0, rect.getHeight(), 0, 0);
		} else {
			if (multiplier < 0) {
				realMultiplier = Math.min(rect.getWidth() / image.getWidth(), rect.getHeight() / image.getHeight());
			} else {
				realMultiplier = multiplier;
			}
			width = image.getWidth() * realMultiplier;
			height = image.getHeight() * realMultiplier;
			pcb.addImage(image, width, 0, 0, height, (rect.getWidth() - width) / 2, (rect.getHeight() - height) / 2);
		}
	}

	/**
	 * In fields of at least 16x16, the frame is pulled in by BORDER_WIDTH on the bottom and right.
	 * Smaller fields, such as a 10x40 one (10 < 16), keep the full rectangle.
	 */
	private void addSignatureBorder(PdfContentByte pcb, Rectangle rect) {
		Rectangle updatedRect;
		if (!isSmallSignatureField(rect)) {
			updatedRect = new Rectangle(rect.getLeft(), rect.getBottom() + BORDER_WIDTH, rect.getRight() - BORDER_WIDTH, rect.getTop());
		} else {
			updatedRect = new Rectangle(rect.getLeft(), rect.getBottom(), rect.getRight(), rect.getTop());
		}
		// The flags are summed to draw all four sides.
		updatedRect.setBorder(Rectangle.LEFT + Rectangle.TOP + Rectangle.RIGHT + Rectangle.BOTTOM);
		updatedRect.setBorderWidth(BORDER_WIDTH);
		updatedRect.setBorderColor(Color.BLACK);
		pcb.rectangle(updatedRect);
	}

	@SuppressWarnings("unchecked")
	private List buildSignerNameText(SignatureRequest request, Font font) {
		Certificate[] certChain = request.getCertificateChain();
		// The chain's first entry is taken as the signer's certificate; it must be an
		// X509Certificate, and an empty chain throws here.
		X509Certificate signCert = (X509Certificate) certChain[0]; // signing cert
		List pars = new ArrayList();

		pars.add(new FitParagraph(PdfUtils.getSignerName(signCert), font));

		return pars;
	}

	@SuppressWarnings("unchecked")
	private List buildSignatureText(Calendar signingDate, SignatureRequest request, Font font) {
		SignatureConfig config = request.getSignatureConfigData();
		AppearanceSettings appData = request.getSignatureAppearanceData();
		Certificate[] certChain = request.getCertificateChain();
		X509Certificate signCert = (X509Certificate) certChain[0]; // signing cert
		ArrayList pars = new ArrayList();

		addReasonParagraph(pars, config, appData, font);
		addSignerNameAndDnNameParagraphs(pars, appData, signCert, font);
		addLocationAndDateParagraph(pars, config, appData, signingDate, font);

		return pars;
	}

	private void addReasonParagraph(ArrayList pars, SignatureConfig config, AppearanceSettings appData, Font font) {
		String reason = config.getReason();
		if (appData.showReason && !TextUtils.isNullOrEmpty(reason)) {
			pars.add(new FitParagraph(reason, font));
		}
	}

	private void addSignerNameAndDnNameParagraphs(ArrayList pars, AppearanceSettings appData, X509Certificate signCert, Font font) {
		boolean showLabels = appData.showLabels;
		String signerNameLabel = Messages.localize("digiSigner.service.signPdf.signatureField.digitallySignedBy.msg");
		String dnNameLabel = Messages.localize("digiSigner.service.signPdf.signatureField.distinguishedName.msg");

		// With showLabels set, the localized label and a space come first, e.g. "<label> Jane
		// Doe".
		if (appData.showName) {
			String signerName = PdfUtils.getSignerName(signCert);
			StringBuilder sb = new StringBuilder();
			if (showLabels) {
				sb.append(signerNameLabel).append(" ");
			}
			sb.append(signerName);
			pars.add(new FitParagraph(sb.toString(), font));
		}

		if (appData.showDistinguishedName) {
			String dnName = composeDistinguishedName(signCert);
			StringBuilder sb = new StringBuilder();
			if (showLabels) {
				sb.append(dnNameLabel).append(" ");
			}
			sb.append(dnName);
			FitParagraph par = new FitParagraph(sb.toString(), font);
			// When the name paragraph is also present, the DN paragraph skips its leading spacing,
			// so the two lines stay together.
			if (appData.showName) {
				par.setSkipSpacingBefore(true);
			}
			pars.add(par);
		}
	}

	/**
	 * Location and date share one paragraph, joined by a newline only when both appear. Example:
	 * with labels off, a location of "Paris" and the date on give "Paris\n<date>". If neither
	 * appears, no paragraph is added. The date pattern comes from the localized messages.
	 */
	private void addLocationAndDateParagraph(ArrayList pars, SignatureConfig config, AppearanceSettings appData, Calendar signingDate, Font font) {
		boolean showLabels = appData.showLabels;
		String locationLabel = Messages.localize("digiSigner.service.signPdf.signatureField.location.msg");
		String dateFormat = Messages.localize("digiSigner.service.signPdf.signatureField.date.format");
		String dateLabel = Messages.localize("digiSigner.service.signPdf.signatureField.date.msg");

		String location = config.getLocation();
		boolean useLocation = appData.showLocation && !TextUtils.isNullOrEmpty(location);
		String signingDateText = new SimpleDateFormat(dateFormat).format(signingDate.getTime());
		boolean showDate = appData.showDate;
		StringBuilder sb = new StringBuilder();

		if (useLocation) {
			if (showLabels) {
				sb.append(locationLabel).append(" ");
			}
			sb.append(location);
			if (showDate) {
				sb.append("\n");
			}
		}

		if (showDate) {
			if (showLabels) {
				sb.append(dateLabel).append(" ");
			}
			sb.append(signingDateText);
		}

		if (sb.length() != 0) {
			pars.add(new FitParagraph(sb.toString(), font));
		}
	}

	/**
	 * Subject fields are appended in the fixed order email, cn, ou, o, l, st, c, each as
	 * "key=value, ", and the final ", " is removed. Example: CN=A and C=B give "cn=A, c=B". With
	 * no matching fields the result is "".
	 */
	private String composeDistinguishedName(X509Certificate certificate) {
		StringBuffer distinguishedName = new StringBuffer();
		PdfPKCS7.X509Name dnName = PdfPKCS7.getSubjectFields(certificate);
		
		if (!TextUtils.isNullOrEmpty( ( dnName.getField("E") ))) {
			distinguishedName.append("email=").append(dnName.getField("E")).append(", ");
		}
		
		if (!TextUtils.isNullOrEmpty( ( dnName.getField("CN") ))) {
			distinguishedName.append("cn=").append(dnName.getField("CN")).append(", ");
		}
		if (!TextUtils.isNullOrEmpty( ( dnName.getField("OU") ))) {
			distinguishedName.append("ou=").append(dnName.getField("OU")).append(", ");
		}
		if (!TextUtils.isNullOrEmpty( ( dnName.getField("O")) )) {
			distinguishedName.append("o=").append(dnName.getField("O")).append(", ");
		}
		if (!TextUtils.isNullOrEmpty( ( dnName.getField("L")) )) {
			distinguishedName.append("l=").append(dnName.getField("L")).append(", ");
		}
		if (!TextUtils.isNullOrEmpty( ( dnName.getField("ST")) )) {
			distinguishedName.append("st=").append(dnName.getField("ST")).append(", ");
		}
		if (!TextUtils.isNullOrEmpty( ( dnName.getField("C")) )) {
			distinguishedName.append("c=").append(dnName.getField("C")).append(", ");
		}
		if (distinguishedName.length() > 0) {
			distinguishedName.delete(distinguishedName.length() - 2, distinguishedName.length());
		}
		return distinguishedName.toString();
	}

	/**
	 * Fields that are square or wider split into left and right halves, with the left half first.
	 * Taller fields split top and bottom, with the top half first. Example: 200x100 has margins 4,
	 * 6.5, 4, 3.5, giving zones (4,6.5)-(96,96.5) and (104,6.5)-(196,96.5).
	 */
	private Rectangle[] splitRectangle(Rectangle rect) {
		float[] margin = getMargin(rect);
		Rectangle[] zones = new Rectangle[2];
		if (rect.getHeight() <= rect.getWidth()) {
			zones[0] = new Rectangle(
					margin[0],
					margin[1],
					(rect.getWidth() / 2) - margin[2],
					rect.getHeight() - margin[3]
					);
			zones[1] = new Rectangle(
					(rect.getWidth() / 2) + margin[0],
					margin[1],
					rect.getWidth() - margin[2],
					rect.getHeight() - margin[3]
					);
		} else {
			zones[0] = new Rectangle(
					margin[0],
					(rect.getHeight() / 2) + margin[1],
					rect.getWidth() - margin[2],
					rect.getHeight() - margin[3]
					);
			zones[1] = new Rectangle(
					margin[0],
					margin[1],
					rect.getWidth() - margin[2],
					(rect.getHeight() / 2) - margin[3]
					);
		}
		return zones;
	}

	/**
	 * The rectangle starts at the origin, inset by the margins of the full field.
	 */
	private Rectangle subtractMargin(Rectangle rect) {
		float[] margin = getMargin(rect);
		return new Rectangle(margin[0], margin[1], rect.getWidth() - margin[2], rect.getHeight() - margin[3]);
	}

	private boolean isSmallSignatureField(Rectangle rect) {
		return rect.getWidth() < SMALL_RECT_SIZE || rect.getHeight() < SMALL_RECT_SIZE;
	}

	/**
	 * Values are in left, bottom, right, top order: 2% of the width on each side, 6.5% of the
	 * height at the bottom and 3.5% at the top.
	 */
	private float[] getMargin(Rectangle rect) {
		return new float[]{
			0.02f * rect.getWidth(),
			0.065f * rect.getHeight(),
			0.02f * rect.getWidth(),
			0.035f * rect.getHeight()
		};
	}
}
