package com.digisigner.gui.common.digi.images;

import java.net.URL;

/**
 * The application's images, kept beside this class.
 */
public final class DigiImages {

    public static URL get(String name) {
        return DigiImages.class.getResource(name);
    }
}
