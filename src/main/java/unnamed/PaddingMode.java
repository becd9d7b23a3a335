package unnamed;

/**
 * Chooses the padding that createCipher removes after AES-CBC decryption.
 */
enum PaddingMode {
  NO_PADDING,
  PKCS5_PADDING
}
