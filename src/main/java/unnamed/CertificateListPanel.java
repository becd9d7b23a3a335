/*
 * Shows one key store's signing certificates as a labelled, scrollable CertTable. The constructor
 * and setCertificates turn the certificate list into KeyStoreBundle entries, each paired with the
 * CertificateInfo that the owner's tsaConfig gives for its X509 certificate. Both then bind the
 * table to the owner's controller and select the first row. setCertificates unbinds the table
 * before refreshing it and binds it again afterwards. unbind only releases the binding.
 */
package unnamed;

import com.digisigner.core.util.OSEnum;

import java.awt.Dimension;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

final class CertificateListPanel extends JPanel {
	public CertificateListPanel(final SignPdfDialog owner, UserKeyStore keyStore, List certs) {
		super();
		this.owner = owner;

		setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));
		// restrict to upper left origin
		setAlignmentX(LEFT_ALIGNMENT);

		// A null certs list leaves entries null, and that null is passed to CertTable unchanged.
		List entries = null;
		if (certs != null) {
			entries = buildEntries(keyStore, certs);
		}
		// init cert/key table model
		certList = new CertTable(entries, this.owner.signerSelection, this.owner.ownerFrame, true);

		JScrollPane listScroller = new JScrollPane(certList);
		// Only on macOS does the scroll pane get a line border in the dialog's separator colour.
		if (SystemInfo.getOperatingSystem() == OSEnum.MAC_OS_X) {
			listScroller.setBorder(BorderFactory.createLineBorder(SignPdfDialog.separatorColor));
		}
		listScroller.setAlignmentX(LEFT_ALIGNMENT);

		// The key store's display name is wrapped in HTML bold tags, so the label renders it in
		// bold.
		String label = new StringBuilder("<html><b>").append(keyStore.getDisplayName()).append("</b></html>")
				.toString();
		JLabel listLabel = new JLabel(label, JLabel.LEFT);
		listLabel.setAlignmentX(LEFT_ALIGNMENT);
		listLabel.setLabelFor(certList);
		// The table's reload and remove buttons are tied to this key store, so they act on it.
		KeyStoreButton reloadButton = certList.getReloadButton();
		reloadButton.setKeyStore(keyStore);
		KeyStoreButton removeButton = certList.getRemoveButton();
		removeButton.setKeyStore(keyStore);

		// bind cert list
		this.owner.controller.bindKeyStoreGroup(certList);
		certList.selectFirstRow();

		add(listLabel);
		add(Box.createVerticalStrut(5));
		add(listScroller);
		setBorder(BorderFactory.createEmptyBorder(5, 15, 5, 15));
	}

	public final CertTable getCertList() {
		return certList;
	}

	public final void setCertificates(UserKeyStore keyStore, List certs) {
		List entries = null;
		if (certs != null) {
			entries = buildEntries(keyStore, certs);
		}
		// unbind the cert list while it is refreshed
		owner.controller.unbindKeyStoreGroup(certList);
		certList.refresh(entries);
		// rebind cert list
		owner.controller.bindKeyStoreGroup(certList);
		certList.selectFirstRow();
	}

	public final void unbind() {
		owner.controller.unbindKeyStoreGroup(certList);
	}

	/**
	 * Keeps the input order. Each element of certs must be a SigningCertificate, or the cast
	 * throws ClassCastException.
	 */
	private List buildEntries(UserKeyStore keyStore, List certs) {
		List entries = new ArrayList();
		Iterator certIt = certs.iterator();
		while (certIt.hasNext()) {
			SigningCertificate sigCert = (SigningCertificate) certIt.next();
			X509Certificate cert = sigCert.getCertificate();
			CertificateInfo info = owner.tsaConfig.getInfo(cert);
			entries.add(new KeyStoreBundle(keyStore, sigCert, info));
		}
		return entries;
	}

	/**
	 * Caps the maximum height at the preferred height. A layout that honours maximum size can then
	 * widen the panel but not stretch it taller.
	 */
	public final Dimension getMaximumSize() {
		return new Dimension(super.getMaximumSize().width, getPreferredSize().height);
	}

	private SignPdfDialog owner;
	private CertTable certList;
}
