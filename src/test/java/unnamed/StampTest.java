/*
 * Checks that a text stamp and an image stamp built from settings objects land in a given
 * rectangle of page one, by reading the output back with the com.lowagie PdfReader. It also drives
 * the text signature dialog on the Swing event thread to show that empty text is refused with a
 * message while the dialog stays open. The input PDF is made once and shared by all three tests
 * through static fields.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import java.awt.Window;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Text and image stamps with the settings their controllers hand to the document's sign methods.
 */
public class StampTest {

    private static File dir;
    private static File pdf;

    @BeforeClass
    public static void makePdf() throws Exception {
        dir = Files.createTempDirectory("stamp").toFile();
        // Runs once before any test, and every output file goes into the same temporary folder as
        // in.pdf.
        pdf = SigningTest.makePdf(new File(dir, "in.pdf"));
    }

    @Test
    public void textStampLandsInRectangle() throws Exception {
        TextSignatureSettings setts = new TextSignatureSettings();
        setts.setText("Approved by Jane");
        setts.setFontFilepath(FontRegistry.getInstance().getFontPath("Daniel"));
        // The test expects settings page 0 to come back as PdfReader page 1, since PdfReader
        // counts pages from 1.
        setts.setPageNumber(0);
        setts.setRectangle(new Rectangle2D.Float(100, 500, 200, 100));
        File out = new File(dir, "text.pdf");
        new TextSignatureBuilder().createTextSignature(pdf, out, null, setts);

        PdfReader reader = new PdfReader(out.getPath());
        assertTrue(new PdfTextExtractor(reader).getTextFromPage(1).contains("Approved by Jane"));
        // the text starts inside the rectangle
        Matcher start = Pattern.compile("1 0 0 1 ([\\d.]+) ([\\d.]+) Tm").matcher(new String(reader.getPageContent(1), "ISO-8859-1"));
        assertTrue(start.find());
        float x = Float.parseFloat(start.group(1));
        float y = Float.parseFloat(start.group(2));
        // The rectangle is x 100, y 500, width 200, height 100, so a start inside it needs 100 <=
        // x < 300 and 500 <= y < 600. The assertion message shows the coordinates that were found.
        assertTrue(x + " " + y, x >= 100 && x < 300 && y >= 500 && y < 600);
    }

    @Test
    public void imageStampLandsInRectangle() throws Exception {
        File png = new File(dir, "sig.png");
        // A 20 by 10 image has the 2:1 ratio of the 200 by 100 rectangle, so it scales by 10 on
        // both axes with no leftover margin.
        ImageIO.write(new BufferedImage(20, 10, BufferedImage.TYPE_INT_RGB), "png", png);
        ImageSignatureSettings settings = new ImageSignatureSettings();
        settings.setImageFilename(png.getPath());
        settings.setPageNumber(0);
        settings.setRectangle(new Rectangle2D.Float(100, 500, 200, 100));
        File out = new File(dir, "image.pdf");
        new ImageSignatureRenderer().createImageSignature(pdf, out, null, settings);

        // same aspect ratio as the rectangle: the image fills it exactly
        String content = new String(new PdfReader(out.getPath()).getPageContent(1), "ISO-8859-1");
        // The cm matrix 200 0 0 100 100 500 stretches the unit image square to 200 by 100 and
        // moves it to 100, 500, the rectangle's lower corner.
        assertTrue(content, content.contains("200 0 0 100 100 500 cm"));
    }

    @Test(timeout = 30000)
    public void emptyTextIsRefused() throws Exception {
        AppSettings.getInstance().setProperty("textSignature.text", "");
        TextSignatureController controller = new TextSignatureController(new PdfViewer(), new Rectangle2D.Float(100, 500, 200, 100), 0);
        SwingUtilities.invokeLater(controller::showDialog);
        // The dialog is built on the event thread, so the test polls until it shows. This loop and
        // the one below have no limit of their own and rely on the 30 second timeout.
        while (controller.dialog == null || !controller.dialog.isShowing()) {
            Thread.sleep(50);
        }
        SwingUtilities.invokeLater(new RunSignAction(controller));
        MessageDialog message = null;
        while (message == null) {
            Thread.sleep(50);
            for (Window w : Window.getWindows()) {
                if (w instanceof MessageDialog && w.isShowing()) {
                    message = (MessageDialog) w;
                }
            }
        }
        JTextArea text = (JTextArea) message.getContentPane().getComponent(0);
        assertEquals(DigiMessages.getMessage("digiSigner.dialog.textSignature.textNotEnteredError.msg"), text.getText());
        // refused: the text dialog stays open
        assertTrue(controller.dialog.isShowing());
        // Both windows are closed on the event thread and waited for, so no dialog is left showing
        // for later searches of Window.getWindows().
        SwingUtilities.invokeAndWait(message::dispose);
        SwingUtilities.invokeAndWait(controller::closeDialog);
    }
}
