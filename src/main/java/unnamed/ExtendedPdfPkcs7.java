/*
 * Extends iText's PdfPKCS7 signature container, and its constructors pass their arguments
 * unchanged to the matching parent constructors. Two getters adjust the spelling of SHA algorithm
 * names returned by the parent. getAuthenticatedAttributeSet builds the signed attributes as DER.
 * They are content type, signing time and message digest, plus an Adobe revocation attribute when
 * CRLs are held or OCSP bytes are given. Every attribute is encoded as SEQUENCE { type OID, SET {
 * value } }.
 */
package unnamed;

import com.lowagie.text.ExceptionConverter;
import com.lowagie.text.pdf.PdfPKCS7;

import java.io.ByteArrayInputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.cert.CRL;
import java.security.cert.Certificate;
import java.security.cert.X509CRL;
import java.util.Calendar;
import java.util.Collection;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.DEREnumerated;
import org.bouncycastle.asn1.DERObjectIdentifier;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.DERUTCTime;
import org.bouncycastle.asn1.ocsp.OCSPObjectIdentifiers;
import org.bouncycastle.asn1.ocsp.OCSPResponseStatus;

public final class ExtendedPdfPkcs7 extends PdfPKCS7
{
    /**
     * Attribute type OIDs from PKCS#9, the PKCS#7 data content type used as the content-type
     * value, and Adobe's revocation-information attribute.
     */
    private static final String ID_PKCS7_DATA = "1.2.840.113549.1.7.1";
    private static final String ID_CONTENT_TYPE = "1.2.840.113549.1.9.3";
    private static final String ID_MESSAGE_DIGEST = "1.2.840.113549.1.9.4";
    private static final String ID_SIGNING_TIME = "1.2.840.113549.1.9.5";
    private static final String ID_ADBE_REVOCATION = "1.2.840.113583.1.1.8";

    public ExtendedPdfPkcs7(final PrivateKey privKey, final Certificate[] certChain, final CRL[] crlList,
                            final String hashAlgorithm, final String provider,
                            final boolean hasRSAdata)
            throws InvalidKeyException, NoSuchAlgorithmException, NoSuchProviderException
    {
        super(privKey, certChain, crlList, hashAlgorithm, provider, hasRSAdata);
    }

    public ExtendedPdfPkcs7(final byte[] certData, final byte[] certPassword, final String providerName)
    {
        super(certData, certPassword, providerName);
    }

    public ExtendedPdfPkcs7(final byte[] contentsKey, final String provider)
    {
        super(contentsKey, provider);
    }

    @Override
    public String getHashAlgorithm()
    {
        // Inserts a hyphen after the SHA prefix, so "SHA256" becomes "SHA-256" and "SHA1" becomes
        // "SHA-1". Names without that prefix, such as "MD5", pass through unchanged.
        String jdkHashAlgorithm = super.getHashAlgorithm();
        if (jdkHashAlgorithm.startsWith("SHA"))
        {
            jdkHashAlgorithm = "SHA-" + jdkHashAlgorithm.substring(3);
        }
        return jdkHashAlgorithm;
    }

    @Override
    public String getDigestAlgorithm()
    {
        String jdkDigestAlgorithm = super.getDigestAlgorithm();
        // Does the reverse of getHashAlgorithm: substring(4) drops the hyphen, so "SHA-256"
        // becomes "SHA256". Values not starting with "SHA-" are returned as they are.
        if (jdkDigestAlgorithm.startsWith("SHA-"))
        {
            jdkDigestAlgorithm = "SHA" + jdkDigestAlgorithm.substring(4);
        }
        return jdkDigestAlgorithm;
    }

    /**
     * Creates an object <code>Authenticated Attributes</code> for this signerInfo.
     * <p/>
     * The revocation attribute holds the CRLs of this signature, if there are any, and the OCSP
     * response, if one is given. iText 2.1.7 keeps its own version private and never calls this one,
     * so the CRLs travel only in the SignedData crls.
     *
     * @param digest the content digest
     * @param cal    the signing time
     * @param ocsp   the OCSP response or <code>null</code>
     * @return the <code>DERSet</code> with the authenticated attributes
     */
    protected DERSet getAuthenticatedAttributeSet(final byte[] digest, final Calendar cal, final byte[] ocsp)
    {
        // Read once, then used both to decide whether the revocation attribute is added and to
        // fill it.
        final Collection crls = this.getCRLs();

        try
        {
            final ASN1EncodableVector attribute = new ASN1EncodableVector();

            // The attributes are added in a fixed order: content type, then signing time, then
            // message digest.
            ASN1EncodableVector v = new ASN1EncodableVector();
            v.add(new DERObjectIdentifier(ID_CONTENT_TYPE));
            v.add(new DERSet(new DERObjectIdentifier(ID_PKCS7_DATA)));

            attribute.add(new DERSequence(v));

            v = new ASN1EncodableVector();
            v.add(new DERObjectIdentifier(ID_SIGNING_TIME));
            // The signing time is taken from cal.getTime() and encoded as UTCTime.
            v.add(new DERSet(new DERUTCTime(cal.getTime())));

            attribute.add(new DERSequence(v));

            v = new ASN1EncodableVector();
            v.add(new DERObjectIdentifier(ID_MESSAGE_DIGEST));
            v.add(new DERSet(new DEROctetString(digest)));

            attribute.add(new DERSequence(v));

            // With no OCSP bytes and an empty CRL collection, the set holds only the three
            // attributes above.
            if (ocsp != null || !crls.isEmpty())
            {
                final DERObjectIdentifier id_OCSP_basic = OCSPObjectIdentifiers.id_pkix_ocsp_basic;

                final ASN1EncodableVector v2 = new ASN1EncodableVector();
                v2.add(new DERObjectIdentifier(ID_ADBE_REVOCATION));

                final ASN1EncodableVector revocationObjects = new ASN1EncodableVector();

                if (!crls.isEmpty())
                {
                    final ASN1EncodableVector crlBytes = new ASN1EncodableVector();

                    for (Object crl1 : crls)
                    {
                        // The cast requires X509CRL. Any other CRL type throws ClassCastException,
                        // which the catch below converts.
                        final X509CRL crl = (X509CRL) crl1;
                        // Each CRL is re-parsed from its DER encoding into an ASN.1 object, so it
                        // is embedded as a structure rather than as opaque bytes.
                        crlBytes.add(new ASN1InputStream(new ByteArrayInputStream(crl.getEncoded())).readObject());
                    }

                    // All CRLs go into one SEQUENCE under explicit tag [0].
                    revocationObjects.add(new DERTaggedObject(true, 0, new DERSequence(crlBytes)));
                }

                if (ocsp != null)
                {
                    // The given bytes are wrapped as the basic-response octets of an OCSPResponse.
                    // The response status is always written as successful, whatever the bytes
                    // contain.
                    final DEROctetString doctet = new DEROctetString(ocsp);
                    final ASN1EncodableVector v7 = new ASN1EncodableVector();

                    final ASN1EncodableVector v8 = new ASN1EncodableVector();
                    final DEREnumerated deResponseStatus = new DEREnumerated(OCSPResponseStatus.SUCCESSFUL);

                    final ASN1EncodableVector v9 = new ASN1EncodableVector();

                    v8.add(id_OCSP_basic);
                    v8.add(doctet);

                    v9.add(deResponseStatus);
                    v9.add(new DERTaggedObject(true, 0, new DERSequence(v8)));

                    v7.add(new DERSequence(v9));

                    // The wrapped response goes into a SEQUENCE under explicit tag [1], after the
                    // CRL entry when both are present.
                    revocationObjects.add(new DERTaggedObject(true, 1, new DERSequence(v7)));
                }

                // The attribute value is a SET holding one SEQUENCE of the [0] CRL and [1] OCSP
                // entries.
                v2.add(new DERSet(new DERSequence(revocationObjects)));
                attribute.add(new DERSequence(v2));
            }
            return new DERSet(attribute);
        } catch (Exception e)
        {
            // Any failure, including an IOException from parsing a CRL, is rethrown unchecked as
            // ExceptionConverter.
            throw new ExceptionConverter(e);
        }
    }
}
