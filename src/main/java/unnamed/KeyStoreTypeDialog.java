package unnamed;

import com.digisigner.gui.common.keystore.UserKeyStoreTypeEnum;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;

/**
 * Modal choice of the type of key store to add, among the offered types.
 */
public final class KeyStoreTypeDialog extends BaseDialog {

    JComboBox typeBox;

    public KeyStoreTypeDialog(JFrame owner, List types) {
        super(owner, true);
        setTitle(DigiMessages.getMessage("digiSigner.dialog.keyStoreType.title"));
        typeBox = new JComboBox(types.toArray());
        // Each type is shown under its own label.
        typeBox.setRenderer(new DefaultListCellRenderer() {
            public Component getListCellRendererComponent(JList list, Object value, int index, boolean selected,
                                                          boolean focus) {
                String label = DigiMessages.getMessage("digiSigner.dialog.keyStoreType." + value + ".label");
                return super.getListCellRendererComponent(list, label, index, selected, focus);
            }
        });
        JPanel pnlMain = new JPanel(new BorderLayout(0, 5));
        pnlMain.setBorder(BorderFactory.createEmptyBorder(15, 15, 10, 15));
        pnlMain.add(new JLabel(DigiMessages.getMessage("digiSigner.dialog.keyStoreType.msg")), BorderLayout.NORTH);
        pnlMain.add(typeBox, BorderLayout.CENTER);
        JPanel pnlButton = createOkCancelPanel();
        pnlMain.add(pnlButton, BorderLayout.SOUTH);
        setContentPane(pnlMain);
        pack();
        setLocationRelativeTo(owner);
    }

    public UserKeyStoreTypeEnum getSelectedType() {
        return (UserKeyStoreTypeEnum) typeBox.getSelectedItem();
    }
}
