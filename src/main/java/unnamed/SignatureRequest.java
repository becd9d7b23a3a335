package unnamed;

import com.digisigner.core.keystore.KeyStoreTypeEnum;

import java.awt.geom.Rectangle2D;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.cert.Certificate;

/**
 * Everything needed to sign one document, normally built by fromSigningData.
 */
public final class SignatureRequest {
	
	/*
	 * These attributes are the most important ones in order to sign a document.
	 */
	private SignatureAppearance signatureMode;
	private Provider provider;
	private PrivateKey privateKey;
	private Certificate[] certificateChain;
	private KeyStoreTypeEnum keyStoreType;

	/*
	 * These attributes specify the visual signature field name (a name for accessing it with the API), the rectangle area which will hold the signature and
	 * the page number where it will be.
	 */
	private String fieldName;
	private Rectangle2D.Float fieldRectangle;
	private int pageNumber;

	private boolean demoMode;
	private SignatureConfig signatureConfigData;
	private AppearanceSettings appearanceData;

	/**
	 * @return the signatureMode
	 */
	public final SignatureAppearance getSignatureMode() {
		return signatureMode;
	}

	/**
	 * @param signatureMode the signatureMode to set
	 */
	public final void setSignatureMode( SignatureAppearance signatureMode ) {
		this.signatureMode = signatureMode;
	}

	/**
	 * @return the provider
	 */
	public final Provider getProvider() {
		return provider;
	}

	/**
	 * @param provider the provider to set
	 */
	public final void setProvider( Provider provider ) {
		this.provider = provider;
	}

	/**
	 * @return the privateKey
	 */
	public final PrivateKey getPrivateKey() {
		return privateKey;
	}

	/**
	 * @param privateKey the privateKey to set
	 */
	public final void setPrivateKey( PrivateKey privateKey ) {
		this.privateKey = privateKey;
	}

	/**
	 * @return the certificateChain
	 */
	public final Certificate[] getCertificateChain() {
		return certificateChain;
	}

	/**
	 * @param certificateChain the certificateChain to set
	 */
	public final void setCertificateChain( Certificate[] certificateChain ) {
		this.certificateChain = certificateChain;
	}

	/**
	 * @return the fieldName
	 */
	public final String getFieldName() {
		return fieldName;
	}

	/**
	 * @param fieldName the fieldName to set
	 */
	public final void setFieldName( String fieldName ) {
		this.fieldName = fieldName;
	}

	/**
	 * @return the fieldRectangle
	 */
	public final Rectangle2D.Float getFieldRectangle() {
		return fieldRectangle;
	}

	/**
	 * @param fieldRectangle the fieldRectangle to set
	 */
	public final void setFieldRectangle( Rectangle2D.Float fieldRectangle ) {
		this.fieldRectangle = fieldRectangle;
	}

	/**
	 * @return the pageNumber
	 */
	public final int getPageNumber() {
		return pageNumber;
	}

	/**
	 * @param pageNumber the pageNumber to set
	 */
	public final void setPageNumber( int pageNumber ) {
		this.pageNumber = pageNumber;
	}

	/**
	 * @return the demoMode
	 */
	public final boolean isDemoMode() {
		return demoMode;
	}

	/**
	 * @param demoMode the demoMode to set
	 */
	public final void setDemoMode( boolean demoMode ) {
		this.demoMode = demoMode;
	}

	/**
	 * @return the signatureConfigData
	 */
	public final SignatureConfig getSignatureConfigData() {
		return signatureConfigData;
	}

	/**
	 * @param signatureConfigData the signatureConfigData to set
	 */
	public final void setSignatureConfigData( SignatureConfig signatureConfigData ) {
		this.signatureConfigData = signatureConfigData;
	}

	/**
	 * @return the keyStoreType
	 */
	public final KeyStoreTypeEnum getKeyStoreType() {
		return keyStoreType;
	}

	/**
	 * @param keyStoreType the keyStoreType to set
	 */
	public final void setKeyStoreType( KeyStoreTypeEnum keyStoreType ) {
		this.keyStoreType = keyStoreType;
	}

	/**
	 * @return the signatureAppearanceData
	 */
	public final AppearanceSettings getSignatureAppearanceData() {
		return appearanceData;
	}

	/**
	 * @param signatureAppearanceData the signatureAppearanceData to set
	 */
	public final void setSignatureAppearanceData( AppearanceSettings signatureAppearanceData ) {
		this.appearanceData = signatureAppearanceData;
	}

	/**
	 * Never returns null: a missing key entry for the alias throws SignerException.
	 */
	public static SignatureRequest fromSigningData( SigningOptions signingData, boolean demoMode ) {
		SignatureRequest result = null;
		KeyStore.PrivateKeyEntry privateKeyEntry = getPrivateKeyEntry(signingData);
		if ( privateKeyEntry == null ) {
			throw new SignerException("Failed to find private key entriy with " + "alias " + signingData.alias);
		}
		else {
			result = new SignatureRequest();

			// The mode depends on which fields are set in signingData; see getSignatureMode.
			result.setSignatureMode(getSignatureMode(signingData));
			result.setProvider(signingData.provider);
			result.setPrivateKey(privateKeyEntry.getPrivateKey());
			result.setCertificateChain(privateKeyEntry.getCertificateChain());
			result.setFieldName(signingData.fieldName);
			result.setFieldRectangle(signingData.appearanceBounds);
			result.setPageNumber(signingData.pageNumber);
			result.setSignatureConfigData(createSignatureConfigData(signingData));
			result.setSignatureAppearanceData(signingData.appearance);
			result.setDemoMode(demoMode);

		}
		return result;
	}

	/**
	 * Creates the SignatureConfig object according to the imported one; this method does not mutate the concrete SigningOptions passed by the
	 * user.
	 * 
	 * @param signingData The old data (not mutable).
	 * @return The equivalent SignatureConfig object.
	 */
	private static SignatureConfig createSignatureConfigData( SigningOptions signingData ) {

		// Builds a new object on each call and leaves signingData untouched.
		SignatureConfig result = new SignatureConfig();
		result.setReason(signingData.reason);
		result.setLocation(signingData.location);
		result.setContact(signingData.contactInfo);
		result.setCertificationLevel(signingData.certificationLevel);

		// tsa settings
		result.setTsaServerUrl(signingData.tsaUrl);
		result.setTsaServerAccount(signingData.tsaAccount);
		result.setTsaServerPassword(signingData.tsaPassword);
		result.setTsaServerPolicyOid(signingData.tsaPolicyOid);

		result.setIncludeCrls(signingData.includeCrls);
		result.setIncludeOcspResponse(signingData.includeOcspResponse);

		result.setHashAlgorithm(signingData.hashAlgorithm);
		result.setProxyServerHost(signingData.proxyHost);
		result.setProxyServerPort(signingData.proxyPort);

		return result;
	}

	/**
	 * Gets the PrivateKeyEntry for signing an external signature.
	 * 
	 * @param option The signing options holding the key store, the alias and the password.
	 * @return The private key and the certificate chain or null if no entry was found.
	 */
	private static KeyStore.PrivateKeyEntry getPrivateKeyEntry( SigningOptions option ) {
		KeyStoreLoader loader = new KeyStoreLoader();
		KeyStore result = option.keyStore;
		String alias = option.alias;
		String pkPassword = option.password;
		// A null result means no private key entry was found; fromSigningData turns that into
		// SignerException.
		return loader.findPrivateKeyEntry(result, alias, pkPassword);

	}

	/**
	 * appearanceBounds takes precedence over fieldName. These are the fields fromSigningData copies
	 * into fieldRectangle and fieldName, so each mode matches the field that is set.
	 */
	private static SignatureAppearance getSignatureMode( SigningOptions signingData ) {
		if ( signingData.appearanceBounds != null ) {
			return SignatureAppearance.FIELD_RECTANGLE;
		}
		else if ( signingData.fieldName != null ) {
			return SignatureAppearance.FIELD_NAME;
		}
		else {
			return SignatureAppearance.INVISIBLE;
		}

	}

}
