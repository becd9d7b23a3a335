/*
 * Provides string helpers: a test for null or blank text, and a path shortener for display.
 */
package unnamed;

import java.io.File;

public final class TextUtils
{
	public static final int MAX_FILENAME_LENGTH = 65;

	public static boolean isNullOrEmpty(String stringToTest)
	{
		return (stringToTest == null || stringToTest.trim().isEmpty());
	}

	/**
	 * Paths shorter than 65 characters are returned whole. A longer path keeps its start, then
	 * "...", then the separator and name, 65 characters in total. Names of 61 or more characters
	 * are returned alone.
	 */
	public static String buildNiceFileName(File file)
	{
		String filepath = file.getAbsolutePath();
		if (filepath.length() < MAX_FILENAME_LENGTH) {
			return filepath;
		}

		String filename = file.getName();
		int length = filename.length() ;
		if (length >= MAX_FILENAME_LENGTH - 4) {
			return filename;
		}
		StringBuffer niceFilename = new StringBuffer();
		niceFilename.append(filepath.substring(0, MAX_FILENAME_LENGTH  - length - 4));
		niceFilename.append("...");
		niceFilename.append(filepath.substring(filepath.length() - length - 1));
		return niceFilename.toString();
	}
}
