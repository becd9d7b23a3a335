/*
 * Lists every PDF file under a root directory when constructed, optionally recursing into
 * subdirectories. It then yields FilePair objects that map each source to an output file. The
 * output path moves the file from root to target, keeping its relative path, and may insert a
 * suffix before the last four characters (the ".pdf" extension). The list is fixed at
 * construction, so files added or removed later are not seen, and remove is unsupported.
 */
package unnamed;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class FileIterator implements Iterator {

    private File root;
    private File target;
    private String suffix;
    private boolean recursive;
    /**
     * Filled once by collectFiles in depth-first directory order, and never changed afterwards.
     */
    private List files;
    private Iterator iterator;

    public FileIterator(File root, File target, String suffix, boolean recursive) {
        this.files = new ArrayList();
        this.root = root;
        this.target = target;
        this.suffix = suffix;
        this.recursive = recursive;
        collectFiles(this.root);
        iterator = files.iterator();
    }

    @Override
    public final boolean hasNext() {
        return iterator.hasNext();
    }

    /**
     * Worked example: with root /in, target /out and source /in/a/b.pdf, the relative part
     * "/a/b.pdf" is appended to /out, giving /out/a/b.pdf. With suffix "_signed" that becomes
     * /out/a/b_signed.pdf. When target is null or equals root, the source path is kept and only
     * the suffix is applied.
     */
    public final FilePair nextPair() {
        File source = (File) iterator.next();
        File target = source;
        if (this.target != null && !this.target.equals(root)) {
            int rootPathLength = root.getAbsolutePath().length();
            String sourcePath = source.getAbsolutePath();
            String sourceFilename = sourcePath.substring(rootPathLength);
            target = new File(this.target.getAbsolutePath() + sourceFilename);
        }

        if (!TextUtils.isNullOrEmpty(suffix)) {
            String extLessFilename = target.getAbsolutePath();
            // Assumes the name ends in a four-character extension, which holds for the files
            // PdfFileFilter accepts with extension "pdf".
            String extLessFilenameSuffixed = extLessFilename.substring(0, extLessFilename.length() - 4)
                + suffix + extLessFilename.substring(extLessFilename.length() - 4);
            target = new File(extLessFilenameSuffixed);
        }
        return new FilePair(source, target);
    }

    @Override
    public final void remove() {
        throw new UnsupportedOperationException("Not supported");
    }

    public final File getRoot() {
        return root;
    }

    public final int getFileCount() {
        return files.size();
    }

    /**
     * True only when output goes back to the root and there is no suffix, so every target path
     * equals its source path.
     */
    public final boolean isIdentity() {
        if (root.equals(target) && suffix == null) {
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Directories pass PdfFileFilter, so they show up here and are entered only when recursive is
     * set. Otherwise subdirectories are skipped silently.
     */
    private void collectFiles(File root) {
        // A directory that cannot be listed gives null and is skipped.
        File[] flist = root.listFiles(new PdfFileFilter());
        File[] entries = flist;
        int count = flist == null ? 0 : flist.length;
        for (int index = 0; index < count; index++) {
            File file = entries[index];
            if (file.isDirectory()) {
                if (recursive) {
                    collectFiles(file);
                }
            }
            else {
                files.add(file);
            }
        }
    }

    /**
     * Raw Iterator entry point. It returns the same FilePair objects as nextPair.
     */
    @Override
    public final Object next() {
        return nextPair();
    }

}
