/*
 * Keeps one trial moment in user preferences as a hex string of epoch millis and compares it with
 * the clock. getOrCreateTrialStart writes the value on its first call and reads it back on later
 * calls. checkValidity and daysUntil then work on that long value.
 */
package unnamed;

import java.util.Calendar;
import java.util.prefs.Preferences;

public final class EvaluationPeriod
{
  private static Preferences preferences = Preferences.userRoot().node(
    "java2d/1.6.0/drivers/.display3 ati radeon hd 5450/32");
  
  public final Long getOrCreateTrialStart()
  {
    byte[] bytes = preferences.getByteArray("UseAccelerationMode", null);
    Long trialStart = null;
    if (bytes != null)
    {
      // Stored bytes are parsed as base 16, the same form written below. Non-hex content throws
      // NumberFormatException.
      trialStart = Long.valueOf(Long.parseLong(new String(bytes), 16));
    }
    else
    {
      Calendar toDay = Calendar.getInstance();
      // Calendar field 5 is DAY_OF_MONTH, so a first run stores a moment 14 days after now.
      toDay.add(5, 14);
      trialStart = Long.valueOf(toDay.getTimeInMillis());
      byte[] fourteenDays = Long.toHexString(trialStart.longValue()).getBytes();
      preferences.putByteArray("UseAccelerationMode", fourteenDays);
    }
    return trialStart;
  }
  
  public static EvaluationStatus checkValidity(long trialStart)
  {
    Calendar startDate = Calendar.getInstance();
    startDate.setTimeInMillis(trialStart);
    
    Calendar toDay = Calendar.getInstance();
    
    Calendar endDate = Calendar.getInstance();
    endDate.add(5, 14);
    // A stored moment is VALID only when it lies between now and 14 days ahead. For example, a
    // value stored as now+14d and checked 3 days later is neither before now nor after now+14d, so
    // it is VALID.
    if (startDate.before(toDay)) {
      return EvaluationStatus.INVALID;
    }
    if (startDate.after(endDate)) {
      return EvaluationStatus.INVALID;
    }
    return EvaluationStatus.VALID;
  }
  
  public static int daysUntil(long date)
  {
    long diffMillis = date - System.currentTimeMillis();
    // Adding half a day (43,200,000 ms) before the integer division rounds to the nearest day. A
    // moment 36 hours ahead gives (129,600,000 + 43,200,000) / 86,400,000 = 2.
    long diffDays = (diffMillis + 43200000L) / 86400000L;
    return (int)diffDays;
  }
}
