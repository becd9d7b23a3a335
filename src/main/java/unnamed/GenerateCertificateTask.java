/*
 * Checks the request from the open certificate dialog and, if complete, closes that dialog and
 * runs a CertificateGenerator under a progress dialog. It needs owner.certificateDialog to be set
 * and clears it itself.
 */
package unnamed;

/**
 * Run logic for the generate button in the certificate dialog.
 */
final class GenerateCertificateTask implements Runnable
{
    private CertificateDialogListener owner;

    /**
     * Creates new instance with given owner.
     * 
     * @param owner the owner
     */
    GenerateCertificateTask(CertificateDialogListener owner) {
        this.owner = owner;
    }
    
    public final void run() {
        CertificateRequest request = owner.certificateDialog.getRequest();
        String msgKey = null;
        // The first missing field decides the error, in this order: common name, country, output
        // path, password; the password is a char array, so it is checked by length.
        if (TextUtils.isNullOrEmpty(request.commonName)) {
            msgKey = "digiSigner.dialog.certificateGeneration.commonNameNotEnteredError.msg";
        } else if (TextUtils.isNullOrEmpty(request.country)) {
            msgKey = "digiSigner.dialog.certificateGeneration.countryCodeNotEnteredError.msg";
        } else if (TextUtils.isNullOrEmpty(request.outputPath)) {
            msgKey = "digiSigner.dialog.certificateGeneration.keyStoreFileNotEnteredError.msg";
        } else if (request.password.length == 0) {
            msgKey = "digiSigner.dialog.certificateGeneration.keyStorePasswordNotEnteredError.msg";
        }
        boolean startGenerate = true;
        if (msgKey != null) {
            // The error is shown over the certificate dialog, which stays open for correction.
            DigiMessages.showMessageDialog(owner.certificateDialog, "digiSigner.dialog.error.title", msgKey);
            startGenerate = false;
        }
        if (startGenerate) {
            // close the certificate dialog and start generating the certificate
            owner.certificateDialog.setVisible(false);
            owner.certificateDialog.dispose();
            // After this the field is null, so closeCertificateDialog must not be called for this
            // dialog.
            owner.certificateDialog = null;
            CertificateGenerator generator = new CertificateGenerator(owner, request);
            // The certificate dialog is gone, so the progress dialog is owned by the sign dialog
            // if there is one, else by the viewer frame.
            SignProgressDialog progressDialog = new SignProgressDialog(owner.getOwnerWindow(), generator);
            progressDialog.start();
            
        }
    }
    
}
