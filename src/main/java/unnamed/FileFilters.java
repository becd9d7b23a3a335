package unnamed;

import java.io.FilenameFilter;

/**
 * Name filters of the AWT file dialogs.
 */
public final class FileFilters {

    public static FilenameFilter pdfFilter() {
        return new ExtensionFilenameFilter("pdf");
    }

    public static FilenameFilter certFilter() {
        return new ExtensionFilenameFilter("p12", "pfx");
    }
}
