package unnamed;

import com.digisigner.api.CertificationLevelEnum;
import com.lowagie.text.pdf.AcroFields;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.RandomAccessFileOrArray;

import java.awt.geom.Rectangle2D;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * This is used to load different data about signature fields existing
 * in document.
 *
 */
public final class SignatureFieldReader
{
    /**
     * Keeps no state; every method opens the file, reads what it needs and closes the reader in
     * finally, wrapping IOException in SignerException.
     */
    public SignatureFieldReader()
    {
    }

    /**
     * Get the CertificationLevel type from pdf document.
     *
     * @param theFile  The PDF file from where we should get the certification level
     * @param password The password to be able to read the file
     * @return Certification type
     */
    public final CertificationLevelEnum getDocumentCertificationLevel(final File theFile, final String password)
    {
        PdfReader pdfReader = null;
        try
        {
            pdfReader = PdfUtils.getPdfReader(theFile, password);
            final int certLevel = pdfReader.getCertificationLevel();
            return PdfUtils.convertFromPdfCertLevel(certLevel);
        } catch (IOException ioe)
        {
            throw new SignerException("Failed to determine certification level for document", ioe);
        } finally
        {
            if (pdfReader != null)
            {
                // Runs on success and on failure; the reader is only null when opening the file
                // itself failed.
                pdfReader.close();
            }
        }

    }

    /**
     * Normalizes the rectangle of a signature field on the given page.
     *
     * @param theFile               The PDF file to get to the signature theSignatureFieldRect.
     * @param password              The PDF file password
     * @param pageNo                The page number where the signature theSignatureFieldRect is.
     * @param theSignatureFieldRect The rectangle needs to be normalized
     * @return The normalized rectangle
     */
    public final Rectangle2D.Float getNormalizedRectangle(final File theFile,
                                                          final String password,
                                                          final int pageNo,
                                                          final Rectangle2D.Float theSignatureFieldRect)
    {
        PdfReader pdfReader = null;
        try
        {
            pdfReader = PdfUtils.getPdfReader(theFile, password);
            return PdfUtils.getNormalizedRectangle(pdfReader,
                    pageNo,
                    theSignatureFieldRect);
        } catch (IOException ioe)
        {
            throw new SignerException("Failed to normalize rectangle", ioe);
        } finally
        {
            if (pdfReader != null)
            {
                pdfReader.close();
            }
        }
    }

    /**
     * Get all signature fields names
     *
     * @param theFile  The PDF file from where to get all signature fields names
     * @param password The PDF file password
     * @return List of all signature fields names
     */
    public final List getSignatureFieldNames(final File theFile, final String password)
    {
        PdfReader pdfReader = null;
        try
        {
            pdfReader = getPdfReader(theFile, password);
            final AcroFields af = pdfReader.getAcroFields();
            // The names are read before finally closes the reader.
            return af.getSignatureNames();
        } catch (IOException ioe)
        {
            throw new SignerException("Failed to get signature field names", ioe);
        } finally
        {
            if (pdfReader != null)
            {
                pdfReader.close();
            }
        }
    }

    /**
     * Gets the SignatureField with the given name.
     *
     * @param theFile              The PDF file to getSignatureField name signaturefield from
     * @param password             The PDF file password
     * @param theSignatureFieldPos The name of the SignatureField in the document
     * @return The SignatureField, or null if there is no such field
     */
    public final SignatureField getSignatureField(final File theFile, final String password,
                                                      final String theSignatureFieldPos)
    {
        PdfReader pdfReader = null;
        try
        {
            pdfReader = getPdfReader(theFile, password);
            final AcroFields af = pdfReader.getAcroFields();
            // Returns null when the document has no field with this name.
            return getSignatureFieldData(af, theSignatureFieldPos);
        } catch (IOException ioe)
        {
            throw new SignerException("Failed to get signature field data", ioe);
        } finally
        {
            if (pdfReader != null)
            {
                pdfReader.close();
            }
        }
    }

    /**
     * Get all the signature fields and put them in a list.
     *
     * @param theFile  The PDF file from where to getSignatureField all signature fields
     * @param password The PDF file password
     * @return All the signature fields in document
     */
    public final List getSignatureFields(final File theFile, final String password)
    {
        PdfReader pdfReader = null;
        try
        {
            pdfReader = getPdfReader(theFile, password);
            final AcroFields af = pdfReader.getAcroFields();
            final List signatureNames = af.getSignatureNames();
            List<SignatureField> allSignatureFields = new ArrayList<SignatureField>();
            // An entry is null when no position is found for a name.
            for (Object theSignatureNameObject : signatureNames)
            {
                final String theSignatureName = (String) theSignatureNameObject;
                final SignatureField sigFieldData
                        = this.getSignatureFieldData(af, theSignatureName);
                allSignatureFields.add(sigFieldData);
            }

            return allSignatureFields;

        } catch (IOException ioe)
        {
            throw new SignerException("Failed to get signature fields", ioe);
        } finally
        {
            if (pdfReader != null)
            {
                pdfReader.close();
            }
        }
    }

    /**
     * Get all the blank signature fields in document.
     *
     * @param theFile  The file to read data from
     * @param password The file password
     * @return All the blank signature fields in document
     */
    public final List getBlankSignatureFields(final File theFile, final String password)
    {
        PdfReader pdfReader = null;
        try
        {
            pdfReader = getPdfReader(theFile, password);
            final AcroFields af = pdfReader.getAcroFields();
            // Only signature fields that hold no signature yet.
            final List signatureNames = af.getBlankSignatureNames();
            final List allBlankSignatureFields = new ArrayList();
            for (Object theSignatureNameObject : signatureNames)
            {
                final String theSignatureName = (String) theSignatureNameObject;
                final SignatureField sigFieldData
                        = this.getSignatureFieldData(af, theSignatureName);
                allBlankSignatureFields.add(sigFieldData);
            }

            return allBlankSignatureFields;

        } catch (IOException ioe)
        {
            throw new SignerException("Failed to get blank signature fields", ioe);
        } finally
        {
            if (pdfReader != null)
            {
                pdfReader.close();
            }
        }
    }

    private SignatureField getSignatureFieldData(final AcroFields theAf, final String theSignatureName)
    {
        // Holds five floats per widget: page, llx, lly, urx, ury; only the page of the first
        // widget is used.
        final float[] theSignatureFieldRect = theAf.getFieldPositions(theSignatureName);
        if (theSignatureFieldRect == null)
        {
            return null; //field not found
        }
        // Converts the 1-based PDF page to a 0-based index, e.g. page 1 becomes 0.
        final int sigFieldPageNo = (int) theSignatureFieldRect[0] - 1;
        return new SignatureField(theSignatureName, sigFieldPageNo);
    }

    private PdfReader getPdfReader(final File theFile, final String password) throws IOException
    {
        final RandomAccessFileOrArray raf 
				= new RandomAccessFileOrArray(theFile.getAbsolutePath(), false, false);
        final byte[] passBytes;
        if (password != null)
        {
            // Encoded with the platform default charset, so passwords with non-ASCII characters
            // depend on that charset.
            passBytes = password.getBytes();
        } else
        {
            // A null password opens only files without a user password.
            passBytes = null;
        }
        return new PdfReader(raf, passBytes);
    }
}
