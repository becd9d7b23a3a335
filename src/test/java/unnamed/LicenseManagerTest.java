package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class LicenseManagerTest {

    @Test
    public void noKeyIsAcceptedAndTheTrialDecidesTheLicence() {
        LicenseManager manager = LicenseManager.getInstance();
        assertFalse(manager.registerKey("ABCD-1234-EFGH-5678"));
        assertFalse(manager.isKeyValid());
        assertEquals(manager.isTrialValid(), manager.isLicensed());
    }
}
