package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.lowagie.text.Document;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfSignatureAppearance;
import com.lowagie.text.pdf.PdfStamper;
import com.lowagie.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Date;

import org.bouncycastle.jce.X509Principal;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.x509.X509V3CertificateGenerator;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Verifies signatures the way the Signatures tab does: SignableDocument.verifySignature against all key stores.
 */
public class SignatureVerificationTest {

    private static File dir;
    private static X509Certificate cert;
    private static File signed;

    @BeforeClass
    public static void signPdf() throws Exception {
        // The trusted-certificates file goes to the app data folder under user.home: keep it out of the real home.
        dir = Files.createTempDirectory("sigver").toFile();
        System.setProperty("user.home", dir.getPath());
        new File(AppSettings.getInstance().getAppDataDir()).mkdirs();

        Security.addProvider(new BouncyCastleProvider());
        KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
        kpg.initialize(1024);
        KeyPair keys = kpg.generateKeyPair();
        X509V3CertificateGenerator gen = new X509V3CertificateGenerator();
        X509Principal name = new X509Principal("CN=Test Signer");
        gen.setSerialNumber(BigInteger.ONE);
        gen.setIssuerDN(name);
        gen.setSubjectDN(name);
        gen.setNotBefore(new Date(System.currentTimeMillis() - 86400000L));
        gen.setNotAfter(new Date(System.currentTimeMillis() + 86400000L));
        gen.setPublicKey(keys.getPublic());
        gen.setSignatureAlgorithm("SHA256WithRSAEncryption");
        cert = gen.generate(keys.getPrivate(), "BC");

        File plain = new File(dir, "plain.pdf");
        Document doc = new Document();
        PdfWriter.getInstance(doc, new FileOutputStream(plain));
        doc.addTitle("Original");
        doc.open();
        doc.add(new Paragraph("Hello"));
        doc.close();

        signed = new File(dir, "signed.pdf");
        PdfStamper stamper = PdfStamper.createSignature(new PdfReader(plain.getPath()), new FileOutputStream(signed), '\0');
        stamper.getSignatureAppearance().setCrypto(keys.getPrivate(), new Certificate[] {cert}, null,
                PdfSignatureAppearance.WINCER_SIGNED);
        stamper.getSignatureAppearance().setReason("Approved");
        stamper.close();
    }

    private static SignatureVerificationResult verify(File file) throws Exception {
        SignableDocument doc = new SignableDocument();
        doc.setFile(file.getPath());
        String field = (String) doc.listSignatureFields().get(0);
        return doc.verifySignature(field, KeyStoreRegistry.getInstance().getAllKeyStores());
    }

    @Test
    public void selfSignedSignerIsNotIdentifiedUntilTrusted() throws Exception {
        SignatureVerificationResult result = verify(signed);
        assertTrue(result.isRevisionIntact());
        assertTrue(result.isWholeDocumentCovered());
        assertEquals("Approved", result.getReason());
        assertEquals(ValidationResult.NOT_IDENTIFIED, result.getCertValidationResult());

        TrustedCertificateStore store = TrustedCertificateStore.getInstance();
        store.getCertificates();
        store.addCertificate(cert);
        result = verify(signed);
        assertEquals(ValidationResult.OK, result.getCertValidationResult());
        assertSame(store, result.getIdentifiedAgainstKeyStore());
        assertTrue(new File(AppSettings.getInstance().getAppDataDir(), "trustedCertificates.jks").exists());
    }

    @Test
    public void documentChangedAfterSigningIsNotIntact() throws Exception {
        String text = new String(Files.readAllBytes(signed.toPath()), "ISO-8859-1");
        File changed = new File(dir, "changed.pdf");
        Files.write(changed.toPath(), text.replace("Original", "Modified").getBytes("ISO-8859-1"));
        assertFalse(verify(changed).isRevisionIntact());
    }
}
