package unnamed;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

public final class LicenseDialog
  extends LicenseDialogBase
{
  /**
   * Passes false, true to the base, the reverse of EvaluationDialog's true, false.
   */
  public LicenseDialog(PdfViewer frame, LicenseInfo messageText)
  {
    super(frame, messageText, false, true);
  }
  
  @Override
  protected final String getDialogTitle()
  {
    return DigiMessages.getMessage("digiSigner.dialog.enterLicense.title");
  }
  
  @Override
  protected final JPanel createContentPanel()
  {
    JPanel panel = new JPanel();
    panel.setLayout(new BorderLayout());
    
    String msg = DigiMessages.getMessage("digiSigner.dialog.enterLicense.msg");
    JLabel label = new JLabel(msg);
    // "West" is BorderLayout.WEST, which keeps the label at its preferred width on the left.
    panel.add(label, "West");
    
    return panel;
  }
  
  @Override
  protected final String getBuyUrl()
  {
    return DigiMessages.getMessage("digiSigner.dialog.enterLicense.buyLicense.url");
  }
}
