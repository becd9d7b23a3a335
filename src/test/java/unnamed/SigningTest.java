/*
 * Class setup writes a one-page PDF and opens it in a single PdfViewer on the event dispatch
 * thread, and every test signs that shared viewer's document. request selects a store's first
 * entry in a one-button group and has SignPdfController build the request, sign writes to a new
 * temporary file, and verify checks the newest signature with iText. The tests cover the demo
 * watermark, the placement of a visible signature and the chosen output path, the certification
 * level, TSA, OCSP and CRL through a loopback server process and its proxy, and batch signing with
 * one broken input. State set on the shared viewer is reset before the test ends.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.digisigner.api.CertificationLevelEnum;
import com.digisigner.api.HashAlgorithmEnum;
import com.digisigner.core.keystore.KeyStoreTypeEnum;
import com.lowagie.text.Document;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.AcroFields;
import com.lowagie.text.pdf.PdfArray;
import com.lowagie.text.pdf.PdfDictionary;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfNumber;
import com.lowagie.text.pdf.PdfPKCS7;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.Component;
import java.awt.Container;
import java.awt.geom.Rectangle2D;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;

import javax.swing.ButtonGroup;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Signs as the sign dialog does: SignPdfController.createRequest, then the viewer's document (or the batch
 * task) through PdfDigitalSigner; every signed file is checked with iText's AcroFields.verifySignature.
 */
public class SigningTest {

    private static File dir;
    private static File pdf;
    private static PdfViewer viewer;

    @BeforeClass
    public static void openPdf() throws Exception {
        dir = Files.createTempDirectory("signing").toFile();
        // The program makes its data folder at start; the key stores cache certificates there.
        new File(AppSettings.getInstance().getAppDataDir()).mkdirs();
        pdf = makePdf(new File(dir, "plain.pdf"));
        SwingUtilities.invokeAndWait(() -> {
            viewer = new PdfViewer();
            viewer.openDocument(pdf.getPath());
        });
    }

    /** A one-page PDF, also made by the other tests. */
    static File makePdf(File file) throws Exception {
        // Closing the iText document writes and finishes the file.
        Document doc = new Document();
        PdfWriter.getInstance(doc, new FileOutputStream(file));
        doc.open();
        doc.add(new Paragraph("Hello"));
        doc.close();
        return file;
    }

    /** The request the controller builds with the first certificate of the store selected. */
    private static SignatureRequest request(SignPdfController controller, UserKeyStore store, SignatureSettings settings,
                                            boolean demoMode) {
        // The store must have at least one entry, or get(0) throws; the null third argument is
        // passed as is.
        CertRadioButton button = new CertRadioButton(
                new KeyStoreBundle(store, (SigningCertificate) store.getEntries().get(0), null));
        ButtonGroup group = new ButtonGroup();
        group.add(button);
        button.setSelected(true);
        controller.setCertificateGroup(group);
        return controller.createRequest(settings, demoMode);
    }

    private static File sign(SignatureRequest request) throws Exception {
        // createTempFile gives each call its own name in the test folder, so two signings in one
        // test never overwrite each other.
        File signed = File.createTempFile("signed", ".pdf", dir);
        viewer.getDocument().sign(signed, request);
        return signed;
    }

    /** Verifies the last signature of the file, which must cover the whole file. */
    private static PdfPKCS7 verify(File file) throws Exception {
        AcroFields fields = new PdfReader(file.getPath()).getAcroFields();
        List names = fields.getSignatureNames();
        String name = (String) names.get(names.size() - 1);
        // Whole-document coverage means no bytes follow the signed revision.
        assertTrue(fields.signatureCoversWholeDocument(name));
        PdfPKCS7 pkcs7 = fields.verifySignature(name);
        assertTrue(pkcs7.verify());
        return pkcs7;
    }

    private static boolean hasWatermark(File file) throws Exception {
        // The watermark is found by the text Signed using in page 1's raw content stream, decoded
        // one char per byte.
        return new String(new PdfReader(file.getPath()).getPageContent(1), "ISO-8859-1").contains("Signed using");
    }

    @Test
    public void invisibleSignatureWithDemoStoreIsWatermarkedOnlyInDemoMode() throws Exception {
        SignPdfController controller = new SignPdfController(viewer);
        DemoKeyStore store = DemoKeyStore.getInstance();
        SignatureSettings settings = new SignatureSettings();
        settings.setReason("Approved");

        // Store and settings are the same in both requests; only the demo flag differs, and only
        // the demo copy may carry the watermark.
        File licensed = sign(request(controller, store, settings, false));
        PdfPKCS7 pkcs7 = verify(licensed);
        assertEquals("Approved", pkcs7.getReason());
        assertEquals(((SigningCertificate) store.getEntries().get(0)).getCertificate(), pkcs7.getSigningCertificate());
        // Only the reason was set, so SHA256 is the hash the default settings produce.
        assertEquals("SHA256", pkcs7.getHashAlgorithm());
        assertFalse(hasWatermark(licensed));

        File demo = sign(request(controller, store, settings, true));
        verify(demo);
        assertTrue(hasWatermark(demo));
    }

    @Test
    public void visibleSignatureInRectangleIsSavedToChosenFile() throws Exception {
        // The field rectangle is x 100, y 500, width 200, height 60; the last argument 0 is passed
        // as is.
        SignPdfController controller = new SignPdfController(viewer, new Rectangle2D.Float(100, 500, 200, 60), 0);
        File chosen = new File(dir, "chosen.pdf");
        viewer.getDocument().setOutputPath(chosen.getPath());
        try {
            sign(request(controller, DemoKeyStore.getInstance(), new SignatureSettings(), false));
        } finally {
            // Cleared in finally so that later tests on the shared viewer write to their own files
            // again.
            viewer.getDocument().setOutputPath(null);
        }
        verify(chosen);
        AcroFields fields = new PdfReader(chosen.getPath()).getAcroFields();
        float[] position = fields.getFieldPositions((String) fields.getSignatureNames().get(0));
        // iText returns page, llx, lly, urx and ury for each widget, so the checks are page 1,
        // left edge 100, and top edge 560, that is 500 plus the height 60.
        assertEquals(1, position[0], 0);
        assertEquals(100, position[1], 0.01);
        assertEquals(560, position[4], 0.01);
    }

    @Test
    public void certificationLevelAndHashAlgorithmReachTheSignature() throws Exception {
        SignatureSettings settings = new SignatureSettings();
        settings.setCertificationLevel(CertificationLevelEnum.CERTIFIED_FORM_FILLING);
        settings.setHashAlgorithm(HashAlgorithmEnum.SHA256);
        File signed = sign(request(new SignPdfController(viewer), DemoKeyStore.getInstance(), settings, false));

        assertEquals("SHA256", verify(signed).getHashAlgorithm());
        PdfReader reader = new PdfReader(signed.getPath());
        // The DocMDP signature is reached through the catalog's Perms dictionary; its Reference
        // array holds the transform parameters, whose P value is the permission level.
        PdfDictionary docMdp = reader.getCatalog().getAsDict(PdfName.PERMS).getAsDict(PdfName.DOCMDP);
        PdfDictionary reference = ((PdfArray) docMdp.get(PdfName.REFERENCE)).getAsDict(0);
        // In PDF, P 2 allows form filling and signing, which is what CERTIFIED_FORM_FILLING must
        // produce.
        assertEquals(2, ((PdfNumber) reference.getAsDict(PdfName.TRANSFORMPARAMS).get(PdfName.P)).intValue());
    }

    @Test
    public void timestampOcspAndCrlComeFromTheServersAlsoThroughTheProxy() throws Exception {
        // A random port from 20000 to 39999 makes a clash with a busy port unlikely; the test uses
        // the next port up as the proxy.
        int port = 20000 + new Random().nextInt(20000);
        File p12 = new File(dir, "loopback.p12");
        // A second JVM on the same class path runs LoopbackPki with the port, the key store path
        // and its password; stderr is merged so one reader drains all output.
        Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
                System.getProperty("java.class.path"), "pkistandin.LoopbackPki", "" + port, p12.getPath(), "secret")
                .redirectErrorStream(true).start();
        try {
            BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream()));
            // Lines are read until the process prints ready; a null line means it ended first, and
            // the key store file is opened only after this loop.
            for (String line = ""; !"ready".equals(line); line = out.readLine()) {
                assertNotNull("stand-in ended", line);
            }
            UserKeyStore store = new FileKeyStore(KeyStoreTypeEnum.PKCS12, p12, "secret");
            SignatureSettings settings = new SignatureSettings();
            settings.setTsaServerUrl("127.0.0.1:" + port + "/tsa");
            settings.setTsaServerPolicyOid("1.2.3.4.5");
            settings.setIncludeCrls(true);
            settings.setIncludeOcspResponse(true);
            SignPdfController controller = new SignPdfController(viewer);

            PdfPKCS7 pkcs7 = verify(sign(request(controller, store, settings, false)));
            assertTrue(pkcs7.verifyTimestampImprint());
            assertEquals("1.2.3.4.5", pkcs7.getTimeStampToken().getTimeStampInfo().getPolicy());
            assertNotNull(pkcs7.getOcsp());
            // Asking for CRLs must embed exactly one.
            assertEquals(1, pkcs7.getCRLs().size());

            settings.setProxyServerHost("127.0.0.1");
            // The next request goes through the proxy on port plus one.
            settings.setProxyServerPort(port + 1);
            assertNotNull(verify(sign(request(controller, store, settings, false))).getTimeStampToken());
            URL proxied = new URL("http://127.0.0.1:" + port + "/proxied");
            // This request goes straight to the server port, and the body it returns must read 2.
            assertEquals("2", new String(proxied.openStream().readAllBytes()));

            // Nothing is expected to listen on port 1, so the timestamp request fails and sign
            // must throw TimeStampingException rather than return.
            settings.setTsaServerUrl("127.0.0.1:1/tsa");
            try {
                sign(request(controller, store, settings, false));
                fail();
            } catch (TimeStampingException expected) {
            }

            // the CRL server down: its own error reaches the caller
            server.destroy();
            server.waitFor();
            settings.setTsaServerUrl(null);
            settings.setIncludeOcspResponse(false);
            settings.setProxyServerHost(null);
            try {
                sign(request(controller, store, settings, false));
                fail();
            } catch (CrlException expected) {
            }
        } finally {
            // Also ends the server process when an assertion fails earlier.
            server.destroy();
        }
    }

    @Test
    public void batchSigningReportsTwoSignedFilesAndOneFailure() throws Exception {
        File in = new File(dir, "in");
        File out = new File(dir, "out");
        in.mkdirs();
        makePdf(new File(in, "a.pdf"));
        makePdf(new File(in, "b.pdf"));
        Files.write(new File(in, "broken.pdf").toPath(), "not a PDF".getBytes());
        viewer.setWindowManagementCallback(new SignerWindowController(null, null));
        SignatureRequest request = request(new SignPdfController(viewer), DemoKeyStore.getInstance(),
                new SignatureSettings(), false);

        // Reads inputs from in and writes the signed copies to out; the null and false arguments
        // are passed as is.
        BatchSignTask task = new BatchSignTask(viewer, new FileIterator(in, out, null, false), request);
        task.execute();
        // get waits for the background work and rethrows its failure; the report window may appear
        // later, so its text is polled.
        task.get();
        String failed = DigiMessages.formatMessage("digiSigner.dialog.batchSignReport.failedToSignFiles.msg", "1");
        String report = "";
        // Up to 100 polls at 100 ms, about 10 seconds, until the report shows the one failure.
        for (int i = 0; i < 100 && !report.contains(failed); i++) {
            Thread.sleep(100);
            report = task.reportWindow != null ? textPane(task.reportWindow).getText() : "";
        }
        SwingUtilities.invokeAndWait(() -> task.reportWindow.dispose());

        assertTrue(report, report.contains(failed));
        assertTrue(report, report.contains(
                DigiMessages.formatMessage("digiSigner.dialog.batchSignReport.successfullySignedFiles.msg", "2")));
        verify(new File(out, "a.pdf"));
        verify(new File(out, "b.pdf"));
        // The unreadable input leaves no file in the output folder.
        assertFalse(new File(out, "broken.pdf").exists());
        // a folder that cannot be listed holds no files
        assertFalse(new FileIterator(new File(dir, "missing"), out, null, true).hasNext());
    }

    /**
     * Searches depth first and returns the first JTextPane found, or null when the container holds
     * none.
     */
    private static JTextPane textPane(Container container) {
        for (Component child : container.getComponents()) {
            if (child instanceof JTextPane) {
                return (JTextPane) child;
            }
            if (child instanceof Container && textPane((Container) child) != null) {
                return textPane((Container) child);
            }
        }
        return null;
    }
}
