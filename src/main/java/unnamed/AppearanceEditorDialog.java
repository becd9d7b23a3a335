/*
 * A modal editor for one named signature appearance, with a preview, a name, two
 * SignatureAppearancePanel parts, text-line, logo and frame options, and preview, save and cancel
 * buttons. Every check box, radio button and watched text field is made through the create
 * methods, so the change tracker hears it; the tracker also receives the three buttons. The
 * constructor copies the appearance into the controls with fillPart. getAppearance reads them back
 * with readPart into a new NamedAppearance that keeps the original id. A preview is rendered only
 * while the dialog is visible.
 */
package unnamed;

import com.digisigner.api.SignatureRenderingModeEnum;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;

/**
 * The signature appearance editor: a name, a left and a right part, the text lines, a logo and a
 * frame, with a preview. SignatureAppearanceController (changeTracker) handles its events.
 */
public final class AppearanceEditorDialog extends BaseDialog {

	/**
	 * Shared by every editor; readPart uses it to turn a chosen font name into a font file path.
	 */
	static final FontRegistry fontSupport = FontRegistry.getInstance();

	/**
	 * Gets every control's changes and owns the preview, save and cancel buttons; updatePreview
	 * asks it to render.
	 */
	final SignatureAppearanceController changeTracker;

	/**
	 * The id of the edited appearance, -1 for a new one.
	 */
	private int appearanceId;

	private JTextField nameField;
	private SignatureAppearancePanel leftPanel, rightPanel;
	private JCheckBox showNameBox, showReasonBox, showLocationBox, showDateBox, showDistinguishedNameBox, showLabelsBox;
	private JCheckBox showLogoBox, showFrameBox;
	private JTextField logoField;
	/**
	 * The horizontal glue on both sides centres previewLabel's icon inside the white panel.
	 */
	private JPanel previewPanel;
	private JLabel previewLabel;

	public AppearanceEditorDialog(String title, SignPdfDialog owner, SignatureAppearanceController tracker,
	                              NamedAppearance appearance) {
		// Modal over the sign dialog, so that dialog takes no input until this one closes.
		super(owner, true);
		this.changeTracker = tracker;
		// Kept so that getAppearance returns an appearance with the same id, which lets
		// AppearanceRegistry.addAppearance replace the old entry instead of adding a new one.
		this.appearanceId = appearance.getAppearanceId();
		setTitle(title);

		JPanel outerPanel = new JPanel();
		outerPanel.setLayout(new BoxLayout(outerPanel, BoxLayout.PAGE_AXIS));

		// preview, as in the sign dialog
		JPanel previewOuterPanel = new JPanel();
		previewOuterPanel.setLayout(new BoxLayout(previewOuterPanel, BoxLayout.LINE_AXIS));
		previewOuterPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
		previewPanel = new JPanel();
		previewPanel.setLayout(new BoxLayout(previewPanel, BoxLayout.LINE_AXIS));
		previewPanel.setBackground(Color.WHITE);
		previewOuterPanel.add(previewPanel);
		previewLabel = new JLabel();
		previewPanel.add(Box.createHorizontalGlue());
		previewPanel.add(previewLabel);
		previewPanel.add(Box.createHorizontalGlue());
		previewOuterPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(15, 15, 0, 15),
				BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED),
						BorderFactory.createEmptyBorder(3, 3, 3, 3))));
		outerPanel.add(previewOuterPanel);

		// One constraints object is reused for every grid. addComponent sets only the position and
		// span, so weightx, fill, anchor and insets carry over from the last assignment, which is
		// why they are reset before each group.
		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.LINE_START;
		c.insets = new Insets(0, 0, 0, 5);

		// name
		JPanel namePanel = new JPanel(new GridBagLayout());
		namePanel.setAlignmentX(Component.LEFT_ALIGNMENT);
		nameField = new JTextField(25);
		addComponent(namePanel, new JLabel(DigiMessages.getMessage("digiSigner.dialog.signatureAppearance.name.label")), 0, 0, 1, c);
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		addComponent(namePanel, nameField, 1, 0, 1, c);
		namePanel.setBorder(BorderFactory.createEmptyBorder(15, 15, 5, 15));
		outerPanel.add(namePanel);

		// the two parts side by side
		JPanel partsPanel = new JPanel(new GridLayout(1, 2, 10, 0));
		partsPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
		leftPanel = new SignatureAppearancePanel(this, DigiMessages.getMessage("digiSigner.dialog.signatureAppearance.leftPart.title"), DigiMessages.getMessage("digiSigner.dialog.signatureAppearance.showLeftPart.label"));
		rightPanel = new SignatureAppearancePanel(this, DigiMessages.getMessage("digiSigner.dialog.signatureAppearance.rightPart.title"), DigiMessages.getMessage("digiSigner.dialog.signatureAppearance.showRightPart.label"));
		partsPanel.add(leftPanel);
		partsPanel.add(rightPanel);
		partsPanel.setBorder(BorderFactory.createEmptyBorder(0, 15, 5, 15));
		outerPanel.add(partsPanel);

		// text lines, logo and frame
		JPanel optionsPanel = new JPanel(new GridBagLayout());
		optionsPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
		showNameBox = createCheckBox(DigiMessages.getMessage("digiSigner.dialog.signatureAppearance.signerName.label"));
		showReasonBox = createCheckBox(DigiMessages.getMessage("digiSigner.dialog.signatureAppearance.showReason.label"));
		showLocationBox = createCheckBox(DigiMessages.getMessage("digiSigner.dialog.signatureAppearance.showLocation.label"));
		showDateBox = createCheckBox(DigiMessages.getMessage("digiSigner.dialog.signatureAppearance.showDate.label"));
		showDistinguishedNameBox = createCheckBox(DigiMessages.getMessage("digiSigner.dialog.signatureAppearance.showDistinguishedName.label"));
		showLabelsBox = createCheckBox(DigiMessages.getMessage("digiSigner.dialog.signatureAppearance.showLabels.label"));
		showLogoBox = createCheckBox(DigiMessages.getMessage("digiSigner.dialog.signatureAppearance.showLogo.label"));
		// Made through createTextField, so a typed logo path reaches the tracker as well as a
		// chosen one.
		logoField = createTextField();
		logoField.setColumns(20);
		JButton chooseLogoButton =
				new JButton(DigiMessages.getMessage("digiSigner.dialog.signatureAppearance.chooseGraphic.button"));
		chooseLogoButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// A cancelled chooser returns null, and the current path is left unchanged.
				File imageFile = FileDialogs.showOpenImageDialog(AppearanceEditorDialog.this);
				if (imageFile != null) {
					logoField.setText(imageFile.getAbsolutePath());
				}
			}
		});
		showFrameBox = createCheckBox(DigiMessages.getMessage("digiSigner.dialog.signatureAppearance.showFrame.label"));
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		// Grid: row 0 has name, reason and location; row 1 has date, distinguished name and
		// labels; row 2 has the frame; row 3 has the logo box, the path field spanning columns 1
		// and 2, and the button in column 3.
		addComponent(optionsPanel, showNameBox, 0, 0, 1, c);
		addComponent(optionsPanel, showReasonBox, 1, 0, 1, c);
		addComponent(optionsPanel, showLocationBox, 2, 0, 1, c);
		addComponent(optionsPanel, showDateBox, 0, 1, 1, c);
		addComponent(optionsPanel, showDistinguishedNameBox, 1, 1, 1, c);
		addComponent(optionsPanel, showLabelsBox, 2, 1, 1, c);
		addComponent(optionsPanel, showFrameBox, 0, 2, 1, c);
		addComponent(optionsPanel, showLogoBox, 0, 3, 1, c);
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		addComponent(optionsPanel, logoField, 1, 3, 2, c);
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		addComponent(optionsPanel, chooseLogoButton, 3, 3, 1, c);
		optionsPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(0, 15, 0, 15),
				BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED), DigiMessages.getMessage("digiSigner.dialog.signatureAppearance.text.title"))));
		outerPanel.add(optionsPanel);

		// buttons
		JPanel buttonsPanel = new JPanel();
		buttonsPanel.setLayout(new BoxLayout(buttonsPanel, BoxLayout.LINE_AXIS));
		buttonsPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
		JButton previewButton = new JButton(DigiMessages.getMessage("digiSigner.dialog.signatureAppearance.button.preview.label"));
		// The tracker attaches its own listeners to these buttons; this dialog adds none.
		tracker.setPreviewButton(previewButton);
		JButton saveButton = new JButton(DigiMessages.getMessage("digiSigner.dialog.signatureAppearance.button.save.label"));
		tracker.setSaveButton(saveButton);
		JButton cancelButton = new JButton(DigiMessages.getMessage("digiSigner.button.cancel.label"));
		// Also stored as BaseDialog's cancel button, so Escape and the window's close box click
		// it.
		this.cancelButton = cancelButton;
		tracker.setCancelButton(cancelButton);
		buttonsPanel.add(previewButton);
		buttonsPanel.add(Box.createHorizontalGlue());
		buttonsPanel.add(saveButton);
		buttonsPanel.add(Box.createHorizontalStrut(5));
		buttonsPanel.add(cancelButton);
		buttonsPanel.setBorder(BorderFactory.createEmptyBorder(15, 15, 15, 15));
		outerPanel.add(buttonsPanel);

		// fill the controls from the appearance
		nameField.setText(appearance.getName());
		fillPart(leftPanel, appearance.getLeftSignaturePart());
		fillPart(rightPanel, appearance.getTextAppearance());
		showNameBox.setSelected(appearance.showName);
		showReasonBox.setSelected(appearance.showReason);
		showLocationBox.setSelected(appearance.showLocation);
		showDateBox.setSelected(appearance.showDate);
		showDistinguishedNameBox.setSelected(appearance.showDistinguishedName);
		showLabelsBox.setSelected(appearance.showLabels);
		showLogoBox.setSelected(appearance.showLogo);
		// A null file name clears the field, since JTextField.setText(null) deletes the text.
		logoField.setText(appearance.logoFilename);
		showFrameBox.setSelected(appearance.showFrame);

		setContentPane(outerPanel);
		setResizable(false);
		// pack must come first, so the size is known when the dialog is centred on the owner.
		pack();
		setLocationRelativeTo(owner);
	}

	/**
	 * Picks the radio button by mode: GRAPHIC selects graphicRadio, TEXT selects
	 * signatureTextRadio, and anything else, NAME or null, selects signerNameRadio.
	 */
	private static void fillPart(SignatureAppearancePanel panel, SignaturePart part) {
		(part.renderingMode == SignatureRenderingModeEnum.GRAPHIC ? panel.graphicRadio
				: part.renderingMode == SignatureRenderingModeEnum.TEXT ? panel.signatureTextRadio
				: panel.signerNameRadio).setSelected(true);
		panel.graphicPathField.setText(part.imagePath);
		// A null font name leaves the combo box at its current item.
		if (part.fontName != null) {
			panel.fontComboBox.setSelectedItem(part.fontName);
		}
		panel.italicBox.setSelected(part.italic);
		panel.boldBox.setSelected(part.bold);
		// The enable rules run when the box changes, so it is switched on before it takes its value.
		panel.enableBox.setSelected(true);
		panel.enableBox.setSelected(part.enabled);
	}

	/**
	 * Reads the mode with graphicRadio taking precedence over signatureTextRadio and NAME as the
	 * fallback, mirroring fillPart.
	 */
	private static void readPart(SignatureAppearancePanel panel, SignaturePart part) {
		part.enabled = panel.enableBox.isSelected();
		part.renderingMode = panel.graphicRadio.isSelected() ? SignatureRenderingModeEnum.GRAPHIC
				: panel.signatureTextRadio.isSelected() ? SignatureRenderingModeEnum.TEXT : SignatureRenderingModeEnum.NAME;
		// getText never returns null here, so a blank field is stored as an empty string, not
		// null.
		part.imagePath = panel.graphicPathField.getText().trim();
		// index 0 is the standard font: no font file
		if (panel.fontComboBox.getSelectedIndex() > 0) {
			// With index 0 selected, this branch is skipped and the part's font fields keep the
			// values of the new part.
			part.fontName = (String) panel.fontComboBox.getSelectedItem();
			part.italic = panel.italicBox.isSelected();
			part.bold = panel.boldBox.isSelected();
			// a style is a font of its own, e.g. "Marker SD Italic"
			String styledName = part.fontName + (part.italic ? " Italic" : "") + (part.bold ? " Bold" : "");
			// For example, font "F" with both styles gives "F Italic Bold"; if the registry has no
			// font of that name, the path of plain "F" is used instead.
			part.fontPath = fontSupport.getFontPath(fontSupport.getFontNames().contains(styledName) ? styledName : part.fontName);
		}
	}

	/**
	 * Builds the appearance from the controls; it keeps the id of the edited one.
	 */
	public NamedAppearance getAppearance() {
		// A new object on each call, so the appearance passed to the constructor is never changed
		// by the editor.
		NamedAppearance appearance = new NamedAppearance(appearanceId);
		appearance.setName(nameField.getText().trim());
		readPart(leftPanel, appearance.getLeftSignaturePart());
		readPart(rightPanel, appearance.getTextAppearance());
		appearance.showName = showNameBox.isSelected();
		appearance.showReason = showReasonBox.isSelected();
		appearance.showLocation = showLocationBox.isSelected();
		appearance.showDate = showDateBox.isSelected();
		appearance.showDistinguishedName = showDistinguishedNameBox.isSelected();
		appearance.showLabels = showLabelsBox.isSelected();
		appearance.showLogo = showLogoBox.isSelected();
		appearance.logoFilename = logoField.getText().trim();
		appearance.showFrame = showFrameBox.isSelected();
		return appearance;
	}

	/**
	 * Width of the white preview panel; it is meaningful only after pack has laid out the dialog.
	 */
	public int getPreviewWidth() {
		return previewPanel.getWidth();
	}

	public void setPreviewImage(BufferedImage image) {
		previewLabel.setIcon(new ImageIcon(image));
		// Packs again so the dialog resizes to fit the new image.
		pack();
	}

	/**
	 * While the editor is being built the controls fire as they are filled; the task that opens
	 * it renders the first preview.
	 */
	void updatePreview() {
		// Stays false while the constructor fills the controls, which keeps the tracker from
		// rendering during setup.
		if (isVisible()) {
			changeTracker.renderPreview(this);
		}
	}

	void onAppearanceChanged() {
		updatePreview();
	}

	/**
	 * Controls made with new rather than through these methods are never registered, so their
	 * changes would not update the preview.
	 */
	JCheckBox createCheckBox(String text) {
		JCheckBox box = new JCheckBox(text);
		changeTracker.registerToggle(box);
		return box;
	}

	JRadioButton createRadioButton() {
		JRadioButton radio = new JRadioButton();
		changeTracker.registerToggle(radio);
		return radio;
	}

	JTextField createTextField() {
		JTextField field = new JTextField();
		changeTracker.watchField(field);
		return field;
	}

	/**
	 * GridBagLayout copies the constraints when a component is added, so later changes to gbc do
	 * not affect components already placed.
	 */
	void addComponent(JPanel panel, Component comp, int x, int y, int width, GridBagConstraints gbc) {
		gbc.gridx = x;
		gbc.gridy = y;
		gbc.gridwidth = width;
		panel.add(comp, gbc);
	}
}
