/*
 * Forwards each action event to a stored button by calling doClick. This fires that button's own
 * action listeners as if the user had clicked it.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;

final class ButtonProxyActionListener implements ActionListener {
	ButtonProxyActionListener(SignPdfDialog owner, JButton proxyButton) {
		this.button = proxyButton;
	}

	public final void actionPerformed(ActionEvent event) {
		button.doClick();
	}

	private JButton button;
}
