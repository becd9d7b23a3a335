/*
 * Builds an OCSP request for one certificate, with a nonce, posts it over HTTP to the responder
 * URL and parses the reply. The constructor fixes the certificate, its issuer and the URL, and
 * setProxy must be called before getEncoded for the proxy to be used. getEncoded has three
 * outcomes: it returns the encoded basic response, it returns null when the responder answers for
 * other than exactly one certificate, or it throws OcspResponseException wrapping whatever failed,
 * including non-200 HTTP, unsuccessful OCSP status and a status other than good.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.security.cert.X509Certificate;
import java.util.Hashtable;

import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.ocsp.OCSPObjectIdentifiers;
import org.bouncycastle.asn1.x509.X509Extension;
import org.bouncycastle.asn1.x509.X509Extensions;
import org.bouncycastle.ocsp.BasicOCSPResp;
import org.bouncycastle.ocsp.CertificateID;
import org.bouncycastle.ocsp.CertificateStatus;
import org.bouncycastle.ocsp.OCSPReqGenerator;
import org.bouncycastle.ocsp.OCSPResp;
import org.bouncycastle.ocsp.OCSPRespStatus;
import org.bouncycastle.ocsp.SingleResp;

/**
 * Asks an OCSP responder, through an optional HTTP proxy, for the status of a certificate and
 * returns the DER BasicOCSPResponse when the certificate is good. Any failure is a
 * OcspResponseException.
 */
public final class OcspRequest {
    private X509Certificate checkCert;
    private X509Certificate issuerCert;
    private String url;
    /**
     * Null means the connection is opened without an explicit proxy.
     */
    private Proxy proxy;

    public OcspRequest(X509Certificate checkCert, X509Certificate issuerCert, String url) {
        this.checkCert = checkCert;
        this.issuerCert = issuerCert;
        this.url = url;
    }

    public void setProxy(Proxy proxy) {
        this.proxy = proxy;
    }

    /**
     * Returns null when the responder gives no single answer.
     */
    public byte[] getEncoded() {
        try {
            // The SUN provider computes the hashes, because BouncyCastle is unregistered while signing.
            CertificateID id = new CertificateID(CertificateID.HASH_SHA1, issuerCert, checkCert.getSerialNumber(), "SUN");
            OCSPReqGenerator generator = new OCSPReqGenerator();
            generator.addRequest(id);
            Hashtable extensions = new Hashtable();
            // The nonce is the current time in milliseconds as a minimal big-endian
            // two's-complement byte array, so a value of 1000 would become the two bytes 0x03
            // 0xE8; the extension is marked non-critical.
            extensions.put(OCSPObjectIdentifiers.id_pkix_ocsp_nonce, new X509Extension(false,
                    new DEROctetString(BigInteger.valueOf(System.currentTimeMillis()).toByteArray())));
            generator.setRequestExtensions(new X509Extensions(extensions));
            byte[] request = generator.generate().getEncoded();

            URL address = new URL(url);
            HttpURLConnection connection = (HttpURLConnection) (proxy != null ? address.openConnection(proxy)
                    : address.openConnection());
            connection.setRequestProperty("Content-Type", "application/ocsp-request");
            connection.setRequestProperty("Accept", "application/ocsp-response");
            // getOutputStream throws unless output was enabled first.
            connection.setDoOutput(true);
            OutputStream out = connection.getOutputStream();
            out.write(request);
            out.close();
            // Any status other than 200 is treated as an error before the body is read.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("Invalid HTTP response: " + connection.getResponseCode());
            }
            InputStream in = connection.getInputStream();
            OCSPResp response = new OCSPResp(in.readAllBytes());
            in.close();
            if (response.getStatus() != OCSPRespStatus.SUCCESSFUL) {
                throw new IOException("Invalid OCSP status: " + response.getStatus());
            }
            BasicOCSPResp basicResponse = (BasicOCSPResp) response.getResponseObject();
            SingleResp[] responses = basicResponse.getResponses();
            // Zero or several answers give null rather than an exception, so callers must check
            // for null.
            if (responses.length != 1) {
                return null;
            }
            if (responses[0].getCertStatus() != CertificateStatus.GOOD) {
                throw new IOException("The certificate is not valid according to OCSP");
            }
            return basicResponse.getEncoded();
        } catch (Exception ex) {
            throw new OcspResponseException(ex);
        }
    }
}
