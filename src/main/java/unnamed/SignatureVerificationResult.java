/*
 * Holds the findings for one checked PDF signature as a mutable bean. Its getters and setters
 * store and return values with no checks, so any reference may be null and any flag false until
 * set. SignatureVerifier fills it in three passes: common signature data, then signing certificate
 * validation, then time stamp data. The last pass may replace the calendar that the first one set.
 * toString renders most fields one per line.
 */
package unnamed;

import com.digisigner.api.CertificationLevelEnum;

import java.security.cert.Certificate;
import java.util.Calendar;

public final class SignatureVerificationResult {
  private String fieldName;
  private String signer;
  private String reason;
  private String location;
  /**
   * Starts as the signing date from the signature dictionary. When a time stamp token exists, it
   * is replaced by the token's date if the time stamp certificates validate and the imprint
   * matches, and by null otherwise.
   */
  private Calendar calendar;
  /**
   * The array passed in is kept as is, and the getter hands back that same array, so changes made
   * by a caller show up here.
   */
  private Certificate[] certificates;
  private CertificateInfo certificateData;
  private String digestAlgorithm;
  /**
   * Holds the PKCS#7 verify result over the signed byte ranges, so false means the covered bytes
   * no longer match the signature.
   */
  private boolean isRevisionIntact;
  private boolean isWholeDocumentCovered;
  private CertificationLevelEnum certificationLevel;
  private boolean certValidationSuccessful;
  /**
   * As set by the verifier, this holds OK from the first matching key store. Otherwise it holds
   * the result from the last store that had certificates, or NOT_IDENTIFIED when no store had any.
   */
  private ValidationResult certValidationResult;
  /**
   * Set only when a key store validated the signing chain, so it stays null when validation fails.
   */
  private CertificateSource identifiedAgainstKeyStore;
  private boolean timeStampFromTSA;
  private boolean timeStampAppliesToDocument;
  private boolean timeStampCertValidationSuccessful;
  /**
   * Left as NOT_IDENTIFIED by the verifier when the signature carries no time stamp token.
   */
  private ValidationResult timeStampCertValidationResult;

  public final String getFieldName() {
    return fieldName;
  }

  public final void setFieldName(String fieldName) {
    this.fieldName = fieldName;
  }

  public final String getSigner() {
    return signer;
  }

  public final void setSigner(String signer) {
    this.signer = signer;
  }

  public final String getReason() {
    return reason;
  }

  public final void setReason(String reason) {
    this.reason = reason;
  }

  public final String getLocation() {
    return location;
  }

  public final void setLocation(String location) {
    this.location = location;
  }

  public final Calendar getCalendar() {
    return calendar;
  }

  public final void setCalendar(Calendar calendar) {
    this.calendar = calendar;
  }

  public final Certificate[] getCertificates() {
    return certificates;
  }

  public final void setCertificates(Certificate[] certificates) {
    this.certificates = certificates;
  }

  public final CertificateInfo getCertificateData() {
    return certificateData;
  }

  public final void setCertificateData(CertificateInfo certificateData) {
    this.certificateData = certificateData;
  }

  public final String getDigestAlgorithm() {
    return digestAlgorithm;
  }

  public final void setDigestAlgorithm(String digestAlgorithm) {
    this.digestAlgorithm = digestAlgorithm;
  }

  public final boolean isRevisionIntact() {
    return isRevisionIntact;
  }

  public final void setRevisionIntact(boolean revisionIntact) {
    isRevisionIntact = revisionIntact;
  }

  public final boolean isWholeDocumentCovered() {
    return isWholeDocumentCovered;
  }

  public final void setWholeDocumentCovered(boolean wholeDocumentCovered) {
    isWholeDocumentCovered = wholeDocumentCovered;
  }

  public final CertificationLevelEnum getCertificationLevel() {
    return certificationLevel;
  }

  public final void setCertificationLevel(CertificationLevelEnum certificationLevel) {
    this.certificationLevel = certificationLevel;
  }

  public final CertificateSource getIdentifiedAgainstKeyStore() {
    return identifiedAgainstKeyStore;
  }

  public final void setIdentifiedAgainstKeyStore(CertificateSource identifiedAgainstKeyStore) {
    this.identifiedAgainstKeyStore = identifiedAgainstKeyStore;
  }

  public final boolean isTimeStampFromTSA() {
    return timeStampFromTSA;
  }

  public final void setTimeStampFromTSA(boolean timeStampFromTSA) {
    this.timeStampFromTSA = timeStampFromTSA;
  }

  public final boolean isTimeStampAppliesToDocument() {
    return timeStampAppliesToDocument;
  }

  public final void setTimeStampAppliesToDocument(boolean timeStampAppliesToDocument) {
    this.timeStampAppliesToDocument = timeStampAppliesToDocument;
  }

  public final boolean isCertValidationSuccessful() {
    return certValidationSuccessful;
  }

  public final void setCertValidationSuccessful(boolean certValidationSuccessful) {
    this.certValidationSuccessful = certValidationSuccessful;
  }

  public final ValidationResult getCertValidationResult() {
    return certValidationResult;
  }

  public final void setCertValidationResult(ValidationResult certValidationResult) {
    this.certValidationResult = certValidationResult;
  }

  public final boolean isTimeStampCertValidationSuccessful() {
    return timeStampCertValidationSuccessful;
  }

  public final void setTimeStampCertValidationSuccessful(boolean timeStampCertValidationSuccessful) {
    this.timeStampCertValidationSuccessful = timeStampCertValidationSuccessful;
  }

  public final ValidationResult getTimeStampCertValidationResult() {
    return timeStampCertValidationResult;
  }

  public final void setTimeStampCertValidationResult(ValidationResult timeStampCertValidationResult) {
    this.timeStampCertValidationResult = timeStampCertValidationResult;
  }

  @Override
  public final String toString() {
    // Leaves out fieldName, certificationLevel and both time stamp certificate validation fields.
    // Some fields print under other labels, such as isRevisionIntact as isDocumentIntact and
    // certValidationResult as certCheckFailureReason.
    StringBuffer sb = new StringBuffer();
    // The certificates array is appended through its default toString, so the output shows the
    // array reference rather than each certificate.
    sb.append("signer = ").append(signer)
            .append("\nreason = ").append(reason)
            .append("\nlocation = ").append(location)
            .append("\ncalendar = ").append(calendar)
            .append("\ncertificates = ").append(certificates)
            .append("\ncertificateData = ").append(certificateData)
            .append("\ndigestAlgorithm = ").append(digestAlgorithm)
            .append("\nisDocumentIntact = ").append(isRevisionIntact)
            .append("\nisWholeDocumentCovered = ").append(isWholeDocumentCovered)
            .append("\ncertCheckSuccessful = ").append(certValidationSuccessful)
            .append("\nidentifiedAgainstKeyStoreId = ").append(identifiedAgainstKeyStore)
            .append("\ncertCheckFailureReason = ").append(certValidationResult)
            .append("\ntimeStampFromTSA = ").append(timeStampFromTSA)
            .append("\ntimeStampAppliesToDocument = ").append(timeStampAppliesToDocument)
            .append("\n");
    return sb.toString();
  }
}
