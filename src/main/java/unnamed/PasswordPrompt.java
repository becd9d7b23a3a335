package unnamed;

import javax.swing.JFrame;

import org.icepdf.core.pobjects.Document;

/**
 * The PasswordPrompt class is a subclass of the PasswordPromptCallback
 * that answers password requests with a fixed password.
 *
 * <p> This class takes a PdfViewer, a JFrame, and a password as parameters in its
 * constructor. The frame is passed to the inherited PasswordPromptCallback.
 * When a password is requested for a document, this class returns the provided password.
 *
 */
final class PasswordPrompt extends PasswordPromptCallback {
  /**
   * Set once in the constructor and never changed afterwards.
   */
  private String password;

  /**
   * Creates a new PasswordPrompt with the specified PdfViewer, JFrame, and password.
   *
   * @param viewer   The PdfViewer for which this PasswordPrompt is created (not used).
   * @param frame    The JFrame associated with this PasswordPrompt.
   * @param password The password to be returned when a request for a password is made.
   */
  PasswordPrompt(PdfViewer viewer, JFrame frame, String password) {
    // The viewer argument is not stored or used.
    super(frame);
    this.password = password;
  }

  /**
   * Requests the password for the given Document and returns the provided password.
   *
   * @param document The Document for which the password is requested.
   * @return The password as a String.
   */
  @Override
  public final String requestPassword(Document document) {
    // Every document and every repeated request get the same value, which is null if the object
    // was constructed with null.
    return password;
  }
}
