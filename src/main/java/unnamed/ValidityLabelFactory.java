package unnamed;

import com.digisigner.api.CertificationLevelEnum;
import com.digisigner.gui.common.digi.images.DigiImages;

import java.text.DateFormat;
import java.util.Calendar;

import javax.swing.ImageIcon;

/**
 * Creates the icon and text entries telling the validity of a signature: overall, document,
 * signer and timestamp.
 */
public class ValidityLabelFactory
{
   private static final String PREFIX = "digiSigner.dialog.signatureData.validity.";

   /**
    * Valid when the revision is intact and the signer is identified; unknown when only the signer
    * is not identified; invalid otherwise. With showFieldName the field name leads the text.
    */
   public final TreeEntry createValidityLabels(SignatureVerificationResult result, boolean showFieldName)
   {
      String state = "invalid";
      if (result.isRevisionIntact() && (!result.isTimeStampFromTSA() || result.isTimeStampAppliesToDocument()))
      {
         if (result.isCertValidationSuccessful())
         {
            state = "valid";
         }
         else if (result.getCertValidationResult() == ValidationResult.NOT_IDENTIFIED)
         {
            state = "notIdentified";
         }
      }
      String text = DigiMessages.formatMessage(PREFIX + "overall." + state + ".msg", result.getSigner());
      return createEntry(state, showFieldName ? result.getFieldName() + ": " + text : text);
   }

   public final TreeEntry createDocumentValidityLabels(SignatureVerificationResult result)
   {
      String state = !result.isRevisionIntact() ? "invalid" : result.isWholeDocumentCovered() ? "valid" : "notIdentified";
      String text = DigiMessages.getMessage(PREFIX + "document." + state + ".msg");
      if (result.getCertificationLevel() != null && result.getCertificationLevel() != CertificationLevelEnum.NOT_CERTIFIED)
      {
         text = text + " " + DigiMessages.getMessage(PREFIX + "document.certified.msg");
      }
      return createEntry(state, text);
   }

   /**
    * The text is chosen by the validation result of the signing chain, e.g. "...signer.EXPIRED.msg".
    */
   public static TreeEntry createSignerValidityLabels(SignatureVerificationResult result)
   {
      ValidationResult validation = result.getCertValidationResult();
      String state = validation == ValidationResult.OK ? "valid" : validation == ValidationResult.NOT_IDENTIFIED ? "notIdentified" : "invalid";
      return createEntry(state, DigiMessages.getMessage(PREFIX + "signer." + validation.name() + ".msg"));
   }

   /**
    * Without a timestamp the date comes from the signer's computer. A timestamp that does not match
    * the signature is invalid; one from an authority not identified has no date.
    */
   public static TreeEntry createTimestampValidityLabels(SignatureVerificationResult result)
   {
      if (!result.isTimeStampFromTSA())
      {
         return new TreeEntry(new ImageIcon(DigiImages.get("info.png")),
            DigiMessages.formatMessage(PREFIX + "timestamp.none.msg", formatDate(result.getCalendar())));
      }
      if (!result.isTimeStampAppliesToDocument())
      {
         return createEntry("invalid", DigiMessages.getMessage(PREFIX + "timestamp.invalid.msg"));
      }
      if (result.isTimeStampCertValidationSuccessful())
      {
         return createEntry("valid", DigiMessages.formatMessage(PREFIX + "timestamp.valid.msg", formatDate(result.getCalendar())));
      }
      return createEntry("notIdentified", DigiMessages.getMessage(PREFIX + "timestamp.notIdentified.msg"));
   }

   /**
    * An empty text for a null calendar.
    */
   static String formatDate(Calendar calendar)
   {
      return calendar == null ? "" : DateFormat.getDateTimeInstance().format(calendar.getTime());
   }

   /**
    * Icons: valid_sign.png, warning_sign.png (not identified) and cross_sign.png (invalid).
    */
   private static TreeEntry createEntry(String state, String text)
   {
      String icon = "valid".equals(state) ? "valid_sign.png" : "invalid".equals(state) ? "cross_sign.png" : "warning_sign.png";
      return new TreeEntry(new ImageIcon(DigiImages.get(icon)), text);
   }
}
