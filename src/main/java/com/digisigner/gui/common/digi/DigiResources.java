package com.digisigner.gui.common.digi;

import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

/**
 * The application's texts (DigiResources.properties beside this class), with ICEpdf's viewer bundle
 * as parent, so the viewer finds its own keys and the application's in the one bundle.
 */
public class DigiResources extends PropertyResourceBundle {

    public DigiResources() throws IOException {
        super(new InputStreamReader(DigiResources.class.getResourceAsStream("DigiResources.properties"),
            StandardCharsets.UTF_8));
        setParent(ResourceBundle.getBundle("org.icepdf.ri.resources.MessageBundle"));
    }
}
