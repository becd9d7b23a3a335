/*
 * Class setup generates one RSA key pair, a self-signed signer certificate, a self-signed CA, and
 * a second certificate for the same key pair issued by that CA. It then writes a one-page PDF
 * titled Original and signs it twice with iText, once with each chain. verify opens a file as a
 * SignableDocument and checks its first signature field against every store in KeyStoreRegistry.
 * The tests cover the Signatures tab, trust through TrustedCertificateStore, a tampered JKS file
 * and a PDF altered after signing. The trust test adds certificates to the shared store and its
 * saved file, which changes what later verifications in the same JVM see.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.digisigner.core.keystore.KeyStoreTypeEnum;

import com.lowagie.text.Document;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfSignatureAppearance;
import com.lowagie.text.pdf.PdfStamper;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Date;

import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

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
    private static File plain;
    private static X509Certificate cert;
    private static File signed;
    private static X509Certificate caIssued;
    private static File caSigned;

    @BeforeClass
    public static void signPdf() throws Exception {
        dir = Files.createTempDirectory("sigver").toFile();
        // The trusted certificate store writes trustedCertificates.jks into this folder.
        new File(AppSettings.getInstance().getAppDataDir()).mkdirs();

        // certificate() generates through the provider named BC, so it must be registered before
        // the first call.
        Security.addProvider(new BouncyCastleProvider());
        KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
        // 1024-bit keys keep generation quick in a test.
        kpg.initialize(1024);
        KeyPair keys = kpg.generateKeyPair();
        cert = certificate("CN=Test Signer", keys, "CN=Test Signer", keys);
        KeyPair caKeys = kpg.generateKeyPair();
        X509Certificate ca = certificate("CN=Test CA", caKeys, "CN=Test CA", caKeys);
        // This certificate reuses the signer's key pair, so the two signed files share a key and
        // differ only in their chains.
        caIssued = certificate("CN=CA Issued Signer", keys, "CN=Test CA", caKeys);

        plain = new File(dir, "plain.pdf");
        Document doc = new Document();
        PdfWriter.getInstance(doc, new FileOutputStream(plain));
        doc.addTitle("Original");
        doc.open();
        doc.add(new Paragraph("Hello"));
        doc.close();

        signed = sign("signed.pdf", keys, cert);
        caSigned = sign("caSigned.pdf", keys, caIssued, ca);
    }

    private static X509Certificate certificate(String subject, KeyPair keys, String issuer, KeyPair issuerKeys)
            throws Exception {
        X509V3CertificateGenerator gen = new X509V3CertificateGenerator();
        // nanoTime gives each certificate made in this run a different serial number.
        gen.setSerialNumber(BigInteger.valueOf(System.nanoTime()));
        gen.setIssuerDN(new X509Principal(issuer));
        gen.setSubjectDN(new X509Principal(subject));
        // 86400000 ms is 24 hours, so each certificate is valid from one day before now until one
        // day after, which tolerates clock skew of less than a day.
        gen.setNotBefore(new Date(System.currentTimeMillis() - 86400000L));
        gen.setNotAfter(new Date(System.currentTimeMillis() + 86400000L));
        gen.setPublicKey(keys.getPublic());
        gen.setSignatureAlgorithm("SHA256WithRSAEncryption");
        // The issuer's private key signs; for the self-signed certificates the subject and issuer
        // key pairs are the same.
        return gen.generate(issuerKeys.getPrivate(), "BC");
    }

    private static File sign(String name, KeyPair keys, Certificate... chain) throws Exception {
        File file = new File(dir, name);
        // The '\0' version argument keeps the source PDF's version; the signed copy is written to
        // a new file, and plain.pdf is left unchanged.
        PdfStamper stamper = PdfStamper.createSignature(new PdfReader(plain.getPath()), new FileOutputStream(file), '\0');
        // With WINCER_SIGNED, iText builds the PKCS#7 itself from the private key and the chain,
        // whose first certificate is the signer; no CRLs are passed.
        stamper.getSignatureAppearance().setCrypto(keys.getPrivate(), chain, null, PdfSignatureAppearance.WINCER_SIGNED);
        stamper.getSignatureAppearance().setReason("Approved");
        stamper.close();
        return file;
    }

    private static SignatureVerificationResult verify(File file) throws Exception {
        SignableDocument doc = new SignableDocument();
        doc.setFile(file.getPath());
        String field = (String) doc.listSignatureFields().get(0);
        // Every registered store is offered, so the result depends on what TrustedCertificateStore
        // holds at the time of the call.
        return doc.verifySignature(field, KeyStoreRegistry.getInstance().getAllKeyStores());
    }

    @Test
    public void signaturesTabShowsTheSignaturesOfEachOpenedDocument() throws Exception {
        // The tab follows the viewer through its signature listener and updates after each
        // document opens, so its content is polled rather than read at once.
        PdfViewer viewer = new PdfViewer();
        SignaturesPanel tab = new SignaturesPanel(viewer.getSignatureActionListener());
        SwingUtilities.invokeAndWait(() -> viewer.openDocument(signed.getPath()));
        waitUntilShown(tab, null);
        SwingUtilities.invokeAndWait(() -> viewer.openDocument(plain.getPath()));
        // The plain PDF has no signatures, so the tree must give way to the localized
        // no-signatures label.
        waitUntilShown(tab, DigiMessages.getMessage("digiSigner.utilityPane.signatures.noSignaturesFound.label"));
    }

    /** Waits until the tab shows a signature tree (text null) or a label with the text. */
    private static void waitUntilShown(Component tab, String text) throws Exception {
        // Polls up to 100 times at 100 ms, about 10 seconds, and the final assertion names the
        // expected text, or null for the tree case.
        for (int i = 0; i < 100 && !shows(tab, text); i++) {
            Thread.sleep(100);
        }
        assertTrue(text, shows(tab, text));
    }

    private static boolean shows(Component component, String text) {
        // With a null text, any JTree counts; otherwise only a JLabel whose text is equal to the
        // given text counts; children are searched depth first.
        if (text == null ? component instanceof JTree
                : component instanceof JLabel && text.equals(((JLabel) component).getText())) {
            return true;
        }
        if (component instanceof Container) {
            for (Component child : ((Container) component).getComponents()) {
                if (shows(child, text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void signerIsNotIdentifiedUntilTrusted() throws Exception {
        SignatureVerificationResult result = verify(signed);
        assertTrue(result.isRevisionIntact());
        assertTrue(result.isWholeDocumentCovered());
        assertEquals("Approved", result.getReason());
        // The signature and its byte coverage are sound, but the self-signed signer is in no
        // store, so the result is NOT_IDENTIFIED.
        assertEquals(ValidationResult.NOT_IDENTIFIED, result.getCertValidationResult());

        TrustedCertificateStore store = TrustedCertificateStore.getInstance();
        store.getCertificates();
        store.addCertificate(cert);
        result = verify(signed);
        assertEquals(ValidationResult.OK, result.getCertValidationResult());
        // The identifying store must be the very singleton the certificate was added to, and
        // adding it saves the store to trustedCertificates.jks.
        assertSame(store, result.getIdentifiedAgainstKeyStore());
        assertTrue(new File(AppSettings.getInstance().getAppDataDir(), "trustedCertificates.jks").exists());

        // a signer issued by a CA is identified once its own certificate is trusted
        assertEquals(ValidationResult.NOT_IDENTIFIED, verify(caSigned).getCertValidationResult());
        // The CA certificate is never added; trusting the end certificate alone turns the result
        // to OK.
        store.addCertificate(caIssued);
        assertEquals(ValidationResult.OK, verify(caSigned).getCertValidationResult());
    }

    @Test
    public void alteredTrustStoreIsRefused() throws Exception {
        File file = new File(dir, "trusted.jks");
        KeyStoreLoader loader = new KeyStoreLoader();
        loader.saveCertificates(Arrays.asList(cert), file, KeyStoreTypeEnum.JKS, "secret");
        // Reading one certificate back shows that the saved file is readable before it is altered.
        assertEquals(1, loader.loadTrustedCertificatesFromFile(file, KeyStoreTypeEnum.JKS, "secret").size());
        byte[] bytes = Files.readAllBytes(file.toPath());
        // A JKS file ends in an integrity digest keyed by the store password, so flipping the low
        // bit of its last byte must make loading fail, which the loader reports as
        // SignerException.
        bytes[bytes.length - 1] ^= 1;
        Files.write(file.toPath(), bytes);
        try {
            loader.loadTrustedCertificatesFromFile(file, KeyStoreTypeEnum.JKS, "secret");
            fail();
        } catch (SignerException expected) {
        }
    }

    @Test
    public void documentChangedAfterSigningIsNotIntact() throws Exception {
        // ISO-8859-1 maps each byte to one char and back, so only the title changes; Original and
        // Modified are both 8 characters, so every offset and the signed byte range stay in place
        // and the failure comes from the digest alone.
        String text = new String(Files.readAllBytes(signed.toPath()), "ISO-8859-1");
        File changed = new File(dir, "changed.pdf");
        Files.write(changed.toPath(), text.replace("Original", "Modified").getBytes("ISO-8859-1"));
        assertFalse(verify(changed).isRevisionIntact());
    }
}
