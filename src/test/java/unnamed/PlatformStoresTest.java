/*
 * Generates a PKCS#12 file holding one RSA key pair with keytool, puts its path and password in
 * the platformstores.* system properties and registers PlatformStoresProvider, so that
 * WindowsKeyStore and AppleKeyStore can list that entry. The first test reloads both stores, signs
 * a one-page PDF through SignPdfController with the Windows entry, checks the signature with iText
 * and then through SignableDocument.verifySignature against WindowsRootKeyStore alone. The second
 * test fakes os.name and os.arch, clears JdicMailClient's cached availability by reflection, and
 * looks for the e-mail item in a newly built File menu. Its finally block puts back all three
 * values.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.lowagie.text.pdf.AcroFields;
import com.lowagie.text.pdf.PdfReader;

import java.awt.Component;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.security.Security;
import java.util.Collections;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import platformstores.PlatformStoresProvider;

/**
 * The Windows and macOS stores through the stand-in provider, backed by a test-made PKCS#12 file, and
 * File > Attach to e-mail, which a 32-bit Windows JVM offers.
 */
public class PlatformStoresTest {

    private static File dir;
    private static File pdf;

    @BeforeClass
    public static void setUp() throws Exception {
        dir = Files.createTempDirectory("platform").toFile();
        // Makes the application data folder, which the program otherwise creates itself at start.
        new File(AppSettings.getInstance().getAppDataDir()).mkdirs();
        File p12 = new File(dir, "platform.p12");
        // Uses the keytool of the running JVM to create one RSA pair under alias signer, subject
        // CN=Platform Signer, valid for 2 days, in PKCS12 format; inheritIO sends its output to
        // the test log.
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "signer", "-keyalg", "RSA", "-dname", "CN=Platform Signer", "-validity", "2",
                "-storetype", "PKCS12", "-keystore", p12.getPath(), "-storepass", "secret").inheritIO().start();
        // A nonzero exit stops the class here, before either property is set or the provider is
        // added.
        assertEquals(0, keytool.waitFor());
        System.setProperty("platformstores.file", p12.getPath());
        System.setProperty("platformstores.password", "secret");
        Security.addProvider(new PlatformStoresProvider());
        pdf = SigningTest.makePdf(new File(dir, "plain.pdf"));
    }

    @AfterClass
    public static void tearDown() {
        Security.removeProvider("Apple");
    }

    @Test
    public void platformStoresSignAndTheRootStoreIdentifiesTheSigner() throws Exception {
        // Both stores are singletons shared by every test in the JVM, so each is reloaded after
        // the provider was added before its entries are read.
        WindowsKeyStore store = WindowsKeyStore.getInstance();
        store.reload();
        List entries = store.getEntries();
        AppleKeyStore.getInstance().reload();
        List appleEntries = AppleKeyStore.getInstance().getEntries();
        // The generated file holds one key pair, so exactly one entry is expected, and the Apple
        // store must expose the same certificate.
        assertEquals(1, entries.size());
        SigningCertificate entry = (SigningCertificate) entries.get(0);
        assertEquals(entry.getCertificate(), ((SigningCertificate) appleEntries.get(0)).getCertificate());
        assertEquals("CN=Platform Signer", entry.getCertificate().getSubjectX500Principal().getName());

        // The one-element array carries the viewer out of the lambda, which may capture only
        // effectively final locals; the viewer is built and the PDF opened on the event dispatch
        // thread.
        PdfViewer[] viewer = new PdfViewer[1];
        SwingUtilities.invokeAndWait(() -> {
            viewer[0] = new PdfViewer();
            viewer[0].openDocument(pdf.getPath());
        });
        SignPdfController controller = new SignPdfController(viewer[0]);
        // The controller learns the chosen certificate from the selected button of this one-button
        // group.
        CertRadioButton button = new CertRadioButton(new KeyStoreBundle(store, entry, null));
        ButtonGroup group = new ButtonGroup();
        group.add(button);
        button.setSelected(true);
        controller.setCertificateGroup(group);
        File signed = new File(dir, "signed.pdf");
        // The false argument is the demo-mode flag of createRequest.
        viewer[0].getDocument().sign(signed, controller.createRequest(new SignatureSettings(), false));

        AcroFields fields = new PdfReader(signed.getPath()).getAcroFields();
        String name = (String) fields.getSignatureNames().get(0);
        assertTrue(fields.verifySignature(name).verify());
        SignableDocument document = new SignableDocument();
        document.setFile(signed.getPath());
        // Only the root store is offered, so an OK result can only come from it, and the store
        // reported as identifying must be that same singleton instance.
        SignatureVerificationResult result = document.verifySignature(name,
                Collections.singletonList(WindowsRootKeyStore.getInstance()));
        assertEquals(ValidationResult.OK, result.getCertValidationResult());
        assertSame(WindowsRootKeyStore.getInstance(), result.getIdentifiedAgainstKeyStore());
    }

    @Test
    public void attachToEmailIsOfferedOn32BitWindowsOnly() throws Exception {
        // The availability is cached in a static field; its value is saved for the finally block
        // and then cleared so that isJdicAvailable evaluates again under the faked properties.
        Field cached = JdicMailClient.class.getDeclaredField("jdicAvailable");
        cached.setAccessible(true);
        Object wasCached = cached.get(null);
        String osName = System.getProperty("os.name");
        String osArch = System.getProperty("os.arch");
        String label = DigiMessages.getMessage("digiSigner.menu.attachToEmail.label");
        try {
            // With the real system properties the item must be absent, so this check expects a JVM
            // that is not 32-bit Windows.
            assertNull(emailItem(label));
            cached.set(null, null);
            // Windows 7 on x86 is the 32-bit Windows case in which the item must appear.
            System.setProperty("os.name", "Windows 7");
            System.setProperty("os.arch", "x86");
            assertTrue(JdicMailClient.isJdicAvailable());
            assertNotNull(emailItem(label));
        } finally {
            // Restoring these in finally keeps the faked OS values from reaching other tests in
            // the same JVM.
            System.setProperty("os.name", osName);
            System.setProperty("os.arch", osArch);
            cached.set(null, wasCached);
        }
    }

    /** The File menu's e-mail item of a new window, if it has one. */
    private static JMenuItem emailItem(String label) throws Exception {
        // The menu is built on the event dispatch thread and any match is handed back through a
        // one-element array; the result is null when nothing matches.
        JMenuItem[] found = new JMenuItem[1];
        SwingUtilities.invokeAndWait(() -> {
            for (Component item : new SignerViewerFrameBuilder(new MenuViewer(DigiMessages.getBundle()), 1, 4)
                    .buildFileMenu().getMenuComponents()) {
                // Separators and other components that are not menu items are skipped; items are
                // matched by their localized text, and if several match, the last one is kept.
                if (item instanceof JMenuItem && label.equals(((JMenuItem) item).getText())) {
                    found[0] = (JMenuItem) item;
                }
            }
        });
        return found[0];
    }
}
