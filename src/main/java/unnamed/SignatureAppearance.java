/*
 * Enumerates three signature appearance choices; it holds no fields or behaviour.
 */
package unnamed;

public enum SignatureAppearance {
  INVISIBLE,
  FIELD_NAME,
  FIELD_RECTANGLE
}
