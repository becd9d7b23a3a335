package unnamed;

import java.io.File;

/**
 * Action for the Sign button, run on the event thread.
 */
final class SignRunnable implements Runnable {

    private ImageSignatureController controller;

    SignRunnable(final ImageSignatureController controller) {
        this.controller = controller;
    }

    public final void run() {
        try {
            // build settings object
            final ImageSignatureSettings settings = controller.dialog.buildSettings();

            // validate the image file
            final boolean isValid = checkImageIsValid(settings);
            // The dialog stays open after the error message, so the user can correct the filename.
            if (!isValid){
                return;
            }

            // save the image filename to application settings file
            final String settingName = "imageSignature.imageFilename";
            // The filename is saved only after validation, so only an existing image path is
            // remembered.
            settings.settings.setProperty(settingName, settings.getImageFilename());

            // close the dialog
            controller.closeDialog();

            // update Sign settings object
            settings.setPageNumber(controller.pageNumber);
            // Uses the controller's page rectangle. The preview-sized rectangle was set on a
            // different settings object and never reaches signing.
            settings.setRectangle(controller.rectangle);
            // The license check may throw SignerException. The catch below then reports it after
            // the dialog has already closed.
            settings.setDemoMode(isDemoMode());

            // create the SwingWorker that will do the long-running signing task
            final SignWorker worker = new SignWorker(controller.viewer, settings);

            // create and show the progress dialog box
            final SignProgressDialog dialog = new SignProgressDialog(
                    controller.viewer.getViewerFrame(), worker);

            // show signing dialog and start the SwingWorker
            dialog.start();
        } catch (final Exception e) {
            ErrorReporter.showErrorWithReport(
                         e,
                         controller.viewer.getViewerFrame(),
                         true,
                         "digiSigner.dialog.imageSignature.signError.msg",
                         new String[0]);
        }
    }

    /*
     * check if the given image filename points to an existing image file
     */
    private boolean checkImageIsValid(final ImageSignatureSettings settings) {
        // An empty filename and a bad file get separate message keys. Either one shows a dialog
        // and returns false.
        String errorKey = null;

        if (TextUtils.isNullOrEmpty(settings.getImageFilename())) {
            errorKey = "digiSigner.dialog.imageSignature.imageFilenameNotEnteredError.msg";
        } else {
            final File file = new File(settings.getImageFilename());
            if (!file.exists() || !FileUtils.isImageFile(file)) {
                errorKey = "digiSigner.dialog.imageSignature.imageFileWrongError.msg";
            }
        }

        // show error message if errorKey is not null
        if (errorKey != null) {
            DigiMessages.showMessageDialog(controller.viewer.getViewerFrame(),
                    "digiSigner.dialog.error.title", errorKey);
        }

        // return true if there was no error
        return (errorKey == null);
    }

    /**
     * Demo mode applies whenever the license manager reports no license.
     */
    private boolean isDemoMode() throws SignerException {

        // check if software is in demo or production mode
        boolean demoMode = false;
        if (true) {
            // we're in demo mode if we're not licensed
            demoMode = !controller.licenseState.isLicensed();
        } else {

            if ("KIT_DEMO".equals("SIGNER")) {
                demoMode = true;
            } else if ("KIT_PROD".equals("SIGNER")) {
                demoMode = false;
            } else {
                throw new SignerException(
                        "Unknown product name: SIGNER");
            }
        }
        return demoMode;
    }
}
