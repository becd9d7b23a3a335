/*
 * STAND-IN, not the real thing: a JCA provider standing in for the key stores that only Windows (SunMSCAPI:
 * "Windows-MY", "Windows-ROOT") and macOS (provider "Apple": "KeychainStore") have, so that the program's
 * WindowsKeyStore, WindowsRootKeyStore and AppleKeyStore run on this machine. The stores are read from the
 * PKCS#12 file that the system property platformstores.file names (password: platformstores.password).
 * Windows-MY and KeychainStore serve its key entries; Windows-ROOT serves each of its certificates as a
 * trusted certificate. Register it with Security.addProvider(new PlatformStoresProvider()), or list
 * platformstores.PlatformStoresProvider as security.provider.N in a file given by -Djava.security.properties.
 */
package platformstores;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.cert.Certificate;
import java.util.Date;
import java.util.Enumeration;

public final class PlatformStoresProvider extends Provider {

    public PlatformStoresProvider() {
        super("Apple", "1.0", "Stand-in for the Windows and macOS key stores");
        put("KeyStore.Windows-MY", FileStore.class.getName());
        put("KeyStore.KeychainStore", FileStore.class.getName());
        put("KeyStore.Windows-ROOT", RootStore.class.getName());
    }

    /** The key entries of the backing file; keys are read with the file's password whatever the caller passes. */
    public static class FileStore extends KeyStoreSpi {
        protected KeyStore store;

        protected char[] password() {
            return System.getProperty("platformstores.password", "").toCharArray();
        }

        @Override
        public void engineLoad(InputStream stream, char[] ignored) throws IOException {
            try (InputStream in = new FileInputStream(System.getProperty("platformstores.file"))) {
                store = KeyStore.getInstance("PKCS12");
                store.load(in, password());
            } catch (java.security.GeneralSecurityException ex) {
                throw new IOException(ex);
            }
        }

        @Override
        public Key engineGetKey(String alias, char[] ignored) throws java.security.NoSuchAlgorithmException,
                java.security.UnrecoverableKeyException {
            try {
                return store.getKey(alias, password());
            } catch (java.security.KeyStoreException ex) {
                throw new IllegalStateException(ex);
            }
        }

        @Override
        public Certificate[] engineGetCertificateChain(String alias) {
            return call(() -> store.getCertificateChain(alias));
        }

        @Override
        public Certificate engineGetCertificate(String alias) {
            return call(() -> store.getCertificate(alias));
        }

        @Override
        public Date engineGetCreationDate(String alias) {
            return call(() -> store.getCreationDate(alias));
        }

        @Override
        public Enumeration<String> engineAliases() {
            return call(() -> store.aliases());
        }

        @Override
        public boolean engineContainsAlias(String alias) {
            return call(() -> store.containsAlias(alias));
        }

        @Override
        public int engineSize() {
            return call(() -> store.size());
        }

        @Override
        public boolean engineIsKeyEntry(String alias) {
            return call(() -> store.isKeyEntry(alias));
        }

        @Override
        public boolean engineIsCertificateEntry(String alias) {
            return call(() -> store.isCertificateEntry(alias));
        }

        @Override
        public String engineGetCertificateAlias(Certificate cert) {
            return call(() -> store.getCertificateAlias(cert));
        }

        @Override
        public void engineSetKeyEntry(String alias, Key key, char[] pwd, Certificate[] chain) {
            throw new UnsupportedOperationException("read-only stand-in");
        }

        @Override
        public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) {
            throw new UnsupportedOperationException("read-only stand-in");
        }

        @Override
        public void engineSetCertificateEntry(String alias, Certificate cert) {
            throw new UnsupportedOperationException("read-only stand-in");
        }

        @Override
        public void engineDeleteEntry(String alias) {
            throw new UnsupportedOperationException("read-only stand-in");
        }

        @Override
        public void engineStore(OutputStream stream, char[] pwd) {
            throw new UnsupportedOperationException("read-only stand-in");
        }

        private interface StoreCall<T> {
            T run() throws java.security.KeyStoreException;
        }

        private static <T> T call(StoreCall<T> c) {
            try {
                return c.run();
            } catch (java.security.KeyStoreException ex) {
                throw new IllegalStateException(ex);
            }
        }
    }

    /** Every certificate of the backing file, as a trusted certificate entry. */
    public static class RootStore extends FileStore {
        @Override
        public void engineLoad(InputStream stream, char[] ignored) throws IOException {
            super.engineLoad(stream, ignored);
            try {
                KeyStore roots = KeyStore.getInstance("PKCS12");
                roots.load(null, null);
                for (Enumeration<String> e = store.aliases(); e.hasMoreElements();) {
                    String alias = e.nextElement();
                    roots.setCertificateEntry(alias, store.getCertificate(alias));
                }
                store = roots;
            } catch (java.security.GeneralSecurityException ex) {
                throw new IOException(ex);
            }
        }
    }
}
