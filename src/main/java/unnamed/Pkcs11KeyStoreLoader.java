package unnamed;

import com.digisigner.core.keystore.KeyStoreTypeEnum;

import java.io.File;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.ProviderException;
import java.security.Security;
import java.util.List;

import javax.security.auth.callback.CallbackHandler;

import sun.security.pkcs11.wrapper.PKCS11Exception;

/**
 * Responsible for creating PKCS11 providers and loading key stores of {@link KeyStoreTypeEnum#PKCS11} type.
 */
public final class Pkcs11KeyStoreLoader extends KeyStoreLoader {

    /**
     * Creates a PKCS11 provider with specified name and PKCS11 library path.
     *
     * @param providerName   PKCS11 provider name
     * @param pkcs11LibPath  PKCS11 library path
     * @return created PKCS11 provider instance
     */
    public static Provider createPkcs11Provider(final String providerName, final File pkcs11LibPath) {
        try {
            // The config below refers to the library through this global property, which the
            // provider expands while parsing. Each call overwrites the previous value.
            System.setProperty("com.digisigner.core.pkcs11LibraryPath", pkcs11LibPath.getAbsolutePath());

            final StringBuffer config = new StringBuffer();
            // The name is quoted, and each setting goes on its own line.
            config.append("name=\"").append(providerName).append("\"\n");
            config.append("library=").append("${com.digisigner.core.pkcs11LibraryPath}");

            // An inline configuration starts with "--".
            return Security.getProvider("SunPKCS11").configure("--" + config);
        } catch (ProviderException ex) {
            Throwable cause;

            // Only a nested ProviderException whose message starts with "slotListIndex is 0" means
            // an unreachable token. Every other provider failure is rethrown unchanged.
            if ((cause = ex.getCause()) instanceof ProviderException) {
                if (cause.getMessage().startsWith("slotListIndex is 0")) {
                    throw new TokenNotAccessibleException("Token is not accessible", ex);
                }
            }

            throw ex;
        }
    }

    /**
     * Loads list of valid signing certificates from PKCS11 key store with callback handler.
     *
     * @param callbackHandler callback handler for loading key store
     * @param provider        PKCS11 provider
     * @return list of signing certificates
     */
    public final List loadPkcs11Certificates(final CallbackHandler callbackHandler, final Provider provider) {
        final KeyStore keyStore = openPkcs11KeyStore(callbackHandler, provider);

        // No password is given because the PIN is obtained through the callback handler.
        return getSigningCertificates(keyStore, null);
    }

    private static KeyStore openPkcs11KeyStore(
            final CallbackHandler callbackHandler, final Provider provider) {
        try {
            final KeyStore.Builder builder = KeyStore.Builder.newInstance(KeyStoreTypeEnum.PKCS11.toString(),
                    provider, new KeyStore.CallbackHandlerProtection(callbackHandler));

            return builder.getKeyStore();
        } catch (KeyStoreException ex) {
            // Look for the underlying cause of the failure
            Throwable cause = ex.getCause();

            // Stops at the first cause of a recognised type. If none is found, cause ends as null
            // and the generic exception below is thrown.
            while (cause != null) {
                if (cause instanceof PKCS11Exception || cause instanceof AuthenticationException
                        || cause instanceof NoSuchAlgorithmException) {
                    break;
                }

                cause = cause.getCause();
            }

            // The PKCS11 key store type is unavailable from the provider, which is reported as an
            // unreachable token.
            if (cause instanceof NoSuchAlgorithmException) {
                throw new TokenNotAccessibleException("Token is not accessible", ex);
            }

            if (cause instanceof PKCS11Exception) {
                final long errorCode = ((PKCS11Exception) cause).getErrorCode();

                // CKR_PIN_INCORRECT and CKR_PIN_LOCKED
                if (errorCode == 0x000000A0L) {
                    throw new WrongPasswordException("Wrong key store password for token", ex);
                } else if (errorCode == 0x000000A4L) {
                    throw new TokenLockedException("Token is locked", ex);
                }
            } else if (cause instanceof AuthenticationException) {
                // Rethrown unwrapped so callers see the authentication failure directly.
                throw (AuthenticationException) cause;
            }

            // Reached for any other PKCS11 error code and for unrecognised causes.
            throw new SignerException("Failed to load token key store", ex);
        }
    }
}
