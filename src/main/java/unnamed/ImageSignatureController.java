/*
 * Drives the image-signature dialog. showDialog builds the dialog from the saved image filename,
 * and the dialog's sign and cancel buttons and filename field then report back here. Each event is
 * handed to a runnable queued with SwingUtilities.invokeLater. Text edits rerender the preview
 * through updatePreview, which scales the target rectangle into the preview area. The sign and
 * cancel runnables read the package-private viewer, pageNumber, rectangle and dialog fields, and
 * closeDialog drops the dialog, so showDialog must run before any of them.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public final class ImageSignatureController implements ActionListener, DocumentListener {

    private ImageSignatureRenderer renderer = new ImageSignatureRenderer();

    /**
     * Fetched once at construction; the sign path reads it to decide the demo flag passed on to
     * signing.
     */
    LicenseManager licenseState;

    PdfViewer viewer;
    int pageNumber;
    ImageSignatureDialog dialog;
    private JButton cancelButton;
    private JButton signButton;

    /**
     * Target area of the signature on the page; the preview uses only its aspect ratio, while
     * signing passes it on unchanged.
     */
    Rectangle2D.Float rectangle;


    public ImageSignatureController(PdfViewer viewer, Rectangle2D.Float rectangle,
            int pageNumber) {
        this.viewer = viewer;
        this.licenseState = LicenseManager.getInstance();
        this.rectangle = rectangle;
        this.pageNumber = pageNumber;
    }

    public final void actionPerformed(final ActionEvent event) {

        final Object source = event.getSource();
        if (source == null) {
            return;
        }

        try {
            // Sources are matched by identity against the buttons stored by setSignButton and
            // setCancelButton; clicks from any other source are ignored.
            if (source == signButton) {
                SwingUtilities.invokeLater(new SignRunnable(this));
            } else if (source == cancelButton) {
                SwingUtilities.invokeLater(new CancelRunnable(this));
            }
        } catch (final Exception e) {
            ErrorReporter.showErrorWithReport(
                         e,
                         viewer.getViewerFrame(),
                         true,
                        "digiSigner.dialog.error.exception.msg",
                        new String[]{e.getMessage()});
        }
    }

    public final void insertUpdate(final DocumentEvent event) {
        // The refresh is queued rather than run inline, so it happens after this document
        // notification has finished.
        SwingUtilities.invokeLater(new InsertRunnable(this));
    }

    public final void removeUpdate(final DocumentEvent event) {
        SwingUtilities.invokeLater(new RemoveRunnable(this));
    }

    /**
     * Attribute changes do not alter the filename text, so no refresh is needed.
     */
    public final void changedUpdate(final DocumentEvent event) {
    }

    public final void showDialog() {
        // create the settings object
        ImageSignatureSettings settings = new ImageSignatureSettings();

        // update image filename from the application settings file
        final String settingName = "imageSignature.imageFilename";
        // The dialog constructor copies the settings' filename into its text field, so a non-empty
        // saved filename preselects the last image used.
        if (!TextUtils.isNullOrEmpty(settings.settings.getProperty(settingName)))
        {
            settings.setImageFilename(settings.settings.getProperty(settingName));
        }

        // create the dialog box
        dialog = new ImageSignatureDialog(viewer.getViewerFrame(), this, settings);

        // update the signature preview
        updatePreview();

        // show the dialog
        dialog.setVisible(true);
    }

    /**
     * Rebuilds the preview from the current field text; it needs dialog to be set and packed,
     * because the preview size comes from the panel's laid-out width.
     */
    final void updatePreview() {
        try {
            // create settings object
            final ImageSignatureSettings settings = this.dialog.buildSettings();

            // check that the filename in the settings exists and is a valid image file
            if (!TextUtils.isNullOrEmpty(settings.getImageFilename())) {
                final File file = new File(settings.getImageFilename());
                // A missing or non-image path is cleared, so the preview is rendered without an
                // image instead of failing on the file; signing validates the file again
                // separately.
                if (!file.exists() || !FileUtils.isImageFile(file)) {
                    settings.setImageFilename(null);
                }
            }

            // calculate the signature image rectangle given the following:
            // margin, stamp ratio, preview dimensions

            // calculate preview aspect ratio
            final double previewAspectRatio = (double)dialog.getPreviewWidth() /
                    dialog.getPreviewHeight();

            // calculate stamp dimensions
            final double stampAspectRatio = rectangle.getWidth() / rectangle.getHeight();
            int stampWidth;
            int stampHeight;

            // escala o PdfRectangle
            if (stampAspectRatio >= previewAspectRatio) {
                stampWidth = dialog.getPreviewWidth();
                stampHeight = (int)(stampWidth / stampAspectRatio);
            } else {
                stampHeight = dialog.getPreviewHeight();
                stampWidth = (int)(stampHeight * stampAspectRatio);
            }

            // set the rectangle for the signature image in the settings object
            settings.setRectangle(new Rectangle2D.Float(0, 0, stampWidth, stampHeight));

            // render signature image
            final BufferedImage signatureImage = renderer.getSignatureImage(
                    settings,
                    dialog.getMargin(),
                    ImageSignatureDialog.getSignatureHeight());

            // set the image into the GUI
            dialog.setPreviewImage(signatureImage);
        } catch (final Exception e) {
            // Any failure while building or rendering the preview is reported with no message
            // arguments, and the dialog stays open.
            ErrorReporter.showErrorWithReport(
                    e,
                    viewer.getViewerFrame(),
                    true,
                    "digiSigner.dialog.imageSignature.signatureImageError.msg",
                    new String[0]);
        }
    }

    /**
     * actionPerformed can recognise sign clicks only after this registration.
     */
    public final void setSignButton(final JButton signButton) {
        this.signButton = signButton;
        signButton.addActionListener(this);
    }

    public final void setCancelButton(final JButton cancelButton) {
        this.cancelButton = cancelButton;
        cancelButton.addActionListener(this);
    }

    /**
     * Each insertion into or removal from the field's document then queues a preview refresh
     * through insertUpdate or removeUpdate.
     */
    public final void bindFilenameField(final JTextField filenameField) {
        filenameField.getDocument().addDocumentListener(this);
    }

    /**
     * Afterwards dialog is null, so updatePreview or a sign action needs a new showDialog first.
     */
    final void closeDialog() {
        dialog.setVisible(false);
        dialog.dispose();
        dialog = null;
    }
}
