/*
 * Lays out the text signature input window: a white preview strip, a text area and font combo, and
 * right-aligned sign and cancel buttons. Each input control is handed to TextSignatureController
 * as it is created, so edits, font changes and button presses go straight to the controller. The
 * controller in turn calls the preview size getters, setPreviewImage and buildSettings to draw the
 * preview and to collect the text, font name and font file path.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.image.BufferedImage;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;

/**
 * Dialog for text signature.
 */
public final class TextSignatureDialog extends BaseDialog {

	/**
	 * Supplies both the combo's font names and, in buildSettings, each name's file path.
	 */
	private static final FontRegistry fonts = FontRegistry.getInstance();

	private TextSignatureController controller;

  // Preview components
  private JPanel previewPanel;
  private JLabel previewLabel;

  // Edit components
  private JTextArea textArea;
  private JComboBox fontCombo;

  public TextSignatureDialog(JFrame parent, TextSignatureController controller,
                             TextSignatureSettings setts) {

    super(parent, true);
    this.controller = controller;

    setTitle(DigiMessages.getMessage("digiSigner.dialog.textSignature.title"));

    JPanel center = new JPanel();
    center.setLayout(new BoxLayout(center, BoxLayout.PAGE_AXIS));
    center.setAlignmentX(LEFT_ALIGNMENT);

		// Preview panel
		JPanel previewContainer = new JPanel();
		previewContainer.setLayout(new BoxLayout(previewContainer, BoxLayout.LINE_AXIS));
    previewContainer.setAlignmentX(LEFT_ALIGNMENT);

    // White background behind the preview; its width drives getPreviewWidth and
    // getHorizontalMargin.
    previewPanel = new JPanel();
    previewPanel.setLayout(new BoxLayout(previewPanel, BoxLayout.LINE_AXIS));
    previewPanel.setBorder(BorderFactory.createEmptyBorder());
    previewPanel.setBackground(Color.WHITE);
    previewContainer.add(previewPanel);

    previewLabel = new JLabel();
    
		// Glue on both sides keeps the preview image centred horizontally.
		previewPanel.add(Box.createHorizontalGlue());
		previewPanel.add(previewLabel);
		previewPanel.add(Box.createHorizontalGlue());

		Border outer = BorderFactory.createEmptyBorder(3, 3, 3, 3);
		Border inner = BorderFactory.createEtchedBorder(EtchedBorder.LOWERED);

		previewContainer.setBorder(BorderFactory.createCompoundBorder(
		    BorderFactory.createEmptyBorder(15, 17, 0, 17), 
		    BorderFactory.createCompoundBorder(inner, outer)));

		center.add(previewContainer);

		// Edit panel
		JPanel editPanel = new JPanel();
		editPanel.setLayout(new GridBagLayout());
		editPanel.setAlignmentX(LEFT_ALIGNMENT);
		JLabel rengl = new JLabel(DigiMessages.getMessage("digiSigner.dialog.textSignature.sigText.label"));

		textArea = new JTextArea();
		textArea.setColumns(30);
		textArea.setRows(4);
		JScrollPane scrollPane = new JScrollPane(textArea);

		// Bound before the initial text is set at the end of the constructor, so restored
		// non-empty text reaches the controller as an ordinary insert.
		controller.bindTextArea(textArea);

    JLabel fontLabel = new JLabel(DigiMessages.getMessage("digiSigner.dialog.textSignature.font.label"));
    List allFonts = fonts.getFontNames();
    fontCombo = new JComboBox(allFonts.toArray());

    // One constraints object is reused for every cell and addToGrid does not reset it, so values
    // carry over; that is why weighty is set back to 0 after the text area.
    GridBagConstraints con = new GridBagConstraints();
    con.anchor = GridBagConstraints.LINE_START;
    con.weightx = 0;
    con.fill = GridBagConstraints.NONE;
    con.insets = new Insets(0, 0, 2, 0);
    addToGrid(editPanel, rengl, 0, 0, 1, con);

    con.weightx = 1;
    con.weighty = 1;
    con.fill = GridBagConstraints.BOTH;
    con.insets = new Insets(0, 0, 10, 0);
    addToGrid(editPanel, scrollPane, 0, 1, 1, con);

    con.weightx = 0;
    con.weighty = 0;
    con.fill = GridBagConstraints.NONE;
    con.insets = new Insets(0, 0, 2, 0);
    addToGrid(editPanel, fontLabel, 0, 2, 1, con);

    con.weightx = 1;
    con.fill = GridBagConstraints.HORIZONTAL;
    con.insets = new Insets(0, 0, 0, 0);
    addToGrid(editPanel, fontCombo, 0, 3, 1, con);
    controller.bindFontCombo(fontCombo);

		editPanel.setBorder(BorderFactory.createEmptyBorder(15, 15, 0, 15));

    center.add(editPanel);

		// Button panel
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.LINE_AXIS));
    buttonPanel.setAlignmentX(LEFT_ALIGNMENT);

		String signBtnLabel = DigiMessages.getMessage("digiSigner.dialog.textSignature.button.sign.label");
		JButton okButton = new TextSignButton(this, signBtnLabel);
		controller.bindSignButton(okButton);

		String cancelLabel = DigiMessages.getMessage("digiSigner.button.cancel.label");
		JButton cancelButton = new JButton(cancelLabel);
		// Stored in the inherited cancelButton field as well as bound to the controller.
		this.cancelButton = cancelButton;
		controller.bindCancelButton(cancelButton);
		

		buttonPanel.add(Box.createHorizontalGlue());
		buttonPanel.add(okButton);
		buttonPanel.add(Box.createHorizontalStrut(5));
		buttonPanel.add(cancelButton);

		buttonPanel.setBorder(BorderFactory.createEmptyBorder(15, 15, 15, 15));

		center.add(buttonPanel);

    textArea.setText(setts.getText());

    // A null saved font leaves the combo's default selection, the first font name.
    if (setts.font != null) {
      fontCombo.setSelectedItem(setts.font);
    }

    setContentPane(center);
    // Not resizable, and getPreferredSize fixes the width at 500, so that width sets the preview
    // panel width.
    setResizable(false);
    pack();
    setLocationRelativeTo(parent);
  }

  public final void setPreviewImage(BufferedImage image) {
    previewLabel.setIcon(new ImageIcon(image));
    // Repacks so the dialog height follows the new image height.
    pack();
  }

  /**
   * Panel width less a margin on each side. Example: a 440-pixel panel gives margin 22 and preview
   * width 396.
   */
  public final int getPreviewWidth() {
    return previewPanel.getWidth() - 2 * getHorizontalMargin();
  }

  public final int getPreviewHeight() {
    return 176;
  }

  public final int getHorizontalMargin() {
    // Five percent of the panel width, truncated; zero while the panel has no width yet.
    return (int) (previewPanel.getWidth() * 0.05d);
  }

  public static int getDefaultFontSize() {
    return 37;
  }

  @Override
  public final Dimension getPreferredSize() {
    Dimension size = super.getPreferredSize();
    size.width = 500;
    return size;
  }

  public final TextSignatureSettings buildSettings() {
    // Returns a fresh settings object each call; this method sets no rectangle or page, which the
    // controller adds.
    TextSignatureSettings setts = new TextSignatureSettings();
    setts.setText(textArea.getText());
    String font = (String) fontCombo.getSelectedItem();
    String path = fonts.getFontPath(font);
    setts.font = font;
    setts.setFontFilepath(path);
    return setts;
  }

	/**
	 * Places the component in row y of the first column, one cell wide, with the given
	 * constraints.
	 */
	private static void addToGrid(final JPanel panel, final Component component,
		final int x, final int y, final int width,
		final GridBagConstraints con)
	{
		con.gridx = 0;
		con.gridy = y;
		con.gridwidth = 1;
		panel.add(component, con);
	}
}
