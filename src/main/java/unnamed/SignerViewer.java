/*
 * Customizes the ICEpdf Swing viewer for a signing application by subclassing its view builder and
 * overriding the hooks that create the frame, menus, toolbars and utility pane. Many control hooks
 * first read an on/off flag from SystemProperties and return null when it is off, otherwise
 * deferring to the ICEpdf version, so the flag set decides which buttons and menu items exist.
 * buildCompleteToolBar and buildCompleteMenuBar add signature toggle buttons and a signature menu,
 * and hand each created control to the controller, cast to PdfViewer, so it can be reached later.
 * The build methods share the inherited viewerController, messageBundle, propertiesManager,
 * buttonFont and isMacOs fields.
 */
package unnamed;

import com.digisigner.gui.common.digi.DigiMacOsEventHandler;
import com.digisigner.gui.common.digi.images.DigiImages;

import java.awt.Font;
import java.awt.Image;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JTabbedPane;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;

import org.icepdf.ri.common.KeyEventConstants;
import org.icepdf.ri.common.SwingController;
import org.icepdf.ri.common.SignerToolbarLayout;
import org.icepdf.ri.common.SwingViewBuilder;
import org.icepdf.ri.images.Images;
import org.icepdf.ri.util.PropertiesManager;

/**
 * Because these are overrides, any superclass assembly method that calls one of these build hooks
 * gets the flag-checked version here instead of its own.
 */
public class SignerViewer extends SwingViewBuilder {
    public SignerViewer(SwingController controller) {
        super(controller);
    }

    public SignerViewer(SwingController controller, PropertiesManager properties) {
        super(controller, properties);
    }

    public SignerViewer(SwingController controller, int documentViewType, int documentPageFitMode) {
        super(controller, documentViewType, documentPageFitMode);
    }

    /**
     * Same as the last constructor with a null PropertiesManager passed to the superclass.
     */
    public SignerViewer(SwingController controller, Font buttonFont, boolean showButtonText, int toolbarStyle, float[] zoomLevels, int documentViewType, int documentPageFitMode) {
        super(controller, null, buttonFont, showButtonText, toolbarStyle, zoomLevels, documentViewType, documentPageFitMode);
    }

    public SignerViewer(SwingController controller, PropertiesManager properties, Font buttonFont, boolean showButtonText, int toolbarStyle, float[] zoomLevels, int documentViewType, int documentPageFitMode) {
        super(controller, properties, buttonFont, showButtonText, toolbarStyle, zoomLevels, documentViewType, documentPageFitMode);
    }

    //
    // ICEPDF SETTINGS
    //

    @Override
    public JFrame buildViewerFrame() {
        // The frame comes from the superclass; only its icons and close behaviour are changed
        // here.
        JFrame frame = super.buildViewerFrame();

        // Three sizes are supplied so Window.setIconImages can pick the closest one for each place
        // the platform shows an icon, such as the title bar or task switcher.
        List<Image> iconImages = new ArrayList<>();
        iconImages.add(new ImageIcon(DigiImages.get("digisigner_16x16.png")).getImage());
        iconImages.add(new ImageIcon(DigiImages.get("digisigner_32x32.png")).getImage());
        iconImages.add(new ImageIcon(DigiImages.get("digisigner_48x48.png")).getImage());
        frame.setIconImages(iconImages);

        // With DO_NOTHING_ON_CLOSE the close button by itself neither hides nor disposes the
        // frame, so closing depends on window listeners attached to it.
        frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);

        return frame;
    }

    @Override
    public JLabel buildNumberOfPagesLabel() {
        JLabel numberOfPagesLabel = super.buildNumberOfPagesLabel();
        // Adds 5 pixels of empty space on the left only, separating the page-count text from the
        // control before it; top, bottom and right stay 0.
        numberOfPagesLabel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));
        return numberOfPagesLabel;
    }

    @Override
    public JMenuItem buildSearchMenuItem() {
        // Builds the search item itself instead of calling super, with the menu shortcut mask plus
        // F, e.g. Ctrl+F on Windows or Cmd+F on macOS.
        if (!SystemProperties.getBoolean("digisigner_searchDocumentMenuItem"))
            return null;
        JMenuItem menuItem = makeMenuItem(
                messageBundle.getString("viewer.menu.document.search.label"),
                KeyStroke.getKeyStroke(KeyEvent.VK_F, KeyEventConstants.MENU_SHORTCUT_KEY_MASK));
        // The item is registered with the controller only when both exist; with no controller the
        // item is still returned but nothing holds it besides the menu.
        if (viewerController != null && menuItem != null) {
            viewerController.setSearchMenuItem(menuItem);
        }
        return menuItem;
    }

    @Override
    public JButton buildSaveAsFileButton() {
        // Builds its own toolbar button with the "save" icon at the large size and the inherited
        // buttonFont, using this application's label and tooltip keys instead of the library's.
        if (!SystemProperties.getBoolean("digisigner_saveAsButton"))
            return null;
        JButton saveAsButton = makeToolbarButton(
                messageBundle.getString("digiSigner.toolbar.saveAs.label"),
                messageBundle.getString("digiSigner.toolbar.saveAs.tooltip"),
                "save",
                Images.SIZE_LARGE,
                buttonFont);
        if (viewerController != null && saveAsButton != null) {
            viewerController.setSaveAsFileButton(saveAsButton);
        }
        return saveAsButton;
    }

    @Override
    public JMenuItem buildSaveAsFileMenuItem() {
        if (!SystemProperties.getBoolean("digisigner_saveAsMenuItem"))
            return null;
        // Uses the medium "save" icon and menu shortcut mask plus S; the false argument makes the
        // shortcut fire on key press, not key release.
        JMenuItem saveAsMenuItem = makeMenuItem(
                messageBundle.getString("digiSigner.menu.saveCopy.label"),
                "save",
                Images.SIZE_MEDIUM,
                KeyStroke.getKeyStroke(KeyEvent.VK_S, KeyEventConstants.MENU_SHORTCUT_KEY_MASK, false));
        if (viewerController != null && saveAsMenuItem != null) {
            viewerController.setSaveAsFileMenuItem(saveAsMenuItem);
        }
        return saveAsMenuItem;
    }

    @Override
    public JToolBar buildCompleteToolBar(boolean showOpenAndPrint) {
        // A fresh toolbar is built here instead of calling super, so the layout and the order of
        // groups are fully decided by this method.
        JToolBar completeToolBar = new JToolBar();
        completeToolBar.setLayout(new SignerToolbarLayout(SignerToolbarLayout.LEFT, 0, 0));

        commonToolBarSetup(completeToolBar, true);

        // double check that the properties manager has been set.
        doubleCheckPropertiesManager();

        // construct all the individual toolbars.
        if (PropertiesManager.checkAndStoreBooleanProperty(propertiesManager,
                "application.toolbar.show.utility")) {
            addToToolBar(completeToolBar,
                    buildUtilityToolBar(showOpenAndPrint, propertiesManager));
        }

        if (PropertiesManager.checkAndStoreBooleanProperty(propertiesManager,
                "application.toolbar.show.pagenav")) {
            addToToolBar(completeToolBar, buildPageNavigationToolBar());
        }
        if (PropertiesManager.checkAndStoreBooleanProperty(propertiesManager,
                "application.toolbar.show.zoom")) {
            addToToolBar(completeToolBar, buildZoomToolBar());
        }
        if (PropertiesManager.checkAndStoreBooleanProperty(propertiesManager,
                "application.toolbar.show.fit")) {
            addToToolBar(completeToolBar, buildFitToolBar());
        }
        if (PropertiesManager.checkAndStoreBooleanProperty(propertiesManager,
                "application.toolbar.show.rotate")) {
            addToToolBar(completeToolBar, buildRotateToolBar());
        }
        if (PropertiesManager.checkAndStoreBooleanProperty(propertiesManager,
                "application.toolbar.show.tool")) {
            addToToolBar(completeToolBar, buildToolToolBar());
        }

        // Sign
        JToolBar signToolBar = new JToolBar();
        commonToolBarSetup(signToolBar, false);

        // Starts as null so that addToToolBar below receives null when the flag is off; the same
        // pattern repeats for each signature button.
        JToggleButton visibleSignatureButton = null;
        if (SystemProperties.getBoolean("digisigner_visibleSignatureButton")) {
            visibleSignatureButton = createSignatureToggleButton(
                    DigiMessages.getMessage("digiSigner.toolbar.tool.sign.advanced.label"),
                    DigiMessages.getMessage("digiSigner.toolbar.tool.sign.advanced.tooltip"),
                    "visible_signature");

            // The cast requires the controller to be a PdfViewer; any other controller type throws
            // ClassCastException here, and the three blocks below make the same cast.
            if (viewerController != null && visibleSignatureButton != null) {
                ((PdfViewer) viewerController).setVisibleSignatureButton(visibleSignatureButton);
            }
        }
        addToToolBar(signToolBar, visibleSignatureButton);

        JToggleButton signatureButton = null;
        if (SystemProperties.getBoolean("digisigner_textSignatureButton")) {
            signatureButton = createSignatureToggleButton(
                    DigiMessages.getMessage("digiSigner.toolbar.tool.sign.text.label"),
                    DigiMessages.getMessage("digiSigner.toolbar.tool.sign.text.tooltip"),
                    "text_signature");

            if (viewerController != null && signatureButton != null) {
                ((PdfViewer) viewerController).setTextSignatureButton(signatureButton);
            }
        }
        addToToolBar(signToolBar, signatureButton);

        JToggleButton imageSignatureButton = null;
        if (SystemProperties.getBoolean("digisigner_imageSignatureButton")) {
            imageSignatureButton = createSignatureToggleButton(
                    DigiMessages.getMessage("digiSigner.toolbar.tool.sign.image.label"),
                    DigiMessages.getMessage("digiSigner.toolbar.tool.sign.image.tooltip"),
                    "image_signature");

            if (viewerController != null && imageSignatureButton != null) {
                ((PdfViewer) viewerController).setImageSignatureButton(imageSignatureButton);
            }
        }
        addToToolBar(signToolBar, imageSignatureButton);

        JToggleButton validateSignaturesButton = null;
        if (SystemProperties.getBoolean("digisigner_validateSignaturesButton")) {
            validateSignaturesButton = createSignatureToggleButton(
                    DigiMessages.getMessage("digiSigner.toolbar.tool.sign.validate.label"),
                    DigiMessages.getMessage("digiSigner.toolbar.tool.sign.validate.tooltip"),
                    "validate_all_signatures");

            if (viewerController != null && validateSignaturesButton != null) {
                ((PdfViewer) viewerController).setValidateSignaturesButton(validateSignaturesButton);
            }
        }
        addToToolBar(signToolBar, validateSignaturesButton);

        // The sign sub-toolbar is added even when all four of its flags are off.
        addToToolBar(completeToolBar, signToolBar);

        // reset the toolbar to null if there is no buttons to display
        if (completeToolBar.getComponentCount() == 0) {
            completeToolBar = null;
        }
        // The controller only receives the toolbar when one is returned; a null result leaves the
        // controller's toolbar unset.
        if (viewerController != null && completeToolBar != null) {
            viewerController.setCompleteToolBar(completeToolBar);
        }

        return completeToolBar;
    }

    /**
     * Loads three icon states from one base name by suffix, e.g. "visible_signature" gives
     * visible_signature_n.png, visible_signature_d.png and visible_signature_r.png. The _d image
     * serves for both pressed and disabled, and the text sits 4 pixels from the icon. It is static
     * because it reads no builder state.
     */
    private static JToggleButton createSignatureToggleButton(String label, String toolTip, String icon) {
        JToggleButton button = new JToggleButton(label);
        button.setToolTipText(toolTip);
        button.setIcon(new ImageIcon(DigiImages.get(icon + "_n.png")));
        button.setPressedIcon(new ImageIcon(DigiImages.get(icon + "_d.png")));
        button.setRolloverIcon(new ImageIcon(DigiImages.get(icon + "_r.png")));
        button.setDisabledIcon(new ImageIcon(DigiImages.get(icon + "_d.png")));
        button.setIconTextGap(4);
        return button;
    }

    @Override
    public JMenuBar buildCompleteMenuBar() {
        // Starts from the superclass menu bar and inserts one extra Signature menu into it; the
        // other menus come from the overridden builders below.
        JMenuBar menuBar = super.buildCompleteMenuBar();
        JMenu signatureMenu = new JMenu(messageBundle.getString("digiSigner.menu.signature.label"));
        // Only the first character of the localized mnemonic string is used, and it is passed
        // straight to setMnemonic rather than through buildMnemonic as in buildEditMenu.
        signatureMenu.setMnemonic(messageBundle.getString("digiSigner.menu.signature.mnemonic").charAt(0));

        JMenuItem advancedSignatureMenuItem = null;
        if (SystemProperties.getBoolean("digisigner_visibleSignatureMenuItem")) {
            // Shortcut is menu mask plus D; the invisible-signature item below uses the same key
            // with Shift added, e.g. Ctrl+D versus Ctrl+Shift+D, so the two differ only by Shift.
            advancedSignatureMenuItem = createSignatureMenuItem(
                    messageBundle.getString("digiSigner.menu.signature.advancedSignature.label"),
                    "visible_signature",
                    KeyStroke.getKeyStroke(KeyEvent.VK_D, KeyEventConstants.MENU_SHORTCUT_KEY_MASK));

            // As with the toolbar buttons, each item is passed to a PdfViewer-specific setter, so
            // the controller must be a PdfViewer whenever any signature flag is on.
            if (viewerController != null && advancedSignatureMenuItem != null) {
                ((PdfViewer) viewerController).setVisibleSignatureMenuItem(advancedSignatureMenuItem);
            }
        }
        addToMenu(signatureMenu, advancedSignatureMenuItem);

        JMenuItem standardSignatureMenuItem = null;
        if (SystemProperties.getBoolean("digisigner_invisibleSignatureMenuItem")) {
            standardSignatureMenuItem = createSignatureMenuItem(
                    messageBundle.getString("digiSigner.menu.signature.standardSignature.label"),
                    "signature",
                    KeyStroke.getKeyStroke(KeyEvent.VK_D, KeyEventConstants.MENU_SHORTCUT_KEY_MASK | KeyEvent.SHIFT_MASK));

            if (viewerController != null && standardSignatureMenuItem != null) {
                ((PdfViewer) viewerController).setStandardSignatureMenuItem(standardSignatureMenuItem);
            }
        }
        addToMenu(signatureMenu, standardSignatureMenuItem);

        JMenuItem textSignatureMenuItem = null;
        if (SystemProperties.getBoolean("digisigner_textSignatureMenuItem")) {
            textSignatureMenuItem = createSignatureMenuItem(
                    messageBundle.getString("digiSigner.menu.signature.textSignature.label"),
                    "text_signature",
                    KeyStroke.getKeyStroke(KeyEvent.VK_T, KeyEventConstants.MENU_SHORTCUT_KEY_MASK));

            if (viewerController != null && textSignatureMenuItem != null) {
                ((PdfViewer) viewerController).setTextSignatureMenuItem(textSignatureMenuItem);
            }
        }
        addToMenu(signatureMenu, textSignatureMenuItem);

        JMenuItem imageSignatureMenuItem = null;
        if (SystemProperties.getBoolean("digisigner_imageSignatureMenuItem")) {
            imageSignatureMenuItem = createSignatureMenuItem(
                    messageBundle.getString("digiSigner.menu.signature.imageSignature.label"),
                    "image_signature",
                    KeyStroke.getKeyStroke(KeyEvent.VK_I, KeyEventConstants.MENU_SHORTCUT_KEY_MASK));

            if (viewerController != null && imageSignatureMenuItem != null) {
                ((PdfViewer) viewerController).setImageSignatureMenuItem(imageSignatureMenuItem);
            }
        }
        addToMenu(signatureMenu, imageSignatureMenuItem);

        JMenuItem validateSignaturesMenuItem = null;
        if (SystemProperties.getBoolean("digisigner_validateSignaturesMenuItem")) {
            // Passes null as the accelerator, so this item and the certificate item below have no
            // keyboard shortcut.
            validateSignaturesMenuItem = createSignatureMenuItem(
                    messageBundle.getString("digiSigner.menu.signature.validateSignatures.label"),
                    "validate_all_signatures",
                    null);

            if (viewerController != null && validateSignaturesMenuItem != null) {
                ((PdfViewer) viewerController).setValidateSignaturesMenuItem(validateSignaturesMenuItem);
            }
        }
        addToMenu(signatureMenu, validateSignaturesMenuItem);

        JMenuItem generateCertificateMenuItem = null;
        if (SystemProperties.getBoolean("digisigner_generateCertificateMenuItem")) {
            generateCertificateMenuItem = createSignatureMenuItem(
                    messageBundle.getString("digiSigner.menu.signature.generateCertificate.label"),
                    "generate_certificate",
                    null);

            if (viewerController != null && generateCertificateMenuItem != null) {
                ((PdfViewer) viewerController).setGenerateCertificateMenuItem(generateCertificateMenuItem);
            }
        }
        addToMenu(signatureMenu, generateCertificateMenuItem);

        // Inserts at position 3, so the menus from index 3 onward shift right: with menus [A, B,
        // C, D] the bar becomes [A, B, C, Signature, D]. Swing rejects an index larger than the
        // current menu count, so the superclass bar must already hold at least three menus.
        menuBar.add(signatureMenu, 3);

        // Mac event handlers are registered as part of building the menu bar, after the Signature
        // menu exists.
        if (isMacOs) {
            registerMacOsEventListeners();
        }
        return menuBar;
    }

    @Override
    public JMenu buildEditMenu() {
        // Replaces the library Edit menu with just three items, so undo, redo and delete are not
        // added by this method even though their overrides exist below.
        JMenu editMenu = new JMenu(messageBundle.getString("viewer.menu.edit.label"));
        editMenu.setMnemonic(buildMnemonic(
                messageBundle.getString("viewer.menu.edit.mnemonic").charAt(0)));

        // These calls dispatch to the flag-checked overrides in this class; with all three flags
        // off the Edit menu is still returned, with no items.
        addToMenu(editMenu, buildCopyMenuItem());
        addToMenu(editMenu, buildSelectAllMenuItem());
        addToMenu(editMenu, buildDeselectAllMenuItem());

        return editMenu;
    }

    /**
     * Same suffix scheme as createSignatureToggleButton, but here _d is used only for the disabled
     * state. It is an instance method because makeMenuItem belongs to the builder, and a null
     * accelerator is passed through unchanged.
     */
    private JMenuItem createSignatureMenuItem(String label, String icon, KeyStroke accelerator) {
        JMenuItem menuItem = makeMenuItem(label, accelerator);
        menuItem.setIcon(new ImageIcon(DigiImages.get(icon + "_n.png")));
        menuItem.setDisabledIcon(new ImageIcon(DigiImages.get(icon + "_d.png")));
        menuItem.setRolloverIcon(new ImageIcon(DigiImages.get(icon + "_r.png")));
        return menuItem;
    }

    @Override
    public JMenu buildHelpMenu() {
        // The Help menu holds only the About item; when its flag is off the menu is still returned
        // and has no items.
        JMenu helpMenu = new JMenu(messageBundle.getString("viewer.menu.help.label"));
        helpMenu.setMnemonic(messageBundle.getString("viewer.menu.help.mnemonic").charAt(0));

        addToMenu(helpMenu, buildAboutMenuItem());

        return helpMenu;
    }

    @Override
    public JTabbedPane buildUtilityTabbedPane() {
        // Starts from the superclass pane, whose built-in signatures tab is found by its localized
        // title before removal.
        JTabbedPane utilityTabbedPane = super.buildUtilityTabbedPane();
        // swap the built-in signatures tab for the signatures panel
        utilityTabbedPane.remove(utilityTabbedPane.indexOfTab(messageBundle.getString("viewer.utilityPane.signatures.tab.title")));
        // Passes null as the controller's signatures panel, matching the removal of the built-in
        // tab.
        viewerController.setSignaturesPanel(null);
        // The signatures tab is appended after the last tab, not put back where the removed one
        // was, so the tabs that followed it shift left by one. The cast requires the controller to be
        // a PdfViewer; a null controller or any other type fails here.
        utilityTabbedPane.add(messageBundle.getString("digiSigner.utilityPane.signatures.tab.title"), new SignaturesPanel(((PdfViewer) viewerController).getSignatureActionListener()));
        return utilityTabbedPane;
    }

    protected void registerMacOsEventListeners() {
        // A new handler is created on each call and given the current controller.
        new DigiMacOsEventHandler(viewerController).registerMacOsEventListeners();
    }

    //
    // DIGISIGNER SETTINGS
    //

    @Override
    public JButton buildOpenFileButton() {
        // From here on each override follows one pattern: a false flag returns null so the control
        // is not created, otherwise the superclass builds it unchanged.
        if (!SystemProperties.getBoolean("digisigner_openButton"))
            return null;
        return super.buildOpenFileButton();
    }

    @Override
    public JButton buildPrintButton() {
        if (!SystemProperties.getBoolean("digisigner_printButton"))
            return null;
        return super.buildPrintButton();
    }

    @Override
    public JButton buildSearchButton() {
        if (!SystemProperties.getBoolean("digisigner_searchDocumentButton"))
            return null;
        return super.buildSearchButton();
    }

    @Override
    public JToggleButton buildShowHideUtilityPaneButton() {
        if (!SystemProperties.getBoolean("digisigner_toggleUtilityPaneButton"))
            return null;
        return super.buildShowHideUtilityPaneButton();
    }

    // PAGE NAVIGATION

    @Override
    public JButton buildFirstPageButton() {
        if (!SystemProperties.getBoolean("digisigner_firstPageButton"))
            return null;
        return super.buildFirstPageButton();
    }

    @Override
    public JButton buildPreviousPageButton() {
        if (!SystemProperties.getBoolean("digisigner_previousPageButton"))
            return null;
        return super.buildPreviousPageButton();
    }

    @Override
    public JButton buildNextPageButton() {
        if (!SystemProperties.getBoolean("digisigner_nextPageButton"))
            return null;
        return super.buildNextPageButton();
    }

    @Override
    public JButton buildLastPageButton() {
        if (!SystemProperties.getBoolean("digisigner_lastPageButton"))
            return null;
        return super.buildLastPageButton();
    }

    // ZOOM BUTTONS

    @Override
    public JButton buildZoomOutButton() {
        if (!SystemProperties.getBoolean("digisigner_zoomOutButton"))
            return null;
        return super.buildZoomOutButton();
    }

    @Override
    public JButton buildZoomInButton() {
        if (!SystemProperties.getBoolean("digisigner_zoomInButton"))
            return null;
        return super.buildZoomInButton();
    }

    @Override
    public JToggleButton buildFitActualSizeButton() {
        if (!SystemProperties.getBoolean("digisigner_actualSizeButton"))
            return null;
        return super.buildFitActualSizeButton();
    }

    @Override
    public JToggleButton buildFitPageButton() {
        if (!SystemProperties.getBoolean("digisigner_fitInWindowButton"))
            return null;
        return super.buildFitPageButton();
    }

    @Override
    public JToggleButton buildFontEngineButton() {
        if (!SystemProperties.getBoolean("digisigner_toggleFontEngineButton"))
            return null;
        return super.buildFontEngineButton();
    }

    @Override
    public JToggleButton buildFitWidthButton() {
        if (!SystemProperties.getBoolean("digisigner_fitWidthButton"))
            return null;
        return super.buildFitWidthButton();
    }

    // ROTATE BUTTONS

    @Override
    public JButton buildRotateLeftButton() {
        if (!SystemProperties.getBoolean("digisigner_rotateLeftButton"))
            return null;
        return super.buildRotateLeftButton();
    }

    @Override
    public JButton buildRotateRightButton() {
        if (!SystemProperties.getBoolean("digisigner_rotateRightButton"))
            return null;
        return super.buildRotateRightButton();
    }

    // TOOL BUTTONS

    @Override
    public JToggleButton buildPanToolButton() {
        if (!SystemProperties.getBoolean("digisigner_panToolButton"))
            return null;
        return super.buildPanToolButton();
    }

    @Override
    public JToggleButton buildTextSelectToolButton() {
        if (!SystemProperties.getBoolean("digisigner_textSelectToolButton"))
            return null;
        return super.buildTextSelectToolButton();
    }

    /**
     * The imageSize argument is forwarded untouched to the superclass when the flag allows the
     * button.
     */
    @Override
    public JToggleButton buildSelectToolButton(String imageSize) {
        if (!SystemProperties.getBoolean("digisigner_selectToolButton"))
            return null;
        return super.buildSelectToolButton(imageSize);
    }

    @Override
    public JToggleButton buildLinkAnnotationToolButton() {
        if (!SystemProperties.getBoolean("digisigner_linkAnnotationToolButton"))
            return null;
        return super.buildLinkAnnotationToolButton();
    }

    @Override
    public JToggleButton buildZoomInToolButton() {
        if (!SystemProperties.getBoolean("digisigner_zoomInToolButton"))
            return null;
        return super.buildZoomInToolButton();
    }

    @Override
    public JToggleButton buildZoomOutToolButton() {
        if (!SystemProperties.getBoolean("digisigner_zoomOutToolButton"))
            return null;
        return super.buildZoomOutToolButton();
    }

    // PAGE VIEW BUTTONS

    @Override
    public JToggleButton buildPageViewSinglePageConToggleButton() {
        // The flag key is read exactly as written, so the property must use this spelling to take
        // effect.
        if (!SystemProperties.getBoolean("digisigner_signlePageContinuousButton"))
            return null;
        return super.buildPageViewSinglePageConToggleButton();
    }

    @Override
    public JToggleButton buildPageViewFacingPageConToggleButton() {
        if (!SystemProperties.getBoolean("digisigner_facingPageContinuousButton"))
            return null;
        return super.buildPageViewFacingPageConToggleButton();
    }

    @Override
    public JToggleButton buildPageViewSinglePageNonConToggleButton() {
        if (!SystemProperties.getBoolean("digisigner_signlePageNonContinuousButton"))
            return null;
        return super.buildPageViewSinglePageNonConToggleButton();
    }

    @Override
    public JToggleButton buildPageViewFacingPageNonConToggleButton() {
        if (!SystemProperties.getBoolean("digisigner_facingPageNonContinuousButton"))
            return null;
        return super.buildPageViewFacingPageNonConToggleButton();
    }

    // FILE MENU

    @Override
    public JMenuItem buildOpenFileMenuItem() {
        if (!SystemProperties.getBoolean("digisigner_openFileMenuItem"))
            return null;
        return super.buildOpenFileMenuItem();
    }

    @Override
    public JMenuItem buildOpenURLMenuItem() {
        if (!SystemProperties.getBoolean("digisigner_openUrlMenuItem"))
            return null;
        return super.buildOpenURLMenuItem();
    }

    @Override
    public JMenuItem buildCloseMenuItem() {
        if (!SystemProperties.getBoolean("digisigner_closeMenuItem"))
            return null;
        return super.buildCloseMenuItem();
    }

    @Override
    public JMenuItem buildExportTextMenuItem() {
        if (!SystemProperties.getBoolean("digisigner_exportTextMenuItem"))
            return null;
        // Export text needs both its flag on and a run outside the Mac App Store setting; either
        // one alone returns null.
        if (AppSettings.getInstance().isMacAppStore()) {
            return null;
        }
        return super.buildExportTextMenuItem();
    }

    @Override
    public JMenuItem buildExportSVGMenuItem() {
        if (!SystemProperties.getBoolean("digisigner_exportSvgMenuItem"))
            return null;
        // Same double condition as export text: flag on and not a Mac App Store run.
        if (AppSettings.getInstance().isMacAppStore()) {
            return null;
        }
        return super.buildExportSVGMenuItem();
    }

    @Override
    public JMenuItem buildPermissionsMenuItem() {
        if (!SystemProperties.getBoolean("digisigner_documentPermissionsMenuItem"))
            return null;
        return super.buildPermissionsMenuItem();
    }

    @Override
    public JMenuItem buildInformationMenuItem() {
        if (!SystemProperties.getBoolean("digisigner_documentInformationMenuItem"))
            return null;
        return super.buildInformationMenuItem();
    }

    @Override
    public JMenuItem buildPrintSetupMenuItem() {
        if (!SystemProperties.getBoolean("digisigner_printSetupMenuItem"))
            return null;
        // Print setup is hidden in Mac App Store runs even when its flag is on.
        if (AppSettings.getInstance().isMacAppStore()) {
            return null;
        }
        return super.buildPrintSetupMenuItem();
    }

    @Override
    public JMenuItem buildPrintMenuItem() {
        if (!SystemProperties.getBoolean("digisigner_printMenuItem"))
            return null;
        // The print menu item follows the same rule as print setup; the toolbar print button above
        // checks only its flag.
        if (AppSettings.getInstance().isMacAppStore()) {
            return null;
        }
        return super.buildPrintMenuItem();
    }

    @Override
    public JMenuItem buildExitMenuItem() {
        if (!SystemProperties.getBoolean("digisigner_exitMenuItem"))
            return null;
        return super.buildExitMenuItem();
    }

    // EDIT MENU

    @Override
    public JMenuItem buildUndoMenuItem() {
        if (!SystemProperties.getBoolean("digisigner_undoMenuItem"))
            return null;
        return super.buildUndoMenuItem();
    }

    @Override
    public JMenuItem buildRedoMenuItem() {
        if (!SystemProperties.getBoolean("digisigner_redoMenuItem"))
            return null;
        return super.buildRedoMenuItem();
    }

    @Override
    public JMenuItem buildCopyMenuItem() {
        // Also used by buildEditMenu, so turning this flag off removes Copy from the Edit menu as
        // well.
        if (!SystemProperties.getBoolean("digisigner_copyMenuItem"))
            return null;
        return super.buildCopyMenuItem();
    }

    @Override
    public JMenuItem buildDeleteMenuItem() {
        if (!SystemProperties.getBoolean("digisigner_deleteMenuItem"))
            return null;
        return super.buildDeleteMenuItem();
    }

    @Override
    public JMenuItem buildSelectAllMenuItem() {
        // Select All is one of the three items buildEditMenu adds, so this flag also decides
        // whether it appears there.
        if (!SystemProperties.getBoolean("digisigner_selectAllMenuItem"))
            return null;
        return super.buildSelectAllMenuItem();
    }

    @Override
    public JMenuItem buildDeselectAllMenuItem() {
        // Deselect All is the third Edit menu item built through buildEditMenu.
        if (!SystemProperties.getBoolean("digisigner_deselectAllMenuItem"))
            return null;
        return super.buildDeselectAllMenuItem();
    }

    // VIEW MENU

    @Override
    public JMenuItem buildFitActualSizeMenuItem() {
        if (!SystemProperties.getBoolean("digisigner_actualSizeMenuItem"))
            return null;
        return super.buildFitActualSizeMenuItem();
    }

    @Override
    public JMenuItem buildFitPageMenuItem() {
        if (!SystemProperties.getBoolean("digisigner_fitInWindowMenuItem"))
            return null;
        return super.buildFitPageMenuItem();
    }

    @Override
    public JMenuItem buildFitWidthMenuItem() {
        if (!SystemProperties.getBoolean("digisigner_fitWidthMenuItem"))
            return null;
        return super.buildFitWidthMenuItem();
    }

    @Override
    public JMenuItem buildZoomInMenuItem() {
        if (!SystemProperties.getBoolean("digisigner_zoomInMenuItem"))
            return null;
        return super.buildZoomInMenuItem();
    }

    @Override
    public JMenuItem buildZoomOutMenuItem() {
        if (!SystemProperties.getBoolean("digisigner_zoomOutMenuItem"))
            return null;
        return super.buildZoomOutMenuItem();
    }

    @Override
    public JMenuItem buildRotateLeftMenuItem() {
        if (!SystemProperties.getBoolean("digisigner_rotateLeftMenuItem"))
            return null;
        return super.buildRotateLeftMenuItem();
    }

    @Override
    public JMenuItem buildRotateRightMenuItem() {
        if (!SystemProperties.getBoolean("digisigner_rotateRightMenuItem"))
            return null;
        return super.buildRotateRightMenuItem();
    }

    @Override
    public JMenuItem buildShowHideToolBarMenuItem() {
        // Turning this off removes only the menu item; the toolbar itself is still built by
        // buildCompleteToolBar.
        if (!SystemProperties.getBoolean("digisigner_toggleToolBarMenuItem"))
            return null;
        return super.buildShowHideToolBarMenuItem();
    }

    @Override
    public JMenuItem buildShowHideUtilityPaneMenuItem() {
        // The matching toolbar toggle has its own separate flag in buildShowHideUtilityPaneButton.
        if (!SystemProperties.getBoolean("digisigner_toggleUtilityPaneMenuItem"))
            return null;
        return super.buildShowHideUtilityPaneMenuItem();
    }

    // GO TO MENU

    @Override
    public JMenuItem buildFirstPageMenuItem() {
        if (!SystemProperties.getBoolean("digisigner_firstPageMenuItem"))
            return null;
        return super.buildFirstPageMenuItem();
    }

    @Override
    public JMenuItem buildPreviousPageMenuItem() {
        if (!SystemProperties.getBoolean("digisigner_previousPageMenuItem"))
            return null;
        return super.buildPreviousPageMenuItem();
    }

    @Override
    public JMenuItem buildNextPageMenuItem() {
        if (!SystemProperties.getBoolean("digisigner_nextPageMenuItem"))
            return null;
        return super.buildNextPageMenuItem();
    }

    @Override
    public JMenuItem buildLastPageMenuItem() {
        if (!SystemProperties.getBoolean("digisigner_lastPageMenuItem"))
            return null;
        return super.buildLastPageMenuItem();
    }

    @Override
    public JMenuItem buildGoToPageMenuItem() {
        if (!SystemProperties.getBoolean("digisigner_goToPageMenuItem"))
            return null;
        return super.buildGoToPageMenuItem();
    }

    // WINDOW MENU

    @Override
    public JMenuItem buildMinimiseAllMenuItem() {
        if (!SystemProperties.getBoolean("digisigner_minimizeAllMenuItem"))
            return null;
        return super.buildMinimiseAllMenuItem();
    }

    @Override
    public JMenuItem buildBringAllToFrontMenuItem() {
        if (!SystemProperties.getBoolean("digisigner_bringAllToFrontMenuItem"))
            return null;
        return super.buildBringAllToFrontMenuItem();
    }

    @Override
    public void buildWindowListMenuItems(JMenu windowMenu) {
        // the setting is read, but the window list is always built
        SystemProperties.getBoolean("digisigner_windowListMenuItem");
        super.buildWindowListMenuItems(windowMenu);
    }

    // HELP MENU

    @Override
    public JMenuItem buildAboutMenuItem() {
        // This is the only item buildHelpMenu adds, so a false flag leaves the Help menu empty.
        if (!SystemProperties.getBoolean("digisigner_aboutMenuItem"))
            return null;
        return super.buildAboutMenuItem();
    }
}
