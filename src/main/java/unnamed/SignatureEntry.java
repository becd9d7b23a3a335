package unnamed;

import com.digisigner.gui.common.sigver.SignatureStatusEnum;

import java.util.Calendar;

/**
 * A signature entry represents a signature of a {@link SignableDocument}
 * together with its validation status.
 */
public final class SignatureEntry implements Comparable
{
   /**
    * The signature based on {@link SignatureVerificationResult} class.
    */
   private SignatureVerificationResult signature = null;

   /**
    * The signature status based on {@link SignatureStatusEnum}.
    */
   private SignatureStatusEnum status;

   /**
    * Creates a signature entry with given status and no signature.
    */
   public SignatureEntry(SignatureStatusEnum status)
   {
      this.status = status;
   }

   /**
    * Creates a signature entry with given status and signature.
    */
   public SignatureEntry(SignatureStatusEnum status, SignatureVerificationResult signature)
   {
      this.signature = signature;
      this.status = status;
   }

   /**
    * Returns the signature.
    */
   public final SignatureVerificationResult getSignature()
   {
      return this.signature;
   }

   /**
    * Returns the status of the signature.
    */
   public final SignatureStatusEnum getStatus()
   {
      return this.status;
   }
   
   /**
    * Compares the signature date of two signatures.
    */
   @Override
   public final int compareTo(Object object)
   {
      // Throws ClassCastException if the argument is not a SignatureEntry.
      SignatureEntry entry = (SignatureEntry) object;

      // An entry without a signature, or whose signature has no calendar, counts as undated.
      Calendar cal1 = this.signature != null ? this.signature.getCalendar() : null;
      Calendar cal2 = entry.signature != null ? entry.signature.getCalendar() : null;

      // Dated entries sort in ascending order of signing time and come before undated ones. Two
      // undated entries compare as equal.
      if (cal1 != null && cal2 != null)
      {
         return cal1.compareTo(cal2);
      }
      else if (cal1 != null && cal2 == null)
      {
         return -1;
      }
      else if (cal1 == null && cal2 != null)
      {
         return 1;
      }
      return 0;
   }
}
