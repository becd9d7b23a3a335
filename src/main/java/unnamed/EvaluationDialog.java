/*
 * Shows the trial status through the shared license dialog. The base class receives the frame, the
 * license info and the flags true and false. The overrides below supply the title, the content
 * panel, the purchase link and the continue-button label. The content panel and the button label
 * each query the LicenseManager singleton on their own, so each reflects the trial state at the
 * moment it is built.
 */
package unnamed;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

public final class EvaluationDialog
  extends LicenseDialogBase
{
  public EvaluationDialog(PdfViewer frame, LicenseInfo messageText)
  {
    super(frame, messageText, true, false);
  }
  
  @Override
  protected final String getDialogTitle()
  {
    return DigiMessages.getMessage("digiSigner.dialog.evaluation.title");
  }
  
  @Override
  protected final JPanel createContentPanel()
  {
    JPanel panel = new JPanel();
    panel.setLayout(new BorderLayout());
    
    LicenseManager evaluationState = LicenseManager.getInstance();
    boolean isEvaluationValid = evaluationState.isTrialValid();
    int remainingDays = evaluationState.getRemainingDays();
    String msg;
    if (isEvaluationValid)
    {
      String period;
      // Zero remaining days gets its own "today" wording and one day gets the singular message.
      // Any other count is formatted into the plural message, so 5 is passed as "5" to the
      // inNumberOfDays text.
      if (remainingDays == 0)
      {
        period = DigiMessages.getMessage("digiSigner.dialog.evaluation.today.msg");
      }
      else
      {
        if (remainingDays == 1) {
          period = DigiMessages.getMessage("digiSigner.dialog.evaluation.inOneDay.msg");
        } else {
          period = DigiMessages.formatMessage("digiSigner.dialog.evaluation.inNumberOfDays.msg", Integer.toString(remainingDays));
        }
      }
      // The chosen period phrase is then embedded in the outer evaluation message.
      msg = DigiMessages.formatMessage("digiSigner.dialog.evaluation.msg", period);
    }
    else
    {
      // An expired trial shows no day count at all.
      msg = DigiMessages.getMessage("digiSigner.dialog.evaluation.expired.msg");
    }
    JLabel label = new JLabel(msg);
    panel.add(label, "West");
    
    return panel;
  }
  
  @Override
  protected final String getBuyUrl()
  {
    return DigiMessages.getMessage("digiSigner.dialog.evaluation.buyLicense.url");
  }
  
  @Override
  protected final String getContinueButtonLabel()
  {
    LicenseManager evaluationState = LicenseManager.getInstance();
    boolean isEvaluationValid = evaluationState.isTrialValid();
    String label;
    // A valid trial offers to continue the evaluation, while an expired one offers demo mode
    // instead.
    if (isEvaluationValid) {
      label = DigiMessages.getMessage("digiSigner.dialog.evaluation.button.continueEvaluation.label");
    } else {
      label = DigiMessages.getMessage("digiSigner.dialog.evaluation.button.testInDemoMode.label");
    }
    return label;
  }
}
