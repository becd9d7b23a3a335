package unnamed;

/**
 * Licence and trial state. The trial runs through EvaluationPeriod: 14 days from the first start,
 * then the program signs in demo mode. No licence key format exists, so no key is ever accepted.
 */
public final class LicenseManager
{

  private static final LicenseManager instance = new LicenseManager();

  public static LicenseManager getInstance()
  {
    return instance;
  }

  /** True when an accepted licence key is stored; no key is ever accepted. */
  public boolean isKeyValid()
  {
    return false;
  }

  /** Checks an entered licence key; there is no key format, so every key is refused. */
  public boolean registerKey(String key)
  {
    return false;
  }

  /** The stored licence, read only when isKeyValid(); none is ever stored. */
  public LicenseInfo loadLicense()
  {
    return null;
  }

  /** The first call anywhere starts the trial. */
  public boolean isTrialValid()
  {
    return EvaluationPeriod.checkValidity(new EvaluationPeriod().getOrCreateTrialStart()) == EvaluationStatus.VALID;
  }

  public int getRemainingDays()
  {
    return EvaluationPeriod.daysUntil(new EvaluationPeriod().getOrCreateTrialStart());
  }

  /** False means demo mode: signatures get the demo watermark. */
  public boolean isLicensed()
  {
    return isKeyValid() || isTrialValid();
  }

  /** True would skip the evaluation dialog at start; it shows at every start. */
  public boolean isTrialEnding()
  {
    return false;
  }

  public EvaluationDialog showRegisterDialog(PdfViewer viewer)
  {
    EvaluationDialog dialog = new EvaluationDialog(viewer, loadLicense());
    dialog.setVisible(true);
    return dialog;
  }

  public LicenseDialog showLicenseDialog(PdfViewer viewer)
  {
    LicenseDialog dialog = new LicenseDialog(viewer, loadLicense());
    dialog.setVisible(true);
    return dialog;
  }
}
