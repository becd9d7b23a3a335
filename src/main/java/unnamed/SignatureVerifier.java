/*
 * Checks one named signature in a PDF file and collects the findings in a
 * SignatureVerificationResult. The public verifySignature opens the file through PdfUtils and
 * builds a PKCS#7 object from the signature dictionary. It feeds that object the signed byte
 * ranges, then fills the result with common data, signing chain validation and time stamp data, in
 * that order. Key stores are tried in list order and the first one that validates wins. Security
 * and CMS exceptions become SignerException, while any failure while building the PKCS#7 object is
 * wrapped in ExceptionConverter.
 */
package unnamed;

import com.digisigner.api.CertificationLevelEnum;
import com.lowagie.text.ExceptionConverter;
import com.lowagie.text.pdf.AcroFields;
import com.lowagie.text.pdf.PdfArray;
import com.lowagie.text.pdf.PdfDate;
import com.lowagie.text.pdf.PdfDictionary;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfNumber;
import com.lowagie.text.pdf.PdfObject;
import com.lowagie.text.pdf.PdfPKCS7;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfString;
import com.lowagie.text.pdf.RandomAccessFileOrArray;

import java.io.File;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SignatureException;
import java.security.cert.CertStore;
import java.security.cert.CertStoreException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Calendar;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.bouncycastle.cms.CMSException;
import org.bouncycastle.tsp.TimeStampToken;

public final class SignatureVerifier {
  /**
   * One validator serves every call, both for extracting certificate details and for checking
   * chains against key stores.
   */
  private CertificateValidator certificateService = new CertificateValidator();

  public SignatureVerifier() {
  }

  /**
   * keyStores must be a non-null list of CertificateSource. The reader is always closed, and an
   * IOException is rethrown as SignerException.
   */
  public final SignatureVerificationResult verifySignature(File file, String password, String signatureName, List keyStores) {
    PdfReader pdfReader = null;
    try {
      // The password goes straight to PdfUtils for encrypted files; the finally block closes the
      // reader even when verification throws.
      pdfReader = PdfUtils.getPdfReader(file, password);
      AcroFields acroFields = pdfReader.getAcroFields();
      return getSignatureData(pdfReader, acroFields, signatureName, keyStores);
    } catch (IOException e) {
      throw new SignerException("Failed to validate signature", e);
    } finally {
      if (pdfReader != null) {
        pdfReader.close();
      }
    }
  }

  private SignatureVerificationResult getSignatureData(PdfReader pdfReader, AcroFields acroFields, String signatureName, List keyStores) {
    try {
      // Calls the private overload with a null provider, which is passed on unchanged to
      // ExtendedPdfPkcs7.
      PdfPKCS7 signature = verifySignature(pdfReader, acroFields, signatureName, null);
      SignatureVerificationResult result = new SignatureVerificationResult();
      fillSignatureCommonData(result, acroFields, signatureName, signature);
      fillSignatureCertificateData(result, keyStores, signature);
      // Runs last on purpose, because it may overwrite the calendar that fillSignatureCommonData
      // stored.
      fillSignatureTimeStampData(result, keyStores, signature);
      return result;
    }
    catch (GeneralSecurityException e) {
      throw new SignerException("Failed to verify signature", e);
    }
    catch (CMSException e) {
      throw new SignerException("Failed to verify signature", e);
    }
  }

  private void fillSignatureCommonData(SignatureVerificationResult result, AcroFields acroFields, String signatureName, PdfPKCS7 signature) throws SignatureException {
    String signer = signature.getSignName();
    String reason = signature.getReason();
    String location = signature.getLocation();
    Calendar calendar = signature.getSignDate();
    String digestAlgorithm = signature.getDigestAlgorithm();
    // verify() compares against the bytes fed in by updateByteRange, so it depends on that step
    // having already run inside the private verifySignature.
    boolean isDocumentIntact = signature.verify();
    boolean isWholeDocumentChecked = acroFields.signatureCoversWholeDocument(signatureName);
    CertificationLevelEnum certLevel = getSignatureCertificationLevel(acroFields, signatureName);
    result.setFieldName(signatureName);
    result.setSigner(signer);
    result.setReason(reason);
    result.setLocation(location);
    result.setCalendar(calendar);
    result.setDigestAlgorithm(digestAlgorithm);
    result.setRevisionIntact(isDocumentIntact);
    result.setWholeDocumentCovered(isWholeDocumentChecked);
    result.setCertificationLevel(certLevel);
  }

  private void fillSignatureCertificateData(SignatureVerificationResult result, List keyStores, PdfPKCS7 signature) {
    Certificate[] signCerts = signature.getSignCertificateChain();
    result.setCertificates(signCerts);
    X509Certificate signCert = signature.getSigningCertificate();
    result.setCertificateData(certificateService.getInfo(signCert));
    ValidationResult certValidationResult = ValidationResult.NOT_IDENTIFIED;
    // The unchecked cast means any non-CertificateSource element fails with ClassCastException
    // here.
    for (CertificateSource currentKeyStore : (List<CertificateSource>) keyStores) {
      List keyStoreCerts;
      // stop at the first key store that validates the signing chain
      if ((keyStoreCerts = currentKeyStore.getCertificates()) != null
              && (certValidationResult = certificateService.validateAgainstKeyStore(signCerts, keyStoreCerts, signature.getSignDate(), null)) == ValidationResult.OK) {
        result.setIdentifiedAgainstKeyStore(currentKeyStore);
        break;
      }
    }
    // When the list is empty or no store offers certificates, this records failure with
    // NOT_IDENTIFIED.
    result.setCertValidationSuccessful(certValidationResult == ValidationResult.OK);
    result.setCertValidationResult(certValidationResult);
  }

  private void fillSignatureTimeStampData(SignatureVerificationResult result, List keyStores, PdfPKCS7 signature) throws NoSuchAlgorithmException, NoSuchProviderException, CertStoreException, CMSException {
    TimeStampToken timeStampToken = signature.getTimeStampToken();
    boolean isTimeStampOk = signature.verifyTimestampImprint();
    // Only the presence of a token is recorded here; whether it covers this document comes from
    // the imprint check.
    result.setTimeStampFromTSA(timeStampToken != null);
    result.setTimeStampAppliesToDocument(isTimeStampOk);


    ValidationResult certValidationResult = ValidationResult.NOT_IDENTIFIED;
    if (timeStampToken != null) {
      // Gathers the certificates carried inside the token, and the null selector on the next line
      // takes all of them.
      CertStore certs = timeStampToken.getCertificatesAndCRLs("Collection", null);
      Collection certCollection = certs.getCertificates(null);
      Certificate[] certArr = (Certificate[]) certCollection.toArray(new Certificate[0]);
      Iterator iter = keyStores.iterator();
      CertificateSource currentKeyStore;
      List keyStoreCerts;
      // stop at the first key store that validates the time stamp certificates
      while (iter.hasNext() && ((keyStoreCerts = (currentKeyStore = (CertificateSource) iter.next()).getCertificates()) == null
              || (certValidationResult = certificateService.validateAgainstKeyStore(certArr, keyStoreCerts, signature.getSignDate(), null)) != ValidationResult.OK)) {
      }
      // Only a time stamp that matches this signature gives the signing time.
      if (certValidationResult == ValidationResult.OK && isTimeStampOk) {
        result.setCalendar(signature.getTimeStampDate());
      } else {
        // Clears even the dictionary date, so a time stamp that fails leaves no signing time
        // rather than an unconfirmed one.
        result.setCalendar(null);
      }
    }
    // Without a token these record false and NOT_IDENTIFIED.
    result.setTimeStampCertValidationSuccessful(certValidationResult == ValidationResult.OK);
    result.setTimeStampCertValidationResult(certValidationResult);

  }

  /**
   * Walks /Reference[0]/TransformParams/P and returns NOT_CERTIFIED at the first missing step. For
   * example, P = 2 reaches PdfUtils.convertFromPdfCertLevel(2). Only the first reference entry is
   * read.
   */
  private CertificationLevelEnum getSignatureCertificationLevel(AcroFields acroFields, String signatureName) {
    PdfDictionary signatureDict = acroFields.getSignatureDictionary(signatureName);
    if (signatureDict == null) {
      return CertificationLevelEnum.NOT_CERTIFIED;
    }
    PdfArray reference = signatureDict.getAsArray(PdfName.REFERENCE);
    if (reference == null || reference.size() == 0) {
      return CertificationLevelEnum.NOT_CERTIFIED;
    }
    PdfDictionary transformParams = reference.getAsDict(0);
    if (transformParams == null) {
      return CertificationLevelEnum.NOT_CERTIFIED;
    }
    PdfDictionary docMDPParams = transformParams.getAsDict(PdfName.TRANSFORMPARAMS);
    if (docMDPParams == null) {
      return CertificationLevelEnum.NOT_CERTIFIED;
    }
    PdfNumber certLevel = docMDPParams.getAsNumber(PdfName.P);
    if (certLevel == null) {
      return CertificationLevelEnum.NOT_CERTIFIED;
    }
    return PdfUtils.convertFromPdfCertLevel(certLevel.intValue());
  }

  /**
   * Returns null when no such signature field exists; otherwise every exception is wrapped in
   * ExceptionConverter.
   */
  private PdfPKCS7 verifySignature(PdfReader pdfReader, AcroFields acroFields, String signatureName, String provider) {
    PdfDictionary signatureDict = acroFields.getSignatureDictionary(signatureName);
    if (signatureDict == null) {
      return null;
    } else {
      try {
        PdfPKCS7 pkcs;
        PdfName sub = signatureDict.getAsName(PdfName.SUBFILTER);
        PdfString contents = signatureDict.getAsString(PdfName.CONTENTS);
        // The adbe.x509.rsa_sha1 subfilter stores the certificate separately in /Cert, so both
        // byte arrays are passed; other subfilters carry everything in /Contents.
        if (sub.equals(PdfName.ADBE_X509_RSA_SHA1)) {
          PdfString cert = signatureDict.getAsString(PdfName.CERT);
          pkcs = new ExtendedPdfPkcs7(contents.getOriginalBytes(), cert.getBytes(), provider);
        } else {
          pkcs = new ExtendedPdfPkcs7(contents.getOriginalBytes(), provider);
        }

        updateByteRange(pdfReader, pkcs, signatureDict);
        PdfString str = signatureDict.getAsString(PdfName.M);
        if (str != null) {
          // The /M date replaces any date the PKCS#7 object already held, and the time stamp pass
          // may later replace it again.
          pkcs.setSignDate(PdfDate.decode(str.toString()));
        }

        // /Name may be a text string or a name object; decodeName turns #xx escapes in a name back
        // into characters.
        PdfObject obj = PdfReader.getPdfObject(signatureDict.get(PdfName.NAME));
        if (obj != null) {
          if (obj.isString()) {
            pkcs.setSignName(((PdfString) obj).toUnicodeString());
          } else if (obj.isName()) {
            pkcs.setSignName(PdfName.decodeName(obj.toString()));
          }
        }

        str = signatureDict.getAsString(PdfName.REASON);
        if (str != null) {
          pkcs.setReason(str.toUnicodeString());
        }

        str = signatureDict.getAsString(PdfName.LOCATION);
        if (str != null) {
          pkcs.setLocation(str.toUnicodeString());
        }

        return pkcs;
      } catch (Exception e) {
        throw new ExceptionConverter(e);
      }
    }
  }

  /**
   * Feeds the digest only the bytes that /ByteRange lists as start and length pairs. For example,
   * [0 840 960 240] reads bytes 0 to 839 and then 960 to 1199, skipping the signature hole.
   */
  private void updateByteRange(PdfReader reader, PdfPKCS7 pkcs7, PdfDictionary dictionary) {
    PdfArray byteRange = dictionary.getAsArray(PdfName.BYTERANGE);
    RandomAccessFileOrArray rf = reader.getSafeFile();

    try {
      // Reads in chunks of at most 8192 bytes; a read returning zero or less ends that range
      // early.
      byte[] buf = new byte[8192];
      // The file is reopened before seeking and closed in finally.
      rf.reOpen();
      for (int i = 0; i < byteRange.size(); ++i) {
        int start = byteRange.getAsNumber(i).intValue();
        // The pre-increment takes the length from the next slot, so each pass of the loop consumes
        // one pair.
        int length = byteRange.getAsNumber(++i).intValue();
        rf.seek(start);

        while (length > 0) {
          int rd;
          if ((rd = rf.read(buf, 0, Math.min(length, buf.length))) <= 0) {
            break;
          }

          length -= rd;
          pkcs7.update(buf, 0, rd);
        }
      }
    } catch (Exception e) {
      throw new ExceptionConverter(e);
    } finally {
      try {
        // Close failures are swallowed so they cannot hide the outcome of the read.
        rf.close();
      } catch (Exception e) {
      }
    }
  }


}
