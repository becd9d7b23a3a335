/*
 * Drives the signer's Swing windows the way a user would. It starts the program, opens a plain PDF
 * and a password-protected one, saves a copy, works the license and help menus, shows a signing
 * error, and checks the settings written at quit. Actions on Swing components are posted to the
 * event thread: invokeLater is used when the step opens a dialog that would hold the caller, and
 * invokeAndWait otherwise. The test thread then polls with waitFor or waitUntil for up to 15
 * seconds. find walks component trees, menus included, to reach buttons by their localized labels,
 * and click presses them.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.digisigner.gui.signer.Main;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfStamper;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.security.Permission;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.icepdf.ri.util.PropertiesManager;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Start, window and document jobs, driven as a user does (under Xvfb): the start command, menus and dialogs.
 */
public class ViewerTest {

    private static File dir;
    private static File pdf;

    @BeforeClass
    public static void makePdf() throws Exception {
        dir = Files.createTempDirectory("viewer").toFile();
        // ICEpdf asks before it makes its own settings folder; it is there already.
        new File(System.getProperty("user.home"), ".icesoft/icepdf-viewer").mkdirs();
        // The same plain PDF serves as the source of every test here, so no test writes to it.
        pdf = SigningTest.makePdf(new File(dir, "plain.pdf"));
    }

    @Test
    public void startShowsTheEvaluationDialogThenTheGivenPdf() throws Exception {
        Main.main(new String[] { pdf.getPath() });
        EvaluationDialog evaluation = waitFor(EvaluationDialog.class);
        // A null text matches the first JLabel of the dialog, whatever it says.
        JLabel days = find(evaluation, JLabel.class, null);
        assertTrue(days.getText(), days.getText().contains("" + LicenseManager.getInstance().getRemainingDays()));
        click(evaluation, DigiMessages.getMessage("digiSigner.dialog.evaluation.button.continueEvaluation.label"));
        // Polls for a shown frame whose title contains the bracketed file name, so the frame may
        // appear after the evaluation dialog closes.
        waitUntil(() -> frameTitled("[plain.pdf]") != null);
        assertTrue(new File(AppSettings.getInstance().getAppDataDir()).isDirectory());
    }

    @Test
    public void protectedPdfAsksForItsPasswordAndOpensAsSignableDocument() throws Exception {
        File secured = new File(dir, "secured.pdf");
        PdfStamper stamper = new PdfStamper(new PdfReader(pdf.getPath()), new FileOutputStream(secured));
        // The open password is secret and the owner password is owner. With permissions 0, any
        // change needs the owner password.
        stamper.setEncryption("secret".getBytes(), "owner".getBytes(), 0, PdfWriter.STANDARD_ENCRYPTION_128);
        stamper.close();
        PdfViewer viewer = new PdfViewer();
        // invokeLater rather than invokeAndWait, since the test thread must stay free to answer
        // the password prompt that the open raises.
        SwingUtilities.invokeLater(() -> viewer.openDocument(secured.getPath()));
        PasswordDialog prompt = waitFor(PasswordDialog.class);
        SwingUtilities.invokeAndWait(() -> prompt.passwordField.setText("secret"));
        click(prompt, DigiMessages.getMessage("digiSigner.button.ok.label"));
        waitUntil(() -> viewer.getDocument() != null);
        assertEquals(secured, viewer.getDocument().getDocumentFile());
        assertEquals("secret", viewer.getDocument().getOpenDocumentPassword());
        // the signing engine reads the file with the same password
        assertTrue(viewer.getDocument().getSignatures().isEmpty());
        // changing it needs the owner password, which is asked for
        TextSignatureSettings setts = new TextSignatureSettings();
        setts.setText("Stamp");
        setts.setFontFilepath(FontRegistry.getInstance().getFontPath("Daniel"));
        setts.setRectangle(new java.awt.geom.Rectangle2D.Float(100, 500, 200, 100));
        File out = new File(dir, "stamped.pdf");
        // Signing runs on its own thread because it waits on the owner password prompt, which this
        // thread answers. An exception there ends only that thread, and the test then fails below
        // when the output cannot be read.
        Thread stamp = new Thread(() -> {
            try {
                viewer.getDocument().sign(out, setts);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        stamp.start();
        PasswordDialog ownerPrompt = waitFor(PasswordDialog.class);
        SwingUtilities.invokeAndWait(() -> ownerPrompt.passwordField.setText("owner"));
        click(ownerPrompt, DigiMessages.getMessage("digiSigner.button.ok.label"));
        stamp.join(15000);
        // Only a reader opened with the owner password reports full permissions, so this checks
        // that the output kept the owner password.
        assertTrue(new PdfReader(out.getPath(), "owner".getBytes()).isOpenedWithFullPermissions());
    }

    @Test
    public void saveCopyWritesTheShownDocument() throws Exception {
        PdfViewer viewer = new PdfViewer();
        SwingUtilities.invokeAndWait(() -> viewer.openDocument(pdf.getPath()));
        // saveFile shows a file chooser that would hold the caller, so it is posted with
        // invokeLater.
        SwingUtilities.invokeLater(viewer::saveFile);
        // The chooser is taken from the first shown JDialog, which the test expects to be the save
        // dialog.
        JFileChooser chooser = find(waitFor(JDialog.class), JFileChooser.class, null);
        File copy = new File(dir, "copy.pdf");
        SwingUtilities.invokeAndWait(() -> {
            chooser.setSelectedFile(copy);
            chooser.approveSelection();
        });
        // An equal length is the only check that the copy matches the shown file.
        waitUntil(() -> copy.length() == pdf.length());
    }

    @Test
    public void licenseMenuRefusesAKey() throws Exception {
        JFrame frame = window(new MenuViewer(DigiMessages.getBundle()));
        click(frame, DigiMessages.getMessage("digiSigner.menu.license.enterLicense.label"));
        LicenseDialog dialog = waitFor(LicenseDialog.class);
        SwingUtilities.invokeAndWait(() -> dialog.keyField.setText("AAAA-BBBB-CCCC-DDDD"));
        click(dialog, DigiMessages.getMessage("digiSigner.button.ok.label"));
        MessageDialog refused = waitFor(MessageDialog.class);
        click(refused, DigiMessages.getMessage("digiSigner.button.ok.label"));
        assertTrue(dialog.isShowing());
        // A refused key leaves the license dialog open and unconfirmed, and the main frame still
        // displayable.
        assertTrue(!dialog.isConfirmed() && frame.isDisplayable());
        SwingUtilities.invokeAndWait(dialog::dispose);
    }

    @Test
    public void helpMenuOpensTheTutorialAndAbout() throws Exception {
        MenuViewer viewer = new MenuViewer(DigiMessages.getBundle());
        JFrame frame = window(viewer);
        click(frame, DigiMessages.getMessage("digiSigner.menu.help.tutorial.label"));
        waitUntil(() -> viewer.getDocument() != null);
        assertEquals("Tutorial.pdf", viewer.getDocument().getFileName());
        click(frame, DigiMessages.getMessage("viewer.menu.help.about.label"));
        // The method reference runs waitFor on the test thread first, then disposes the found
        // dialog on the event thread.
        SwingUtilities.invokeAndWait(waitFor(AboutDialog.class)::dispose);
    }

    @Test
    public void failedSigningShowsAnErrorBoxWithReportLink() throws Exception {
        PdfViewer viewer = new PdfViewer();
        SwingUtilities.invokeAndWait(() -> viewer.openDocument(pdf.getPath()));
        // An empty SignatureRequest is used so that signing fails and the error box is shown.
        new SignPdfWorker(viewer, new SignatureRequest(), false).execute();
        MessageDialog box = waitFor(MessageDialog.class);
        assertTrue(find(box, JTextComponent.class, null).getText()
                .startsWith(DigiMessages.getMessage("digiSigner.dialog.signPdf.signError.msg").split("\\{")[0]));
        assertNotNull(find(box, AbstractButton.class, DigiMessages.getMessage("digiSigner.dialog.message.sendReport.label")));
        SwingUtilities.invokeAndWait(box::dispose);
    }

    @Test
    public void settingsAreWrittenAtQuit() throws Exception {
        AppSettings.getInstance().setSkipDocumentSignedDialog(true);
        File settings = new File(AppSettings.getInstance().getAppDataDir(), "digiSigner.properties");
        // The file is deleted first, so any settings read at the end must have been written by
        // quit.
        settings.delete();
        settings.getParentFile().mkdirs();
        // Every permission is allowed except exit, which becomes a SecurityException. This lets
        // the test go on after quit calls System.exit.
        System.setSecurityManager(new SecurityManager() {
            public void checkPermission(Permission perm) {
            }

            public void checkExit(int status) {
                throw new SecurityException("exit");
            }
        });
        try {
            new SignerWindowController(new PropertiesManager(System.getProperties(), DigiMessages.getBundle()),
                    DigiMessages.getBundle()).quit(null, null, null);
            fail("quit ends the program");
        } catch (SecurityException expected) {
        } finally {
            // Cleared in finally, so the other tests run without the exit guard.
            System.setSecurityManager(null);
        }
        // Only setSkipDocumentSignedDialog set a true value before quit, so the file must contain
        // it.
        assertTrue(new String(Files.readAllBytes(settings.toPath())).contains("true"));
    }

    @Test
    public void controlHiddenByPropertyIsAbsent() throws Exception {
        // The property must be set before the frame is built, and it is cleared afterwards so that
        // other tests see the default toolbar.
        System.setProperty("digisigner_textSignatureButton", "false");
        try {
            JFrame frame = window(new MenuViewer(DigiMessages.getBundle()));
            assertNull(find(frame, AbstractButton.class, DigiMessages.getMessage("digiSigner.toolbar.tool.sign.text.label")));
            assertNotNull(find(frame, AbstractButton.class, DigiMessages.getMessage("digiSigner.toolbar.tool.sign.advanced.label")));
        } finally {
            System.clearProperty("digisigner_textSignatureButton");
        }
    }

    /** A viewer window as BaseWindowController builds it, without a document. */
    private static JFrame window(MenuViewer viewer) throws Exception {
        // A one-element array carries the frame out of the lambda, which cannot assign a local
        // variable.
        JFrame[] frame = new JFrame[1];
        SwingUtilities.invokeAndWait(() -> {
            frame[0] = new SignerViewerFrameBuilder(viewer, 1, 4).buildViewerFrame();
            frame[0].pack();
            frame[0].setVisible(true);
        });
        return frame[0];
    }

    private static Frame frameTitled(String part) {
        for (Frame frame : Frame.getFrames()) {
            // The first showing frame whose title contains the text is returned; null means none
            // is showing yet.
            if (frame.isShowing() && frame.getTitle().contains(part)) {
                return frame;
            }
        }
        return null;
    }

    private static <T extends Window> T waitFor(Class<T> type) throws Exception {
        // 150 rounds of 100 ms give up after about 15 seconds. Only a window that is both of the
        // type and showing counts.
        for (int i = 0; i < 150; i++) {
            for (Window window : Window.getWindows()) {
                if (type.isInstance(window) && window.isShowing()) {
                    return type.cast(window);
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no " + type.getSimpleName() + " shown");
    }

    private static void waitUntil(Callable<Boolean> condition) throws Exception {
        // The same 15 second limit applies here. The condition is checked again after the loop, so
        // a timeout fails the assertion instead of returning quietly.
        for (int i = 0; i < 150 && !condition.call(); i++) {
            Thread.sleep(100);
        }
        assertTrue(condition.call());
    }

    /** The first component of the type (with that text, for buttons and menu items), menus included. */
    private static <T extends Component> T find(Component root, Class<T> type, String text) {
        // With a text given, the match is read as an AbstractButton, so text search is for buttons
        // and menu items. With a null text, the first component of the type wins.
        if (type.isInstance(root) && (text == null || text.equals(((AbstractButton) root).getText()))) {
            return type.cast(root);
        }
        // Menu items sit in the menu's popup rather than in getComponents, so a JMenu is searched
        // through getMenuComponents. The search is depth-first and returns the first match in
        // child order.
        Component[] children = root instanceof javax.swing.JMenu ? ((javax.swing.JMenu) root).getMenuComponents()
                : root instanceof Container ? ((Container) root).getComponents() : new Component[0];
        for (Component child : children) {
            T found = find(child, type, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void click(Component root, String text) {
        AbstractButton button = find(root, AbstractButton.class, text);
        assertNotNull(text, button);
        // The click is posted with invokeLater, so a modal dialog that it opens does not hold the
        // test thread.
        SwingUtilities.invokeLater(button instanceof JMenuItem ? ((JMenuItem) button)::doClick : button::doClick);
    }
}
