/*
 * Offers the given key store types in a combo box, showing each one under a localized label looked
 * up from its string form, and returns the chosen type.
 */
package unnamed;

import com.digisigner.gui.common.keystore.UserKeyStoreTypeEnum;

import java.awt.Component;
import java.util.List;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JList;

/**
 * Modal choice of the type of key store to add, among the offered types.
 */
public final class KeyStoreTypeDialog extends BaseDialog {

    JComboBox typeBox;

    public KeyStoreTypeDialog(JFrame owner, List types) {
        super(owner, true);
        setTitle(DigiMessages.getMessage("digiSigner.dialog.keyStoreType.title"));
        // toArray copies the list, so later changes to the list do not reach the box.
        typeBox = new JComboBox(types.toArray());
        // Each type is shown under its own label.
        typeBox.setRenderer(new DefaultListCellRenderer() {
            public Component getListCellRendererComponent(JList list, Object value, int index, boolean selected,
                                                          boolean focus) {
                // The key is built from the value's toString. A null value, as with an empty
                // selection, puts "null" into the key.
                String label = DigiMessages.getMessage("digiSigner.dialog.keyStoreType." + value + ".label");
                return super.getListCellRendererComponent(list, label, index, selected, focus);
            }
        });
        layoutPrompt(DigiMessages.getMessage("digiSigner.dialog.keyStoreType.msg"), typeBox);
    }

    public UserKeyStoreTypeEnum getSelectedType() {
        // The cast assumes the list holds only UserKeyStoreTypeEnum values. Returns null when the
        // list was empty.
        return (UserKeyStoreTypeEnum) typeBox.getSelectedItem();
    }
}
