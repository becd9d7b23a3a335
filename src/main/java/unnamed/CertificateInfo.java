/*
 * Plain holder for one X.509 certificate and its details: key usages, subject and issuer names,
 * serial number and validity period.
 */
package unnamed;

import java.math.BigInteger;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.List;

public final class CertificateInfo {
	
	public X509Certificate certificate;
	public List keyUsages;
	public DistinguishedName subject;
	public DistinguishedName issuer;
	public BigInteger serialNumber;
	public Date validFrom;
	public Date validTo;
}
