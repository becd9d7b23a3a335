/*
 * Mutable pairing of an input file and the output file produced for it.
 */
package unnamed;

import java.io.File;

public final class FilePair {

    public File source;
    public File target;

    public FilePair(File source, File target) {
        this.source = source;
        this.target = target;
    }
}
