package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bouncycastle.crypto.BufferedBlockCipher;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.paddings.BlockCipherPadding;
import org.bouncycastle.crypto.paddings.PKCS7Padding;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.paddings.ZeroBytePadding;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;
import org.icepdf.core.pobjects.Reference;
import org.icepdf.core.pobjects.security.EncryptionDictionary;
import org.icepdf.core.pobjects.security.StandardEncryption;

/**
 * Decrypts content with AES in CBC mode when the encryption dictionary version is 5; every other
 * version is handled by StandardEncryption unchanged.
 */
public class AesStandardEncryption extends StandardEncryption {

  private static final Logger logger = Logger.getLogger(AesStandardEncryption.class.toString());

  public AesStandardEncryption(EncryptionDictionary encryptionDictionary) {
    super(encryptionDictionary);
  }

  @Override
  public byte[] generalEncryptionAlgorithm(Reference reference, byte[] key, String keyMethod, byte[] data) {
    // A null reference, key or data yields null without calling the superclass.
    if (reference != null && key != null && data != null) {
      if (encryptionDictionary.getVersion() == 5) {
        byte[] result = null;
        try {
          // Data must hold at least 16 bytes: the first 16 are the IV and the rest is ciphertext.
          byte iv[] = new byte[16];
          System.arraycopy(data, 0, iv, 0, iv.length);
          byte text[] = new byte[data.length - iv.length];
          System.arraycopy(data, iv.length, text, 0, text.length);
          result = decrypt(text, key, PaddingMode.PKCS5_PADDING, iv);
        }
        catch (InvalidCipherTextException e) {
          logger.log(Level.SEVERE, e.getMessage(), e);
        }
        return result;
      } else {
        return super.generalEncryptionAlgorithm(reference, key, keyMethod, data);
      }
    } else {
      return null;
    }
  }

  @Override
  public InputStream generalEncryptionInputStream(Reference reference, byte[] key, String keyMethod, InputStream data) {
    if ((reference == null) || (key == null) || (data == null)) {
      return null;
    }
    if (encryptionDictionary.getVersion() == 5) {
      try {
        byte iv[] = new byte[16];
        // Reads the IV from the head of the stream, so DecryptingInputStream sees only the
        // ciphertext after it.
        data.read(iv);
        BufferedBlockCipher bufferedBlockCipher = createCipher(key, PaddingMode.PKCS5_PADDING, iv);
        return new DecryptingInputStream(data, bufferedBlockCipher);
      } catch (IOException e) {
        return null;
      }
    } else {
      return super.generalEncryptionInputStream(reference, key, keyMethod, data);
    }
  }

  /**
   * Uses a 16-byte zero IV, and the input must be a whole number of 16-byte blocks.
   */
  @Override
  protected byte[] AES256CBC(byte[] data, byte[] key) {
    try {
      byte iv[] = new byte[16];
      byte text[] = data;
      return decrypt(text, key, PaddingMode.NO_PADDING, iv);
    }
    catch (InvalidCipherTextException e) {
      logger.log(Level.SEVERE, e.getMessage(), e);
    }
    return null;
  }

  private byte[] decrypt(byte[] data, byte[] key, PaddingMode paddingMode, byte[] iv)
          throws InvalidCipherTextException {
    // create the cipher and initialise for decryption
    BufferedBlockCipher cipher = createCipher(key, paddingMode, iv);
    // Allocate output buffer space and decrypt
    byte[] buffer = new byte[cipher.getOutputSize(data.length)];
    int processed = 0;
    processed += cipher.processBytes(data, 0, data.length, buffer, processed);
    // Finish decrypting
    processed += cipher.doFinal(buffer, processed);
    byte[] result;
    if (processed == buffer.length) {
      result = buffer;
    } else {
      result = new byte[processed];
      System.arraycopy(buffer, 0, result, 0, result.length);
    }
    return result;
  }

  private static BufferedBlockCipher createCipher(byte[] key, PaddingMode paddingMode, byte[] iv) {
    // create the cipher and initialise for decryption
    CBCBlockCipher cbcUnpadded = new CBCBlockCipher(new AESEngine());
    // PKCS7Padding covers PKCS#5 padding for AES's 16-byte blocks. Any other mode gets
    // ZeroBytePadding, which strips trailing zero bytes from the last block.
    BlockCipherPadding padding = (paddingMode == PaddingMode.PKCS5_PADDING) ? new PKCS7Padding() : new ZeroBytePadding();
    BufferedBlockCipher bufferedBlockCipher = new PaddedBufferedBlockCipher(cbcUnpadded, padding);

    KeyParameter kp = new KeyParameter(key);
    ParametersWithIV ivAndKey = new ParametersWithIV(kp, iv);
    // false selects decryption.
    bufferedBlockCipher.init(false, ivAndKey);
    return bufferedBlockCipher;
  }


}
