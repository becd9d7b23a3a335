/*
 * File filter that accepts every directory, so traversal can descend, and only files whose
 * extension, as FileExtensionUtils reports it, equals "pdf".
 */
package unnamed;

import java.io.File;
import java.io.FileFilter;

import org.icepdf.ri.common.FileExtensionUtils;

final class PdfFileFilter implements FileFilter {

    PdfFileFilter() {
    }

    @Override
    public final boolean accept(File f) {
        if (f.isDirectory()) {
            return true;
        }
        String extension = FileExtensionUtils.getExtension(f);
        if (extension != null) {
            if (extension.equals("pdf")) {
                return true;
            }
            else {
                return false;
            }
        }
        return false;
    }

}
