/*
 * Static helpers for reading and writing Properties files and classpath resources, for classifying
 * files as images by extension, and for copying a file's bytes to a stream. The properties methods
 * catch IOException and log it at SEVERE instead of throwing, so on a read failure the caller gets
 * back a possibly empty Properties. The copy method instead propagates IOException to its caller.
 */
package unnamed;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class FileUtils
{
	private static final int DEFAULT_BUFFER_SIZE = 1024 * 32;

	public static final Logger logger = Logger.getLogger(FileUtils.class.toString());

	public static final String jpeg = "jpeg";
	public static final String jpg = "jpg";
	public static final String gif = "gif";
	public static final String png = "png";

	public static Properties loadPoperties(String filename)
	{
		Properties properties = new Properties();
		File propFile = new File(filename);
		// A missing file is not treated as an error: the empty Properties is returned without
		// logging.
		if (propFile.exists()) {
			InputStream inputStream = null;
			try {
				inputStream = new FileInputStream(filename);
				properties.load(inputStream);
			} catch (IOException e) {
				logger.log(Level.SEVERE, "Failed to load properties from file " + filename, e);
			} finally {
				if (inputStream != null) {
					try {
						inputStream.close();
					} catch (IOException ioe) {
						// Ignore
					}
				}
			}
		}
		return properties;
	}

	public static Properties loadPopertiesFromResource(String filename)
	{
		Properties properties = new Properties();
		InputStream inputStream = FileUtils.class.getResourceAsStream(filename);
		try {
			properties.load(inputStream);
		} catch (IOException e) {
			logger.log(Level.SEVERE, "Failed to load properties from resource " + filename, e);
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException ioe) {
					// Ignore
				}
			}
		}
		return properties;
	}

	/**
	 * An existing file is deleted before writing. A write failure is logged rather than thrown, so
	 * the method returns normally either way.
	 */
	public static void saveProperties(Properties properties, String filename)
	{
		File propFile = new File(filename);
		if (propFile.exists()) {
			propFile.delete();
		}
		OutputStream outputStream = null;
		try {
			outputStream = new FileOutputStream(propFile);
			properties.store(outputStream, null);
		} catch (IOException e) {
			logger.log(Level.SEVERE, "Failed to save properties in file " + filename, e);
		} finally {
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (IOException ioe) {
					// Ignore
				}
			}
		}
	}

	/**
	 * Returns the text after the last dot, lowercased; "report.tar.gz" gives "gz". It returns null
	 * for directories, names without a dot, names whose only dot is the first character
	 * (".profile") and names ending in a dot ("name.").
	 */
	public static String getExtension(File f)
	{
		String ext = null;
		String s = f.getName();
		int i = s.lastIndexOf('.');

		if (f.isDirectory()) {
			ext = null;
		} else if (i > 0 &&  i < s.length() - 1) {
			ext = s.substring(i + 1).toLowerCase();
		}
		return ext;
	}

	public static boolean isImageFile(File f)
	{
		String extension = getExtension(f);

		if (extension == null) {
			return false;
		}

		// The check is effectively case-insensitive because getExtension lowercases, so
		// "PHOTO.JPG" counts as an image.
		if (extension.equals(jpeg) || extension.equals(jpg) || extension.equals(gif) || extension.equals(png)) {
			return true;
		}
		return false;
	}

	/**
	 * Copies in 32 KB chunks until read returns -1. The input is always closed, but outputStream
	 * is neither flushed nor closed here, so the caller must manage it.
	 */
	public static void copyFileToOutputStream(File file, OutputStream outputStream) throws IOException
	{
		InputStream inputStream = null;
		try {
			byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];
			inputStream = new BufferedInputStream(new FileInputStream(file));

			int bytesRead = 0;
			while (bytesRead != -1) {
				bytesRead = inputStream.read(buffer);
				if (bytesRead > 0) {
					outputStream.write(buffer, 0, bytesRead);
				}
			}

		} finally {
			if (inputStream != null) {
				inputStream.close();
			}
		}
	}
}
