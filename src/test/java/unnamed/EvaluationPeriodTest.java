/*
 * Checks the trial expiry rule: an expiry one day past or fifteen days ahead is invalid, and one
 * thirteen days ahead is valid.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class EvaluationPeriodTest {

    private static final long DAY = 86400000L;

    @Test
    public void trialIsValidOnlyWithinFourteenDaysFromNow() {
        long now = System.currentTimeMillis();
        assertEquals(EvaluationStatus.VALID, EvaluationPeriod.checkValidity(now + 13 * DAY));
        assertEquals(EvaluationStatus.INVALID, EvaluationPeriod.checkValidity(now - DAY));
        assertEquals(EvaluationStatus.INVALID, EvaluationPeriod.checkValidity(now + 15 * DAY));
        // The milliseconds that pass after now is read must not change the count of 3.
        assertEquals(3, EvaluationPeriod.daysUntil(now + 3 * DAY));
    }
}
