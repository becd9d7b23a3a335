/*
 * Builds a default appearance with a unique name, a FontRegistry font, a generated logo and a
 * frame, validates it and saves it to AppSettings. A second AppearanceRegistry, made through the
 * private constructor, then reads it back by id, and the saved fields are compared. The reloaded
 * appearance is rendered for a 300 by 100 field with a certificate from the bundled demo PKCS#12
 * store, and a pixel on the bottom edge must be dark. The second test expects a fresh default
 * appearance to fail validation with the missing-name message key.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.digisigner.api.SignatureRenderingModeEnum;

import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Constructor;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.cert.Certificate;

import javax.imageio.ImageIO;

import org.junit.Test;

/**
 * An appearance as the editor's Save stores it: kept in AppSettings, read back by a new registry
 * (as at the next start) and drawn by the renderer the sign dialog's preview uses.
 */
public class SignatureAppearanceTest {

    @Test
    public void savedAppearanceIsReloadedAndRendered() throws Exception {
        File dir = Files.createTempDirectory("appearance").toFile();
        File logo = new File(dir, "logo.png");
        // A blank 40 by 20 PNG is enough, since only its path is stored and compared.
        ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "png", logo);

        NamedAppearance appearance = AppearanceRegistry.getInstance().createDefaultAppearance();
        // nanoTime keeps the name apart from appearances that earlier runs saved in the same
        // settings.
        appearance.setName("Company " + System.nanoTime());
        appearance.getLeftSignaturePart().fontPath = FontRegistry.getInstance().getFontPath("Daniel");
        appearance.showLogo = true;
        appearance.logoFilename = logo.getPath();
        appearance.showFrame = true;
        // validate returns null for a valid appearance, otherwise a message key, as the second
        // test shows.
        assertNull(appearance.validate());
        appearance.saveSettings();

        // The singleton still holds the saved object in memory, so a new instance made through the
        // private constructor is what shows that the saved settings alone rebuild it.
        Constructor<AppearanceRegistry> restart = AppearanceRegistry.class.getDeclaredConstructor();
        restart.setAccessible(true);
        NamedAppearance loaded = restart.newInstance().getAppearance(appearance.getAppearanceId());
        assertEquals(appearance.getName(), loaded.getName());
        assertEquals(SignatureRenderingModeEnum.NAME, loaded.getNameAppearance().renderingMode);
        assertEquals(SignatureRenderingModeEnum.TEXT, loaded.getTextAppearance().renderingMode);
        // The font set on the left signature part comes back as the name appearance's font; the
        // registry's Daniel entry resolves to a file ending in Daniel.ttf.
        assertTrue(loaded.getNameAppearance().fontPath.endsWith("Daniel.ttf"));
        assertEquals(logo.getPath(), loaded.logoFilename);
        assertTrue(loaded.showLogo && loaded.showFrame);

        KeyStore demo = KeyStore.getInstance("PKCS12");
        // Only the certificate of the store's first alias is used, as a one-element chain.
        demo.load(getClass().getResourceAsStream("/com/digisigner/gui/common/demoKeyStore.pfx"),
                "very_secret_password".toCharArray());
        SignatureRequest request = new SignatureRequest();
        request.setCertificateChain(new Certificate[] {demo.getCertificate(demo.aliases().nextElement())});
        request.setSignatureAppearanceData(loaded);
        SignatureConfig config = new SignatureConfig();
        config.setReason("Approval");
        config.setLocation("Berlin");
        request.setSignatureConfigData(config);
        request.setFieldRectangle(new Rectangle2D.Float(0, 0, 300, 100));
        BufferedImage image = new AppearanceRenderer().getAppearanceImage(request);
        assertEquals(300, image.getWidth());
        // the frame is drawn along the edges
        assertTrue((image.getRGB(150, 99) & 0xFFFFFF) < 0x808080);
        // This line is reached only when every assertion above held.
        appearance.removeSettings();
    }

    @Test
    public void appearanceWithoutNameIsRefused() {
        assertEquals("digiSigner.dialog.signPdf.appearanceNameNotEnteredError.msg",
                AppearanceRegistry.getInstance().createDefaultAppearance().validate());
    }
}
