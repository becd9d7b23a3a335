package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingConstants;

/**
 * Split button: a click runs the action of the current label; a click on the arrow opens a menu
 * of all labels, and the chosen one becomes current and runs.
 */
final class SignButtonGroup extends JButton {
  private Map actions = new HashMap();
  private JPopupMenu popup = new JPopupMenu();
  private String selectedLabel;
  private boolean arrowPressed;

  SignButtonGroup(Icon arrowIcon) {
    super(arrowIcon);
    setHorizontalTextPosition(SwingConstants.LEFT);
    addMouseListener(new MouseAdapter() {
      public void mousePressed(MouseEvent e) {
        arrowPressed = isEnabled() && e.getX() >= getWidth() - getInsets().right - getIcon().getIconWidth() - getIconTextGap();
        if (arrowPressed) {
          popup.show(SignButtonGroup.this, 0, getHeight());
        }
      }

      public void mouseReleased(MouseEvent e) {
        // Runs after the button's own listener has fired the action.
        arrowPressed = false;
      }
    });
    addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // A click on the arrow only opens the menu.
        if (!arrowPressed && actions.get(selectedLabel) != null) {
          ((ActionListener) actions.get(selectedLabel)).actionPerformed(e);
        }
      }
    });
  }

  public final void addLabel(final String label) {
    JMenuItem item = new JMenuItem(label);
    item.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        selectLabel(label);
        doClick();
      }
    });
    popup.add(item);
    if (selectedLabel == null) {
      selectLabel(label);
    }
  }

  public final void addAction(String label, ActionListener listener) {
    actions.put(label, listener);
  }

  public final String getSelectedLabel() {
    return selectedLabel;
  }

  public final void selectLabel(String label) {
    selectedLabel = label;
    setText(label);
  }
}
