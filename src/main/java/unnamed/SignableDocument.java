package unnamed;

import com.digisigner.api.CertificationLevelEnum;
import com.digisigner.gui.common.sigver.SignatureStatusEnum;

import com.lowagie.text.pdf.PdfReader;

import java.awt.geom.Rectangle2D;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.icepdf.core.SecurityCallback;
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

    /**
     * The name the user knows the document by; a signed temp file keeps the name of its original.
     */
    String fileName;

    private String openDocumentPassword;

    private SecurityCallback passwordCallback;

    private String outputPath;

    private boolean demoWatermark;

    /**
     * Verification results by field name, as getSignatures lists them.
     */
    private Map signatureEntries = new HashMap();

    /**
     * Remembers the password the callback gives, so the signing engine can open the file too.
     */
    @Override
    public void setSecurityCallback(final SecurityCallback securityCallback) {
        // ICEpdf sets a callback of its own once the document is loaded; the one it was opened with is kept
        if (passwordCallback == null) {
            passwordCallback = securityCallback;
        }
        super.setSecurityCallback(new SecurityCallback() {
            public String requestPassword(Document document) {
                openDocumentPassword = securityCallback.requestPassword(document);
                return openDocumentPassword;
            }
        });
    }

    public final String getOpenDocumentPassword() {
        return this.openDocumentPassword;
    }

    public final String getFileName() {
        return fileName != null ? fileName : new File(getDocumentOrigin()).getName();
    }

    /**
     * True when the document was opened from a local file, not from a URL or a stream.
     */
    public final boolean hasDocumentFile() {
        return new File(getDocumentOrigin()).isFile();
    }

    /**
     * iText changes a document only when it is opened with the owner password: a document opened with
     * its user password asks for the owner password first.
     */
    private String getSigningPassword() throws IOException {
        PdfReader reader = PdfUtils.getPdfReader(getDocumentFile(), openDocumentPassword);
        boolean owner = reader.isOpenedWithFullPermissions();
        reader.close();
        if (!owner && passwordCallback instanceof PasswordPromptCallback) {
            String ownerPassword = ((PasswordPromptCallback) passwordCallback).requestOwnerPassword();
            if (ownerPassword != null) {
                openDocumentPassword = ownerPassword;
            }
        }
        return openDocumentPassword;
    }

    public final SignatureField sign(File output, SignatureRequest request) throws IOException {
        SignatureField field = new PdfDigitalSigner().createDigitalSignature(
                new PdfSource(getDocumentFile(), getSigningPassword()), output, request);
        // Sign and save: the signed file is also written where the user chose.
        if (hasOutputPath()) {
            FileDialogs.copyFile(output, new File(outputPath));
        }
        return field;
    }

    public final void sign(File output, TextSignatureSettings settings) throws CloneNotSupportedException, IOException {
        new TextSignatureBuilder().createTextSignature(getDocumentFile(), output, getSigningPassword(), settings);
    }

    public final void sign(File output, ImageSignatureSettings settings) throws CloneNotSupportedException, IOException {
        new ImageSignatureRenderer().createImageSignature(getDocumentFile(), output, getSigningPassword(), settings);
    }

    /**
     * Verifies one signature field and records the outcome for getSignatures.
     */
    public final SignatureVerificationResult verifySignature(String fieldName, List keyStores) {
        try {
            SignatureVerificationResult result = new SignatureVerifier().verifySignature(
                    getDocumentFile(), getOpenDocumentPassword(), fieldName, keyStores);
            signatureEntries.put(fieldName, new SignatureEntry(SignatureStatusEnum.VALIDATED, result));
            return result;
        } catch (RuntimeException e) {
            signatureEntries.put(fieldName, new SignatureEntry(SignatureStatusEnum.VALIDATION_FAILED));
            throw e;
        }
    }

    /**
     * One entry per signature field; a field not yet verified is NOT_VALIDATED.
     */
    public final List getSignatures() {
        List entries = new ArrayList();
        for (Object name : listSignatureFields()) {
            SignatureEntry entry = (SignatureEntry) signatureEntries.get(name);
            entries.add(entry != null ? entry : new SignatureEntry(SignatureStatusEnum.NOT_VALIDATED));
        }
        return entries;
    }

    public final CertificationLevelEnum getCertificationLevel() {
        return signatureFinder.getDocumentCertificationLevel(getDocumentFile(), getOpenDocumentPassword());
    }

    public final boolean isSigned() {
        return !listSignatureFields().isEmpty();
    }

    public final Rectangle2D.Float convertSelection(int page, Rectangle2D.Float selection) {
        return signatureFinder.getNormalizedRectangle(getDocumentFile(), getOpenDocumentPassword(), page, selection);
    }

    public final boolean isTrialExpired() {
        return !LicenseManager.getInstance().isLicensed();
    }

    public final boolean hasOutputPath() {
        return outputPath != null;
    }

    public final String getOutputPath() {
        return outputPath;
    }

    /**
     * Set before signing to also save the signed document under this path.
     */
    public final void setOutputPath(String outputPath) {
        this.outputPath = outputPath;
    }

    public final void setDemoWatermark(boolean demoWatermark) {
        this.demoWatermark = demoWatermark;
    }
}
