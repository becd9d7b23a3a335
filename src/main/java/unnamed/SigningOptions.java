/*
 * Mutable parameter set for one signing. It holds the key store entry and password; reason,
 * location, contact and field name; timestamp server and proxy settings; switches for CRLs and
 * OCSP responses; hash algorithm and certification level; and the appearance with its page and
 * bounds.
 */
package unnamed;

import com.digisigner.api.CertificationLevelEnum;
import com.digisigner.api.HashAlgorithmEnum;

import java.awt.geom.Rectangle2D;
import java.security.KeyStore;
import java.security.Provider;

public final class SigningOptions {
	
	public String alias;
	public String location;
	public String reason;
	public String fieldName;
	public String tsaUrl;
	public String tsaPassword;
	public String tsaAccount;
	public String tsaPolicyOid;
	public String password;
	public String proxyHost;
	public boolean includeCrls;
	public boolean includeOcspResponse;
	public AppearanceSettings appearance;
	public int proxyPort;
	public KeyStore keyStore;
	public Provider provider;
	public HashAlgorithmEnum hashAlgorithm;
	public CertificationLevelEnum certificationLevel;
	public String contactInfo;
	public Rectangle2D.Float appearanceBounds;
	public int pageNumber;
	
	/**
	 * Defaults are: no CRLs, no OCSP response, proxy port 80, SHA256, not certified, page 0,
	 * default appearance. Other fields stay null until set.
	 */
	public SigningOptions(KeyStore keyStore, String alias, String password) {
		this.includeCrls = false;
		this.includeOcspResponse = false;
		this.proxyPort = 80;
		this.hashAlgorithm = HashAlgorithmEnum.SHA256;
		this.appearance = new AppearanceSettings();
		this.pageNumber = 0;
		this.certificationLevel = CertificationLevelEnum.NOT_CERTIFIED;
		// Only the key store, alias and password come from the caller. Each instance gets its own
		// AppearanceSettings, so editing one object's appearance leaves the others unchanged.
		this.keyStore = keyStore;
		this.alias = alias;
		this.password = password;
	}
}
