/*
 * Builds one titled section of the appearance editor. The section holds an enable check box above
 * a grid with three grouped radios (signer name, graphic and signature text), a graphic path field
 * with a chooser button, and a font row. The font row has a font combo with italic and bold boxes.
 * The listener classes read and toggle the panel's package-private fields to keep the controls
 * enabled consistently. updateFontStyles narrows the italic and bold boxes to the styles the
 * chosen font supports.
 */
package unnamed;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

final class SignatureAppearancePanel extends JPanel {
	/**
	 * The editor dialog supplies the control factories, addComponent and changeTracker. It also
	 * receives onAppearanceChanged from EnableCheckListener.
	 */
	final AppearanceEditorDialog owner;
	/**
	 * This field and the control fields below are package-private, so EnableCheckListener and
	 * SignerNameRadioListener can read and switch them directly.
	 */
	JCheckBox enableBox;
	JLabel signerNameLabel, graphicLabel, signatureTextLabel, fontLabel;
	JRadioButton signerNameRadio, graphicRadio, signatureTextRadio;
	JTextField graphicPathField;
	JComboBox fontComboBox;
	JButton chooseGraphicButton;
	JCheckBox italicBox, boldBox;

	public SignatureAppearancePanel(final AppearanceEditorDialog owner, String signaturePartTitle,
	                                String enableBoxText) {
		super();
		this.owner = owner;

		final String enbBoxText = enableBoxText;
		final String sigPartTitle = signaturePartTitle;

		setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));

		setAlignmentX(LEFT_ALIGNMENT);
		// make sure to stay always left aligned
		enableBox = owner.createCheckBox(enbBoxText);
		// This listener reads every control field, but those are assigned further down. The box
		// must not change state before the constructor finishes, or the listener would hit null
		// fields.
		enableBox.addItemListener(new EnableCheckListener(this));
		add(enableBox);
		add(Box.createVerticalStrut(3));

		// radio button panel
		NoGrowPanel radioPanel = new NoGrowPanel(this);
		radioPanel.setLayout(new GridBagLayout());
		radioPanel.setAlignmentX(LEFT_ALIGNMENT);

		// Only the three radios join the group, so at most one of them is selected at a time.
		ButtonGroup radioGroup = new ButtonGroup();
		signerNameRadio = owner.createRadioButton();
		signerNameLabel = new JLabel(DigiMessages.getMessage("digiSigner.dialog.signatureAppearance.signerName.label"));
		radioGroup.add(signerNameRadio);
		signerNameRadio.addItemListener(new SignerNameRadioListener(this));
		graphicRadio = owner.createRadioButton();
		graphicLabel = new JLabel(DigiMessages.getMessage("digiSigner.dialog.signatureAppearance.graphic.label"));
		radioGroup.add(graphicRadio);
		// Each radio has its own SignerNameRadioListener, so the enable rules are applied again
		// whichever radio fires.
		graphicRadio.addItemListener(new SignerNameRadioListener(this));
		graphicRadio.addItemListener(new PanelItemRefreshListener(this));
		graphicPathField = owner.createTextField();
		graphicPathField.setColumns(13);
		chooseGraphicButton =
				new JButton(DigiMessages.getMessage("digiSigner.dialog.signatureAppearance.chooseGraphic.button"));
		chooseGraphicButton.addActionListener(new ChooseGraphicListener(this));

		signatureTextRadio = owner.createRadioButton();
		signatureTextRadio.addItemListener(new SignerNameRadioListener(this));
		signatureTextRadio.addItemListener(new PanelItemStateHandler(this));
		signatureTextLabel =
				new JLabel(DigiMessages.getMessage("digiSigner.dialog.signatureAppearance.signatureText.label"));
		radioGroup.add(signatureTextRadio);

		// The single constraints object c is changed between addComponent calls. Each component
		// therefore gets whatever anchor, weight, fill and insets were last set, so reordering
		// these calls changes the layout.
		GridBagConstraints c = new GridBagConstraints();
		// base component constraints
		c.anchor = GridBagConstraints.LINE_START;
		c.weightx = 0;
		owner.addComponent(radioPanel, signerNameRadio, 0, 0, 1, c);
		c.weightx = 1;
		owner.addComponent(radioPanel, signerNameLabel, 1, 0, 1, c);
		c.weightx = 0;
		owner.addComponent(radioPanel, graphicRadio, 0, 1, 1, c);
		c.weightx = 1;
		owner.addComponent(radioPanel, graphicLabel, 1, 1, 1, c);
		// The path field and choose button share a nested grid. The field stretches with weight 1
		// and a 3-pixel right gap, while the button keeps its natural size.
		JPanel graphicControlPanel = new JPanel(new GridBagLayout());
		c.weightx = 1;
		c.insets = new Insets(0, 0, 0, 3);
		c.fill = GridBagConstraints.HORIZONTAL;
		owner.addComponent(graphicControlPanel, graphicPathField, 1, 0, 1, c);
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		// The insets are reset here so the button gets no gap; without this it would inherit the
		// field's 3-pixel right inset.
		c.insets = new Insets(0, 0, 0, 0);
		owner.addComponent(graphicControlPanel, chooseGraphicButton, 2, 0, 1, c);
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		owner.addComponent(radioPanel, graphicControlPanel, 1, 2, 1, c);
		c.weightx = 0;
		owner.addComponent(radioPanel, signatureTextRadio, 0, 3, 1, c);
		c.weightx = 1;
		owner.addComponent(radioPanel, signatureTextLabel, 1, 3, 1, c);

		// These values (top inset 3, left inset 5, horizontal fill) stay in c until the font row
		// is added with it at the end.
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = new Insets(3, 5, 0, 0);

		JPanel fontRow = new JPanel(new GridBagLayout());
		fontRow.setAlignmentX(LEFT_ALIGNMENT);
		// init font selection components
		FontRegistry fontService = FontRegistry.getInstance();
		String standardFont = DigiMessages.getMessage("digiSigner.dialog.signatureAppearance.standardFont.msg");
		List fontNames = fontService.getFontNames();
		// The combo first lists the registry's font names. The localized standard-font entry is
		// then put at index 0 and selected, and updateFontStyles treats index 0 as that entry.
		fontComboBox = new JComboBox(fontNames.toArray());
		fontComboBox.insertItemAt(standardFont, 0);
		fontComboBox.setSelectedIndex(0);
		fontComboBox.addActionListener(new PanelActionListener(this));
		// Registering with the dialog's changeTracker lets it observe selections in this combo.
		owner.changeTracker.registerComboBox(fontComboBox);

		fontLabel = new JLabel(DigiMessages.getMessage("digiSigner.dialog.signatureAppearance.font.label"));
		String italicLabelText = DigiMessages.getMessage("digiSigner.dialog.signatureAppearance.font.italic.label");
		italicBox = owner.createCheckBox(italicLabelText);

		String boldLabelText = DigiMessages.getMessage("digiSigner.dialog.signatureAppearance.font.bold.label");
		boldBox = owner.createCheckBox(boldLabelText);

		// A second constraints object lays out the font row, so its settings do not disturb c.
		GridBagConstraints fc = new GridBagConstraints();
		fc.anchor = GridBagConstraints.LINE_START;
		fc.weightx = 0;
		fc.insets = new Insets(0, 0, 0, 0);
		fc.fill = GridBagConstraints.NONE;
		owner.addComponent(fontRow, fontLabel, 0, 0, 1, fc);
		fc.weightx = 1;
		fc.fill = GridBagConstraints.HORIZONTAL;
		fc.insets = new Insets(0, 4, 0, 0);
		owner.addComponent(fontRow, fontComboBox, 1, 0, 2, fc);

		fc.weightx = 0;
		fc.fill = GridBagConstraints.NONE;
		fc.insets = new Insets(0, 0, 0, 3);
		owner.addComponent(fontRow, italicBox, 1, 1, 1, fc);
		fc.weightx = 1;
		fc.fill = GridBagConstraints.NONE;
		fc.insets = new Insets(0, 0, 0, 0);
		owner.addComponent(fontRow, boldBox, 2, 1, 1, fc);
		// The font row is added with c, which still carries the top and left insets and horizontal
		// fill set above.
		owner.addComponent(radioPanel, fontRow, 0, 4, 2, c);

		// A 10-pixel left padding indents the radio grid under the enable check box.
		radioPanel.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 0));
		add(radioPanel);

		// The titled etched border is the outer part of the compound border. The empty border
		// inside it adds 3 pixels left and right and 5 below.
		Border emptySpace = BorderFactory.createEmptyBorder(0, 3, 5, 3);
		Border etchedBorder = BorderFactory.createEtchedBorder(EtchedBorder.LOWERED);
		TitledBorder titledBorder = BorderFactory.createTitledBorder(etchedBorder, sigPartTitle);
		Border compound = BorderFactory.createCompoundBorder(titledBorder, emptySpace);
		setBorder(compound);
	}

	/**
	 * Index 0 is the standard-font entry, so both style boxes are disabled. Otherwise
	 * getStyleSupport returns flags where element 0 drives italic and element 1 drives bold. For
	 * example, flags {true, false} enable italic and disable bold. The flags array must have at
	 * least two elements, and the selected item must be a String.
	 */
	final void updateFontStyles() {
		int idx = fontComboBox.getSelectedIndex();

		if (idx != 0) {
			String selItem = (String) fontComboBox.getSelectedItem();
			boolean[] styleSupport = AppearanceEditorDialog.fontSupport.getStyleSupport(selItem);
			italicBox.setEnabled(styleSupport[0]);
			boldBox.setEnabled(styleSupport[1]);
		} else {
			italicBox.setEnabled(false);
			boldBox.setEnabled(false);
		}
	}
}
