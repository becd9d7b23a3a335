package unnamed;

import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Text field for a port number: it takes only digits, up to 65535.
 */
final class PortField extends JTextField {

  PortField(int columns) {
    super(columns);
    setDocument(new PlainDocument() {
      public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
        String text = new StringBuilder(getText(0, getLength())).insert(offs, str).toString();
        if (text.matches("\\d{1,5}") && Integer.parseInt(text) <= 65535) {
          super.insertString(offs, str, a);
        }
      }
    });
  }

  /**
   * Only called when the text is not empty.
   */
  public final int getPort() {
    return Integer.parseInt(getText());
  }
}
