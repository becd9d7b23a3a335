/*
 * Builds a modal, fixed-size about box: a logo, the product version from the app settings, and two
 * localized text blocks stacked vertically, with a centered OK button below. The constructor
 * assembles the whole layout, packs the dialog and centres it on the parent. Both the OK button
 * and the window close control hide and dispose the dialog through this object's own listener
 * methods.
 */
package unnamed;

import com.digisigner.gui.common.digi.images.DigiImages;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

public final class AboutDialog extends JDialog implements ActionListener, WindowListener
{
	private JButton okButton;

	public AboutDialog(Frame parent)
	{
		super(parent, true);
		setTitle(DigiMessages.getMessage("digiSigner.dialog.about.title"));
		setResizable(false);
		addWindowListener(this);

		//---------- Application logo ----------
		JPanel imagesPanel = new JPanel();
		ImageIcon logo = new ImageIcon(DigiImages.get("digisigner_logo.png"));
		JLabel digiSignerLogo = new JLabel(logo);
		digiSignerLogo.setBorder(BorderFactory.createEmptyBorder());
		imagesPanel.add(digiSignerLogo);

		//---------- Application info ----------
		JPanel productInfoPanel = new JPanel();
		// The Y_AXIS box layout stacks children top to bottom in the order they are added, and the
		// struts give fixed gaps of 15 and 10 pixels between the groups.
		productInfoPanel.setLayout(new BoxLayout(productInfoPanel, BoxLayout.Y_AXIS));
		productInfoPanel.add(Box.createVerticalStrut(15));
		productInfoPanel.add(imagesPanel);
		productInfoPanel.add(Box.createVerticalStrut(10));

		AppSettings settings = AppSettings.getInstance();
		String productVersion = settings.getProductVersion();
		JLabel productName = new JLabel(productVersion);
		productName.setAlignmentX(Component.CENTER_ALIGNMENT);
		productInfoPanel.add(productName);

		String newsLabel = DigiMessages.getMessage("digiSigner.dialog.about.news.label");
		addMultilineLabel(productInfoPanel, newsLabel, 7);
		productInfoPanel.add(Box.createVerticalStrut(10));

		String libraryVersionLabel = DigiMessages.formatMessage("digiSigner.dialog.about.icePdfNews.label", AppSettings.getLibraryVersion());
		addMultilineLabel(productInfoPanel, libraryVersionLabel, 3);
		productInfoPanel.add(Box.createVerticalStrut(10));

		//---------- Panel ----------
		JPanel panel = new JPanel();
		panel.setBorder(new EmptyBorder(5, 20, 5, 20));
		panel.setLayout(new BorderLayout());
		panel.add(productInfoPanel);

		//---------- Buttons ----------
		JPanel buttonsPanel = new JPanel();
		buttonsPanel.setLayout(new FlowLayout());

		String okButtonLabel = DigiMessages.getMessage("digiSigner.button.ok.label");
		okButton = new JButton(okButtonLabel);
		okButton.addActionListener(this);
		buttonsPanel.add(okButton);
		panel.add(buttonsPanel, BorderLayout.SOUTH);

		setContentPane(panel);
		// pack must run first because setLocationRelativeTo centres the dialog using its current
		// size.
		pack();
		setLocationRelativeTo(parent);
	}

	/**
	 * Splits label at each newline and adds one centered JLabel per segment. Each segment that
	 * ends in a newline gets a strut of the given height above it, but the last segment always
	 * gets a 10-pixel strut. For "A\nB\nC" with height 7 this adds strut 7, A, strut 7, B, strut
	 * 10, C. A text with no newline adds only strut 10 and one label, and a trailing newline
	 * yields a final empty label.
	 */
	private static void addMultilineLabel(JPanel productInfoPanel, String label, int height)
	{
		JLabel lineLabel = new JLabel();
		int lfIndex = -1;
		int startIndex = 0;
		while ((lfIndex = label.indexOf("\n", startIndex)) >= 0) {
			productInfoPanel.add(Box.createVerticalStrut(height));
			lineLabel = new JLabel(label.substring(startIndex, lfIndex));
			lineLabel.setAlignmentX(Component.CENTER_ALIGNMENT);
			productInfoPanel.add(lineLabel);
			startIndex = lfIndex + 1;
		}
		productInfoPanel.add(Box.createVerticalStrut(10));
		lineLabel = new JLabel(label.substring(startIndex, label.length()));
		lineLabel.setAlignmentX(Component.CENTER_ALIGNMENT);
		productInfoPanel.add(lineLabel);
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		// Only the OK button closes the dialog. dispose releases the window's native resources
		// after it is hidden.
		if (e.getSource() == okButton) {
			setVisible(false);
			dispose();
		}
	}

	@Override
	public void windowActivated(WindowEvent e)
	{
	}

	@Override
	public void windowClosed(WindowEvent e)
	{
	}

	/**
	 * The close control gets the same hide-and-dispose as the OK button. The other window
	 * callbacks are empty because the interface requires them.
	 */
	@Override
	public void windowClosing(WindowEvent e)
	{
		setVisible(false);
		dispose();
	}

	@Override
	public void windowDeactivated(WindowEvent e)
	{
	}

	@Override
	public void windowDeiconified(WindowEvent e)
	{
	}

	@Override
	public void windowIconified(WindowEvent e)
	{
	}

	@Override
	public void windowOpened(WindowEvent e)
	{
	}
}
