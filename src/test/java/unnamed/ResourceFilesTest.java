/*
 * Checks that every image name listed, including the _n, _d and _r variants of six stems, loads
 * through DigiImages, that three named files are on the class path, and that FontRegistry lists 41
 * fonts, each backed by an existing file. Each assertion carries the resource name as its message,
 * so a failure names what is missing.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.digisigner.gui.common.digi.images.DigiImages;

import java.io.File;

import org.junit.Test;

/**
 * The images, fonts and other files the code loads from the class path are there.
 */
public class ResourceFilesTest {

    @Test
    public void everyResourceIsOnTheClassPath() throws Exception {
        String[] images = {"digisigner_16x16.png", "digisigner_32x32.png", "digisigner_48x48.png", "digisigner_logo.png",
            "new_certificate.png", "new_key_store.png", "add.png", "edit.png", "delete.png", "split_button.png",
            "info.png", "loupe.png", "cross_sign.png", "valid_sign.png", "warning_sign.png"};
        for (String image : images) {
            assertNotNull(image, DigiImages.get(image));
        }
        String[] stems = {"visible_signature", "text_signature", "image_signature", "validate_all_signatures",
            "signature", "generate_certificate"};
        for (String stem : stems) {
            // Each stem yields three names, for example visible_signature_n.png,
            // visible_signature_d.png and visible_signature_r.png, which makes 18 lookups for the
            // six stems.
            for (String state : new String[] {"_n", "_d", "_r"}) {
                assertNotNull(stem + state, DigiImages.get(stem + state + ".png"));
            }
        }
        String[] files = {"/com/digisigner/gui/common/digiConfig.properties", "/com/digisigner/core/util/DejaVuSerif.ttf",
            "/unnamed/Tutorial.pdf"};
        for (String file : files) {
            assertNotNull(file, getClass().getResource(file));
        }
        FontRegistry fonts = FontRegistry.getInstance();
        // The count is fixed, so adding or dropping a font means changing 41 here.
        assertEquals(41, fonts.getFontNames().size());
        for (Object name : fonts.getFontNames()) {
            // The path the registry gives must name a regular file on disk, not only a class path
            // entry.
            assertTrue((String) name, new File(fonts.getFontPath((String) name)).isFile());
        }
    }
}
