/*
 * Loads key stores the way the sign dialog does and checks what comes out. setUp copies the
 * bundled demo PKCS#12 file into one temp directory shared by all tests. Tests that load a store
 * start a background answerer before loading: it fills in password prompts and closes error
 * dialogs, and its counters are checked after the load. stopAnswering interrupts that thread after
 * each test. The PKCS#11 test runs only where a SoftHSM library and its config are present.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.digisigner.core.keystore.KeyStoreTypeEnum;

import java.awt.Window;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.AuthProvider;
import java.security.KeyStore;
import java.security.Provider;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Key stores as the sign dialog loads them: PKCS#12 files, a PKCS#11 token, generated certificates.
 */
public class KeyStoreTest {

    /**
     * Password of the bundled demo store, used to load it directly and as the correct answer to a
     * prompt.
     */
    private static final String DEMO_PASSWORD = "very_secret_password";

    private static File dir;

    private static File pfx;

    private Thread answerer;

    @BeforeClass
    public static void setUp() throws Exception {
        dir = Files.createTempDirectory("keystores").toFile();
        new File(AppSettings.getInstance().getAppDataDir()).mkdirs();
        pfx = new File(dir, "demo.pfx");
        // Copied to a real file because FileKeyStore and FileInputStream take a file, not a
        // class-path resource.
        try (InputStream in = KeyStoreTest.class.getResourceAsStream("/com/digisigner/gui/common/demoKeyStore.pfx")) {
            Files.copy(in, pfx.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /**
     * Answers the modal dialogs a load shows: each password prompt with the next password, any other dialog (an
     * error message) by closing it. answers[0] counts the prompts, answers[1] the messages.
     */
    private int[] answerDialogs(final String... passwords) {
        // A final array lets the anonymous classes below update both counters.
        final int[] answers = new int[2];
        answerer = new Thread() {
            public void run() {
                while (true) {
                    try {
                        Thread.sleep(100);
                        // invokeAndWait runs the window scan on the event thread, where Swing
                        // components are to be touched.
                        SwingUtilities.invokeAndWait(new Runnable() {
                            public void run() {
                                for (Window window : Window.getWindows()) {
                                    if (window.isShowing() && window instanceof PasswordDialog) {
                                        PasswordDialog dialog = (PasswordDialog) window;
                                        // Once the supplied passwords run out, the index error
                                        // inside invokeAndWait comes back as an exception and ends
                                        // the thread.
                                        dialog.passwordField.setText(passwords[answers[0]++]);
                                        dialog.defaultButton.doClick();
                                    } else if (window.isShowing() && window instanceof JDialog) {
                                        // PasswordDialog is tested first, so only the other
                                        // showing dialogs are counted here.
                                        answers[1]++;
                                        window.dispose();
                                    }
                                }
                            }
                        });
                    } catch (Exception ex) {
                        // An interrupt from stopAnswering makes sleep throw, which ends the loop.
                        return;
                    }
                }
            }
        };
        // As a daemon, an answerer that is still running does not keep the JVM alive.
        answerer.setDaemon(true);
        answerer.start();
        return answers;
    }

    @After
    public void stopAnswering() {
        if (answerer != null) {
            answerer.interrupt();
        }
    }

    @Test
    public void wrongPkcs12PasswordIsAskedAgain() {
        // The stored password is wrong, so the user is asked; the first answer is wrong too.
        int[] answers = answerDialogs("wrong", DEMO_PASSWORD);
        // The stored password fails and the first answer fails with one error message, then the
        // second answer loads the single entry: two prompts and one message.
        List entries = new FileKeyStore(KeyStoreTypeEnum.PKCS12, pfx, "stored but wrong").getEntries();
        assertEquals(1, entries.size());
        assertEquals(2, answers[0]);
        assertEquals(1, answers[1]);
    }

    @Test
    public void tokenRefusesWrongPinThenLoads() throws Exception {
        File library = new File("/usr/lib/softhsm/libsofthsm2.so");
        String conf = System.getenv("SOFTHSM2_CONF");
        // Assume skips the test, instead of failing it, where SoftHSM is not installed.
        Assume.assumeTrue(library.exists() && conf != null);
        File tokens = new File(dir, "tokens");
        tokens.mkdirs();
        // Overwrites the SoftHSM config so tokens live in the temp directory with the file
        // backend.
        Files.write(new File(conf).toPath(), ("directories.tokendir = " + tokens + "\nobjectstore.backend = file\n").getBytes());
        // Creates a token labelled "Test" in a free slot with an SO PIN and a user PIN, and the
        // tool must exit with 0.
        Process init = new ProcessBuilder("softhsm2-util", "--init-token", "--free", "--label", "Test",
                "--so-pin", "1234", "--pin", "5678").inheritIO().start();
        assertEquals(0, init.waitFor());
        // Put the demo key and certificate on the token, then log out so the store has to ask for the PIN.
        KeyStore demo = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(pfx)) {
            demo.load(in, DEMO_PASSWORD.toCharArray());
        }
        String alias = demo.aliases().nextElement();
        Provider provider = Pkcs11KeyStoreLoader.createPkcs11Provider("setup", library);
        KeyStore token = KeyStore.getInstance("PKCS11", provider);
        token.load(null, "5678".toCharArray());
        // Copies the demo key and its chain onto the token under the same alias.
        token.setEntry(alias, demo.getEntry(alias, new KeyStore.PasswordProtection(DEMO_PASSWORD.toCharArray())), null);
        ((AuthProvider) provider).logout();

        // The first PIN is wrong and brings one error message, and the second is the user PIN set
        // above.
        int[] answers = answerDialogs("0000", "5678");
        Pkcs11KeyStore store = new Pkcs11KeyStore("Test", library);
        assertEquals(1, store.getEntries().size());
        assertEquals(2, answers[0]);
        assertEquals(1, answers[1]);
        assertNotNull(store.getProvider());
    }

    @Test
    public void generatedCertificateIsAddedAsKeyStore() throws Exception {
        CertificateRequest request = new CertificateRequest();
        request.keySize = 1024;
        request.validFrom = new Date();
        request.validTo = new Date(System.currentTimeMillis() + 86400000L);
        request.commonName = "Generated";
        request.country = "DE";
        request.outputPath = new File(dir, "generated.p12").getPath();
        request.password = "secret".toCharArray();
        CertificateDialogListener listener = new CertificateDialogListener(new PdfViewer());
        // Calling doInBackground directly runs the generation synchronously on the test thread,
        // without a SwingWorker.
        new CertificateGenerator(listener, request).doInBackground();
        listener.importKeyStore(request.outputPath, request.password);

        UserKeyStore store = new FileKeyStore(KeyStoreTypeEnum.PKCS12, new File(request.outputPath));
        List stores = KeyStoreRegistry.getInstance().getKeyStores();
        // The new store only serves as a lookup key: indexOf finds the registered store for the
        // same path by equals, and the registered one holds the loaded entries.
        store = (UserKeyStore) stores.get(stores.indexOf(store));
        X509Certificate cert = ((SigningCertificate) store.getEntries().get(0)).getCertificate();
        assertEquals("Generated", new CertificateValidator().getInfo(cert).subject.commonNames[0]);
    }

    @Test
    public void certificateValidatorResults() throws Exception {
        KeyStore demo = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(pfx)) {
            demo.load(in, DEMO_PASSWORD.toCharArray());
        }
        X509Certificate cert = (X509Certificate) demo.getCertificate(demo.aliases().nextElement());
        Certificate[] chain = {cert};
        CertificateValidator validator = new CertificateValidator();
        Calendar later = Calendar.getInstance();
        later.setTime(cert.getNotAfter());
        // One day past notAfter, the single-certificate chain, which also serves as the trusted
        // list, must be EXPIRED.
        later.add(Calendar.DATE, 1);
        assertEquals(ValidationResult.EXPIRED, validator.validateAgainstKeyStore(chain, Arrays.asList(chain), later, null));
    }
}
