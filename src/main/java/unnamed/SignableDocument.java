package unnamed;

import java.io.File;
import java.util.List;

import org.icepdf.core.pobjects.Document;

/**
 * Extends <code>org.icepdf.core.pobjects.Document</code> to provide means for handling signatures.
 */
public class SignableDocument extends Document {

    /**
     * Whether a signature should be validated when document is opened.
     */
    public boolean verifyOnOpen = true;
    
    /**
     * Used for searching signature fields in the document and returning their names.
     */
    protected SignatureFieldReader signatureFinder = new SignatureFieldReader();
    
    /**
     * The default is true, so signatures are checked on open unless this is set to false.
     */
    public final boolean getVerifyOnOpen() {
        return this.verifyOnOpen;
    }
    
    public final void setVerifyOnOpen(boolean verifyOnOpen) {
        this.verifyOnOpen = verifyOnOpen;
    }
    
    /**
     * Returns document location as a <code>File</code>.
     * 
     * @return document location
     */
    public final File getDocumentFile() {
        // The File constructor throws NullPointerException when no document location is set.
        return new File(getDocumentLocation());
    }
    
    /**
     * Lists signature fields in the document.
     * 
     * @return the list of signature field names
     */
    public final List listSignatureFields() {
        // Field names are read from the document's file, together with its open password.
        return signatureFinder.getSignatureFieldNames(getDocumentFile(), getOpenDocumentPassword());
    }
       
}
