package unnamed;

import com.lowagie.text.Font;
import com.lowagie.text.pdf.BaseFont;

import java.awt.GraphicsEnvironment;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Creates iText fonts and remembers which file each BaseFont came from, so the awt renderer can
 * later build a matching java.awt.Font. The two maps belong to one instance; the default fonts are
 * static and shared by all instances.
 */
public class FontProvider {

	private static final String DEFAULT_FONT_FILE_PATH = "/com/digisigner/core/util/DejaVuSerif.ttf";
	/**
	 * Filled lazily by getDefaultITextFont. It stays null while the bundled font cannot be loaded,
	 * so every later call tries again.
	 */
	private static Font defaultITextFont = null;
	private static java.awt.Font defaultAwtFont = null;

	/*
	 * Saves the base fonts created by this class (base fonts or font collections),
	 * along with the correspondent filenames, so we can create awt fonts later on
	 * (when the BufferedImageContentByte has to create the image).
	 */
	private Map baseFontToFilenameMap = new HashMap();

	/*
	 * Saves the base fonts, along with their respective awt fonts.
	 */
	private Map baseFontToAwtFontMap = new HashMap();

	public FontProvider() {
	}

	/**
	 * Returns a font that can have a pdf text inserted on it with iText (even
	 * embedding it where necessary).
	 * 
	 * @param fontFilePath The full path of the font file on the disk.
	 * @return A font that can be used to insert a text.
	 */
	public Font getITextFont( final String fontFilePath ) {
		// A null path falls back to the bundled default font.
		if ( fontFilePath == null ) {
			return getDefaultITextFont();
		}
		else {
			try {
				// Identity-H with embedding lets any Unicode text be written. The path is stored
				// exactly as given, including any ",index" font-collection suffix;
				// getBaseFontFilepath strips that suffix later.
				BaseFont bf = BaseFont.createFont(fontFilePath, BaseFont.IDENTITY_H, BaseFont.EMBEDDED, BaseFont.CACHED, null, null);
				// Without this entry getCorrespondingAwtFont cannot find the file. Fonts not
				// created here, including the default, have no entry and map to the default awt
				// font.
				this.baseFontToFilenameMap.put(bf, fontFilePath);
				return new Font(bf);
			}
			catch ( Exception e ) {
				// Any load failure falls back to the default font, which may itself be null.
				e.printStackTrace();
				return getDefaultITextFont();
			}
		}
	}

	/**
	 * Returns a corresponding awt font for the itext font, because BufferedImageContentByte is still in awt world.
	 * 
	 * @param baseFont The BaseFont created.
	 * @return The corresponding awt font, or the default awt font if it could not be created.
	 */
	public java.awt.Font getCorrespondingAwtFont( BaseFont baseFont ) {
		// Each awt font is read from disk at most once per BaseFont.
		java.awt.Font font = (java.awt.Font)this.baseFontToAwtFontMap.get(baseFont);
		if ( font != null ) {
			// The font was already created.
			return font;
		}
		else {
			String filePath = (String)this.baseFontToFilenameMap.get(baseFont);
			if ( filePath == null ) {
				// The font file was not saved, this should not happen unless some of the previous steps has not been done.
				// Anyway, just return the default font.
				return getDefaultAwtFont();
			}
			else {
				try {
					// Example: "D:/fonts/font2.ttc,1" becomes "D:/fonts/font2.ttc", since awt
					// needs a real file path.
					final String kFilePathWithoutExtras = getBaseFontFilepath(filePath);
					final File fontFile = new File(kFilePathWithoutExtras);
					
					int fontType = baseFont.getFontType();
					// Only Type 1 and TrueType map to an awt type. Failures are not cached, so a
					// file that fails is read again on every call.
					if ( fontType == BaseFont.FONT_TYPE_T1 ) {
						font = java.awt.Font.createFont(java.awt.Font.TYPE1_FONT, fontFile);
					}
					else if ( fontType == BaseFont.FONT_TYPE_TT || fontType == BaseFont.FONT_TYPE_TTUNI ) {
						font = java.awt.Font.createFont(java.awt.Font.TRUETYPE_FONT, fontFile);
					}
					// Any other font type is ignored.
					
					if ( font != null ) {
						this.baseFontToAwtFontMap.put(baseFont, font);
						return font;
					}
				}
				catch ( Exception e ) {
					e.printStackTrace();
				}
				// Create the default font then...
				return getDefaultAwtFont();
			}
		}
	}

	/**
	 * Creates the default font and registers it to the GraphicsEnvironment.
	 */
	public static void registerDefaultSignatureFont() {
		// The font is registered only if the bundled resource loaded. Otherwise this does nothing.
		java.awt.Font font = getDefaultAwtFont();
		/*
		 * The instance of java.awt.Font created by the call to createFont is a plain font
		 * with a point size of 1. Before it can be used, it must be returned a Font with the desired attributes.
		 * Therefore, whereas graphic resources can be associated with the instance created by the call to createFont,
		 * such as a GlyphVector, only the derived Font instance can be used for layout.
		 */
		if ( font != null ) {
			GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
			ge.registerFont(font);
		}
	}

	/**
	 * Gets the default awt font, loaded from the bundled font file /com/digisigner/core/util/DejaVuSerif.ttf.
	 * 
	 * @return The default awt font found (whose point size is 1) or null if it was not possible to load it.
	 */
	private static synchronized java.awt.Font getDefaultAwtFont() {
		// Synchronized so that concurrent first calls load the font once.
		if ( defaultAwtFont != null ) {
			return defaultAwtFont;
		}
		else {
			try {
				defaultAwtFont = java.awt.Font.createFont(java.awt.Font.TRUETYPE_FONT, new ByteArrayInputStream(getDefaultFontAsByteArray()));
			}
			catch ( Exception e ) {
				// A failure is not cached; the next call retries.
				defaultAwtFont = null;
			}
			return defaultAwtFont;
		}
	}

	/**
	 * Gets the default itext font used to write the text on the signature, created from the bytes of the bundled font file.
	 * 
	 * @return The default itext font found or null if it was not possible to load it.
	 */
	private static synchronized Font getDefaultITextFont() {
		if ( defaultITextFont != null ) {
			return defaultITextFont;
		}
		else {
			try {
				byte[] fontAsBytes = getDefaultFontAsByteArray();
				// The name passed is only the file name, with its ".ttf" extension. iText reads
				// the supplied bytes instead of a file.
				BaseFont baseFont = BaseFont.createFont(getDefaultFontName(), BaseFont.IDENTITY_H, BaseFont.EMBEDDED, BaseFont.CACHED, fontAsBytes, null); // cached,
				                                                                                                                                          // embedded,
				                                                                                                                                          // unicode
				defaultITextFont = new Font(baseFont);
			}
			catch ( Exception e ) {
				defaultITextFont = null;
			}
			return defaultITextFont;
		}
	}

	/**
	 * Gets the filename inside the resources/ folder to use as default font for the signature.
	 * 
	 * @return The filename to use.
	 */
	private static String getDefaultFontName() {
		// Keeps the text after the last '/', e.g. "a/b/Font.ttf" gives "Font.ttf".
		return DEFAULT_FONT_FILE_PATH.substring(DEFAULT_FONT_FILE_PATH.lastIndexOf("/") + 1);
	}

	/**
	 * Gets the default font byte array, located in /resources/com/digisigner/core/util/DejaVuSerif.ttf.
	 * 
	 * @return The default font byte array.
	 * @throws IOException If the font could not be loaded.
	 */
	private static byte[] getDefaultFontAsByteArray() throws IOException {
		// A missing resource makes this null and read throws. Callers catch it and end with a null
		// default font.
		InputStream is = FontProvider.class.getResourceAsStream(DEFAULT_FONT_FILE_PATH);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		int n;
		// Copies in 4 KB chunks until end of stream.
		while ( ( n = is.read(b) ) != -1 ) {
			baos.write(b, 0, n);
		}
		is.close();
		baos.close();
		return baos.toByteArray();
	}

	/*
	 * Gets the base font file path -the file path without extra stuff-, from a given file path.
	 * 
	 * For example "D:/fonts/font2.ttc,1" has as base font file path "D:/fonts/font2.ttc". The '1' part is the index
	 * of the font inside the font collection.
	 * 
	 * @param fontFilePath The font file path.
	 * @return The base font file path.
	 */
	private String getBaseFontFilepath( String fontFilePath ) {
		// extra stuff follows 'filename.ttc' or 'filename.TTC' after a comma
		int fontCollectionExtension = fontFilePath.toLowerCase().indexOf(".ttc,"); // becareful comma
		// The search ignores case and uses the first ".ttc," only. Plain ".ttf" paths, and ".ttc"
		// paths without an index, come back unchanged.
		if ( fontCollectionExtension < 0 ) { // no ".ttc," found, the file path is ok (there is no number after the ttc)
			return fontFilePath;
		}
		else { // get the string up to and including ".ttc"
			// "D:/fonts/font2.ttc,1": ".ttc," is found at 14, and substring(0, 18) gives
			// "D:/fonts/font2.ttc".
			return fontFilePath.substring(0, fontCollectionExtension + 4); // 4 is from the '.ttc' part, note that the comma is removed
		}
	}
}
