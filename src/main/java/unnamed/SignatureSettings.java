/*
 * Builds the signing configuration from two layers and writes it back to a settings store. The
 * constructor applies system-property overrides on top of the inherited defaults, and loadSettings
 * then overwrites any field whose key holds a non-empty stored value, so stored values win when
 * both exist. saveSettings writes the persisted fields back under the same keys that loadSettings
 * reads. Batch options sit alongside the signature options, though signDirectory and
 * outputDirectory are never persisted.
 */
package unnamed;

import com.digisigner.api.CertificationLevelEnum;
import com.digisigner.api.HashAlgorithmEnum;
import com.digisigner.gui.common.sig.SignPdfCommandEnum;

public final class SignatureSettings extends SignatureConfig {
    /**
     * Every read in loadSettings and every write in saveSettings goes through this one store.
     */
    private AppSettings store = AppSettings.getInstance();
    /**
     * Lookup key for AppearanceRegistry, resolved again on each getAppearance call.
     */
    int appearanceId = 0;
    /**
     * Decides whether saveSettings writes the time-stamp server password or deletes it from the
     * store.
     */
    boolean savePassword = true;
    SignPdfCommandEnum signPdfCommand = SignPdfCommandEnum.SIGN;
    /**
     * Neither loadSettings nor saveSettings touches this field or outputDirectory, so their values
     * last only as long as this object.
     */
    public String signDirectory;
    public boolean saveFilesInDir = false;
    public String outputDirectory;
    public boolean saveFilesWithSuffix = false;
    public String saveFilesSuffix;
    public boolean includeSubdirs = true;

    public SignatureSettings() {
        // Each property is fetched once for the null test and again for its value; a missing
        // property leaves the inherited default in place.
        if (SystemProperties.getString("digisigner_reason") != null)
            this.setReason(SystemProperties.getString("digisigner_reason"));
        if (SystemProperties.getString("digisigner_location") != null)
            this.setLocation(SystemProperties.getString("digisigner_location"));
        if (SystemProperties.getString("digisigner_contact") != null)
            this.setContact(SystemProperties.getString("digisigner_contact"));
        // valueOf needs the exact constant name, and an unknown name throws, so the inherited
        // level stays in force.
        if (SystemProperties.getString("digisigner_certificationLevel") != null) {
            String value = SystemProperties.getString("digisigner_certificationLevel");
            try {
                this.setCertificationLevel(CertificationLevelEnum.valueOf(value));
            } catch (Exception ex) {
                // invalid value, ignore
            }
        }
        if (SystemProperties.getString("digisigner_timeStampServerUrl") != null)
            this.setTsaServerUrl(SystemProperties.getString("digisigner_timeStampServerUrl"));
        if (SystemProperties.getString("digisigner_timeStampServerAccount") != null)
            this.setTsaServerAccount(SystemProperties.getString("digisigner_timeStampServerAccount"));
        if (SystemProperties.getString("digisigner_timeStampServerPassword") != null)
            this.setTsaServerPassword(SystemProperties.getString("digisigner_timeStampServerPassword"));
        if (SystemProperties.getString("digisigner_timeStampServerPolicyOid") != null)
            this.setTsaServerPolicyOid(SystemProperties.getString("digisigner_timeStampServerPolicyOid"));
        if (SystemProperties.getString("digisigner_hashAlgorithm") != null) {
            String value = SystemProperties.getString("digisigner_hashAlgorithm");
            try {
                this.setHashAlgorithm(HashAlgorithmEnum.valueOf(value));
            } catch (Exception ex) {
                // invalid value, ignore
            }
        }
        // Presence is tested with getString, but the value is read with getBoolean.
        if (SystemProperties.getString("digisigner_includeCrls") != null)
            this.setIncludeCrls(SystemProperties.getBoolean("digisigner_includeCrls"));
        if (SystemProperties.getString("digisigner_includeOcspResponse") != null)
            this.setIncludeOcspResponse(SystemProperties.getBoolean("digisigner_includeOcspResponse"));
        if (SystemProperties.getString("digisigner_proxyServerHost") != null)
            this.setProxyServerHost(SystemProperties.getString("digisigner_proxyServerHost"));
        // For example, "8080" sets port 8080, while "80a" throws NumberFormatException and leaves
        // the port unchanged.
        if (SystemProperties.getString("digisigner_proxyServerPort") != null) {
            String value = SystemProperties.getString("digisigner_proxyServerPort");
            try {
                this.setProxyServerPort(Integer.parseInt(value));
            } catch (Exception ex) {
                // invalid value, ignore
            }
        }
    }

    /**
     * Because the lookup runs on each call, a new appearanceId takes effect on the next call with
     * no caching.
     */
    public final NamedAppearance getAppearance() {
        return AppearanceRegistry.getInstance().getAppearance(appearanceId);
    }

    /**
     * Keys that are missing or empty leave the current field value alone. Unlike the constructor,
     * nothing here catches a parse failure, so a bad enum name or port stops loading and leaves
     * the fields applied before it already set.
     */
    public final void loadSettings() {
        if (hasValue("signature.reason")) {
            this.setReason(getString("signature.reason"));
        }
        if (hasValue("signature.location")) {
            this.setLocation(getString("signature.location"));
        }
        if (hasValue("signature.contact")) {
            this.setContact(getString("signature.contact"));
        }
        if (hasValue("signature.appearanceId")) {
            // The stored text must be a decimal integer, as written by saveSettings.
            this.appearanceId = Integer.parseInt(getString("signature.appearanceId"));
        }
        if (hasValue("signature.certificationLevel")) {
            this.setCertificationLevel((CertificationLevelEnum.valueOf(getString("signature.certificationLevel"))));
        }
        if (hasValue("signature.signPdfCommand")) {
            this.signPdfCommand = (SignPdfCommandEnum.valueOf(getString("signature.signPdfCommand")));
        }
        if (hasValue("signature.tsaServerUrl")) {
            this.setTsaServerUrl(getString("signature.tsaServerUrl"));
        }
        if (hasValue("signature.tsaServerAccount")) {
            this.setTsaServerAccount(getString("signature.tsaServerAccount"));
        }
        if (hasValue("signature.tsaServerPassword")) {
            this.setTsaServerPassword(getString("signature.tsaServerPassword"));
        }
        // This flag is stored under its own key and is read independently of whether a password is
        // present.
        if (hasValue("signature.tsaServerSavePassword")) {
            this.savePassword = getBoolean("signature.tsaServerSavePassword");
        }
        if (hasValue("signature.tsaServerPolicyOid")) {
            this.setTsaServerPolicyOid(getString("signature.tsaServerPolicyOid"));
        }
        if (hasValue("signature.hashAlgorithm")) {
            this.setHashAlgorithm(HashAlgorithmEnum.valueOf(getString("signature.hashAlgorithm")));
        }
        if (hasValue("signature.includeCrls")) {
            this.setIncludeCrls(getBoolean("signature.includeCrls"));
        }
        if (hasValue("signature.includeOcspResponse")) {
            this.setIncludeOcspResponse(getBoolean("signature.includeOcspResponse"));
        }
        if (hasValue("signature.proxyServerHost")) {
            this.setProxyServerHost(getString("signature.proxyServerHost"));
        }
        if (hasValue("signature.proxyServerPort")) {
            this.setProxyServerPort(Integer.parseInt(getString("signature.proxyServerPort")));
        }
        if (hasValue("signature.batch.saveFilesInDir")) {
            this.saveFilesInDir = getBoolean("signature.batch.saveFilesInDir");
        }
        if (hasValue("signature.batch.saveFilesWithSuffix")) {
            this.saveFilesWithSuffix = getBoolean("signature.batch.saveFilesWithSuffix");
        }
        if (hasValue("signature.batch.saveFilesSuffix")) {
            this.saveFilesSuffix = getString("signature.batch.saveFilesSuffix");
        }
        if (hasValue("signature.batch.includeSubdirs")) {
            this.includeSubdirs = getBoolean("signature.batch.includeSubdirs");
        }
    }

    /**
     * Every persisted key is rewritten on each call, whether or not its value changed.
     */
    public final void saveSettings() {
        store.setProperty("signature.reason", this.getReason());
        store.setProperty("signature.location", this.getLocation());
        store.setProperty("signature.contact", this.getContact());
        store.setProperty("signature.appearanceId", Integer.toString(this.appearanceId));
        store.setProperty("signature.certificationLevel", this.getCertificationLevel().name());
        store.setProperty("signature.signPdfCommand", this.signPdfCommand.name());
        store.setProperty("signature.tsaServerUrl", this.getTsaServerUrl());
        store.setProperty("signature.tsaServerAccount", this.getTsaServerAccount());

        // the password is only stored when it should be saved, otherwise it is removed
        if (this.savePassword) {
            store.setProperty("signature.tsaServerPassword", this.getTsaServerPassword());
        } else {
            store.removeProperty("signature.tsaServerPassword");
        }

        // The flag is always written, so the next loadSettings restores the user's choice even
        // when no password was kept.
        store.setBooleanProperty("signature.tsaServerSavePassword", this.savePassword);
        store.setProperty("signature.tsaServerPolicyOid", this.getTsaServerPolicyOid());

        store.setProperty("signature.hashAlgorithm", this.getHashAlgorithm().name());
        store.setBooleanProperty("signature.includeCrls", this.isIncludeCrls());
        store.setBooleanProperty("signature.includeOcspResponse", this.isIncludeOcspResponse());
        store.setProperty("signature.proxyServerHost", this.getProxyServerHost());
        // The port is stored as decimal text so that loadSettings can read it back with parseInt.
        store.setProperty("signature.proxyServerPort", Integer.toString(this.getProxyServerPort()));
        store.setBooleanProperty("signature.batch.saveFilesInDir", this.saveFilesInDir);
        store.setBooleanProperty("signature.batch.saveFilesWithSuffix", this.saveFilesWithSuffix);
        store.setProperty("signature.batch.saveFilesSuffix", this.saveFilesSuffix);
        store.setBooleanProperty("signature.batch.includeSubdirs", this.includeSubdirs);
    }

    private String getString(String key) {
        return store.getProperty(key);
    }

    /**
     * Only meaningful after hasValue has confirmed the key; the store decides what counts as true.
     */
    private boolean getBoolean(String key) {
        return store.isPropertyTrue(key);
    }

    /**
     * An empty string counts as absent. For example, if the reason is saved as "", the next load
     * keeps the constructor's reason instead of a blank one.
     */
    private boolean hasValue(String key) {
        return !TextUtils.isNullOrEmpty(store.getProperty(key));
    }
}
