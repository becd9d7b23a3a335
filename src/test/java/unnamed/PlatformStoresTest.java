package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.lowagie.text.Document;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.AcroFields;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.Component;
import java.awt.Window;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.security.Security;
import java.util.Collections;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.swing.ButtonGroup;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import platformstores.PlatformStoresProvider;

/**
 * The Windows and macOS stores (jobs 14) through the stand-in provider, backed by a test-made PKCS#12 file,
 * and File > Attach to e-mail (job 24) as a 32-bit Windows JVM offers it.
 */
public class PlatformStoresTest {

    private static File dir;
    private static File pdf;

    @BeforeClass
    public static void setUp() throws Exception {
        dir = Files.createTempDirectory("platform").toFile();
        System.setProperty("user.home", dir.getPath());
        new File(AppSettings.getInstance().getAppDataDir()).mkdirs();
        File p12 = new File(dir, "platform.p12");
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "signer", "-keyalg", "RSA", "-dname", "CN=Platform Signer", "-validity", "2",
                "-storetype", "PKCS12", "-keystore", p12.getPath(), "-storepass", "secret").inheritIO().start();
        assertEquals(0, keytool.waitFor());
        System.setProperty("platformstores.file", p12.getPath());
        System.setProperty("platformstores.password", "secret");
        Security.addProvider(new PlatformStoresProvider());
        pdf = new File(dir, "plain.pdf");
        Document doc = new Document();
        PdfWriter.getInstance(doc, new FileOutputStream(pdf));
        doc.open();
        doc.add(new Paragraph("Hello"));
        doc.close();
    }

    @AfterClass
    public static void tearDown() {
        Security.removeProvider("Apple");
    }

    @Test
    public void platformStoresSignAndTheRootStoreIdentifiesTheSigner() throws Exception {
        WindowsKeyStore store = WindowsKeyStore.getInstance();
        store.reload();
        List entries = store.getEntries();
        AppleKeyStore.getInstance().reload();
        List appleEntries = AppleKeyStore.getInstance().getEntries();
        assertEquals(1, entries.size());
        SigningCertificate entry = (SigningCertificate) entries.get(0);
        assertEquals(entry.getCertificate(), ((SigningCertificate) appleEntries.get(0)).getCertificate());
        assertEquals("CN=Platform Signer", entry.getCertificate().getSubjectX500Principal().getName());

        PdfViewer[] viewer = new PdfViewer[1];
        SwingUtilities.invokeAndWait(() -> {
            viewer[0] = new PdfViewer();
            viewer[0].openDocument(pdf.getPath());
        });
        SignPdfController controller = new SignPdfController(viewer[0]);
        CertRadioButton button = new CertRadioButton(new KeyStoreBundle(store, entry, null));
        ButtonGroup group = new ButtonGroup();
        group.add(button);
        button.setSelected(true);
        controller.setCertificateGroup(group);
        File signed = new File(dir, "signed.pdf");
        viewer[0].getDocument().sign(signed, controller.createRequest(new SignatureSettings(), false));

        AcroFields fields = new PdfReader(signed.getPath()).getAcroFields();
        String name = (String) fields.getSignatureNames().get(0);
        assertTrue(fields.verifySignature(name).verify());
        SignableDocument document = new SignableDocument();
        document.setFile(signed.getPath());
        SignatureVerificationResult result = document.verifySignature(name,
                Collections.singletonList(WindowsRootKeyStore.getInstance()));
        assertEquals(ValidationResult.OK, result.getCertValidationResult());
        assertSame(WindowsRootKeyStore.getInstance(), result.getIdentifiedAgainstKeyStore());
    }

    @Test
    public void attachToEmailOn32BitWindowsReachesTheMailClient() throws Exception {
        Field cached = JdicMailClient.class.getDeclaredField("jdicAvailable");
        cached.setAccessible(true);
        Object wasCached = cached.get(null);
        String osName = System.getProperty("os.name");
        String osArch = System.getProperty("os.arch");
        StringWriter logged = new StringWriter();
        Handler handler = new Handler() {
            public void publish(LogRecord record) {
                record.getThrown().printStackTrace(new PrintWriter(logged));
            }

            public void flush() {
            }

            public void close() {
            }
        };
        Logger logger = Logger.getLogger(ErrorReporter.class.toString());
        logger.addHandler(handler);
        try {
            cached.set(null, null);
            System.setProperty("os.name", "Windows 7");
            System.setProperty("os.arch", "x86");
            assertTrue(JdicMailClient.isJdicAvailable());
            System.setProperty("os.name", osName);
            System.setProperty("os.arch", osArch);

            MenuViewer viewer = new MenuViewer(DigiMessages.getBundle());
            JFrame[] frame = new JFrame[1];
            SwingUtilities.invokeAndWait(() -> {
                frame[0] = new SignerViewerFrameBuilder(viewer, 1, 4).buildViewerFrame();
                frame[0].pack();
                frame[0].setVisible(true);
                viewer.openDocument(pdf.getPath());
            });
            String label = DigiMessages.getMessage("digiSigner.menu.attachToEmail.label");
            for (Component item : frame[0].getJMenuBar().getMenu(0).getMenuComponents()) {
                if (item instanceof JMenuItem && label.equals(((JMenuItem) item).getText())) {
                    SwingUtilities.invokeLater(((JMenuItem) item)::doClick);
                }
            }
            MessageDialog box = null;
            for (int i = 0; i < 150 && box == null; i++) {
                Thread.sleep(100);
                for (Window window : Window.getWindows()) {
                    box = window instanceof MessageDialog && window.isShowing() ? (MessageDialog) window : box;
                }
            }
            assertNotNull(box);
            SwingUtilities.invokeAndWait(box::dispose);
            SwingUtilities.invokeAndWait(frame[0]::dispose);
            // The mail client could not be opened: java.awt.Desktop refused it, called by the JDIC stand-in.
            assertTrue(logged.toString(), logged.toString().contains("at java.desktop/java.awt.Desktop.mail("));
            assertTrue(logged.toString(), logged.toString().contains("at org.jdesktop.jdic.desktop.Desktop.mail("));
        } finally {
            System.setProperty("os.name", osName);
            System.setProperty("os.arch", osArch);
            cached.set(null, wasCached);
            logger.removeHandler(handler);
        }
    }
}
