/*
 * Swing chooser filter that lists directories plus files whose extension exactly equals one of the
 * given strings, shown under a fixed description.
 */
package unnamed;

import java.io.File;

import javax.swing.filechooser.FileFilter;

import org.icepdf.ri.common.FileExtensionUtils;

public final class ExtensionFileFilter extends FileFilter
{
	private String[] extensions;
	private String description;
	
	public ExtensionFileFilter(String description,
		String... extensions)
	{
		this.description = description;
		this.extensions = extensions;
	}
	
	@Override
	public final boolean accept(File f)
	{
		// Directories pass so the user can still navigate. A file with no extension never matches.
		if(f.isDirectory()) {
			return true;
		}
		
		String fileExt = FileExtensionUtils.getExtension(f);
		if(fileExt == null) {
			return false;
		}
		
		for(int i = 0; i < extensions.length; i++) {
			if(fileExt.equals(extensions[i])) {
				return true;
			}
		}
		return false;
	}
	
	@Override
	public final String getDescription() {
		return description;
	}
}
