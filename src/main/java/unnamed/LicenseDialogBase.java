package unnamed;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

/**
 * Modal licence dialog: the subclass's text, a buy button, and a continue button (showContinue), or
 * OK for the key field a subclass puts into keyField, and a cancel button (showCancel).
 */
public abstract class LicenseDialogBase extends BaseDialog implements ActionListener
{

  protected final LicenseInfo license;

  /** Set by a subclass's createContentPanel when the dialog asks for a licence key. */
  protected JTextField keyField;

  private JButton buyButton;

  private boolean confirmed;

  protected LicenseDialogBase(PdfViewer frame, LicenseInfo license, boolean showContinue, boolean showCancel)
  {
    super(frame.getViewerFrame(), true);
    this.license = license;
    setTitle(getDialogTitle());
    setResizable(false);
    JPanel panel = new JPanel(new BorderLayout(0, 15));
    panel.setBorder(new EmptyBorder(15, 15, 10, 15));
    panel.add(createContentPanel(), BorderLayout.CENTER);
    JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    buyButton = addButton(buttons, DigiMessages.getMessage("digiSigner.menu.license.buyLicense.label"));
    if (keyField != null)
    {
      defaultButton = addButton(buttons, DigiMessages.getMessage("digiSigner.button.ok.label"));
    }
    if (showContinue)
    {
      defaultButton = addButton(buttons, getContinueButtonLabel());
    }
    if (showCancel)
    {
      cancelButton = addButton(buttons, DigiMessages.getMessage("digiSigner.button.cancel.label"));
    }
    panel.add(buttons, BorderLayout.SOUTH);
    setContentPane(panel);
    pack();
    setLocationRelativeTo(getOwner());
  }

  private JButton addButton(JPanel buttons, String label)
  {
    JButton button = new JButton(label);
    button.addActionListener(this);
    buttons.add(button);
    return button;
  }

  protected abstract String getDialogTitle();

  protected abstract JPanel createContentPanel();

  protected abstract String getBuyUrl();

  protected String getContinueButtonLabel()
  {
    return DigiMessages.getMessage("digiSigner.button.ok.label");
  }

  @Override
  public void actionPerformed(ActionEvent e)
  {
    if (e.getSource() == buyButton)
    {
      BrowserHelper.browse2(getBuyUrl());
    }
    else if (e.getSource() == defaultButton && keyField != null)
    {
      confirmed = LicenseManager.getInstance().registerKey(keyField.getText());
      if (!confirmed)
      {
        DigiMessages.showMessageDialog(this, "digiSigner.dialog.error.title",
          "digiSigner.dialog.enterLicense.keyRefused.msg");
        return;
      }
      close();
    }
    else
    {
      close();
    }
  }

  /** True when a licence key was entered and accepted. */
  public boolean isConfirmed()
  {
    return confirmed;
  }

  /** True when the viewer must be closed after the dialog; no choice in it asks for that. */
  public boolean shouldRefresh()
  {
    return false;
  }
}
