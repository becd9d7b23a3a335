/*
 * Signs a PDF with a detached PKCS#7 signature using the lowagie PdfStamper and
 * PdfSignatureAppearance API. createDigitalSignature unregisters the BouncyCastle provider, runs
 * signPdf, and maps failures to SignerException or AlgorithmNotSupportedException before
 * registering the provider again. signPdf builds the appearance and signature dictionary,
 * pre-closes it to reserve space for /Contents, then hashes the byte ranges and builds the PKCS#7
 * blob, optionally with CRLs, an OCSP response and a timestamp. If the blob is larger than the
 * reserved space, the whole pass repeats using the blob's real length; otherwise the padded blob
 * fills the reserved space on close.
 */
package unnamed;

import com.digisigner.api.HashAlgorithmEnum;
import com.digisigner.core.keystore.KeyStoreTypeEnum;
import com.lowagie.text.DocumentException;
import com.lowagie.text.ExceptionConverter;
import com.lowagie.text.pdf.PdfDate;
import com.lowagie.text.pdf.PdfDictionary;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfPKCS7;
import com.lowagie.text.pdf.PdfSignature;
import com.lowagie.text.pdf.PdfSignatureAppearance;
import com.lowagie.text.pdf.PdfStamper;
import com.lowagie.text.pdf.PdfString;
import com.lowagie.text.pdf.TSAClient;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.Security;
import java.security.SignatureException;
import java.security.cert.CRL;
import java.security.cert.CertificateParsingException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Set;

import lombok.SneakyThrows;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public final class PdfDigitalSigner {
    private static final String HTTP_PROTOCOL = "http://";
    private static final String HTTPS_PROTOCOL = "https://";

    // Enough estimation for the other signature content
    private static final int CONTENT_SIZE_ESTIMATION = 15000;


    private static final PdfName SIGNATURE_FILTER = PdfName.ADOBE_PPKMS;
    private static final PdfName SIGNATURE_SUBFILTER = PdfName.ADBE_PKCS7_DETACHED;

    /**
     * Used only for visible signatures; invisible ones skip it in buildSignatureAppearance.
     */
    private AppearanceRenderer signatureAppearanceService = new AppearanceRenderer();


    /**
     * Returns the created field's name and its zero-based page index. The provider change is
     * JVM-wide and lasts for the whole call, including network calls for OCSP and timestamping.
     */
    public final SignatureField createDigitalSignature(PdfSource pdfSrc, File target, SignatureRequest request) {
        Provider provider = null;
        try {
            // A non-null provider marks that one was registered, so the finally block inserts it
            // again, at position 2.
            provider = Security.getProvider(BouncyCastleProvider.PROVIDER_NAME);
            if (provider != null) {
                Security.removeProvider(BouncyCastleProvider.PROVIDER_NAME);
            }
            return signPdf(pdfSrc, target, request);
        } catch (ExceptionConverter ex) {
            // Exceptions raised while signing come wrapped in an ExceptionConverter;
            // unwrap the original SignerException or SignatureException.
            if (ex.getException() instanceof SignerException) {
                throw (SignerException) ex.getException();
            }
            // A SignatureException from a WINDOWS_MY key store with any hash other than SHA1
            // becomes AlgorithmNotSupportedException. Every other wrapped exception is rethrown
            // still wrapped.
            if (ex.getException() instanceof SignatureException && request.getKeyStoreType() == KeyStoreTypeEnum.WINDOWS_MY &&
                    request.getSignatureConfigData().getHashAlgorithm() != HashAlgorithmEnum.SHA1) {
                throw new AlgorithmNotSupportedException("Signature algorithm is not supported exception", ex.getException());
            }
            throw ex;
        } catch (RuntimeException ex) {
            // Unchecked exceptions pass through unchanged so the catch below wraps only checked
            // ones in SignerException.
            throw ex;
        } catch (Exception ex) {
            throw new SignerException("Failed to sign pdf document", ex);
        } finally {
            if (provider != null) {
                Security.insertProviderAt(provider, 2);
            }
        }
    }

    private SignatureField signPdf(PdfSource pdfSrc, File target, SignatureRequest request) throws Exception {
        PdfSignatureAppearance appearance = null;
        // Holds the reserved /Contents size of the latest pass; the loop condition compares it
        // with that pass's blob.
        int contentEstimated = 0;
        byte[] pkcs7 = null;
        // Repeat until the reserved space is large enough for the signature content
        do {
            Set crls = null;
            int crlBytes = 0;
            PdfStamper stamper = null;
            try {
                // Each pass opens a new stamper from the source, so a retry rebuilds the output
                // from scratch rather than extending the failed attempt.
                stamper = PdfUtils.getPdfStamper(pdfSrc, target);
                if (request.isDemoMode()) {
                    // The request page appears zero-based, as the returned field subtracts 1 from
                    // getPage, so page 0 here means page 1.
                    PdfUtils.addWatermark(stamper, request.getPageNumber() + 1);
                }
                appearance = buildSignatureAppearance(stamper, request);
                if (request.getSignatureConfigData().isIncludeCrls()) {
                    CrlCollector collector = new CrlCollector(request.getCertificateChain());
                    crls = collector.getCrls();
                    // The CRL size matters only on the first pass, when no blob exists yet to
                    // measure.
                    crlBytes = collector.getSize();
                }
            } catch (Exception ex) {
                // A signature stamper cannot be closed before its appearance is pre-closed; the
                // original exception is the one that reaches the caller.
                if (stamper != null) {
                    try {
                        stamper.close();
                    } catch (Exception closeEx) {
                        // ignored: ex is thrown below
                    }
                }
                throw ex;
            }

            // First pass: pkcs7 is null, so 15000 plus the CRL bytes are reserved. Later passes
            // reserve exactly the previous blob's length. For example, if 15000 are reserved and
            // the blob is 16200 bytes, the pass repeats with 16200 and stops once the rebuilt blob
            // fits.
            contentEstimated = preCloseSignatureAppearance(appearance, pkcs7, crlBytes);
            pkcs7 = buildPkcs7Content(appearance, request, crls);
        } while (contentEstimated < pkcs7.length);

        // Reached only when the blob fits, which buildPkcs7Update requires.
        appearance.close(buildPkcs7Update(contentEstimated, pkcs7));

        SignatureField fieldData = new SignatureField(appearance.getFieldName(), appearance.getPage() - 1);
        return fieldData;
    }

    /**
     * Must run before preClose, because the appearance and crypto dictionary decide the layout of
     * the reserved space.
     */
    private PdfSignatureAppearance buildSignatureAppearance(PdfStamper stamper, SignatureRequest request) {
        PdfSignatureAppearance appearance = stamper.getSignatureAppearance();
        if (request.getProvider() != null) {
            appearance.setProvider(request.getProvider().getName());
        }
        appearance.setCrypto(request.getPrivateKey(), request.getCertificateChain(), null, SIGNATURE_FILTER);
        SignatureConfig config = request.getSignatureConfigData();
        if (!TextUtils.isNullOrEmpty(config.getReason())) {
            appearance.setReason(config.getReason());
        }
        if (!TextUtils.isNullOrEmpty(config.getLocation())) {
            appearance.setLocation(config.getLocation());
        }
        if (!TextUtils.isNullOrEmpty(config.getContact())) {
            appearance.setContact(config.getContact());
        }
        // No default case: any other certification level leaves the appearance at its default
        // level.
        switch (config.getCertificationLevel()) {
            case CERTIFIED_FORM_FILLING_AND_ANNOTATIONS:
                appearance.setCertificationLevel(PdfSignatureAppearance.CERTIFIED_FORM_FILLING_AND_ANNOTATIONS);
                break;
            case CERTIFIED_FORM_FILLING:
                appearance.setCertificationLevel(PdfSignatureAppearance.CERTIFIED_FORM_FILLING);
                break;
            case CERTIFIED_NO_CHANGES_ALLOWED:
                appearance.setCertificationLevel(PdfSignatureAppearance.CERTIFIED_NO_CHANGES_ALLOWED);
                break;
        }
        if (request.getSignatureMode() != SignatureAppearance.INVISIBLE) {
            signatureAppearanceService.configureAppearance(stamper, appearance, request);
        }

        // A custom crypto dictionary leaves /Contents empty until close supplies it through
        // buildPkcs7Update.
        appearance.setCryptoDictionary(buildSignatureDictionary(appearance, request));


        return appearance;
    }

    /**
     * Reason, location and contact are copied from the appearance, so any that were left unset
     * there are also absent here.
     */
    private PdfSignature buildSignatureDictionary(PdfSignatureAppearance appearance, SignatureRequest request) {
        PdfSignature dictionary = new PdfSignature(SIGNATURE_FILTER, SIGNATURE_SUBFILTER);
        dictionary.setName(getSignerName(request));
        dictionary.setReason(appearance.getReason());
        dictionary.setLocation(appearance.getLocation());
        dictionary.setContact(appearance.getContact());
        dictionary.setDate(new PdfDate(appearance.getSignDate()));
        return dictionary;
    }


    private int preCloseSignatureAppearance(PdfSignatureAppearance appearance, byte[] pkcs7, int crlBytes)
            throws IOException, DocumentException {
        HashMap exc = new HashMap();
        int contentEstimated = estimateContentSize(pkcs7, crlBytes);
        // Each content byte is written as two hex digits, plus two for the string delimiters, so
        // 15000 reserves 30002 characters.
        exc.put(PdfName.CONTENTS, new Integer((contentEstimated << 1) + 2));
        appearance.preClose(exc);
        return contentEstimated;
    }

    private int estimateContentSize(byte[] pkcs7, int crlBytes) {
        if (pkcs7 != null) {
            return pkcs7.length;
        } else {
            return crlBytes + CONTENT_SIZE_ESTIMATION;
        }
    }

    /**
     * Lets checked exceptions from digesting, OCSP and timestamping escape undeclared;
     * createDigitalSignature then wraps them.
     */
    @SneakyThrows
    private byte[] buildPkcs7Content(PdfSignatureAppearance appearance, SignatureRequest request, Set crls) {
        PrivateKey prv = request.getPrivateKey();
        Certificate[] chain = request.getCertificateChain();
        // Null when CRLs were not requested, so none are embedded.
        CRL[] crl = crls != null ? (CRL[]) crls.toArray(new CRL[0]) : null;
        SignatureConfig config = request.getSignatureConfigData();
        // The enum's text serves as both the PKCS#7 digest name and the MessageDigest name, so it
        // must be a name JCA accepts.
        String algorithm = config.getHashAlgorithm().toString();


        PdfPKCS7 pkcs7 = new ExtendedPdfPkcs7(prv, chain, crl, algorithm, appearance.getProvider(),
                PdfName.ADBE_X509_RSA_SHA1.equals(SIGNATURE_SUBFILTER));

        // The range stream covers the whole output except the hole reserved for /Contents, so the
        // hash excludes the signature itself.
        InputStream stream = appearance.getRangeStream();
        MessageDigest messageDigest = MessageDigest.getInstance(algorithm);
        byte buf[] = new byte[8192];
        int n;
        while ((n = stream.read(buf)) > 0) {
            messageDigest.update(buf, 0, n);
        }
        byte[] hash = messageDigest.digest();
        Calendar cal = appearance.getSignDate();
        // One proxy serves both the OCSP request and the timestamp request.
        Proxy proxy = null;
        if (!TextUtils.isNullOrEmpty(config.getProxyServerHost())) {
            proxy = createProxy(config);
        }


        byte[] ocspResponse = null;
        if (config.isIncludeOcspResponse()) {
            ocspResponse = sendOcspRequest(chain, proxy);
        }

        // The signature is computed over these authenticated attributes, which carry the hash, the
        // signing time and any OCSP response, not over the raw hash.
        byte[] attributesBytes = pkcs7.getAuthenticatedAttributeBytes(hash, cal, ocspResponse);

        pkcs7.update(attributesBytes, 0, attributesBytes.length);


        TSAClient timestampClient = null;
        if (!TextUtils.isNullOrEmpty(config.getTsaServerUrl())) {
            timestampClient = createTsaClient(config, proxy);
        }

        // The same hash, time and OCSP response must be passed again so the encoded blob matches
        // the attributes signed above.
        byte[] pkcs7Content = pkcs7.getEncodedPKCS7(hash, cal, timestampClient, ocspResponse);
        return pkcs7Content;
    }

    private byte[] sendOcspRequest(Certificate[] chain, Proxy proxy) throws CertificateParsingException {
        // Needs the signer (index 0) and its issuer (index 1). A shorter chain, or a certificate
        // without an OCSP URL, yields null and no response is embedded.
        if (chain.length >= 2) {
            String url = PdfPKCS7.getOCSPURL((X509Certificate) chain[0]);
            if (url != null && url.length() > 0) {
                OcspRequest ocspRequest = new OcspRequest((X509Certificate) chain[0], (X509Certificate) chain[1], url);
                ocspRequest.setProxy(proxy);
                return ocspRequest.getEncoded();
            }
        }
        return null;
    }

    private Proxy createProxy(SignatureConfig config) {
        String host = config.getProxyServerHost();
        if (host.startsWith(HTTP_PROTOCOL)) {
            host = host.substring(HTTP_PROTOCOL.length());
        }
        InetSocketAddress address = new InetSocketAddress(host, config.getProxyServerPort());
        Proxy proxy = new Proxy(Proxy.Type.HTTP, address);
        return proxy;
    }

    private TSAClient createTsaClient(SignatureConfig config, Proxy proxy) {
        String tsaServerUrl = config.getTsaServerUrl();
        if (!tsaServerUrl.startsWith(HTTP_PROTOCOL) && !tsaServerUrl.startsWith(HTTPS_PROTOCOL)) {
            tsaServerUrl = HTTP_PROTOCOL + tsaServerUrl;
        }
        TimestampClient timestampClient = new TimestampClient(tsaServerUrl, config.getTsaServerAccount(), config.getTsaServerPassword());
        if (proxy != null) {
            timestampClient.setProxy(proxy);
        }
        if (!TextUtils.isNullOrEmpty(config.getTsaServerPolicyOid())) {
            timestampClient.setPolicyOid(config.getTsaServerPolicyOid());
        }
        return timestampClient;
    }

    private PdfDictionary buildPkcs7Update(int contentEstimated, byte[] pkcs7) {
        // The array is sized to the reservation, and trailing zero bytes pad out the unused space.
        // The loop guarantees pkcs7.length is at most contentEstimated; otherwise arraycopy would
        // throw.
        byte[] outc = new byte[contentEstimated];
        System.arraycopy(pkcs7, 0, outc, 0, pkcs7.length);
        PdfDictionary dic2 = new PdfDictionary();
        dic2.put(PdfName.CONTENTS, new PdfString(outc).setHexWriting(true));
        return dic2;
    }

    private String getSignerName(SignatureRequest request) {
        Certificate[] chain = request.getCertificateChain();
        // Treats the first certificate as the signer; an empty chain throws here.
        return PdfUtils.getSignerName((X509Certificate) chain[0]);
    }
}
