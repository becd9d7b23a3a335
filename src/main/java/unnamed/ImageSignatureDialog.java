/*
 * Lays out the image-signature window as a vertical stack: a white preview area, an image filename
 * row with a file chooser button, and a right-aligned row of sign and cancel buttons. The
 * controller is bound to the filename field and both buttons while the window is built, so every
 * text change and button click flows back to it. Preview geometry comes from the preview panel's
 * laid-out width, so getPreviewWidth and getMargin are meaningful only after pack, which both the
 * constructor and setPreviewImage call.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.image.BufferedImage;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;

/**
 * Image Signature Options Dialog
 *
 */
public final class ImageSignatureDialog extends BaseDialog {

    private ImageSignatureController controller;

    /**
     * Its laid-out width drives both getPreviewWidth and getMargin.
     */
    private JPanel previewPanel;
    /**
     * Shows the rendered preview as its icon; it stays empty until the first setPreviewImage call.
     */
    private JLabel previewLabel;
    /**
     * Package-private so that ChooseImageListener can write the chosen path into it.
     */
    JTextField filenameField;

    public ImageSignatureDialog(final JFrame parent, final ImageSignatureController controller, ImageSignatureSettings settings) {
        super(parent, true);
        this.controller = controller;

        // setup the dialog
        setTitle(DigiMessages.getMessage("digiSigner.dialog.imageSignature.title"));

        // create the main panel
        final JPanel mainPanel = new JPanel();
        mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.PAGE_AXIS));
        mainPanel.setAlignmentX(Component.LEFT_ALIGNMENT);

        // create the preview panel
        final JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.LINE_AXIS));
        panel.setAlignmentX(Component.LEFT_ALIGNMENT);

        // create the subpanel that will hold the preview image
        previewPanel = new JPanel();
        previewPanel.setLayout(new BoxLayout(previewPanel, BoxLayout.LINE_AXIS));
        previewPanel.setBorder(BorderFactory.createEmptyBorder());
        previewPanel.setBackground(Color.WHITE);
        panel.add(previewPanel);

        // add an empty preview image for now
        previewLabel = new JLabel();
        // Glue on both sides keeps the preview label centred horizontally within the white panel.
        previewPanel.add(Box.createHorizontalGlue());
        previewPanel.add(previewLabel);
        previewPanel.add(Box.createHorizontalGlue());

        final Border padding = BorderFactory.createEmptyBorder(3, 3, 3, 3);
        final Border etched = BorderFactory.createEtchedBorder(EtchedBorder.LOWERED);
        // The outer empty border leaves 15 pixels above and 17 at the sides; inside it, an etched
        // frame with 3 pixels of padding surrounds the preview.
        panel.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createEmptyBorder(15, 17, 0, 17),
                BorderFactory.createCompoundBorder(etched, padding)));
        mainPanel.add(panel);

        // create the main controls panel
        final JPanel controls = new JPanel();
        controls.setLayout(new GridBagLayout());
        controls.setAlignmentX(Component.LEFT_ALIGNMENT);

        // create controls for image file
        final JLabel filenameLabel = new JLabel(DigiMessages.getMessage("digiSigner.dialog.imageSignature.sigImage.label"));
        filenameField = new JTextField();
        final JButton chooseFilenameButton = new JButton(DigiMessages.getMessage(
                "digiSigner.dialog.imageSignature.button.chooseFile.label"));
        chooseFilenameButton.addActionListener(new ChooseImageListener(this));

        // add controls for image file
        GridBagConstraints constraints = new GridBagConstraints();
        // One constraints object is reused for every cell; GridBagLayout keeps its own copy on
        // add, so later changes affect only later cells.
        constraints.anchor = GridBagConstraints.LINE_START;
        constraints.weightx = 0.0;
        constraints.fill = GridBagConstraints.NONE;
        constraints.insets = new Insets(0, 0, 2, 0);
        // The label spans both columns of row 0, above the field and the button.
        addToGrid(controls, filenameLabel, 0, 0, 2, constraints);
        // The field takes all extra width (weightx 1, horizontal fill), with a 3 pixel gap before
        // the chooser button.
        constraints.weightx = 1.0;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.insets = new Insets(0, 0, 0, 3);
        addToGrid(controls, filenameField,0, 1, 1, constraints);

        // bind the controller to the filename text field
        controller.bindFilenameField(filenameField);
        constraints.weightx = 0.0;
        constraints.fill = GridBagConstraints.NONE;
        constraints.insets = new Insets(0, 0, 0, 0);
        // The chooser button sits in column 1 of row 1 at its natural size.
        addToGrid(controls, chooseFilenameButton,1, 1, 1, constraints);
        controls.setBorder(BorderFactory.createEmptyBorder(15, 15, 0, 15));
        mainPanel.add(controls);

        // create panel to hold bottom buttons
        final JPanel buttons = new JPanel();
        buttons.setLayout(new BoxLayout(buttons, BoxLayout.LINE_AXIS));
        buttons.setAlignmentX(Component.LEFT_ALIGNMENT);

        // create bottom buttons
        final String signLabel = DigiMessages.getMessage(
                "digiSigner.dialog.imageSignature.button.sign.label");
        // ImageSignButton pins this button's preferred width at 100 pixels.
        final JButton signButton = new ImageSignButton(this, signLabel);
        // Both buttons are registered with the controller, which matches click sources against
        // them.
        controller.setSignButton(signButton);

        final String cancelLabel = DigiMessages.getMessage("digiSigner.button.cancel.label");
        final JButton cancelButton = new JButton(cancelLabel);
        this.cancelButton = cancelButton;
        controller.setCancelButton(cancelButton);

        // add controls for bottom buttons
        buttons.add(Box.createHorizontalGlue());
        buttons.add(signButton);
        buttons.add(Box.createHorizontalStrut(5));
        buttons.add(cancelButton);
        buttons.setBorder(BorderFactory.createEmptyBorder(15, 15, 15, 15));
        mainPanel.add(buttons);

        // update GUI values
        filenameField.setText(settings.getImageFilename());

        // prepare the screen
        setContentPane(mainPanel);
        setResizable(false);
        // Because the controller was bound earlier, setting the filename text above has already
        // queued a preview refresh. pack sizes the window from getPreferredSize, fixing it at 500
        // pixels wide, and lays out the preview panel so that its width is known before that
        // refresh runs.
        pack();
        setLocationRelativeTo(parent);
    }

    /**
     * Adds a control to a specified cell in a GridBagLayout.
     */
    private static void addToGrid(final JPanel panel,
            final Component component,
            final int x,
            final int y,
            final int width,
            final GridBagConstraints constraints){
        // Only cell position and span are set here; anchor, weight, fill and insets keep whatever
        // the caller set last.
        constraints.gridx = x;
        constraints.gridy = y;
        constraints.gridwidth = width;
        panel.add(component, constraints);
    }

    /**
     * Set the signature image into the dialog.
     */
    public final void setPreviewImage(final BufferedImage signatureImage)  {
        // Repacking lets the window height follow the new image, while the width stays at 500 from
        // getPreferredSize.
        previewLabel.setIcon(new ImageIcon(signatureImage));
        pack();
    }

    public final int getPreviewWidth() {
        // The margin is taken off both sides: a 480 pixel panel gives a 24 pixel margin and a 432
        // pixel preview width.
        return previewPanel.getWidth() - 2*getMargin();
    }

    public final int getPreviewHeight() {
        // Fixed height, independent of the panel's size.
        return 176;
    }

    public final int getMargin() {
        // Five percent of the panel width, truncated; it is 0 before the panel is laid out.
        return (int)(previewPanel.getWidth() * 0.05);
    }

    public static int getSignatureHeight() {
        // Static height passed to the renderer together with the margin.
        return 37;
    }

    /** Get the options dialog's preferred size.  **/
    public final java.awt.Dimension getPreferredSize() {
        // Only the width is overridden; the height still comes from the layout.
        final java.awt.Dimension d = super.getPreferredSize();

        // force the dialog to 500 pixels wide
        d.width = 500;

        return d;
    }

    /**
     * Build the settings object and set the image filename
     * from the filename field on the GUI
     */
    public final ImageSignatureSettings buildSettings() {
        final ImageSignatureSettings settings = new ImageSignatureSettings();
        final String filename = filenameField.getText();
        // Only the filename is set. Surrounding spaces are trimmed, so a blank field yields an
        // empty string, which callers treat like a missing name.
        settings.setImageFilename((filename != null) ? filename.trim() : null);
        return settings;
    }
}
