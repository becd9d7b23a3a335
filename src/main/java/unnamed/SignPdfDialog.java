/*
 * Builds the PDF signing dialog and moves signature settings between its fields and a
 * SignatureSettings object. The constructor lays out the common panel (optional preview, one
 * certificate list panel per key store, then the appearance, certification, reason, location and
 * contact fields) plus advanced and batch tabs that exist only when their system properties are
 * true. It hands buttons and fields to the SignPdfController, fills the fields through
 * populateFields and finally calls setSignDialog. buildSignParams reads the same fields back, so
 * it and populateFields must agree on combo indexes and property checks.
 */
package unnamed;

import com.digisigner.api.CertificationLevelEnum;
import com.digisigner.api.HashAlgorithmEnum;
import com.digisigner.gui.common.digi.images.DigiImages;
import com.digisigner.gui.common.sig.SignPdfCommandEnum;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;

/**
 * Every component field is created in the constructor or in buildCommonPanel. Fields of a tab or
 * mode that is not shown stay null: the advanced and batch fields when their properties are false,
 * and previewPanel, previewLabel, the appearance combo and its buttons when the signature mode is
 * INVISIBLE. Methods that touch those fields therefore only work in the matching configuration.
 */
public final class SignPdfDialog extends BaseDialog {
    /**
     * The icons are loaded once, when the class is initialised, and every dialog instance shares
     * them; the split button icon goes to the SignButtonGroup built in createSignButton.
     */
    private static final ImageIcon newCertificateIcon = new ImageIcon(
            DigiImages.get("new_certificate.png")
    );
    private static final ImageIcon newKeyStoreIcon = new ImageIcon(
            DigiImages.get("new_key_store.png")
    );
    private static final ImageIcon addIcon = new ImageIcon(
            DigiImages.get("add.png")
    );
    private static final ImageIcon editIcon = new ImageIcon(
            DigiImages.get("edit.png")
    );
    private static final ImageIcon deleteIcon = new ImageIcon(
            DigiImages.get("delete.png")
    );
    private static final ImageIcon splitButtonIcon = new ImageIcon(
            DigiImages.get("split_button.png")
    );
    static final Color separatorColor = new Color(130, 135, 144);

    /**
     * Receives most buttons and fields through its setters while the dialog is built, and is
     * handed the finished dialog as the last step of the constructor.
     */
    SignPdfController controller;
    JFrame ownerFrame;
    /**
     * Its buttonGroup is passed to the controller in buildCommonPanel before any certificate list
     * panel is created.
     */
    TableRadioGroups signerSelection;
    private JPanel previewPanel;
    private JLabel previewLabel;
    private JPanel signerListPanel;
    /**
     * Raw LinkedHashMap from each UserKeyStore to its CertificateListPanel. Insertion order is the
     * on-screen order of the panels, and it is also the order in which selectFirstEnabledSigner
     * scans them.
     */
    private Map panelsByKey;
    private JTextField reasonField;
    private JTextField locationField;
    private JTextField contactField;
    /**
     * Null in INVISIBLE signature mode. Every entry is expected to be a NamedAppearance, since
     * addAppearance, populateFields and buildSignParams cast the items to that type.
     */
    private JComboBox appearanceCombo;
    /**
     * Item indexes 0 to 3 map to NOT_CERTIFIED, NO_CHANGES_ALLOWED, FORM_FILLING and
     * FORM_FILLING_AND_ANNOTATIONS, both in buildSignParams and in populateFields.
     */
    JComboBox certificationCombo;
    private JButton addAppearanceButton;
    JButton editAppearanceButton;
    JButton deleteAppearanceButton;

    // TSA configuration
    CertificateValidator tsaConfig;
    private JTextField tsaUrlField;
    private JTextField tsaAccountField;
    private JPasswordField tsaPasswordField;
    private JCheckBox saveTsaPasswordBox;
    private JTextField tsaPolicyOidField;

    // Advanced settings
    private JTextField proxyHostField;
    private PortField proxyPortField;
    /**
     * Holds HashAlgorithmEnum constant names rather than display text, so buildSignParams can turn
     * the selection back into an enum with valueOf, which throws on any other text.
     */
    private JComboBox hashAlgorithmCombo;
    private JCheckBox includeOcspBox;
    private JCheckBox includeCrlsBox;

    // Batch signing settings
    JTextField signDirectoryField;
    private JCheckBox saveInDirectoryBox;
    JTextField outputDirectoryField;
    private JButton outputDirectoryButton;
    private JCheckBox saveAsBox;
    private JTextField saveAsSuffixField;
    private JCheckBox includeSubdirectoriesBox;

    // Buttons
    JButton signButton;
    /**
     * Built only when first needed, by showSignButtonForTab, and reused afterwards, so its
     * registration with the batch sign listener happens once.
     */
    JButton batchSignButton;
    /** The index of the batch signing tab, -1 without it. */
    int batchTabIndex = -1;
    /**
     * Holds exactly one button at a time, the sign button or the batch sign button, in its
     * AFTER_LINE_ENDS slot.
     */
    JPanel signButtonHolder;

    public SignPdfDialog(JFrame ownerFrame, SignPdfController controller, List signerList,
            SignatureSettings settings) {
        super(ownerFrame, true);
        // The selection group and the panel map must exist before buildCommonPanel runs: it passes
        // signerSelection.buttonGroup to the controller, and buildSignerList fills panelsByKey.
        this.signerSelection = new TableRadioGroups();
        this.panelsByKey = new LinkedHashMap();
        this.ownerFrame = ownerFrame;
        this.controller = controller;
        this.tsaConfig = new CertificateValidator();

        setTitle(DigiMessages.getMessage("digiSigner.dialog.signPdf.title"));

        // PDF signing params
        JPanel outerPanel = new JPanel();
        // PAGE_AXIS stacks the tabs or common panel above the buttons
        // row.
        outerPanel.setLayout(new BoxLayout(outerPanel, BoxLayout.PAGE_AXIS));

        // Either property turns the options area into a tabbed pane with the common panel as tab
        // 0. With both false only the common panel is shown, batchTabIndex stays -1 and the
        // advanced and batch fields stay null; buildSignParams and populateFields test the same
        // properties before touching those fields.
        if ((SystemProperties.getBoolean("digisigner_advancedTab"))
                || (SystemProperties.getBoolean("digisigner_batchSigningTab"))) {
            // advanced or batch signing tab is enabled
            JTabbedPane optionsPanel = new JTabbedPane();
            optionsPanel.addChangeListener(new TabChangeListener(this));
            optionsPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
            outerPanel.add(optionsPanel);

            // Common tab
            JPanel commonPanel = buildCommonPanel(signerList, settings);
            String commonTitleKey = "digiSigner.dialog.signPdf.common.title";
            String commonTitle = DigiMessages.getMessage(commonTitleKey);
            optionsPanel.addTab(commonTitle, commonPanel);

            // Tab order is fixed as common, then advanced, then batch.
            if (SystemProperties.getBoolean("digisigner_advancedTab")) {
                // Advanced tab
                String titleKey = "digiSigner.dialog.signPdf.advanced.title";
                String title = DigiMessages.getMessage(titleKey);
                JPanel advancedPanel = new JPanel();
                advancedPanel.setLayout(new BoxLayout(advancedPanel, BoxLayout.PAGE_AXIS));
                advancedPanel.setAlignmentX(Component.LEFT_ALIGNMENT);

                // TSA configuration
                JPanel tsaPanel = new NoGrowInnerPanel(this);
                tsaPanel.setLayout(new GridBagLayout());
                tsaPanel.setAlignmentX(Component.LEFT_ALIGNMENT);

                JLabel tsaServerUrlLabel = new JLabel(
                        DigiMessages.getMessage("digiSigner.dialog.signPdf.advanced.tsaServerUrl.label")
                );
                tsaUrlField = new JTextField(30);
                JLabel tsaServerAccountLabel = new JLabel(
                        DigiMessages.getMessage("digiSigner.dialog.signPdf.advanced.tsaServerAccount.label")
                );
                tsaAccountField = new JTextField(7);
                JLabel tsaServerPasswordLabel = new JLabel(
                        DigiMessages.getMessage("digiSigner.dialog.signPdf.advanced.tsaServerPassword.label")
                );
                tsaPasswordField = new JPasswordField(7);

                saveTsaPasswordBox = new JCheckBox(
                    DigiMessages.getMessage("digiSigner.dialog.signPdf.advanced.tsaServerSavePassword.label")
                );
                JLabel tsaServerPolicyOidLabel = new JLabel(
                        DigiMessages.getMessage("digiSigner.dialog.signPdf.advanced.tsaServerPolicyOid.label")
                );
                tsaPolicyOidField = new JTextField(30);

                GridBagConstraints gbc8;
                (gbc8 = new GridBagConstraints()).anchor = GridBagConstraints.LINE_START;
                gbc8.weightx = 0;
                gbc8.insets = new Insets(0, 0, 8, 5);
                // Row 1 has five cells: account label, account field, password label, password
                // field and save box at columns 0 to 4. That is why the URL field here and the
                // policy OID field in row 2 start at column 1 and span 4 columns, ending where the
                // save box ends.
                addToGrid(tsaPanel, tsaServerUrlLabel, 0, 0, 1, gbc8);
                gbc8.weightx = 1;
                gbc8.insets = new Insets(0, 0, 8, 5);
                gbc8.fill = GridBagConstraints.HORIZONTAL;
                addToGrid(tsaPanel, tsaUrlField, 1, 0, 4, gbc8);
                gbc8.weightx = 0;
                gbc8.insets = new Insets(0, 0, 8, 5);
                gbc8.fill = GridBagConstraints.NONE;
                addToGrid(tsaPanel, tsaServerAccountLabel, 0, 1, 1, gbc8);
                gbc8.weightx = 1;
                gbc8.insets = new Insets(0, 0, 8, 5);
                gbc8.fill = GridBagConstraints.HORIZONTAL;
                addToGrid(tsaPanel, tsaAccountField, 1, 1, 1, gbc8);
                gbc8.weightx = 0;
                gbc8.insets = new Insets(0, 0, 8, 5);
                gbc8.fill = GridBagConstraints.NONE;
                addToGrid(tsaPanel, tsaServerPasswordLabel, 2, 1, 1, gbc8);
                gbc8.weightx = 1;
                gbc8.insets = new Insets(0, 0, 8, 3);
                gbc8.fill = GridBagConstraints.HORIZONTAL;
                addToGrid(tsaPanel, tsaPasswordField, 3, 1, 1, gbc8);
                gbc8.weightx = 0;
                gbc8.insets = new Insets(0, 0, 8, 5);
                gbc8.fill = GridBagConstraints.NONE;
                addToGrid(tsaPanel, saveTsaPasswordBox, 4, 1, 1, gbc8);
                gbc8.weightx = 0;
                gbc8.insets = new Insets(0, 0, 3, 5);
                gbc8.fill = GridBagConstraints.NONE;
                addToGrid(tsaPanel, tsaServerPolicyOidLabel, 0, 2, 1, gbc8);
                gbc8.weightx = 1;
                gbc8.insets = new Insets(0, 0, 3, 5);
                gbc8.fill = GridBagConstraints.HORIZONTAL;
                addToGrid(tsaPanel, tsaPolicyOidField, 1, 2, 4, gbc8);

                // The border nests three layers: an outer empty margin, then the etched titled
                // frame, then inner padding between the frame and the fields. Only this first
                // group has a top margin of 10; the groups below use 0, and the 15-pixel bottom
                // margin of the group above separates them.
                Border padding8 = BorderFactory.createEmptyBorder(5, 10, 10, 10);
                Border titleBorder8 = BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED),
                        DigiMessages.getMessage("digiSigner.dialog.signPdf.advanced.timeStampServer.label"));
                Border border8 = BorderFactory.createCompoundBorder(titleBorder8, padding8);
                tsaPanel.setBorder(BorderFactory.createCompoundBorder(
                        BorderFactory.createEmptyBorder(10, 15, 15, 15), border8));
                advancedPanel.add(tsaPanel);

                // Advanced signatures configuration
                JPanel sigPanel = new NoGrowListPanel(this);
                sigPanel.setLayout(new GridBagLayout());
                sigPanel.setAlignmentX(Component.LEFT_ALIGNMENT);

                JLabel hashAlgorithmLabel = new JLabel(
                        DigiMessages.getMessage("digiSigner.dialog.signPdf.advanced.hashAlgorithm.label")
                );
                // This order only sets the display order; populateFields selects by name, so
                // reordering needs no other change.
                String[] hashAlgorithmList = new String[] { HashAlgorithmEnum.SHA1.name(),
                        HashAlgorithmEnum.SHA256.name(), HashAlgorithmEnum.SHA384.name(),
                        HashAlgorithmEnum.SHA512.name(), };
                hashAlgorithmCombo = new JComboBox(hashAlgorithmList);
                // SHA1 is only the initial choice. populateFields replaces it with the stored
                // algorithm, or SHA256 when none is stored.
                hashAlgorithmCombo.setSelectedIndex(0);
                includeCrlsBox = new JCheckBox(
                        DigiMessages.getMessage("digiSigner.dialog.signPdf.advanced.includeCrls.label")
                );
                // The default check box border is replaced by a zero empty border, so the box
                // starts at the left edge of its grid column like the label above it.
                includeCrlsBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
                includeOcspBox = new JCheckBox(
                        DigiMessages.getMessage("digiSigner.dialog.signPdf.advanced.includeOcspResponse.label")
                );
                includeOcspBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));

                GridBagConstraints gbc9;
                (gbc9 = new GridBagConstraints()).anchor = GridBagConstraints.LINE_START;
                gbc9.weightx = 0;
                gbc9.insets = new Insets(0, 0, 10, 5);
                addToGrid(sigPanel, hashAlgorithmLabel, 0, 0, 1, gbc9);
                gbc9.weightx = 1;
                gbc9.insets = new Insets(0, 0, 10, 5);
                addToGrid(sigPanel, hashAlgorithmCombo, 1, 0, 1, gbc9);
                gbc9.weightx = 1;
                gbc9.insets = new Insets(0, 0, 8, 5);
                // Both check boxes span the label and combo columns (width 2), each on its own
                // row.
                addToGrid(sigPanel, includeCrlsBox, 0, 1, 2, gbc9);
                gbc9.weightx = 1;
                gbc9.insets = new Insets(0, 0, 2, 5);
                addToGrid(sigPanel, includeOcspBox, 0, 2, 2, gbc9);

                Border padding9 = BorderFactory.createEmptyBorder(5, 10, 10, 0);
                Border titleBorder9 = BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED),
                        DigiMessages.getMessage("digiSigner.dialog.signPdf.advanced.advancedSignatureConfig.label"));
                Border border9 = BorderFactory.createCompoundBorder(titleBorder9, padding9);
                sigPanel.setBorder(BorderFactory.createCompoundBorder(
                        BorderFactory.createEmptyBorder(0, 15, 15, 15), border9));
                advancedPanel.add(sigPanel);

                // Proxy server configuration
                JPanel proxyPanel = new NoGrowBoxPanel(this);
                proxyPanel.setLayout(new GridBagLayout());
                proxyPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
                JLabel proxyServerHostLabel = new JLabel(
                        DigiMessages.getMessage("digiSigner.dialog.signPdf.advanced.proxyServerHost.label")
                );
                // The host field stretches with weightx 1, while the port label and the port field
                // keep their preferred sizes.
                proxyHostField = new JTextField(19);
                JLabel proxyServerPortLabel = new JLabel(
                        DigiMessages.getMessage("digiSigner.dialog.signPdf.advanced.proxyServerPort.label")
                );
                proxyPortField = new PortField(5);

                GridBagConstraints gbc10;
                (gbc10 = new GridBagConstraints()).anchor = GridBagConstraints.LINE_START;
                gbc10.weightx = 0;
                gbc10.insets = new Insets(0, 0, 5, 5);
                gbc10.fill = GridBagConstraints.NONE;
                addToGrid(proxyPanel, proxyServerHostLabel, 0, 0, 1, gbc10);
                gbc10.weightx = 1;
                gbc10.fill = GridBagConstraints.HORIZONTAL;
                gbc10.insets = new Insets(0, 0, 5, 10);
                addToGrid(proxyPanel, proxyHostField, 1, 0, 1, gbc10);
                gbc10.weightx = 0;
                gbc10.insets = new Insets(0, 0, 5, 5);
                gbc10.fill = GridBagConstraints.NONE;
                addToGrid(proxyPanel, proxyServerPortLabel, 2, 0, 1, gbc10);
                gbc10.weightx = 0;
                gbc10.insets = new Insets(0, 0, 5, 5);
                gbc10.fill = GridBagConstraints.NONE;
                addToGrid(proxyPanel, proxyPortField, 3, 0, 1, gbc10);

                Border padding10 = BorderFactory.createEmptyBorder(5, 10, 10, 0);
                Border titleBorder10 = BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED),
                        DigiMessages.getMessage("digiSigner.dialog.signPdf.advanced.proxyServer.label"));
                Border border10 = BorderFactory.createCompoundBorder(titleBorder10, padding10);
                proxyPanel.setBorder(BorderFactory.createCompoundBorder(
                        BorderFactory.createEmptyBorder(0, 15, 15, 15), border10));
                advancedPanel.add(proxyPanel);

                // Vertical glue takes the spare height, so the three groups stay packed at the top
                // of the tab.
                advancedPanel.add(Box.createVerticalGlue());
                optionsPanel.addTab(title, advancedPanel);
            }

            if (SystemProperties.getBoolean("digisigner_batchSigningTab")) {
                // Batch signing tab
                String titleKey2 = "digiSigner.dialog.signPdf.batchSigning.title";
                String title2 = DigiMessages.getMessage(titleKey2);
                JPanel batchPanel = new JPanel();
                batchPanel.setLayout(new BoxLayout(batchPanel, BoxLayout.PAGE_AXIS));
                batchPanel.setAlignmentX(Component.LEFT_ALIGNMENT);

                // Batch signing configuration
                JPanel batchSigningPanel = new NoGrowFormPanel(this);
                batchSigningPanel.setLayout(new GridBagLayout());
                batchSigningPanel.setAlignmentX(Component.LEFT_ALIGNMENT);

                JLabel signFilesInDirectoryLabel = new JLabel(
                        DigiMessages.getMessage(
                                "digiSigner.dialog.signPdf.batchSigning.signFilesInDirectory.label"
                        )
                );
                signDirectoryField = new JTextField(30);
                JButton signDirectoryButton = new JButton("...");
                signDirectoryButton.addActionListener(new FileChooseListener(this));
                saveInDirectoryBox = new JCheckBox(
                    DigiMessages.getMessage("digiSigner.dialog.signPdf.batchSigning.saveFilesInDirectory.label")
                );
                outputDirectoryField = new JTextField(30);
                outputDirectoryButton = new JButton("...");
                outputDirectoryButton.addActionListener(new BrowseFileListener(this));
                saveInDirectoryBox.addItemListener(new ReloadOnItemListener(this));
                saveAsBox = new JCheckBox(
                    DigiMessages.getMessage("digiSigner.dialog.signPdf.batchSigning.saveFilesAs.label")
                );
                saveAsSuffixField = new JTextField(10);
                saveAsBox.addItemListener(new CheckStateListener(this));
                includeSubdirectoriesBox = new JCheckBox(
                    DigiMessages.getMessage("digiSigner.dialog.signPdf.batchSigning.includeSubdirectories.label")
                );

                GridBagConstraints gbc11;
                (gbc11 = new GridBagConstraints()).anchor = GridBagConstraints.LINE_START;
                gbc11.weightx = 1;
                gbc11.fill = GridBagConstraints.HORIZONTAL;
                gbc11.insets = new Insets(0, 0, 2, 5);
                // The directory field and its browse button share one nested grid, so the button
                // sits right after the stretching field; localPanel12 and localPanel13 repeat this
                // for the output directory and the save-as suffix.
                addToGrid(batchSigningPanel, signFilesInDirectoryLabel, 0, 0, 1, gbc11);

                JPanel localPanel11 = new JPanel(new GridBagLayout());
                gbc11.weightx = 1;
                gbc11.insets = new Insets(0, 0, 0, 3);
                gbc11.fill = GridBagConstraints.HORIZONTAL;
                addToGrid(localPanel11, signDirectoryField, 0, 0, 1, gbc11);
                gbc11.weightx = 0;
                gbc11.fill = GridBagConstraints.NONE;
                gbc11.insets = new Insets(0, 0, 0, 0);
                addToGrid(localPanel11, signDirectoryButton, 1, 0, 1, gbc11);
                gbc11.weightx = 1;
                gbc11.fill = GridBagConstraints.HORIZONTAL;
                gbc11.insets = new Insets(0, 0, 3, 5);
                addToGrid(batchSigningPanel, localPanel11, 0, 1, 1, gbc11);

                gbc11.weightx = 0;
                gbc11.fill = GridBagConstraints.NONE;
                // The -4 left inset shifts the check box four pixels left of the column start; the
                // save-as row and the subdirectories box use the same value.
                gbc11.insets = new Insets(0, -4, 0, 5);
                addToGrid(batchSigningPanel, saveInDirectoryBox, 0, 2, 1, gbc11);

                JPanel localPanel12 = new JPanel(new GridBagLayout());
                gbc11.weightx = 1;
                gbc11.insets = new Insets(0, 0, 0, 3);
                gbc11.fill = GridBagConstraints.HORIZONTAL;
                addToGrid(localPanel12, outputDirectoryField, 0, 0, 1, gbc11);
                gbc11.weightx = 0;
                gbc11.fill = GridBagConstraints.NONE;
                gbc11.insets = new Insets(0, 0, 0, 0);
                addToGrid(localPanel12, outputDirectoryButton, 1, 0, 1, gbc11);
                gbc11.weightx = 1;
                gbc11.fill = GridBagConstraints.HORIZONTAL;
                gbc11.insets = new Insets(0, 0, 10, 5);
                addToGrid(batchSigningPanel, localPanel12, 0, 3, 1, gbc11);

                JPanel localPanel13 = new JPanel(new GridBagLayout());
                gbc11.weightx = 0;
                gbc11.fill = GridBagConstraints.NONE;
                gbc11.insets = new Insets(0, 0, 0, 5);
                addToGrid(localPanel13, saveAsBox, 0, 0, 1, gbc11);
                gbc11.weightx = 0;
                gbc11.fill = GridBagConstraints.NONE;
                gbc11.insets = new Insets(0, 0, 0, 0);
                addToGrid(localPanel13, saveAsSuffixField, 1, 0, 1, gbc11);
                gbc11.weightx = 1;
                gbc11.insets = new Insets(0, -4, 8, 5);
                gbc11.fill = GridBagConstraints.NONE;
                // weightx 1 with fill NONE lets the cell take the spare width while the nested
                // check box and suffix field keep their preferred sizes at the line start.
                addToGrid(batchSigningPanel, localPanel13, 0, 4, 1, gbc11);

                gbc11.weightx = 0;
                gbc11.fill = GridBagConstraints.NONE;
                gbc11.insets = new Insets(0, -4, 0, 5);
                addToGrid(batchSigningPanel, includeSubdirectoriesBox, 0, 5, 1, gbc11);

                batchSigningPanel.setBorder(BorderFactory.createEmptyBorder(15, 15, 15, 15));
                batchPanel.add(batchSigningPanel);
                batchPanel.add(Box.createVerticalGlue());
                // Tabs are added in the order common, advanced, batch; showSignButtonForTab tests
                // the index the batch tab gets.
                batchTabIndex = optionsPanel.getTabCount();
                // Example: with the advanced tab present, getTabCount returns 2 just before this
                // addTab, so batchTabIndex is 2; without it, the value is 1.
                optionsPanel.addTab(title2, batchPanel);
            }

            optionsPanel.setBorder(BorderFactory.createEmptyBorder(15, 15, 15, 15));
        } else {
            // no extra tabs: only the common panel is shown
            outerPanel.add(buildCommonPanel(signerList, settings));
        }

        // Bottom buttons
        JPanel buttonsPanel = new JPanel();
        // The horizontal glue pushes the sign and cancel buttons to the right
        // and leaves the restore-defaults button on the left.
        buttonsPanel.setLayout(new BoxLayout(buttonsPanel, BoxLayout.LINE_AXIS));
        buttonsPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        String restoreDefaultsText = DigiMessages.getMessage("digiSigner.button.restoreDefaults.label");
        JButton restoreDefaultsButton = new JButton(restoreDefaultsText);
        // The restore button is only handed to the controller; this class attaches no listener to
        // it.
        this.controller.setRestoreButton(restoreDefaultsButton);

        // createSignButton registers the sign button and the default button with the controller.
        // It must run before populateFields, which checks whether signButton is a SignButtonGroup
        // in order to restore the chosen command.
        JButton buttonSign = createSignButton();
        signButtonHolder = new JPanel(new BorderLayout());
        // showSignButtonForTab later empties the holder
        // and refills this same slot.
        signButtonHolder.add(buttonSign, BorderLayout.AFTER_LINE_ENDS);
        String buttonTextCancel = DigiMessages.getMessage("digiSigner.button.cancel.label");
        JButton cancelButton = new JButton(buttonTextCancel);
        // cancelButton is a field inherited from BaseDialog, not one declared in this class.
        this.cancelButton = cancelButton;
        this.controller.setCancelButton(cancelButton);
        buttonsPanel.add(restoreDefaultsButton);
        buttonsPanel.add(Box.createHorizontalGlue());
        buttonsPanel.add(signButtonHolder);
        buttonsPanel.add(Box.createHorizontalStrut(5));
        buttonsPanel.add(cancelButton);
        buttonsPanel.setBorder(BorderFactory.createEmptyBorder(0, 15, 15, 15));
        outerPanel.add(buttonsPanel);

        // populateFields writes into fields created above, so it must stay after all panel and
        // button construction.
        populateFields(settings);
        setContentPane(outerPanel);
        setResizable(false);
        // pack comes before setLocationRelativeTo because placing the dialog relative to its owner
        // uses the dialog's current size.
        pack();
        setLocationRelativeTo(ownerFrame);
        // Selects and focuses the first row of the first enabled certificate table. setSignDialog
        // is called only after the dialog is fully built.
        selectFirstEnabledSigner();
        controller.setSignDialog(this);
    }

    /**
     * Adds a list panel for a key store that arrives after construction, records it in panelsByKey
     * and, when its table is enabled, selects the first row and moves focus there. Nothing happens
     * while signerListPanel is null. The dialog is not resizable, so pack is what grows it to fit
     * the new panel.
     */
    public final void addSignerPanel(UserKeyStore userKeyStore, List list) {
        if (signerListPanel != null) {
            CertificateListPanel listPanel = new CertificateListPanel(this, userKeyStore, list);
            // Putting a key store that is already in the map replaces only the map entry; the
            // earlier panel stays in signerListPanel.
            panelsByKey.put(userKeyStore, listPanel);
            signerListPanel.add(listPanel);
            CertTable table = listPanel.getCertList();
            if (table.isEnabled()) {
                table.selectFirstRow();
                table.requestFocusInWindow();
            }
            pack();
        }
    }

    /**
     * Expects a panel for this key store to be in panelsByKey already. The existing panel is
     * reused rather than swapped out, so its place in the list does not change.
     */
    public final void updateSignerPanel(UserKeyStore userKeyStore, List list) {
        CertificateListPanel uiPanel = (CertificateListPanel) panelsByKey.get(userKeyStore);
        uiPanel.setCertificates(userKeyStore, list);
        pack();
    }

    /**
     * Expects the key store to have a panel. The panel is unbound before it is dropped from the
     * map and from the container. The first enabled signer among the remaining panels is then
     * reselected, since the removed panel may have held the selection.
     */
    public final void removeSignerPanel(UserKeyStore userKeyStore) {
        CertificateListPanel listPanel = (CertificateListPanel) panelsByKey.get(userKeyStore);
        listPanel.unbind();
        panelsByKey.remove(userKeyStore);
        signerListPanel.remove(listPanel);
        selectFirstEnabledSigner();
        pack();
    }

    /**
     * Entries match on the integer appearance id, not on object identity, so an edited appearance
     * replaces its old entry at the same index. Example: with items of ids 1 and 2 and a new
     * appearance of id 2, index 1 is removed, the new object is inserted at index 1, nothing is
     * appended, and the new object is then selected. The loop goes on after a match, so every
     * entry with that id is replaced.
     */
    public final void addAppearance(NamedAppearance appearance) {
        boolean itemAppended = false;
        for (int i = 0; i < appearanceCombo.getItemCount(); ++i) {
            NamedAppearance nextItem = (NamedAppearance) appearanceCombo.getItemAt(i);
            if (nextItem.getAppearanceId() == appearance.getAppearanceId()) {
                // replace old item with the new one
                appearanceCombo.removeItemAt(i);
                appearanceCombo.insertItemAt(appearance, i);
                itemAppended = true;
            }
        }

        if (!itemAppended) {
            appearanceCombo.addItem(appearance);
        }

        appearanceCombo.setSelectedItem(appearance);
    }

    // remove appearance from visible list
    public final void removeAppearance(NamedAppearance appearance) {
        appearanceCombo.removeItem(appearance);
        appearanceCombo.setSelectedIndex(0);
    }

    /**
     * Builds the common tab from top to bottom: the preview in visible modes only, the two key
     * store buttons, the signer list and the signature parameter grid. The fields created here are
     * the ones populateFields and buildSignParams read and write.
     */
    private JPanel buildCommonPanel(List signerList, SignatureSettings settings) {
        JPanel commonPanel = new JPanel();
        commonPanel.setLayout(new BoxLayout(commonPanel, BoxLayout.PAGE_AXIS));
        commonPanel.setAlignmentX(Component.LEFT_ALIGNMENT);

        // Add signature preview panel
        if (controller.getSignatureMode() != SignatureAppearance.INVISIBLE) {
            // In INVISIBLE mode none of this is built, so previewPanel and previewLabel stay null
            // and setPreviewImage and getPreviewWidth cannot be used.
            JPanel previewOuterPanel = new JPanel();
            previewOuterPanel.setLayout(new BoxLayout(previewOuterPanel, BoxLayout.LINE_AXIS));
            previewOuterPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
            previewPanel = new JPanel();
            previewPanel.setLayout(new BoxLayout(previewPanel, BoxLayout.LINE_AXIS));
            previewPanel.setBorder(BorderFactory.createEmptyBorder());
            previewPanel.setBackground(Color.WHITE);
            previewOuterPanel.add(previewPanel);
            previewLabel = new JLabel();
            // Glue on both sides keeps the preview image centred in the white panel.
            previewPanel.add(Box.createHorizontalGlue());
            previewPanel.add(previewLabel);
            previewPanel.add(Box.createHorizontalGlue());

            Border padding0 = BorderFactory.createEmptyBorder(3, 3, 3, 3);
            Border titleBorder0 = BorderFactory.createEtchedBorder(EtchedBorder.LOWERED);
            Border border0 = BorderFactory.createCompoundBorder(titleBorder0, padding0);
            previewOuterPanel
                    .setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(15, 15, 0, 15), border0));
            commonPanel.add(previewOuterPanel);
        }

        // The controller gets the radio group before buildSignerList creates any certificate list
        // panel below.
        controller.setCertificateGroup(signerSelection.buttonGroup);
        JPanel panel1 = new JPanel();
        panel1.setLayout(new GridBagLayout());
        panel1.setAlignmentX(Component.LEFT_ALIGNMENT);
        String genNewCertificateText = DigiMessages.getMessage("digiSigner.dialog.signPdf.button.genNewCert.label");
        JButton genNewCertificateButton = new JButton(genNewCertificateText, newCertificateIcon);
        genNewCertificateButton.setIconTextGap(8);
        controller.setImportButton(genNewCertificateButton);

        GridBagConstraints gbc0;
        (gbc0 = new GridBagConstraints()).anchor = GridBagConstraints.LINE_START;
        gbc0.weightx = 1;
        gbc0.fill = GridBagConstraints.HORIZONTAL;
        // Both buttons have weightx 1 and horizontal fill, so they split the row width; only the
        // first one has a 10-pixel gap on its right.
        gbc0.insets = new Insets(0, 0, 0, 10);
        addToGrid(panel1, genNewCertificateButton, 0, 0, 1, gbc0);
        String buttonTextAddKeyStore = DigiMessages.getMessage("digiSigner.dialog.signPdf.button.addNewKeyStore.label");
        JButton newKeyStoreButton = new JButton(buttonTextAddKeyStore, newKeyStoreIcon);
        newKeyStoreButton.setIconTextGap(8);
        controller.setAddKeyStoreButton(newKeyStoreButton);
        gbc0.insets = new Insets(0, 0, 0, 0);
        addToGrid(panel1, newKeyStoreButton, 1, 0, 1, gbc0);
        panel1.setBorder(BorderFactory.createEmptyBorder(10, 15, 5, 15));
        commonPanel.add(panel1);
        commonPanel.add(buildSignerList(signerList));

        // Signature params
        JPanel signatureParamPanel = new NoGrowCardPanel(this);
        signatureParamPanel.setLayout(new GridBagLayout());
        signatureParamPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        JLabel signatureReasonLabel = new JLabel(
                DigiMessages.getMessage("digiSigner.dialog.signPdf.common.signatureReason.label"));
        reasonField = new JTextField(20);
        controller.watchTextField(reasonField);
        JLabel commmonSignatureLocationLabel = new JLabel(
                DigiMessages.getMessage("digiSigner.dialog.signPdf.common.signatureLocation.label"));
        locationField = new JTextField(20);
        // Only the reason and location fields are passed to watchTextField; the contact field is
        // not.
        controller.watchTextField(locationField);
        JLabel signatureContactLabel = new JLabel(
                DigiMessages.getMessage("digiSigner.dialog.signPdf.common.signatureContact.label"));
        contactField = new JTextField(20);

        GridBagConstraints gbc1;
        (gbc1 = new GridBagConstraints()).anchor = GridBagConstraints.LINE_START;
        // lastRow is the next free grid row. Example: in a visible mode the appearance row takes
        // row 0, so certify lands on row 1 and reason, location and contact on rows 2, 3 and 4; in
        // INVISIBLE mode they use rows 0 to 3.
        int lastRow = 0;
        // 114 equals the width of the appearance button column: three 33-pixel buttons, two
        // 5-pixel struts and the 5-pixel left inset of that column (99 + 10 + 5). Without that
        // column the fields take this width as their right inset; when the column is built, the
        // value drops to 0.
        int padRight = 114;
        if (controller.getSignatureMode() != SignatureAppearance.INVISIBLE) {
            ++lastRow;

            // gbc, gbc2 and gbc1 all refer to the same object, so each cell below sets weightx,
            // fill and insets again.
            GridBagConstraints gbc = gbc1;
            int row = 0;
            final NoGrowCardPanel uiComponents = (NoGrowCardPanel) signatureParamPanel;
            JLabel appearanceLabel = new JLabel(
                    DigiMessages.getMessage("digiSigner.dialog.signPdf.common.appearance.label"));
            
            // The combo is filled from the registry only here; later changes go through
            // addAppearance and removeAppearance.
            List appearanceList = AppearanceRegistry.getInstance().getAppearances();
            
            appearanceCombo = new AlignedComboBox(
                    this, appearanceList.toArray());
    
            appearanceCombo.addActionListener(new ComboEnableListener(this));
            controller.addComboBox(appearanceCombo);
            // The add, edit and delete buttons are registered with the appearance controller as
            // they are created; this class attaches no listeners to them.
            SignatureAppearanceController sender = controller.getAppearanceController();
            addAppearanceButton = createIconButton(addIcon,
                    "digiSigner.dialog.signPdf.common.appearance.button.add.toolTip");

            sender.setNewButton(addAppearanceButton);
            editAppearanceButton = createIconButton(editIcon,
                    "digiSigner.dialog.signPdf.common.appearance.button.edit.toolTip");

            sender.setEditButton(editAppearanceButton);
            deleteAppearanceButton = createIconButton(deleteIcon,
                    "digiSigner.dialog.signPdf.common.appearance.button.delete.toolTip");

            sender.setRemoveButton(deleteAppearanceButton);
            JPanel buttonsPanel = new JPanel();
            buttonsPanel.setLayout(new BoxLayout(buttonsPanel, BoxLayout.LINE_AXIS));
            buttonsPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
            buttonsPanel.add(addAppearanceButton);
            buttonsPanel.add(Box.createHorizontalStrut(5));
            buttonsPanel.add(editAppearanceButton);
            buttonsPanel.add(Box.createHorizontalStrut(5));
            buttonsPanel.add(deleteAppearanceButton);
            // Selecting index 0 expects the registry to have returned at least one appearance;
            // populateFields may later move the selection to the stored appearance id.
            appearanceCombo.setSelectedIndex(0);
            gbc.weightx = 0;
            gbc.fill = GridBagConstraints.NONE;
            gbc.insets = new Insets(0, 0, 8, 5);
            SignPdfDialog.addToGrid(uiComponents, appearanceLabel, 0, row, 1, gbc);
            gbc.weightx = 1;
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.insets = new Insets(0, 0, 8, 0);
            SignPdfDialog.addToGrid(uiComponents, appearanceCombo, 1, row, 1, gbc);
            gbc.weightx = 0;
            gbc.fill = GridBagConstraints.NONE;
            gbc.insets = new Insets(0, 5, 8, 0);
            SignPdfDialog.addToGrid(uiComponents, buttonsPanel, 2, row, 1, gbc);
            padRight = 0;
        }

        GridBagConstraints gbc2 = gbc1;
        // certifyRow takes the current free row, and lastRow moves past it to the reason row.
        int certifyRow = lastRow++;
        int padRight2 = padRight;
        final NoGrowCardPanel certifyUiComponents = (NoGrowCardPanel) signatureParamPanel;
        JLabel certifyLabel = new JLabel(DigiMessages.getMessage("digiSigner.dialog.signPdf.common.certify.label"));
        // buildSignParams and populateFields depend on this option order; reordering these
        // messages changes which certification level each index stands for.
        String[] certificationOptions = new String[] {
                DigiMessages.getMessage("digiSigner.dialog.signPdf.common.certificationLevel.NOT_CERTIFIED.msg"),
                DigiMessages
                        .getMessage("digiSigner.dialog.signPdf.common.certificationLevel.NO_CHANGES_ALLOWED.msg"),
                DigiMessages.getMessage("digiSigner.dialog.signPdf.common.certificationLevel.FORM_FILLING.msg"),
                DigiMessages.getMessage(
                        "digiSigner.dialog.signPdf.common.certificationLevel.FORM_FILLING_AND_ANNOTATIONS.msg") };
        certificationCombo = new JComboBox(certificationOptions);
        certificationCombo.setSelectedIndex(0);

        gbc2.weightx = 0;
        gbc2.fill = GridBagConstraints.NONE;
        gbc2.insets = new Insets(0, 0, 5, 5);
        addToGrid(certifyUiComponents, certifyLabel, 0, certifyRow, 1, gbc2);
        gbc2.weightx = 1;
        gbc2.fill = GridBagConstraints.HORIZONTAL;
        // padRight2 equals padRight, so the certification combo ends at the same right edge as the
        // text fields below it.
        gbc2.insets = new Insets(0, 0, 8, padRight2);
        addToGrid(certifyUiComponents, certificationCombo, 1, certifyRow, 1, gbc2);
        gbc1.weightx = 0;
        gbc1.fill = GridBagConstraints.NONE;
        gbc1.insets = new Insets(0, 0, 8, 5);
        addToGrid(signatureParamPanel, signatureReasonLabel, 0, lastRow, 1, gbc1);
        gbc1.weightx = 1;
        gbc1.fill = GridBagConstraints.HORIZONTAL;
        gbc1.insets = new Insets(0, 0, 8, padRight);
        // lastRow++ after the field moves the next label and field down one row; the contact row
        // uses lastRow without incrementing because it is the last row.
        addToGrid(signatureParamPanel, reasonField, 1, lastRow++, 1, gbc1);
        gbc1.weightx = 0;
        gbc1.fill = GridBagConstraints.NONE;
        gbc1.insets = new Insets(0, 0, 8, 5);
        addToGrid(signatureParamPanel, commmonSignatureLocationLabel, 0, lastRow, 1, gbc1);
        gbc1.weightx = 1;
        gbc1.fill = GridBagConstraints.HORIZONTAL;
        gbc1.insets = new Insets(0, 0, 8, padRight);
        addToGrid(signatureParamPanel, locationField, 1, lastRow++, 1, gbc1);
        gbc1.weightx = 0;
        gbc1.fill = GridBagConstraints.NONE;
        gbc1.insets = new Insets(0, 0, 0, 5);
        addToGrid(signatureParamPanel, signatureContactLabel, 0, lastRow, 1, gbc1);
        gbc1.weightx = 1;
        gbc1.fill = GridBagConstraints.HORIZONTAL;
        gbc1.insets = new Insets(0, 0, 0, padRight);
        addToGrid(signatureParamPanel, contactField, 1, lastRow, 1, gbc1);
        signatureParamPanel.setBorder(BorderFactory.createEmptyBorder(10, 15, 10, 15));
        commonPanel.add(signatureParamPanel);
        commonPanel.add(Box.createVerticalGlue());
        return commonPanel;
    }

    /**
     * Creates one CertificateListPanel per KeyStoreCertificates entry, in list order, records each
     * one under its key store and stacks them vertically. An empty list gives an empty panel that
     * addSignerPanel can fill later.
     */
    private Component buildSignerList(List signerNamesList) {
        this.signerListPanel = new JPanel();
        this.signerListPanel.setLayout(new BoxLayout(this.signerListPanel, BoxLayout.PAGE_AXIS));
        this.signerListPanel.setAlignmentX(Component.LEFT_ALIGNMENT);

        for (Iterator iter = signerNamesList.iterator(); iter.hasNext();) {
            KeyStoreCertificates pemCerts = (KeyStoreCertificates) iter.next();
            JPanel localPanel = new CertificateListPanel(this, pemCerts.keyStore, pemCerts.certificates);
            this.panelsByKey.put(pemCerts.keyStore, localPanel);
            this.signerListPanel.add(localPanel);
        }

        return signerListPanel;
    }

    /**
     * Icon-only buttons get a fixed size of 33 by 22, set as both preferred and maximum size so
     * BoxLayout does not stretch them; the message key supplies the tooltip.
     */
    private static JButton createIconButton(Icon iconName, String labelNameKey) {
        JButton button = new JButton();
        String label = DigiMessages.getMessage(labelNameKey);
        button.setToolTipText(label);
        button.setIcon(iconName);
        button.setPreferredSize(new Dimension(33, 22));
        button.setMaximumSize(new Dimension(33, 22));
        button.setFocusPainted(false);
        return button;
    }

    /**
     * The plain sign button is always registered with the controller through setSignButton. When
     * canSign() is true, the visible button becomes a split button. Its two labels forward to that
     * plain button and to a separate sign-and-save button. The button actually shown is passed to
     * setDefaultButton.
     */
    final JButton createSignButton() {
        String signButtonText = DigiMessages.getMessage("digiSigner.dialog.signPdf.button.sign.label");
        // The local plain button is registered with the controller in both branches, while the
        // signButton field ends up holding the button that is actually shown.
        JButton signButton = new JButton(signButtonText);
        this.controller.setSignButton(signButton);
        if (this.controller.canSign()) {
            String signAndSaveButtonText = DigiMessages.getMessage("digiSigner.dialog.signPdf.button.signAndSave.label");
            JButton signAndSaveButton = new JButton(signAndSaveButtonText);
            this.controller.setSignAndSaveButton(signAndSaveButton);
            SignButtonGroup signButtonGroup = new SignButtonGroup(SignPdfDialog.splitButtonIcon);
            signButtonGroup.addLabel(signButtonText);
            signButtonGroup.addLabel(signAndSaveButtonText);
            // The two actions are keyed by the label strings added above; buildSignParams and
            // populateFields find the chosen command by comparing against these message texts.
            signButtonGroup.addAction(signButtonText, new ButtonProxyClickListener(this, signButton));
            signButtonGroup.addAction(signAndSaveButtonText, new ButtonProxyActionListener(this, signAndSaveButton));
            this.signButton = signButtonGroup;
        } else {
            this.signButton = signButton;
        }

        this.controller.setDefaultButton(this.signButton);
        return this.signButton;
    }

    // Creates a settings object filled with data from the dialog fields
    public final SignatureSettings buildSignParams() {
        // Settings start from createSettings. Any value not set below keeps what createSettings
        // gives it, for example the command when there is no split button, or the proxy port when
        // its field is empty.
        SignatureSettingsManager.getInstance();
        SignatureSettings settings = SignatureSettingsManager.createSettings();
        
        // Basic parameters
        settings.setReason(trimOrNull(this.reasonField.getText()));
        settings.setLocation(trimOrNull(this.locationField.getText()));
        // Text is trimmed but not turned into null when it is blank, so a reason of only spaces is
        // stored as an empty string.
        settings.setContact(trimOrNull(this.contactField.getText()));

        // Signature appearance
        if (this.controller.getSignatureMode() != SignatureAppearance.INVISIBLE) {
            // Only reached for visible signatures, where appearanceCombo exists. The cast fails if
            // the combo holds anything but NamedAppearance.
            int appearanceId = ((NamedAppearance) this.appearanceCombo.getSelectedItem()).getAppearanceId();
            settings.appearanceId = appearanceId;
        }

        // Signature certification level
        int level = this.certificationCombo.getSelectedIndex();
        // An index with no case, such as -1 when nothing is selected, leaves this NOT_CERTIFIED
        // default. Example: index 2 gives CERTIFIED_FORM_FILLING.
        CertificationLevelEnum clevel = CertificationLevelEnum.NOT_CERTIFIED;

        switch (level) {
        case 0:
            clevel = CertificationLevelEnum.NOT_CERTIFIED;
            break;
        case 1:
            clevel = CertificationLevelEnum.CERTIFIED_NO_CHANGES_ALLOWED;
            break;
        case 2:
            clevel = CertificationLevelEnum.CERTIFIED_FORM_FILLING;
            break;
        case 3:
            clevel = CertificationLevelEnum.CERTIFIED_FORM_FILLING_AND_ANNOTATIONS;
        }

        settings.setCertificationLevel(clevel);

        // Button selection state
        if (this.signButton != null && this.signButton instanceof SignButtonGroup) {
            String signButtonText = DigiMessages.getMessage("digiSigner.dialog.signPdf.button.sign.label");
            String signButtonText2 = DigiMessages.getMessage("digiSigner.dialog.signPdf.button.signAndSave.label");
            SignButtonGroup signButtonGroup = (SignButtonGroup) this.signButton;
            // The command follows the label currently chosen in the split button; a label that
            // matches neither message text leaves signPdfCommand unchanged.
            String selectedButton = signButtonGroup.getSelectedLabel();
            if (selectedButton.equals(signButtonText)) {
                settings.signPdfCommand = SignPdfCommandEnum.SIGN;
            } else if (selectedButton.equals(signButtonText2)) {
                settings.signPdfCommand = SignPdfCommandEnum.SIGN_AND_SAVE;
            }
        }

        if (SystemProperties.getBoolean("digisigner_advancedTab")) {
            // Time stamp settings
            settings.setTsaServerUrl(trimOrNull(tsaUrlField.getText()));
            settings.setTsaServerAccount(trimOrNull(tsaAccountField.getText()));
            // The password is copied from the field's char array into a String.
            settings.setTsaServerPassword(tsaPasswordField.getPassword() == null ? null : new String(
                    tsaPasswordField.getPassword()));
            settings.savePassword = saveTsaPasswordBox.isSelected();
            settings.setTsaServerPolicyOid(trimOrNull(tsaPolicyOidField.getText()));

            // Signature generation settings
            settings.setHashAlgorithm(HashAlgorithmEnum.valueOf((String) hashAlgorithmCombo.getSelectedItem()));
            settings.setIncludeCrls(includeCrlsBox.isSelected());
            settings.setIncludeOcspResponse(includeOcspBox.isSelected());

            // Proxy server configuration
            settings.setProxyServerHost(trimOrNull(proxyHostField.getText()));

            // The port is set only when the field has text; an empty field leaves the port that
            // the settings already hold.
            if (!TextUtils.isNullOrEmpty(proxyPortField.getText())) {
                settings.setProxyServerPort(proxyPortField.getPort());
            }
        }

        if (SystemProperties.getBoolean("digisigner_batchSigningTab")) {
            // Batch signing fields
            settings.signDirectory = signDirectoryField.getText();
            // Batch values are copied as typed, without trimOrNull, so blank text stays as it is.
            settings.saveFilesInDir = saveInDirectoryBox.isSelected();
            settings.outputDirectory = outputDirectoryField.getText();
            settings.saveFilesWithSuffix = saveAsBox.isSelected();
            settings.saveFilesSuffix = saveAsSuffixField.getText();
            settings.includeSubdirs = includeSubdirectoriesBox.isSelected();
        }

        return settings;
    }

    // Fill [PDF Signing Params] dialog fields with data from configuration.
    public final void populateFields(SignatureSettings settings) {
        // Basic parameters
        this.reasonField.setText(settings.getReason());
        this.locationField.setText(settings.getLocation());
        this.contactField.setText(settings.getContact());

        // Selects the entry whose id equals the stored id. With duplicate ids the last match wins,
        // and with no match the selection made in buildCommonPanel (index 0) remains.
        if (this.appearanceCombo != null) {
            int appearanceId = settings.appearanceId;
            for (int i = 0; i < this.appearanceCombo.getItemCount(); ++i) {
                NamedAppearance nextItem = (NamedAppearance) this.appearanceCombo.getItemAt(i);
                if (nextItem.getAppearanceId() == appearanceId) {
                    this.appearanceCombo.setSelectedIndex(i);
                }
            }
        }

        // Certification level
        switch (settings.getCertificationLevel()) {
        // Each level maps back to the same index that buildSignParams reads, and any other level
        // selects index 0.
        case NOT_CERTIFIED:
            this.certificationCombo.setSelectedIndex(0);
            break;
        case CERTIFIED_NO_CHANGES_ALLOWED:
            this.certificationCombo.setSelectedIndex(1);
            break;
        case CERTIFIED_FORM_FILLING:
            this.certificationCombo.setSelectedIndex(2);
            break;
        case CERTIFIED_FORM_FILLING_AND_ANNOTATIONS:
            this.certificationCombo.setSelectedIndex(3);
            break;
        default:
            this.certificationCombo.setSelectedIndex(0);
            break;
        }

        // Only the split button has a selectable command; with a plain sign button the stored
        // command is ignored here.
        if (this.signButton != null && this.signButton instanceof SignButtonGroup) {
            switch (settings.signPdfCommand) {
            case SIGN: {
                String signButtonText = DigiMessages.getMessage("digiSigner.dialog.signPdf.button.sign.label");
                SignButtonGroup signButtonGroup = (SignButtonGroup) this.signButton;
                signButtonGroup.selectLabel(signButtonText);
                break;
            }

            // This case has no break and falls into default, which only breaks.
            case SIGN_AND_SAVE: {
                String signButtonText2 = DigiMessages.getMessage("digiSigner.dialog.signPdf.button.signAndSave.label");
                SignButtonGroup signButtonGroup2 = (SignButtonGroup) this.signButton;
                signButtonGroup2.selectLabel(signButtonText2);
            }
            default:
                break;
            }
        }

        // Guarded by the same property that decides whether the advanced fields were built.
        if (SystemProperties.getBoolean("digisigner_advancedTab")) {
            // Time stamp settings
            tsaUrlField.setText(settings.getTsaServerUrl());
            tsaAccountField.setText(settings.getTsaServerAccount());
            tsaPasswordField.setText(settings.getTsaServerPassword());
            saveTsaPasswordBox.setSelected(settings.savePassword);
            tsaPolicyOidField.setText(settings.getTsaServerPolicyOid());

            // Signature generation settings
            if (settings.getHashAlgorithm() != null) {
                hashAlgorithmCombo.setSelectedItem(settings.getHashAlgorithm().name());
            } else {
                hashAlgorithmCombo.setSelectedItem(HashAlgorithmEnum.SHA256.name());
            }
            includeCrlsBox.setSelected(settings.isIncludeCrls());
            includeOcspBox.setSelected(settings.isIncludeOcspResponse());

            // Proxy server configuration
            proxyHostField.setText(settings.getProxyServerHost());
            // Integer.toString always writes digits, so after populateFields the port field has
            // text and buildSignParams sets the port unless the user clears the field.
            proxyPortField.setText(Integer.toString(settings.getProxyServerPort()));
        }

        if (SystemProperties.getBoolean("digisigner_batchSigningTab")) {
            // The directory fields are set only when the controller reports a document directory.
            // The message text serves two roles: it is appended to that path for the output
            // directory, and it is the default save-as suffix.
            File folder = this.controller.getDocumentDirectory();
            String folderName = DigiMessages.getMessage("digiSigner.dialog.signPdf.batchSigning.saveFilesSuffix.msg");
            if (folder != null) {
                // Setup directory fields with the document folder
                this.signDirectoryField.setText(folder.getAbsolutePath());
                this.outputDirectoryField.setText(folder.getAbsolutePath() + folderName);
            }

            // Batch signing fields
            saveInDirectoryBox.setSelected(settings.saveFilesInDir);
            saveAsBox.setSelected(settings.saveFilesWithSuffix);

            // A stored suffix wins, even an empty one; only null falls back to the message text.
            if (settings.saveFilesSuffix != null) {
                saveAsSuffixField.setText(settings.saveFilesSuffix);
            } else {
                saveAsSuffixField.setText(folderName);
            }

            includeSubdirectoriesBox.setSelected(settings.includeSubdirs);
            // setSelected fires item events only when the state changes, so this call makes the
            // enabled states match the boxes even when the boxes kept their state.
            updateBatchFields();
        }
    }

    /**
     * Assign a new signature preview to signature properties dialog.
     * 
     * @param image
     *            new signature appearance image.
     */
    public final void setPreviewImage(BufferedImage image) {
        // Needs previewLabel, so it works only in visible modes. The dialog is not resizable, so
        // pack is what resizes it to the new preview.
        previewLabel.setIcon(new ImageIcon(image));
        pack();
    }

    /**
     * Returns the width of signature preview panel.
     * 
     * @return the preview panel width
     */
    public final int getPreviewWidth() {
        // Returns 0 until the panel has been laid out; after the constructor's pack it gives the
        // packed width.
        return previewPanel.getWidth();
    }

    /**
     * The combo is reset to index 0, NOT_CERTIFIED, before it is disabled, so the user cannot pick
     * another level afterwards.
     */
    public final void disableCertification() {
        this.certificationCombo.setSelectedIndex(0);
        this.certificationCombo.setEnabled(false);
    }

    /**
     * appearanceCombo is null in INVISIBLE mode; the selected item is cast to NamedAppearance.
     */
    public final NamedAppearance getSelectedAppearance() {
        return (NamedAppearance) appearanceCombo.getSelectedItem();
    }

    /**
     * The output directory field and its button follow the save-in-directory box, and the suffix
     * field follows the save-as box. Needs the batch tab's fields to exist.
     */
    final void updateBatchFields() {
        outputDirectoryField.setEnabled(saveInDirectoryBox.isSelected());
        outputDirectoryButton.setEnabled(saveInDirectoryBox.isSelected());
        saveAsSuffixField.setEnabled(saveAsBox.isSelected());
    }

    /**
     * Writes position and width into the shared constraints object before adding; every other
     * constraint value is whatever the caller set last.
     */
    private static void addToGrid(JPanel panel, Component comp, int x, int y, int width, GridBagConstraints gbc) {
        gbc.gridx = x;
        gbc.gridy = y;
        gbc.gridwidth = width;
        panel.add(comp, gbc);
    }

    private void selectFirstEnabledSigner() {
        // Scans panels in insertion order and stops at the first enabled table; if no table is
        // enabled, nothing is selected or focused.
        for (CertificateListPanel listPanel : (Collection<CertificateListPanel>) panelsByKey.values()) {
            CertTable table = listPanel.getCertList();
            if (table.isEnabled()) {
                table.selectFirstRow();
                table.requestFocusInWindow();
                break;
            }

        }
    }

    /**
     * Null stays null and any other text is trimmed, so text of only spaces becomes an empty
     * string rather than null. Example: " abc " gives "abc".
     */
    private static String trimOrNull(final String text) {
        if (text == null) {
            return null;
        }

        return text.trim();
    }

    // Puts the batch sign button (batch tab) or the sign button into the button holder
    static void showSignButtonForTab(SignPdfDialog dialog, int tabIndex) {
        // Does nothing while signButtonHolder is null. Otherwise the holder is emptied and
        // refilled with the button for the tab, and that button becomes the controller's default
        // button.
        if (dialog.signButtonHolder != null) {
            dialog.signButtonHolder.removeAll();
            JButton button;
            // Without a batch tab, batchTabIndex is -1, so any tab index from 0 up leads to the
            // sign button. Example: with tabs common, advanced and batch, batchTabIndex is 2, so
            // index 2 shows the batch sign button and index 0 or 1 shows the sign button.
            if (tabIndex == dialog.batchTabIndex) {
                // Built once and registered with the controller's batch sign listener once; later
                // switches to the batch tab reuse it.
                if (dialog.batchSignButton == null) {
                    dialog.batchSignButton = new BatchSignButton(dialog,
                            DigiMessages.getMessage("digiSigner.dialog.signPdf.button.batchSign.label"));
                    dialog.controller.getBatchSignListener().setBatchSignButton(dialog.batchSignButton);
                }
                button = dialog.batchSignButton;
            } else {
                // When createSignButton has to rebuild the button, it registers the new button
                // with the controller again.
                if (dialog.signButton == null) {
                    dialog.createSignButton();
                }
                button = dialog.signButton;
            }
            dialog.signButtonHolder.add(button, BorderLayout.AFTER_LINE_ENDS);
            // The default button registration follows whichever button is currently shown.
            dialog.controller.setDefaultButton(button);
            dialog.signButtonHolder.repaint();
        }
    }

    // Returns the directory typed in the field, or null if it is empty or does not exist
    static File getExistingDirectory(SignPdfDialog dialog, JTextField field) {
        // Null or empty text gives null before any File is built. Otherwise the text is used
        // untrimmed, and only the existence of the path is tested.
        if (TextUtils.isNullOrEmpty(field.getText())) {
            return null;
        }
        File file = new File(field.getText());
        if (!file.exists()) {
            return null;
        }
        return file;
    }
}
