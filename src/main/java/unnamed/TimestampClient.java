/*
 * Gets RFC 3161 time stamp tokens for iText signing. getTimeStampToken builds a request for a
 * SHA-1 imprint with a time-based nonce and an optional policy OID, and passes its encoding to
 * getTSAResponse. getTSAResponse posts the bytes to the TSA URL, directly or through the proxy,
 * with optional Basic authentication. The reply is parsed, checked against the request and reduced
 * to the encoded token. Both setters must be called before signing starts for their values to take
 * effect.
 */
package unnamed;

import com.lowagie.text.pdf.TSAClientBouncyCastle;
import com.lowagie.text.pdf.codec.Base64;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;

import org.bouncycastle.asn1.cmp.PKIFailureInfo;
import org.bouncycastle.asn1.x509.X509ObjectIdentifiers;
import org.bouncycastle.tsp.TimeStampRequest;
import org.bouncycastle.tsp.TimeStampRequestGenerator;
import org.bouncycastle.tsp.TimeStampResponse;
import org.bouncycastle.tsp.TimeStampToken;

/**
 * RFC 3161 time stamp client of iText, reached through an optional HTTP proxy and asking for an
 * optional policy. Any failure is a TimeStampingException.
 */
public final class TimestampClient extends TSAClientBouncyCastle {
    /**
     * When null, the connection opens directly.
     */
    private Proxy proxy;
    /**
     * When null, the request asks for no policy.
     */
    private String policyOid;

    public TimestampClient(String url, String account, String password) {
        super(url, account, password);
    }

    public void setProxy(Proxy proxy) {
        this.proxy = proxy;
    }

    public void setPolicyOid(String policyOid) {
        this.policyOid = policyOid;
    }

    protected byte[] getTimeStampToken(byte[] imprint) {
        try {
            TimeStampRequestGenerator generator = new TimeStampRequestGenerator();
            // Asks the TSA to include its certificate in the token.
            generator.setCertReq(true);
            if (policyOid != null) {
                generator.setReqPolicy(policyOid);
            }
            // The OID declares the imprint to be a SHA-1 digest. The nonce is the current time in
            // milliseconds, and validate below checks that the reply echoes it.
            TimeStampRequest request = generator.generate(X509ObjectIdentifiers.id_SHA1.getId(), imprint,
                    BigInteger.valueOf(System.currentTimeMillis()));
            TimeStampResponse response = new TimeStampResponse(getTSAResponse(request.getEncoded()));
            // Throws if the response does not match this request or has a bad status.
            response.validate(request);
            PKIFailureInfo failure = response.getFailInfo();
            TimeStampToken token = response.getTimeStampToken();
            // A failure info of 0 has no failure bits set, so only a non-zero value or a missing
            // token counts as a refusal.
            if ((failure != null && failure.intValue() != 0) || token == null) {
                throw new IOException("No time stamp token: " + response.getStatusString());
            }
            byte[] encoded = token.getEncoded();
            // iText sizes the signature space from this estimate, so a 3000-byte token gives 3032.
            tokSzEstimate = encoded.length + 32;
            return encoded;
        } catch (Exception ex) {
            // Wraps every failure, including the IOException above, in the unchecked
            // TimeStampingException, because this overridden method declares no checked
            // exceptions.
            throw new TimeStampingException("Failed to get a time stamp from " + tsaURL, ex);
        }
    }

    protected byte[] getTSAResponse(byte[] requestBytes) throws IOException {
        URL url = new URL(tsaURL);
        URLConnection connection = proxy != null ? url.openConnection(proxy) : url.openConnection();
        connection.setDoInput(true);
        connection.setDoOutput(true);
        connection.setUseCaches(false);
        connection.setRequestProperty("Content-Type", "application/timestamp-query");
        connection.setRequestProperty("Content-Transfer-Encoding", "binary");
        // Basic authentication sends "user:password" in Base64, encoded with the platform's
        // default charset. With an empty or null user name, no header is sent.
        if (!TextUtils.isNullOrEmpty(tsaUsername)) {
            String userPassword = tsaUsername + ":" + tsaPassword;
            connection.setRequestProperty("Authorization", "Basic " + Base64.encodeBytes(userPassword.getBytes()));
        }
        OutputStream out = connection.getOutputStream();
        out.write(requestBytes);
        out.close();
        InputStream in = connection.getInputStream();
        byte[] response = in.readAllBytes();
        in.close();
        // Some TSAs answer with a Base64 body, marked by the Content-Encoding header, and that
        // body is decoded back to DER here.
        if ("base64".equalsIgnoreCase(connection.getContentEncoding())) {
            response = Base64.decode(new String(response));
        }
        return response;
    }
}
