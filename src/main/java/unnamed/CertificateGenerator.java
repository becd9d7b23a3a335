/*
 * Creates a self-signed RSA certificate and stores it with its private key in a password-protected
 * PKCS12 file, working off the Swing event thread. doInBackground calls beginTask on the viewer
 * and builds everything through Bouncy Castle. done, which SwingWorker runs on the event thread,
 * rethrows any failure via get. On success it imports the key store from params.outputPath; on
 * failure it queues a CertificateErrorNotifier. done calls the viewer's endTask in a finally
 * block, pairing it with the beginTask.
 */
package unnamed;

import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Hashtable;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import org.bouncycastle.jce.X509Principal;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.x509.X509V3CertificateGenerator;

public class CertificateGenerator extends SwingWorker {
	
	private static final Logger logger = Logger.getLogger(CertificateGenerator.class.toString());
	private CertificateRequest params;
	/**
	 * Package-visible so CertificateErrorNotifier can reach the owner window.
	 */
	CertificateDialogListener context;
	private X509NameBuilder nameBuilder;
	private PdfViewer viewer;
	
	public CertificateGenerator(CertificateDialogListener context,
			CertificateRequest params) {
		this.nameBuilder = new X509NameBuilder();
		viewer = context.getViewer();
		this.context = context;
		this.params = params;
	}
	
	@Override
	protected Object doInBackground() {
		return generateCertificate();
	}
	
	protected void done() {
		try {
			try {
				get();
				context.importKeyStore(params.outputPath, params.password);
			} catch (Exception exception) {
				SwingUtilities.invokeLater(new CertificateErrorNotifier(this, exception));
			}
		} finally {
			try {
				viewer.endTask();
			} catch (Exception endException) {
				logger.log(Level.SEVERE, endException.getMessage(), endException);
			}
		}
		
	}
	
	private Void generateCertificate() {
		viewer.beginTask();
		boolean providerInstalled = false;
		
		try {
			// generate names this provider, so it must be registered while the certificate is
			// built.
			providerInstalled = Security.getProvider(BouncyCastleProvider.PROVIDER_NAME) != null;
			if (!providerInstalled) {
				Security.addProvider(new BouncyCastleProvider());
			}
			
			KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance("RSA");
			keyPairGenerator.initialize(params.keySize);
			KeyPair keyPair = keyPairGenerator.generateKeyPair();
			X509V3CertificateGenerator certGen = new X509V3CertificateGenerator();
			Hashtable attrs = new Hashtable();
			Vector ordering = new Vector();
			// Each attribute is added together with its order entry, and values that
			// TextUtils.isNullOrEmpty rejects are left out. The name therefore lists the present
			// parts in CN, OU, O, L, ST, C, email order.
			X509NameBuilder.addNameAttribute(attrs, ordering, X509Principal.CN, params.commonName);
			X509NameBuilder.addNameAttribute(attrs, ordering, X509Principal.OU, params.organizationalUnit);
			X509NameBuilder.addNameAttribute(attrs, ordering, X509Principal.O, params.organization);
			X509NameBuilder.addNameAttribute(attrs, ordering, X509Principal.L, params.locality);
			X509NameBuilder.addNameAttribute(attrs, ordering, X509Principal.ST, params.state);
			X509NameBuilder.addNameAttribute(attrs, ordering, X509Principal.C, params.country);
			X509NameBuilder.addNameAttribute(attrs, ordering, X509Principal.EmailAddress, params.emailAddress);
			// The serial number here, and the key store alias in generateKeystore, both come from
			// the clock in milliseconds.
			certGen.setSerialNumber(BigInteger.valueOf(System.currentTimeMillis()));
			// Self-signed: issuer and subject are the same name
			certGen.setIssuerDN(new X509Principal(ordering, attrs));
			certGen.setNotBefore(params.validFrom);
			certGen.setNotAfter(params.validTo);
			certGen.setSubjectDN(new X509Principal(ordering, attrs));
			certGen.setPublicKey(keyPair.getPublic());
			certGen.setSignatureAlgorithm("SHA512WithRSAEncryption");
			X509Certificate certificate = certGen.generate(keyPair.getPrivate(), BouncyCastleProvider.PROVIDER_NAME);
			generateKeystore(keyPair.getPrivate(), certificate, params);
		} catch (Exception exception) {
			// Checked and runtime failures alike become the unchecked SignerException, which done
			// then receives through get.
			throw new SignerException("Failed to generate certificate", exception);
		} finally {
			// Only remove the provider if it was registered here
			if (!providerInstalled) {
				Security.removeProvider(BouncyCastleProvider.PROVIDER_NAME);
			}
			
		}
		
		return null;
	}
	
	private void generateKeystore(PrivateKey privateKey, X509Certificate certificate,
			CertificateRequest request)
			throws NoSuchAlgorithmException, CertificateException,
			IOException, KeyStoreException {
		String alias = String.valueOf(System.currentTimeMillis());
		char[] password = request.password;
		Certificate[] chain = new Certificate[]{certificate};
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		// load(null, null) creates an empty store. It then holds one entry: the key with a
		// one-certificate chain, under the same password that protects the file.
		keyStore.load(null, null);
		keyStore.setKeyEntry(alias, privateKey, password, chain);
		FileOutputStream out = new FileOutputStream(request.outputPath);
		try {
			keyStore.store(out, password);
		} finally {
			out.close();
		}
	}
}
