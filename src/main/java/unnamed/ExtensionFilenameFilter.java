/*
 * AWT filename filter that accepts only non-directory entries whose extension exactly equals one
 * of the given strings.
 */
package unnamed;

import java.io.File;
import java.io.FilenameFilter;

import org.icepdf.ri.common.FileExtensionUtils;

public final class ExtensionFilenameFilter implements FilenameFilter
{
	private String[] extensions;
	
	public ExtensionFilenameFilter(String... extensions)
	{
		this.extensions = extensions;
	}
	
	@Override
	public final boolean accept(File dir, String name)
	{
		// Unlike ExtensionFileFilter, this filter rejects directories, and it resolves name
		// against dir to test for them.
		File f = new File(dir, name);
		if(f.isDirectory()) {
			return false;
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
}
