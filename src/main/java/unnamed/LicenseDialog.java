/*
 * License-entry variant of the license dialog. It passes the flags false and true to the base
 * class and supplies its own title and purchase link. Its content panel shows an explanatory label
 * on the left and, below it, a key label with a 30-column text field.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public final class LicenseDialog
  extends LicenseDialogBase
{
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
    panel.add(label, "West");
    
    JPanel keyPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 10));
    keyPanel.add(new JLabel(DigiMessages.getMessage("digiSigner.dialog.enterLicense.key.label")));
    // keyField is not declared in this class, so it is inherited from LicenseDialogBase and is
    // reassigned each time the content panel is built.
    keyField = new JTextField(30);
    keyPanel.add(keyField);
    panel.add(keyPanel, "South");
    
    return panel;
  }
  
  @Override
  protected final String getBuyUrl()
  {
    return DigiMessages.getMessage("digiSigner.dialog.enterLicense.buyLicense.url");
  }
}
