/*
 * Scans every .java file under src/main/java for string literals that start with digiSigner. or
 * viewer. and looks each one up in the core bundle when its line calls Messages.localize, and
 * otherwise in the GUI bundle. It then forms the keys for every KeyUsage and ValidationResult
 * constant and checks the GUI bundle for each of them. Misses are gathered and reported together
 * in one assertion, so a single run lists them all.
 */
package unnamed;

import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.junit.Test;

/**
 * Every key literal of the sources resolves in the bundle its caller reads: Messages.localize reads
 * DigiCoreResources, everything else DigiResources (ICEpdf's viewer keys through its parent); and the
 * keys built at run time from KeyUsage and ValidationResult names.
 */
public class ResourceKeysTest {

    /**
     * Group 1 is the literal without its quotes; a prefix literal such as "digiSigner.dialog."
     * followed by a concatenation still matches, but it ends with a dot and is skipped below.
     */
    private static final Pattern KEY = Pattern.compile("\"((?:digiSigner|viewer)\\.[A-Za-z0-9_.]*)\"");

    @Test
    public void everyKeyOfTheSourcesResolves() throws IOException {
        ResourceBundle gui = ResourceBundle.getBundle("com.digisigner.gui.common.digi.DigiResources");
        ResourceBundle core = ResourceBundle.getBundle("com.digisigner.core.DigiCoreResources");
        List<String> missing = new ArrayList<>();
        List<Path> files;
        // The path is relative to the working directory, so the test must run from the project
        // root; try-with-resources closes the directory walk.
        try (Stream<Path> walk = Files.walk(Paths.get("src/main/java"))) {
            files = walk.filter(p -> p.toString().endsWith(".java")).collect(java.util.stream.Collectors.toList());
        }
        for (Path file : files) {
            for (String line : Files.readAllLines(file)) {
                Matcher m = KEY.matcher(line);
                while (m.find()) {
                    String key = m.group(1);
                    // prefixes completed at run time, and the settings file name
                    if (key.endsWith(".") || key.endsWith(".properties")) {
                        continue;
                    }
                    // The choice is made per line: a key written on the same line as
                    // Messages.localize( is checked in the core bundle, while one passed on a
                    // continuation line of that call is checked in the GUI bundle.
                    ResourceBundle bundle = line.contains("Messages.localize(") ? core : gui;
                    if (!bundle.containsKey(key)) {
                        missing.add(file.getFileName() + ": " + key);
                    }
                }
            }
        }
        for (KeyUsage usage : KeyUsage.values()) {
            // For a constant named N, the key is digiSigner.dialog.certificateData.keyUsage.N.msg;
            // the ValidationResult keys below follow the same pattern.
            String key = "digiSigner.dialog.certificateData.keyUsage." + usage.name() + ".msg";
            if (!gui.containsKey(key)) {
                missing.add(key);
            }
        }
        for (ValidationResult result : ValidationResult.values()) {
            String key = "digiSigner.dialog.signatureData.validity.signer." + result.name() + ".msg";
            if (!gui.containsKey(key)) {
                missing.add(key);
            }
        }
        assertTrue("missing keys: " + missing, missing.isEmpty());
    }
}
