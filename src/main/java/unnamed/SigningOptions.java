package unnamed;

import com.digisigner.api.CertificationLevelEnum;
import com.digisigner.api.HashAlgorithmEnum;

import java.awt.geom.Rectangle2D;
import java.security.KeyStore;
import java.security.Provider;

public final class SigningOptions {
	
	public String alias;
	public String contactInfo;
	public String location;
	public String reason;
	public String tsaUrl;
	public String inputPath;
	public String outputPath;
	public String title;
	public String password;
	public String outputPassword;
	public boolean lockDocument;
	public boolean embedTimestamp;
	public AppearanceSettings appearance;
	public int imageQuality;
	public KeyStore keyStore;
	public Provider provider;
	public HashAlgorithmEnum hashAlgorithm;
	public CertificationLevelEnum certificationLevel;
	public String fieldName;
	public Rectangle2D.Float appearanceBounds;
	public int rotation;
	
	/**
	 * Defaults are: not locked, no timestamp, image quality 80, SHA256, not certified, rotation 0,
	 * default appearance. Other fields stay null until set.
	 */
	public SigningOptions(KeyStore keyStore, String alias, String password) {
		this.lockDocument = false;
		this.embedTimestamp = false;
		this.imageQuality = 80;
		this.hashAlgorithm = HashAlgorithmEnum.SHA256;
		this.appearance = new AppearanceSettings();
		this.rotation = 0;
		this.certificationLevel = CertificationLevelEnum.NOT_CERTIFIED;
		this.keyStore = keyStore;
		this.alias = alias;
		this.password = password;
	}
}
