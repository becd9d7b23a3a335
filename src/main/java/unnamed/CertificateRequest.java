/*
 * Input for CertificateGenerator: RSA key size, validity period, subject name parts, and the
 * PKCS12 output path and password.
 */
package unnamed;

import java.util.Date;

public final class CertificateRequest {
	
	public int keySize;
	public Date validFrom;
	public Date validTo;
	public String commonName;
	public String organizationalUnit;
	public String organization;
	public String locality;
	public String state;
	public String country;
	public String emailAddress;
	public String outputPath;
	public char[] password;
}
