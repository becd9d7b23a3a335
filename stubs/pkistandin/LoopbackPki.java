/*
 * STAND-IN, not the real thing: a loopback (127.0.0.1) stand-in for the outside servers a signature can
 * contact - an RFC 3161 time stamp authority (POST /tsa), an OCSP responder (POST /ocsp) and a CRL
 * distribution point (GET /crl) - all answering with real responses computed from each request and signed
 * by keys of this stand-in's own CA (BouncyCastle). It writes a PKCS#12 key store whose signer certificate,
 * issued by that CA, carries the OCSP (AIA) and CRL (CDP) URLs of this server, and on the next port it acts
 * as a plain HTTP proxy (GET /proxied on the main port tells how many requests went through it).
 *
 * Start: java -cp "target/classes:target/lib/*" pkistandin.LoopbackPki [port [store.p12 [password]]]
 * (defaults 8390, loopback-signer.p12, "password"); it prints the URLs, then "ready".
 */
package pkistandin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Security;
import java.security.cert.CertStore;
import java.security.cert.Certificate;
import java.security.cert.CollectionCertStoreParameters;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.x509.AuthorityInformationAccess;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.CRLDistPoint;
import org.bouncycastle.asn1.x509.DistributionPoint;
import org.bouncycastle.asn1.x509.DistributionPointName;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.asn1.x509.X509Extensions;
import org.bouncycastle.asn1.x509.X509ObjectIdentifiers;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.ocsp.BasicOCSPRespGenerator;
import org.bouncycastle.ocsp.CertificateID;
import org.bouncycastle.ocsp.CertificateStatus;
import org.bouncycastle.ocsp.OCSPReq;
import org.bouncycastle.ocsp.OCSPRespGenerator;
import org.bouncycastle.ocsp.Req;
import org.bouncycastle.ocsp.UnknownStatus;
import org.bouncycastle.tsp.TSPAlgorithms;
import org.bouncycastle.tsp.TimeStampRequest;
import org.bouncycastle.tsp.TimeStampResponseGenerator;
import org.bouncycastle.tsp.TimeStampTokenGenerator;
import org.bouncycastle.x509.X509V2CRLGenerator;
import org.bouncycastle.x509.X509V3CertificateGenerator;

public final class LoopbackPki {
    private static final long DAY = 24L * 3600 * 1000;
    private static final AtomicLong serial = new AtomicLong(System.currentTimeMillis());
    private static final AtomicInteger proxied = new AtomicInteger();

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8390;
        File store = new File(args.length > 1 ? args[1] : "loopback-signer.p12");
        String password = args.length > 2 ? args[2] : "password";
        Security.addProvider(new BouncyCastleProvider());
        String base = "http://127.0.0.1:" + port;

        KeyPair caKeys = newKeys();
        X509Certificate caCert = certificate("CN=Loopback Test CA", caKeys, "CN=Loopback Test CA", caKeys.getPrivate(), true, null);
        KeyPair tsaKeys = newKeys();
        X509Certificate tsaCert = certificate("CN=Loopback Test TSA", tsaKeys, "CN=Loopback Test CA", caKeys.getPrivate(), false, null);
        KeyPair signerKeys = newKeys();
        X509Certificate signerCert = certificate("CN=Loopback Test Signer", signerKeys, "CN=Loopback Test CA", caKeys.getPrivate(), false, base);

        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        keyStore.load(null, null);
        keyStore.setKeyEntry("signer", signerKeys.getPrivate(), password.toCharArray(), new Certificate[] {signerCert, caCert});
        FileOutputStream out = new FileOutputStream(store);
        keyStore.store(out, password.toCharArray());
        out.close();

        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/tsa", exchange -> {
            try {
                TimeStampRequest request = new TimeStampRequest(body(exchange));
                TimeStampTokenGenerator tokens = new TimeStampTokenGenerator(tsaKeys.getPrivate(), tsaCert, TSPAlgorithms.SHA1, "1.2.3.4.1");
                tokens.setCertificatesAndCRLs(CertStore.getInstance("Collection",
                        new CollectionCertStoreParameters(Arrays.asList(tsaCert, caCert)), "BC"));
                reply(exchange, 200, "application/timestamp-reply", new TimeStampResponseGenerator(tokens, TSPAlgorithms.ALLOWED)
                        .generate(request, BigInteger.valueOf(serial.incrementAndGet()), new Date(), "BC").getEncoded());
            } catch (Exception ex) {
                fail(exchange, ex);
            }
        });
        server.createContext("/ocsp", exchange -> {
            try {
                OCSPReq request = new OCSPReq(body(exchange));
                BasicOCSPRespGenerator responses = new BasicOCSPRespGenerator(caKeys.getPublic());
                Req[] requests = request.getRequestList();
                // good for the certificates this CA issued, unknown for any other
                for (int i = 0; i < requests.length; i++) {
                    CertificateID id = requests[i].getCertID();
                    boolean issued = false;
                    for (X509Certificate cert : new X509Certificate[] {tsaCert, signerCert}) {
                        issued |= new CertificateID(id.getHashAlgOID(), caCert, cert.getSerialNumber(), "BC").equals(id);
                    }
                    responses.addResponse(id, issued ? CertificateStatus.GOOD : new UnknownStatus());
                }
                responses.setResponseExtensions(request.getRequestExtensions());
                Object basic = responses.generate("SHA1WITHRSA", caKeys.getPrivate(), new X509Certificate[] {caCert}, new Date(), "BC");
                reply(exchange, 200, "application/ocsp-response",
                        new OCSPRespGenerator().generate(OCSPRespGenerator.SUCCESSFUL, basic).getEncoded());
            } catch (Exception ex) {
                fail(exchange, ex);
            }
        });
        server.createContext("/crl", exchange -> {
            try {
                // The list carries no revoked entries, so no certificate checked against this
                // endpoint is ever found revoked, unlike a real CA's list.
                X509V2CRLGenerator crl = new X509V2CRLGenerator();
                crl.setIssuerDN(caCert.getSubjectX500Principal());
                crl.setThisUpdate(new Date());
                crl.setNextUpdate(new Date(System.currentTimeMillis() + DAY));
                crl.setSignatureAlgorithm("SHA256WithRSAEncryption");
                reply(exchange, 200, "application/pkix-crl", crl.generate(caKeys.getPrivate(), "BC").getEncoded());
            } catch (Exception ex) {
                fail(exchange, ex);
            }
        });
        server.createContext("/proxied", exchange -> reply(exchange, 200, "text/plain", String.valueOf(proxied.get()).getBytes()));
        server.start();

        // The proxy forwards each request (absolute URI) and hands back the answer.
        HttpServer proxy = HttpServer.create(new InetSocketAddress("127.0.0.1", port + 1), 0);
        // Unlike a general HTTP proxy, it forwards only requests whose URI is absolute and passes
        // on only the Content-Type header. It has no CONNECT tunnelling, so HTTPS traffic does not
        // go through it.
        proxy.createContext("/", exchange -> {
            try {
                // The count rises before forwarding, so requests that end in a 500 reply are
                // counted as well.
                proxied.incrementAndGet();
                HttpURLConnection connection = (HttpURLConnection) exchange.getRequestURI().toURL().openConnection();
                connection.setRequestMethod(exchange.getRequestMethod());
                String type = exchange.getRequestHeaders().getFirst("Content-Type");
                if (type != null) {
                    connection.setRequestProperty("Content-Type", type);
                }
                if ("POST".equals(exchange.getRequestMethod())) {
                    connection.setDoOutput(true);
                    OutputStream forward = connection.getOutputStream();
                    forward.write(body(exchange));
                    forward.close();
                }
                int status = connection.getResponseCode();
                reply(exchange, status, connection.getContentType(),
                        readAll(status < 400 ? connection.getInputStream() : connection.getErrorStream()));
            } catch (Exception ex) {
                fail(exchange, ex);
            }
        });
        proxy.start();

        System.out.println("TSA URL:    " + base + "/tsa");
        System.out.println("OCSP URL:   " + base + "/ocsp (in the signer certificate)");
        System.out.println("CRL URL:    " + base + "/crl (in the signer certificate)");
        System.out.println("HTTP proxy: 127.0.0.1:" + (port + 1));
        System.out.println("Key store:  " + store.getAbsolutePath() + " (password " + password + ")");
        System.out.println("ready");
    }

    private static KeyPair newKeys() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        return generator.generateKeyPair();
    }

    /**
     * A CA certificate when ca is true; with a base URL, a signer certificate naming its OCSP and CRL
     * URLs; otherwise a time stamping certificate.
     */
    private static X509Certificate certificate(String subject, KeyPair keys, String issuer, PrivateKey issuerKey,
                                               boolean ca, String base) throws Exception {
        X509V3CertificateGenerator generator = new X509V3CertificateGenerator();
        generator.setSerialNumber(BigInteger.valueOf(serial.incrementAndGet()));
        generator.setIssuerDN(new X500Principal(issuer));
        generator.setSubjectDN(new X500Principal(subject));
        generator.setNotBefore(new Date(System.currentTimeMillis() - DAY));
        generator.setNotAfter(new Date(System.currentTimeMillis() + 3650 * DAY));
        generator.setPublicKey(keys.getPublic());
        generator.setSignatureAlgorithm("SHA256WithRSAEncryption");
        if (ca) {
            generator.addExtension(X509Extensions.BasicConstraints, true, new BasicConstraints(true));
            generator.addExtension(X509Extensions.KeyUsage, true, new KeyUsage(KeyUsage.keyCertSign | KeyUsage.cRLSign));
        } else if (base != null) {
            generator.addExtension(X509Extensions.KeyUsage, true, new KeyUsage(KeyUsage.digitalSignature | KeyUsage.nonRepudiation));
            generator.addExtension(X509Extensions.AuthorityInfoAccess, false, new AuthorityInformationAccess(
                    X509ObjectIdentifiers.ocspAccessMethod, new GeneralName(GeneralName.uniformResourceIdentifier, base + "/ocsp")));
            generator.addExtension(X509Extensions.CRLDistributionPoints, false, new CRLDistPoint(new DistributionPoint[] {
                new DistributionPoint(new DistributionPointName(DistributionPointName.FULL_NAME,
                        new GeneralNames(new GeneralName(GeneralName.uniformResourceIdentifier, base + "/crl"))), null, null)}));
        } else {
            generator.addExtension(X509Extensions.ExtendedKeyUsage, true, new ExtendedKeyUsage(KeyPurposeId.id_kp_timeStamping));
        }
        return generator.generate(issuerKey, "BC");
    }

    private static byte[] body(HttpExchange exchange) throws IOException {
        return readAll(exchange.getRequestBody());
    }

    private static byte[] readAll(InputStream in) throws IOException {
        byte[] bytes = in.readAllBytes();
        in.close();
        return bytes;
    }

    private static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        if (type != null) {
            exchange.getResponseHeaders().set("Content-Type", type);
        }
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static void fail(HttpExchange exchange, Exception ex) throws IOException {
        ex.printStackTrace();
        reply(exchange, 500, "text/plain", String.valueOf(ex).getBytes());
    }
}
