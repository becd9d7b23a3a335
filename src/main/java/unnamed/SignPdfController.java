package unnamed;

import com.digisigner.api.CertificationLevelEnum;
import com.digisigner.api.SignatureRenderingModeEnum;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ButtonGroup;
import javax.swing.ButtonModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JRootPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Controller for the Sign PDF dialog, which implements all actions, listeners, and updates to the dialog.
 */
public class SignPdfController implements ActionListener, ItemListener, DocumentListener {
  /**
   * Class.toString() yields the name with a "class " prefix, so that prefixed string is the logger
   * name.
   */
  static final Logger logger = Logger.getLogger(SignPdfController.class.toString());

  PdfViewer viewer;

  private SignatureAppearanceController appearanceController;
  private BatchSignListener batchSignListener;

  private LicenseManager licenseManager = LicenseManager.getInstance();

  private AppearanceRenderer appearanceRenderer;
  private SignatureAppearance signatureMode;

  String fieldName;
  int pageNumber;
  Rectangle2D.Float fieldRectangle;

  boolean demoMode;

  ButtonGroup certificateGroup;

  private JButton addKeyStoreButton;
  private JButton importButton;
  private JButton restoreButton;
  private JButton signAndSaveButton;
  private JButton signButton;
  JButton defaultButton;
  private JButton cancelButton;
  private Set reloadButtons;
  private Set removeButtons;
  SignPdfDialog signDialog;

  private Set comboBoxes;

  /**
   * Constructs an invisible signing requester
   * @param viewer PDF document viewer
   */
  public SignPdfController(PdfViewer viewer) {
    appearanceRenderer = new AppearanceRenderer();
    reloadButtons = new HashSet();
    removeButtons = new HashSet();
    comboBoxes = new HashSet();

    this.viewer = viewer;
    signatureMode = SignatureAppearance.INVISIBLE;
    // The invisible and field-name modes use the page shown now; the rectangle constructor takes
    // the page as given.
    pageNumber = viewer.getCurrentPageNumber();
  }

  /**
   * Constructs a visible signing requester that signs an existing form field.
   * @param viewer PDF document viewer
   * @param fieldName The name of the form field.
   * @param fieldRectangle The size and position of the signature field.
   */
  public SignPdfController(PdfViewer viewer, String fieldName, Rectangle2D.Float fieldRectangle) {
    appearanceRenderer = new AppearanceRenderer();
    reloadButtons = new HashSet();
    removeButtons = new HashSet();
    comboBoxes = new HashSet();

    this.viewer = viewer;
    signatureMode = SignatureAppearance.FIELD_NAME;
    this.fieldName = fieldName;
    this.fieldRectangle = fieldRectangle;
    pageNumber = viewer.getCurrentPageNumber();
  }

  /**
   * Constructs a visible signing requester that creates a new form field and signs it.
   * @param viewer PDF document viewer
   * @param fieldRectangle The size and position of the signature field.
   * @param pageNumber The number of the page to display the signature.
   */
  public SignPdfController(PdfViewer viewer, Rectangle2D.Float fieldRectangle, int pageNumber) {
    appearanceRenderer = new AppearanceRenderer();
    reloadButtons = new HashSet();
    removeButtons = new HashSet();
    comboBoxes = new HashSet();

    this.viewer = viewer;
    signatureMode = SignatureAppearance.FIELD_RECTANGLE;
    this.fieldRectangle = fieldRectangle;
    this.pageNumber = pageNumber;
  }

  /**
   * Handles all buttons from the dialog
   * @param evt the event that triggers this call
   */
  public void actionPerformed(ActionEvent evt) {
    Object obj = evt.getSource();

    if (obj == null)
      return;

    try {
      // Add a key store.
      if (obj == this.addKeyStoreButton) {
        // Every branch defers its work with invokeLater, so this handler returns before the task
        // runs. The catch below sees only failures in creating or queuing a task, not exceptions
        // thrown later inside run().
        SwingUtilities.invokeLater(new AddKeyStoreTask(this));
        return;
      }

      if (obj == this.importButton) {
        SwingUtilities.invokeLater(new ImportCertificatesRunnable(this));
        return;
      }

      if (obj == this.signAndSaveButton) {
        SwingUtilities.invokeLater(new SignAndSaveRunnable(this));
        return;
      }

      if (obj == this.signButton) {
        SwingUtilities.invokeLater(new SignPdfRunnable(this));
        return;
      }

      if (obj == cancelButton) {
        SwingUtilities.invokeLater(new CloseDialogRunnable(this));
        return;
      }

      // Reload a key store.
      if (reloadButtons.contains(obj)) {
        SwingUtilities.invokeLater(new LoadKeyStoreTask(this, obj));
        return;
      }

      // Remove a key store.
      if (removeButtons.contains(obj)) {
        SwingUtilities.invokeLater(new DeleteKeyStoreTask(this, obj));
        return;
      }

      if (obj == this.restoreButton) {
        SwingUtilities.invokeLater(new RestoreDefaultsTask(this));
        return;
      }

      if (comboBoxes.contains(obj)) {
        schedulePreview(signDialog);
      }
    }
    catch (Exception ex) {
      ErrorReporter.showErrorWithReport(ex, viewer.getViewerFrame(), true, "digiSigner.dialog.error.exception.msg",
              new String[] {ex.getMessage()});
    }
  }

  /**
   * Updates the preview
   * @param e check box event
   */
  public void itemStateChanged(ItemEvent e) {
    // Switching radio buttons fires a deselect for the old
    // one and a select for the new one, so skipping deselects gives one preview refresh per
    // switch.
    if (e.getStateChange() == ItemEvent.DESELECTED) { // Certificate is deselected
      return;
    }
    // signDialog is still null while the SignPdfDialog constructor runs, so events fired during
    // construction are dropped by schedulePreview.
    schedulePreview(signDialog);
  }

  public void insertUpdate(DocumentEvent e) {
    schedulePreview(signDialog);
  }

  public void removeUpdate(DocumentEvent e) {
    schedulePreview(signDialog);
  }

  public void changedUpdate(DocumentEvent e) {
    // Ignore. This event is not fired for plain text fields.
  }

  /**
   * Creates the signature dialog, renders the preview and shows the dialog.
   */
  public final void showSignDialog() {
    try {
      // Build the list of key stores with their entries.
      List keyStoreCertificates = buildKeyStoreCertificates();
      SignatureSettings signerParams = SignatureSettingsManager.getInstance().getSettings();

      // Create the signing dialog.
      signDialog = new SignPdfDialog(viewer.getViewerFrame(), this, keyStoreCertificates, signerParams);

      // Disable certification in the GUI if the document is already certified.
      CertificationLevelEnum certificationLevelEnum = viewer.getDocument().getCertificationLevel();
      if (certificationLevelEnum != CertificationLevelEnum.NOT_CERTIFIED)
        signDialog.disableCertification();

      // Render the initial preview.
      updatePreview(signDialog);

      // Display this dialog
      signDialog.setVisible(true);
    }
    catch (Exception ex) {
      ErrorReporter.showErrorWithReport(ex, viewer.getViewerFrame(), true,
              "digiSigner.dialog.signPdf.showSignPdfDialogError.msg", new String[0]);
    }
  }

  /**
   * Updates the image in a sign dialog.
   * @param dialog dialog to update
   */
  void updatePreview(SignPdfDialog dialog) {
    if (signatureMode == SignatureAppearance.INVISIBLE) {
      return;
    }

    int previewWidth = dialog.getPreviewWidth();
    // The preview height is fixed at 125 pixels; only the width follows the dialog.
    int previewHeight = 125;
    BufferedImage preview = renderPreview(null, previewWidth, previewHeight);
    if (preview != null) {
      dialog.setPreviewImage(preview);
    }
  }

  /**
   * Schedule an update to the preview image. This method is thread safe.
   * @param dialog dialog to update
   */
  private void schedulePreview(SignPdfDialog dialog) {
    // This is null until showSignDialog or setSignDialog assigns the dialog. Thread safety comes
    // from running the update on the event thread.
    if (dialog == null) {
      return;
    }

    SwingUtilities.invokeLater(new ShowPreviewTask(this, dialog));
  }

  /**
   * Closes the sign dialog and signs the document according to the selected
   * parameter values, showing a progress dialog.
   */
  public final void signDialog() {
    try {
      // The dialog is hidden and disposed before the request is built, so the request is built
      // from saved settings rather than the dialog's controls.
      signDialog.setVisible(false);
      signDialog.dispose();

      // Demo mode unless the document is signed or a license is present
      boolean demoMode = viewer.getDocument().isSigned() ? false
              : !licenseManager.isLicensed();
      SignatureRequest request = createRequest(SignatureSettingsManager.getInstance().getSettings(), demoMode);
      SignPdfWorker worker = new SignPdfWorker(viewer, request, this.demoMode);
      SignProgressDialog progressDialog = new SignProgressDialog(viewer.getViewerFrame(), worker);
      progressDialog.start();
    }
    catch (Exception ex) {
      ErrorReporter.showErrorWithReport(ex, viewer.getViewerFrame(), true, "digiSigner.dialog.signPdf.signError.msg",
              new String[0]);
    }
  }

  /**
   * Checks the chosen certificate, the signature appearance and the time stamp server password,
   * and shows messages to the user on problems.
   * @return true when everything is OK, false otherwise.
   */
  public final boolean validateSettings(SignatureSettings settings) {
    CertRadioButton certRadioButton = getSelectedCertificateButton(certificateGroup);
    if (certRadioButton == null) {
      DigiMessages.showMessageDialog(signDialog, "digiSigner.dialog.error.title",
              "digiSigner.dialog.signPdf.certNotChosenError.msg");
      return false;
    }

    // Get the certificate
    SigningCertificate certInfo = certRadioButton.getCertificate();
    KeyStore.PrivateKeyEntry pkEntry = certInfo.getEntry();

    // A missing private key fails validation without showing any message.
    if (pkEntry == null) {
      return false;
    }

    // Validate the selected signature appearance.
    if (signatureMode != SignatureAppearance.INVISIBLE) {
      SignatureAppearanceController appearanceController = getAppearanceController();

      NamedAppearance appearance = appearanceController.context.signDialog.getSelectedAppearance();
      String errorMessage = appearance.validate();
      if (errorMessage != null) {
        // The error is shown later on the event thread; validation fails at once.
        SwingUtilities.invokeLater(new AppearanceErrorTask(appearanceController, errorMessage));
        return false;
      }
    }

    // get password for TSA server
    if (!TextUtils.isNullOrEmpty(settings.getTsaServerUrl())
            && !TextUtils.isNullOrEmpty(settings.getTsaServerAccount())
            && TextUtils.isNullOrEmpty(settings.getTsaServerPassword())) {

      String title = DigiMessages.getMessage("digiSigner.dialog.password.timeStampServer.title");
      String message = DigiMessages.getMessage("digiSigner.dialog.password.enterTimeStampServerPassword.msg");
      final PasswordDialog passwordDialog = new PasswordDialog(null, title, message);
      passwordDialog.setVisible(true);

      if (passwordDialog.isCancelled()) {
        DigiMessages.showMessageDialog(signDialog, "digiSigner.dialog.default.title",
                "digiSigner.dialog.signPdf.signingProcessWasCanceled.msg");
        return false;
      }
      settings.setTsaServerPassword(passwordDialog.getPassword());
    }
    return true;
  }

  /**
   * Creates a signature request according to the signature controller settings.
   * @param settings the settings retrieved from the UI controller
   * @param demoMode whether to create this request in demo mode
   * @return signature request with the selected private key and certificate chain
   */
  public final SignatureRequest createRequest(SignatureSettings settings, boolean demoMode) {
    // Precondition: a certificate is selected, as validateSettings ensures. Otherwise certInfo is
    // null and this method throws.
    SignatureRequest request = buildRequest(settings, demoMode);

    SigningCertificate certInfo = getSelectedCertificate();
    KeyStore.PrivateKeyEntry pkEntry = certInfo.getEntry();
    request.setPrivateKey(pkEntry.getPrivateKey());
    request.setCertificateChain(pkEntry.getCertificateChain());
    return request;
  }

  /**
   * Creates a signature request based on the state of this signature controller and the given settings.
   * @param settings the signature configuration data built by the user interface controller.
   * @param demoMode whether to create this request in demo mode
   * @return new signature request
   */
  private SignatureRequest buildRequest(SignatureSettings settings, boolean demoMode) {
    // Get the provider and key store type of the currently selected certificate
    CertRadioButton certRadioButton = getSelectedCertificateButton(certificateGroup);

    // Create the signature request
    SignatureRequest request = new SignatureRequest();
    request.setSignatureMode(signatureMode);

    // With no selection, provider and key store type stay unset, so the preview can still be
    // built.
    if (certRadioButton != null) {
      UserKeyStore keyStore = certRadioButton.getKeyStore();
      request.setProvider(keyStore.getProvider());
      request.setKeyStoreType(keyStore.getType());
    }

    request.setFieldName(fieldName);
    request.setFieldRectangle(fieldRectangle);
    request.setPageNumber(pageNumber);
    request.setDemoMode(demoMode);

    // Sets general settings added by the user.
    request.setSignatureConfigData(settings);
    request.setSignatureAppearanceData(settings.getAppearance());

    return request;
  }

  /**
   * Builds the list of all key stores with their entries.
   * @return the list of key stores
   */
  private List buildKeyStoreCertificates() {
    List keyStorePanels = new ArrayList();
    KeyStoreRegistry keyStoreRegistry = KeyStoreRegistry.getInstance();
    List keyStores = keyStoreRegistry.getKeyStores();
    for (Iterator it = keyStores.iterator(); it.hasNext();) {
      UserKeyStore ks = (UserKeyStore) it.next();
      List certificates = null;
      // A store whose entries fail to load is reported and still gets a panel, with null entries.
      // The loop then continues with the next store.
      try {
        certificates = ks.getEntries();
      }
      catch (Exception ex) {
        ErrorReporter.showErrorWithReport(ex, viewer.getViewerFrame(), true,
                "digiSigner.dialog.signPdf.loadKeyStoreError.msg", new String[] {ks.getDisplayName()});
      }
      keyStorePanels.add(new KeyStoreCertificates(ks, certificates));
    }
    return keyStorePanels;
  }

  /**
   * Renders the visual representation of the signature field, according to
   * the given parameters.
   * @return graphical visual representation of the signature field
   */
  public final BufferedImage renderPreview(NamedAppearance appearance, int maxWidth, int maxHeight) {
    try {
      SignatureSettings signerParams = signDialog.buildSignParams();
      SignatureRequest request = buildRequest(signerParams, false);

      // Certificate of the selected entry, or the chain of the first demo entry.
      Certificate[] certificateChain;
      SigningCertificate certInfo = getSelectedCertificate();
      // With no certificate selected, the preview uses the chain of the demo key store's first
      // entry, so that store must hold at least one entry. A selected certificate contributes only
      // itself, not its chain.
      if (certInfo != null) {
        certificateChain = new Certificate[] {certInfo.getCertificate()};
      }
      else {
        DemoKeyStore keyStore = DemoKeyStore.getInstance();
        KeyStore.PrivateKeyEntry pkEntry = ((SigningCertificate) keyStore.getEntries().get(0)).getEntry();
        certificateChain = pkEntry.getCertificateChain();
      }
      request.setCertificateChain(certificateChain);

      if (appearance == null)
        appearance = signerParams.getAppearance();

      request.setSignatureAppearanceData(appearance);

      // Make sure image file exists.
      resolveAppearanceFile(appearance.getLeftSignaturePart());
      resolveAppearanceFile(appearance.getTextAppearance());

      // Clear the image path if the file is missing or not an image.
      if (appearance.showLogo) {
        String signerName = appearance.logoFilename;
        if (!TextUtils.isNullOrEmpty(signerName)) {
          File file = new File(signerName);
          if (!file.exists() || !FileUtils.isImageFile(file))
            appearance.logoFilename = null;
        }
      }

      // Calculate new rect to fit in maxWidth, maxHeight.
      Rectangle2D.Float rect = request.getFieldRectangle();
      // Scale the field to fit the preview box while keeping its aspect ratio. Example: a 200x50
      // field (ratio 4) in a 300x125 box (ratio 2.4) renders at 300x75; a 100x100 field renders at
      // 125x125. A zero-height field gives an infinite ratio and a render height of 0.
      double ratio = rect.getWidth() / rect.getHeight();
      int renderWidth;
      int renderHeight;
      if (ratio >= (double) maxWidth / maxHeight) {
        renderWidth = maxWidth;
        renderHeight = (int) (renderWidth / ratio);
      }
      else {
        renderHeight = maxHeight;
        renderWidth = (int) (renderHeight * ratio);
      }
      request.setFieldRectangle(new Rectangle2D.Float(0f, 0f, renderWidth, renderHeight));

      BufferedImage appearanceImage = appearanceRenderer.getAppearanceImage(request);

      return appearanceImage;
    }
    catch (Exception e) {
      e.printStackTrace();
    }

    return null;
  }

  /**
   * Only enabled parts in graphic mode are checked. A path that is not an existing image is
   * cleared in place on the given appearance.
   */
  private static void resolveAppearanceFile(AppearancePart appearanceData) {
    if (appearanceData != null && appearanceData.enabled) {
      if (appearanceData.renderingMode == SignatureRenderingModeEnum.GRAPHIC) {
        String imagePath = appearanceData.imagePath;
        if (!TextUtils.isNullOrEmpty(imagePath)) {
          File imageFile = new File(imagePath);
          if (!imageFile.exists() || !FileUtils.isImageFile(imageFile))
            appearanceData.imagePath = null;
        }
      }
    }
  }

  public final void setCertificateGroup(ButtonGroup certificateGroup) {
    this.certificateGroup = certificateGroup;
  }

  public final void setAddKeyStoreButton(JButton addKeyStoreButton) {
    this.addKeyStoreButton = addKeyStoreButton;
    addKeyStoreButton.addActionListener(this);
  }

  public final void setImportButton(JButton importButton) {
    this.importButton = importButton;
    importButton.addActionListener(this);
  }

  public final void setSignAndSaveButton(JButton signAndSaveButton) {
    this.signAndSaveButton = signAndSaveButton;
    signAndSaveButton.addActionListener(this);
  }

  public final void setSignButton(JButton signButton) {
    this.signButton = signButton;
    signButton.addActionListener(this);
  }

  public final void setDefaultButton(JButton defaultButton) {
    // The button given here becomes the one Enter clicks through DefaultButtonAction. No action
    // listener is added here.
    this.defaultButton = defaultButton;
  }

  public final void setCancelButton(JButton cancelButton) {
    this.cancelButton = cancelButton;
    cancelButton.addActionListener(this);
  }

  public final void setRestoreButton(JButton restoreButton) {
    this.restoreButton = restoreButton;
    restoreButton.addActionListener(this);
  }

  public final void setSignDialog(SignPdfDialog signDialog) {
    this.signDialog = signDialog;

    JRootPane pane = signDialog.getRootPane();

    // Pressing Enter clicks the default button
    pane.registerKeyboardAction(new DefaultButtonAction(this),
            KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0),
            JComponent.WHEN_IN_FOCUSED_WINDOW);
  }

  /**
   * Binds the given certificate table to this controller.
   * Certificate radio buttons are added to one button group, so at most one radio button is selected
   * across all the tables.
   * @param certTable certificate table to bind
   */
  public final void bindKeyStoreGroup(CertTable certTable) {
    // Add all radio buttons to the button group
    Set certRadioButtons = certTable.getCertRows();
    for (Iterator i = certRadioButtons.iterator(); i.hasNext();) {
      CertRadioButton btn = (CertRadioButton) i.next();
      certificateGroup.add(btn);
      btn.addItemListener(this);
    }

    KeyStoreButton reloadButton = certTable.getReloadButton();
    if (reloadButton != null) {
      reloadButtons.add(reloadButton);
      reloadButton.addActionListener(this);
    }

    KeyStoreButton removeButton = certTable.getRemoveButton();
    if (removeButton != null) {
      removeButtons.add(removeButton);
      removeButton.addActionListener(this);
    }

    // Install the key and mouse listeners
    certTable.installKeyListener(new EnterKeyListener(this));
    certTable.installMouseListener(new DoubleClickListener(this));
  }

  /**
   * Unbinds the given certificate table from this controller.
   * @param certTable certificate table to unbind
   */
  public final void unbindKeyStoreGroup(CertTable certTable) {
    // Remove all radio buttons from the button group
    Set certRadioButtons = certTable.getCertRows();
    for (Iterator i = certRadioButtons.iterator(); i.hasNext();) {
      CertRadioButton btn = (CertRadioButton) i.next();
      certificateGroup.remove(btn);
      btn.removeItemListener(this);
    }

    KeyStoreButton reloadButton = certTable.getReloadButton();
    if (reloadButton != null) {
      reloadButtons.remove(reloadButton);
      reloadButton.removeActionListener(this);
    }

    KeyStoreButton removeButton = certTable.getRemoveButton();
    if (removeButton != null) {
      removeButtons.remove(removeButton);
      removeButton.removeActionListener(this);
    }

    // Remove the key and mouse listeners
    certTable.uninstallKeyListener();
    certTable.uninstallMouseListener();
  }

  /**
   * Listens to actions of the given combo box.
   * @param comboBox combo box to watch
   */
  public final void addComboBox(JComboBox comboBox) {
    comboBoxes.add(comboBox);
    comboBox.addActionListener(this);
  }

  /**
   * Listens to text changes of the given text field.
   * @param textField text field to watch
   */
  public final void watchTextField(JTextField textField) {
    textField.getDocument().addDocumentListener(this);
  }

  public final SignatureAppearance getSignatureMode() {
    return signatureMode;
  }

  public final SignPdfDialog getSignDialog() {
    return signDialog;
  }

  public final JFrame getFrame() {
    return viewer.getViewerFrame();
  }

  public final PdfViewer getViewer() {
    return viewer;
  }

  public final boolean canSign() {
    // This throws when there is no document; getDocumentDirectory checks for that first.
    return viewer.getDocument().hasDocumentFile();
  }

  public final File getDocumentDirectory() {
    if (viewer.getDocument() == null)
      return null;

    if (!canSign())
      return null;

    return viewer.getDocument().getDocumentFile().getParentFile();
  }

  public final SignatureAppearanceController getAppearanceController() {
    // Created lazily, once per controller, and reused afterwards.
    if (appearanceController == null) {
      appearanceController = new SignatureAppearanceController(this);
    }
    return appearanceController;
  }

  public final BatchSignListener getBatchSignListener() {
    if (batchSignListener == null) {
      batchSignListener = new BatchSignListener(this);
    }
    return batchSignListener;
  }

  static CertRadioButton getSelectedCertificateButton(ButtonGroup certificateGroup) {
    // Returns null when nothing is selected. Every group element must be a CertRadioButton, or the
    // cast throws.
    for (Enumeration enumeration = certificateGroup.getElements(); enumeration.hasMoreElements();) {
      CertRadioButton certRadioButton = (CertRadioButton) enumeration.nextElement();
      ButtonModel rbModel = certRadioButton.getModel();
      if (rbModel == certificateGroup.getSelection())
        return certRadioButton;
    }
    return null;
  }

  final SigningCertificate getSelectedCertificate() {
    CertRadioButton certRadioButton = getSelectedCertificateButton(certificateGroup);
    return certRadioButton != null ? certRadioButton.getCertificate() : null;
  }

  /**
   * Opens the certificate import for the viewer and the sign dialog.
   */
  void importCertificates() {
    new CertificateDialogListener(viewer, signDialog).showCertificateDialog();
  }

  /**
   * Validates the settings, stores them and signs the document with the selected certificate.
   */
  void sign(boolean demoMode) {
    try {
      // The flag is stored before validation, so signDialog() sees it even if validation fails.
      // Settings are saved only after validation succeeds, which also guarantees a selected
      // certificate below.
      this.demoMode = demoMode;
      SignatureSettings settings = signDialog.buildSignParams();
      if (!validateSettings(settings)) {
        return;
      }
      SignatureSettingsManager.getInstance().replaceSettings(settings);
      if (demoMode) {
        // Sign and save: the signed file is also written where the user chooses.
        File outputFile = FileDialogs.showSaveDialogWithName(viewer.getViewerFrame(), viewer.getDocument().getFileName());
        if (outputFile == null) {
          return;
        }
        viewer.getDocument().setOutputPath(outputFile.getAbsolutePath());
      } else {
        viewer.getDocument().setOutputPath(null);
      }
      signDialog();
    }
    catch (Exception ex) {
      ErrorReporter.showErrorWithReport(ex, viewer.getViewerFrame(), true, "digiSigner.dialog.signPdf.signError.msg",
              new String[0]);
    }
  }

  /**
   * Reloads the key store of the given button and updates its panel.
   */
  void reloadKeyStore(KeyStoreButton button) {
    UserKeyStore keyStore = button.getKeyStore();
    List entries = null;
    try {
      keyStore.reload();
      entries = keyStore.getEntries();
    }
    catch (Exception ex) {
      ErrorReporter.showErrorWithReport(ex, viewer.getViewerFrame(), true,
              "digiSigner.dialog.signPdf.loadKeyStoreError.msg", new String[] {keyStore.getDisplayName()});
    }
    finally {
      signDialog.updateSignerPanel(keyStore, entries);
      viewer.refreshView();
    }
  }

  /**
   * Removes the key store of the given button after the user confirms it.
   */
  void removeKeyStore(KeyStoreButton button) {
    String title = DigiMessages.getMessage("digiSigner.dialog.removeKeyStore.title");
    String message = DigiMessages.getMessage("digiSigner.dialog.removeKeyStore.confirmation.msg");
    int answer = JOptionPane.showConfirmDialog(viewer.getViewerFrame(), message, title, JOptionPane.YES_NO_OPTION);
    if (answer == JOptionPane.YES_OPTION) {
      UserKeyStore keyStore = button.getKeyStore();
      try {
        KeyStoreRegistry.getInstance().removeKeyStore(keyStore);
      }
      catch (Exception ex) {
        logger.log(Level.SEVERE, ex.getMessage(), ex);
      }
      finally {
        signDialog.removeSignerPanel(keyStore);
        viewer.refreshView();
      }
    }
  }

  /**
   * Restores the default settings after the user confirms it.
   */
  void restoreDefaults() {
    String title = DigiMessages.getMessage("digiSigner.dialog.restoreDefaults.title");
    String message = DigiMessages.getMessage("digiSigner.dialog.restoreDefaults.confirmation.msg");
    int answer = JOptionPane.showConfirmDialog(viewer.getViewerFrame(), message, title, JOptionPane.YES_NO_OPTION);
    // Nothing changes unless the user confirms. pack() follows because the applied settings can
    // change the dialog's size.
    if (answer == JOptionPane.YES_OPTION) {
      SignatureSettingsManager.getInstance();
      SignatureSettings settings = SignatureSettingsManager.createSettings();
      signDialog.populateFields(settings);
      signDialog.pack();
      SignatureSettingsManager.getInstance().replaceSettings(settings);
    }
  }
}
