/*
 * Builds the CRL set for a chain in the constructor, which does network I/O. For each certificate
 * it reads the CRL distribution points extension, decodes it in two DER steps, and downloads and
 * parses every full-name URI entry. It then totals the encoded sizes of the collected CRLs.
 */
package unnamed;

import java.io.InputStream;
import java.net.URL;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.DERIA5String;
import org.bouncycastle.asn1.x509.CRLDistPoint;
import org.bouncycastle.asn1.x509.DistributionPoint;
import org.bouncycastle.asn1.x509.DistributionPointName;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.X509Extensions;

/**
 * Downloads the CRLs named in the CRL distribution points of the chain's certificates. Any failure
 * is a CrlException.
 */
public final class CrlCollector {
    /**
     * X509CRL equality compares encodings, so a CRL named by several certificates is kept and
     * counted only once.
     */
    private Set crls = new HashSet();
    private int size;

    public CrlCollector(Certificate[] chain) {
        try {
            CertificateFactory factory = CertificateFactory.getInstance("X.509");
            for (int i = 0; i < chain.length; i++) {
                // The extension value comes wrapped in a DER OCTET STRING, hence the unwrapping on
                // the next line before the distribution points are parsed.
                byte[] extension = ((X509Certificate) chain[i]).getExtensionValue(X509Extensions.CRLDistributionPoints.getId());
                if (extension == null) {
                    continue;
                }
                byte[] octets = ((ASN1OctetString) new ASN1InputStream(extension).readObject()).getOctets();
                DistributionPoint[] points = CRLDistPoint.getInstance(new ASN1InputStream(octets).readObject()).getDistributionPoints();
                for (int p = 0; p < points.length; p++) {
                    DistributionPointName name = points[p].getDistributionPoint();
                    // Points with no name or a relative name are skipped; only full names are
                    // searched.
                    if (name == null || name.getType() != DistributionPointName.FULL_NAME) {
                        continue;
                    }
                    GeneralName[] names = GeneralNames.getInstance(name.getName()).getNames();
                    for (int g = 0; g < names.length; g++) {
                        // Only URI names are fetched; other general-name kinds are ignored.
                        if (names[g].getTagNo() == GeneralName.uniformResourceIdentifier) {
                            String url = DERIA5String.getInstance(names[g].getName()).getString();
                            InputStream in = new URL(url).openStream();
                            try {
                                crls.add(factory.generateCRL(in));
                            } finally {
                                // The stream is closed even when parsing the CRL fails.
                                in.close();
                            }
                        }
                    }
                }
            }
            for (Iterator it = crls.iterator(); it.hasNext();) {
                // The total in bytes of the DER encodings of all distinct CRLs.
                size += ((X509CRL) it.next()).getEncoded().length;
            }
        } catch (Exception ex) {
            // A single failed download or parse aborts the whole construction, so no partial set
            // is returned.
            throw new CrlException("Failed to get the CRLs of the certificate chain", ex);
        }
    }

    public Set getCrls() {
        return crls;
    }

    public int getSize() {
        return size;
    }
}
