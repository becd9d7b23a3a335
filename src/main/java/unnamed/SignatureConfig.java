/*
 * Mutable holder for signing settings: reason, location and contact text, certification level,
 * timestamp server access, CRL and OCSP inclusion flags, proxy host and port, and hash algorithm.
 * The constructor supplies defaults for the level, port, flags and algorithm. The string fields
 * stay null until set, so the renderer's empty checks treat an unset reason or location as absent.
 */
package unnamed;

import com.digisigner.api.CertificationLevelEnum;
import com.digisigner.api.HashAlgorithmEnum;

/**
 * Signature configuration data
 *
 */
public class SignatureConfig {

	private String reason;
	private String location;
	private String contact;
	private CertificationLevelEnum certificationLevel;
	private String tsaServerUrl;
	private String tsaServerAccount;
	private String tsaServerPassword;
	private String tsaServerPolicyOid;
	private boolean includeCrls;
	private boolean includeOcspResponse;
	private String proxyServerHost;
	private int proxyServerPort;
	private HashAlgorithmEnum hashAlgorithm;

	/**
	 * Defaults are not certified, port 80, no CRLs or OCSP responses, and SHA256.
	 */
	public SignatureConfig() {
		certificationLevel = CertificationLevelEnum.NOT_CERTIFIED;
		proxyServerPort = 80;
		includeCrls = false;
		includeOcspResponse = false;
		hashAlgorithm = HashAlgorithmEnum.SHA256;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getContact() {
		return contact;
	}

	public void setContact(String contact) {
		this.contact = contact;
	}

	public CertificationLevelEnum getCertificationLevel() {
		return certificationLevel;
	}

	public void setCertificationLevel(CertificationLevelEnum certificationLevel) {
		this.certificationLevel = certificationLevel;
	}

	public String getTsaServerUrl() {
		return tsaServerUrl;
	}

	public void setTsaServerUrl(String tsaServerUrl) {
		this.tsaServerUrl = tsaServerUrl;
	}

	public String getTsaServerAccount() {
		return tsaServerAccount;
	}

	public void setTsaServerAccount(String tsaServerAccount) {
		this.tsaServerAccount = tsaServerAccount;
	}

	public String getTsaServerPassword() {
		return tsaServerPassword;
	}

	public void setTsaServerPassword(String tsaServerPassword) {
		this.tsaServerPassword = tsaServerPassword;
	}

	public String getTsaServerPolicyOid() {
		return tsaServerPolicyOid;
	}

	public void setTsaServerPolicyOid(String tsaServerPolicyOid) {
		this.tsaServerPolicyOid = tsaServerPolicyOid;
	}

	public boolean isIncludeCrls() {
		return includeCrls;
	}

	public void setIncludeCrls(boolean includeCrls) {
		this.includeCrls = includeCrls;
	}

	public boolean isIncludeOcspResponse() {
		return includeOcspResponse;
	}

	public void setIncludeOcspResponse(boolean includeOcspResponse) {
		this.includeOcspResponse = includeOcspResponse;
	}

	public String getProxyServerHost() {
		return proxyServerHost;
	}

	public void setProxyServerHost(String proxyServerHost) {
		this.proxyServerHost = proxyServerHost;
	}

	public int getProxyServerPort() {
		return proxyServerPort;
	}

	public void setProxyServerPort(int proxyServerPort) {
		// Any int is stored as given; there is no range check here.
		this.proxyServerPort = proxyServerPort;
	}

	public HashAlgorithmEnum getHashAlgorithm() {
		return hashAlgorithm;
	}

	public void setHashAlgorithm(HashAlgorithmEnum hashAlgorithm) {
		this.hashAlgorithm = hashAlgorithm;
	}
}
