package unnamed;

import java.io.File;
import java.io.InputStream;
import java.net.URL;

/**
 * The source where the PDF document will be originally loaded before adding signature.
 * 
 */
public final class PdfSource {

	/**
	 * Each constructor sets exactly one of these five sources; the other four stay null. The
	 * password may be null and can be changed later.
	 */
	private String pdfFilename;
	private File pdfFile;
	private byte[] pdfContent;
	private InputStream pdfInputStream;
	private URL pdfUrl;
	private String password;

	/**
	 * Creates the PdfSource instance; this constructor has to be used when the PDF has to be obtained from a filename.
	 * 
	 * @param pdfFilename The PDF filename
	 * @param password The PDF password.
	 */
	public PdfSource( final String pdfFilename, final String password ) {
		this.pdfFilename = pdfFilename;
		this.password = password;
	}

	/**
	 * Creates the PdfSource instance; this constructor has to be used when the PDF has to be obtained from a given file.
	 * 
	 * @param pdfFile The file containing the PDF.
	 * @param password The PDF password.
	 */
	public PdfSource( final File pdfFile, final String password ) {
		this.pdfFile = pdfFile;
		this.password = password;
	}

	/**
	 * Creates the PdfSource instance; this constructor has to be used when the PDF has to be obtained from a given byte array.
	 * 
	 * @param pdfContent The content of the PDF.
	 * @param password The PDF password.
	 */
	public PdfSource( final byte[] pdfContent, final String password ) {
		// Only the array reference is kept; later changes by the caller are visible here.
		this.pdfContent = pdfContent;
		this.password = password;
	}

	/**
	 * Creates the PdfSource instance; this constructor has to be used when the PDF has to be obtained from a given input stream.
	 * 
	 * @param pdfInputStream The input stream of the PDF.
	 * @param password The PDF password.
	 */
	public PdfSource( final InputStream pdfInputStream, final String password ) {
		// The stream is kept as given; it is not read or closed here.
		this.pdfInputStream = pdfInputStream;
		this.password = password;
	}

	/**
	 * Creates the PdfSource instance; this constructor has to be used when the PDF has to be obtained from a given URL.
	 * 
	 * @param pdfUrl The URl of the PDF.
	 * @param password The PDF password.
	 */
	public PdfSource( final URL pdfUrl, final String password ) {
		this.pdfUrl = pdfUrl;
		this.password = password;
	}

	/**
	 * @return the pdfFilename
	 */
	public final String getPdfFilename() {
		return pdfFilename;
	}

	/**
	 * @return the pdfFile
	 */
	public final File getPdfFile() {
		return pdfFile;
	}

	/**
	 * @return the pdfContent
	 */
	public final byte[] getPdfContent() {
		return pdfContent;
	}

	/**
	 * @return the pdfInputStream
	 */
	public final InputStream getPdfInputStream() {
		return pdfInputStream;
	}

	/**
	 * @return the pdfUrl
	 */
	public final URL getPdfUrl() {
		return pdfUrl;
	}

	/**
	 * @return the password
	 */
	public final String getPassword() {
		return password;
	}

	/**
	 * @param password the password to set
	 */
	public final void setPassword( String password ) {
		this.password = password;
	}
}
