/*
 * Drives the text signature flow from the input dialog to the background signing run. showDialog
 * seeds a TextSignatureDialog with the text and font saved in the app settings, and the dialog
 * binds its controls back to this controller. Every UI event is deferred with invokeLater: edits
 * and font changes rebuild the preview, cancel ends the viewer task and closes the dialog, and
 * sign validates and saves the text, closes the dialog and starts a SigningWorker behind a
 * SignProgressDialog.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Controller for signing with text.
 */
public final class TextSignatureController
    implements
    ActionListener, DocumentListener {

  private TextSignatureBuilder renderer = new TextSignatureBuilder();
  LicenseManager license = LicenseManager.getInstance();

  PdfViewer viewer;

  int page;

  /**
   * Signature area on the page; its aspect ratio shapes the preview, and it is the rectangle
   * handed to signing.
   */
  Rectangle2D.Float rectangle;

  /**
   * Current input dialog, or null before showDialog and after closeDialog.
   */
  TextSignatureDialog dialog;

  private JButton signButton;
  private JComboBox fontCombo;

  private JButton cancelButton;

  public TextSignatureController(PdfViewer viewer, Rectangle2D.Float rect, int page) {
    this.viewer = viewer;
    this.rectangle = rect;
    this.page = page;
  }

  @Override
  public final void actionPerformed(ActionEvent e) {
    Object src;
    if ((src = e.getSource()) == null) {
      return;
    }

    // Each branch only queues a runnable, so work done later in those runnables is not covered by
    // this catch.
    try {
      if (src == signButton) {
        SwingUtilities.invokeLater(new RunSignAction(this));
      } else if (src == cancelButton) {
        SwingUtilities.invokeLater(new CancelSignAction(this));
      } else if (src == fontCombo) {
        SwingUtilities.invokeLater(new FontChangeAction(this));
      }
    } catch (Exception ex) {
      ErrorReporter.showErrorWithReport(
          ex,
          viewer.getViewerFrame(),
          true,
          "digiSigner.dialog.error.exception.msg",
          new String[]{ex.getMessage()});
    }
  }

  @Override
  public final void insertUpdate(DocumentEvent ev) {
    SwingUtilities.invokeLater(new TextInsertAction(this));
  }

  @Override
  public final void removeUpdate(DocumentEvent ev) {
    SwingUtilities.invokeLater(new TextRemoveAction(this));
  }

  @Override
  public final void changedUpdate(DocumentEvent e) {
    // Not used, plain text fields don't generate these events.
  }

  public final void showDialog() {
    // Starts from defaults and overlays only saved values that are non-empty, as hasSetting
    // checks.
    TextSignatureSettings setts = new TextSignatureSettings();

    if (setts.hasSetting("textSignature.text")) {
      setts.setText(setts.getSetting("textSignature.text"));
    }

    if (setts.hasSetting("textSignature.font")) {
      setts.font = setts.getSetting("textSignature.font");
    }

    dialog = new TextSignatureDialog(viewer.getViewerFrame(), this, setts);

    updatePreview();
    dialog.setVisible(true);
  }

  final void updatePreview() {
    try {
      TextSignatureSettings setts = dialog.buildSettings();

      // Fit the rectangle's aspect ratio into the preview area.
      double sigRatio = (double)dialog.getPreviewWidth() / (double)dialog.getPreviewHeight();
      double rectRatio = rectangle.getWidth() / rectangle.getHeight();

      int width;
      int height;

      // The image touches the preview bounds on the limiting side. Example: a 440-pixel panel
      // gives margin 22, preview 396 by 176, ratio 2.25; a 200 by 50 rectangle (ratio 4) yields
      // 396 by 99, a 100 by 100 one (ratio 1) yields 176 by 176.
      if (rectRatio >= sigRatio) {
        width = dialog.getPreviewWidth();
        height = (int) (width / rectRatio);
      } else {
        height = dialog.getPreviewHeight();
        width = (int) (height * rectRatio);
      }

      setts.setRectangle(new Rectangle2D.Float(0,
          0,
          width,
          height));

      BufferedImage image = renderer.getTextSignatureImage(setts, dialog.getHorizontalMargin(),
          dialog.getDefaultFontSize());
      dialog.setPreviewImage(image);
    } catch (Exception ex) {
      ErrorReporter.showErrorWithReport(
          ex,
          viewer.getViewerFrame(),
          true,
          "digiSigner.dialog.textSignature.signatureImageError.msg",
          new String[]{});
    }
  }

  public final void bindSignButton(JButton btnSign) {
    signButton = btnSign;
    btnSign.addActionListener(this);
  }

  public final void bindCancelButton(JButton btnSign) {
    cancelButton = btnSign;
    btnSign.addActionListener(this);
  }

  public final void bindTextArea(JTextArea textArea) {
    textArea.getDocument().addDocumentListener(this);
  }

  public final void bindFontCombo(JComboBox fontCombo) {
    this.fontCombo = fontCombo;
    fontCombo.addActionListener(this);
  }

  final void closeDialog() {
    dialog.setVisible(false);
    dialog.dispose();
    dialog = null;
  }

  final void sign() {
    try {
      TextSignatureSettings setts = dialog.buildSettings();

      String message;

      // Null or empty text keeps the dialog open and only shows a message; nothing is saved or
      // signed.
      if (null != (message = TextUtils.isNullOrEmpty(setts.getText()) ?
          "digiSigner.dialog.textSignature.textNotEnteredError.msg" : null)) {

        DigiMessages.showMessageDialog(
            viewer.getViewerFrame(),
            "digiSigner.dialog.error.title",
            message);

        return;
      }

      // Saved under the same keys showDialog reads, so the next dialog starts with this text and
      // font.
      setts.settings.setProperty("textSignature.text", setts.getText());
      setts.settings.setProperty("textSignature.font", setts.font);

      // Settings were read first because closeDialog clears the dialog field.
      closeDialog();


      setts.setPageNumber(page);
      setts.setRectangle(rectangle);

      // Demo mode unless a license is present.
      boolean demoMode;
      if (true) {
        demoMode = !license.isLicensed();
      } else if ("KIT_DEMO".equals("SIGNER")) {
        demoMode = true;
      } else if ("KIT_PROD".equals("SIGNER")) {
        demoMode = false;
      } else {
        throw new SignerException("Unknown product name: SIGNER");
      }
      setts.setDemoMode(demoMode);

      SigningWorker worker = new SigningWorker(viewer, setts);
      // This local progress dialog shadows the field, which closeDialog has already cleared.
      SignProgressDialog dialog = new SignProgressDialog(viewer.getViewerFrame(), worker);
      dialog.start();

    } catch (Exception ex) {
      ErrorReporter.showErrorWithReport(
          ex,
          viewer.getViewerFrame(),
          true,
          "digiSigner.dialog.textSignature.signError.msg",
          new String[]{});
    }
  }
}
