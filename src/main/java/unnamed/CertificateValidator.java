/*
 * Validates one certificate at a date with a fixed order of checks. Validates a chain by loading
 * the trusted certificates into a temporary in-memory JKS store and passing it to iText's
 * PdfPKCS7.verifyCertificates, then mapping that result to a ValidationResult. getInfo copies
 * subject, issuer, serial, validity dates and key usages into a CertificateInfo for display.
 */
package unnamed;

import java.security.KeyStore;
import java.security.cert.CRL;
import java.security.cert.Certificate;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import com.lowagie.text.pdf.PdfPKCS7;

/**
 * Checks certificates at a given date and against trusted certificates, and reads their fields
 * for display.
 */
public final class CertificateValidator {

    /**
     * Checks one certificate at the given date: critical extensions, validity period and, when
     * CRLs are given, revocation.
     */
    public ValidationResult validate(X509Certificate cert, Calendar calendar, Collection crls) {
        // Checked first, so a certificate that is both expired and has an unsupported critical
        // extension reports the extension.
        if (cert.hasUnsupportedCriticalExtension()) {
            return ValidationResult.UNSUPPORTED_CRITICAL_EXTENSION;
        }
        try {
            cert.checkValidity(calendar.getTime());
        } catch (CertificateExpiredException ex) {
            return ValidationResult.EXPIRED;
        } catch (CertificateNotYetValidException ex) {
            return ValidationResult.NOT_YET_VALID;
        }
        // A null collection skips the revocation check, so the result then rests only on the
        // extensions and the dates.
        if (crls != null) {
            for (Iterator it = crls.iterator(); it.hasNext();) {
                if (((CRL) it.next()).isRevoked(cert)) {
                    return ValidationResult.REVOKED;
                }
            }
        }
        return ValidationResult.OK;
    }

    /**
     * Checks a chain against the trusted X509 certificates: OK when it leads to one of them or its
     * first certificate is one of them, NOT_IDENTIFIED when it does not, otherwise the reason the
     * failing certificate is invalid.
     */
    public ValidationResult validateAgainstKeyStore(Certificate[] chain, List trusted, Calendar signDate,
                                                    Collection crls) {
        try {
            // A trusted first certificate skips the chain check and is only validated on its own.
            // Certificate equality compares the encoded forms.
            if (trusted.contains(chain[0])) {
                return validate((X509Certificate) chain[0], signDate, crls);
            }
            KeyStore keyStore = KeyStore.getInstance("JKS");
            // Loading with null creates an empty store, which must happen before entries can be
            // added.
            keyStore.load(null, null);
            for (int i = 0; i < trusted.size(); i++) {
                // The index makes each alias unique: trustedEntry0, trustedEntry1 and so on.
                keyStore.setCertificateEntry("trustedEntry" + i, (Certificate) trusted.get(i));
            }
            // Returns null when the chain checks out; otherwise it returns the failing certificate
            // at [0] and a message at [1].
            Object[] failure = PdfPKCS7.verifyCertificates(chain, keyStore, crls, signDate);
            if (failure == null) {
                return ValidationResult.OK;
            }
            // The failure kind is told apart only by this message prefix.
            if (String.valueOf(failure[1]).startsWith("Cannot be verified against the KeyStore")) {
                return ValidationResult.NOT_IDENTIFIED;
            }
            ValidationResult result = validate((X509Certificate) failure[0], signDate, crls);
            // A failure whose certificate passes every check here is still reported as INVALID,
            // never as OK.
            return result == ValidationResult.OK ? ValidationResult.INVALID : result;
        } catch (Exception ex) {
            // Any exception, including from the key store, is wrapped in the unchecked
            // SignerException.
            throw new SignerException("Failed to validate certificate chain", ex);
        }
    }

    public CertificateInfo getInfo(X509Certificate cert) {
        CertificateInfo info = new CertificateInfo();
        info.certificate = cert;
        info.subject = toName(PdfPKCS7.getSubjectFields(cert));
        info.issuer = toName(PdfPKCS7.getIssuerFields(cert));
        info.serialNumber = cert.getSerialNumber();
        info.validFrom = cert.getNotBefore();
        info.validTo = cert.getNotAfter();
        List keyUsages = new ArrayList();
        boolean[] bits = cert.getKeyUsage();
        // Key usage bits map by position onto the KeyUsage constants, stopping at the shorter of
        // the two. A certificate without the extension gives an empty list.
        for (int i = 0; bits != null && i < bits.length && i < KeyUsage.values().length; i++) {
            if (bits[i]) {
                keyUsages.add(KeyUsage.values()[i]);
            }
        }
        info.keyUsages = keyUsages;
        return info;
    }

    private static DistinguishedName toName(PdfPKCS7.X509Name name) {
        DistinguishedName dn = new DistinguishedName();
        dn.commonNames = fields(name, "CN");
        dn.organizationalUnits = fields(name, "OU");
        dn.organizations = fields(name, "O");
        dn.localities = fields(name, "L");
        dn.states = fields(name, "ST");
        dn.countries = fields(name, "C");
        return dn;
    }

    private static String[] fields(PdfPKCS7.X509Name name, String field) {
        List values = name.getFieldArray(field);
        // A missing field gives an empty array, never null, so callers can test the length
        // directly.
        return values == null ? new String[0] : (String[]) values.toArray(new String[0]);
    }
}
