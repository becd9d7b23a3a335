package unnamed;

import java.security.KeyStore;
import java.security.KeyStore.PrivateKeyEntry;
import java.security.cert.X509Certificate;

/**
 * Describes certificate for signing.
 */
public class SigningCertificate implements Comparable {

    private PrivateKeyEntry entry;

    private KeyStore keyStore;

    private String alias;

    /**
     * May be null when the store was opened without a password, as for the Windows and PKCS11
     * stores.
     */
    private String password;

    /**
     * Creates new instance of this class.
     *
     * @param entry    private key entry
     * @param keyStore the key store from which this certificate is loaded
     * @param alias    alias of this certificate
     * @param password password for the key store
     */
    public SigningCertificate(final PrivateKeyEntry entry, final KeyStore keyStore,
                              final String alias, final String password) {
        this.entry = entry;
        this.keyStore = keyStore;
        this.alias = alias;
        this.password = password;
    }

    /**
     * Returns private key entry of this signing certificate.
     *
     * @return private key entry
     */
    public PrivateKeyEntry getEntry() {
        return this.entry;
    }

    /**
     * Returns signing certificate.
     *
     * @return signing certificate
     */
    public X509Certificate getCertificate() {
        // Assumes every entry carries an X509 certificate; any other certificate type fails with a
        // ClassCastException.
        return (X509Certificate) this.entry.getCertificate();
    }

    /**
     * Returns key store of this signing certificate.
     *
     * @return key store
     */
    public KeyStore getKeyStore() {
        return this.keyStore;
    }

    /**
     * Returns alias of this signing certificate.
     *
     * @return alias
     */
    public String getAlias() {
        return this.alias;
    }

    /**
     * Returns password of this signing certificate.
     *
     * @return password
     */
    public String getPassword() {
        return this.password;
    }

    /**
     * Orders by expiry date, earliest first, with the serial number as a tie-breaker, so sorted
     * lists put soon-to-expire certificates first. A null argument returns 1, so this instance
     * sorts after it.
     */
    @Override
    public int compareTo(final Object o) {
        // A non-SigningCertificate argument fails here with a ClassCastException.
        final SigningCertificate other = (SigningCertificate) o;

        if (other == null) {
            return 1;
        }

        final X509Certificate thisCert = this.getCertificate();
        final X509Certificate otherCert = other.getCertificate();

        int result = thisCert.getNotAfter().compareTo(otherCert.getNotAfter());

        if (result == 0) {
            result = thisCert.getSerialNumber().compareTo(otherCert.getSerialNumber());
        }

        return result;
    }
}
