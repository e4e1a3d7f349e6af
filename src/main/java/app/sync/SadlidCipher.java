/*
 * Decrypts a buffer laid out as 714 bytes with RSA and no padding. Five 128-byte blocks go through
 * a cipher built on native key 0, and a final 74-byte block goes through one built on native key
 * 1. Each decrypted block loses its first 5 bytes, and the remainders are joined in block order.
 * Keys and ciphers are rebuilt on every processChunk call. Any failure during setup or decryption
 * yields null rather than an exception.
 */
package app.sync;

import app.bus.ByteTransform;
import app.bus.RsaCipher;
import app.util.ByteArrayUtils;

import com.nortedor.mpost.corenative.NativeWrapper;

import java.security.PublicKey;

import javax.crypto.Cipher;

public final class SadlidCipher implements ByteTransform {

  public SadlidCipher() {}

  @Override
  public String getName() {
    throw new NullPointerException();
  }

  @Override
  public byte[] process(byte[] buff) {
    return null;
  }

  @Override
  public byte[] processChunk(byte[] buff) {
    Cipher rsaCipher;
    Cipher md5Cipher;
    try {
      // Both keys come from the native layer by index. A lookup or parse failure lands in the
      // catch below and returns null.
      PublicKey key1 = RsaCipher.parsePublicKey(NativeWrapper.getSADLIDKey(0));
      PublicKey key2 = RsaCipher.parsePublicKey(NativeWrapper.getSADLIDKey(1));

      // The "BC" provider must be registered; otherwise getInstance throws and the method returns
      // null.
      rsaCipher = Cipher.getInstance("RSA/ECB/NoPadding", "BC");
      md5Cipher = Cipher.getInstance("RSA/ECB/NoPadding", "BC");
      rsaCipher.init(Cipher.DECRYPT_MODE, key1);
      md5Cipher.init(Cipher.DECRYPT_MODE, key2);
    } catch (Exception e) {
      return null;
    }

    // split data into chunks: five of 128 bytes and a last one of 74 bytes
    byte[] encrypted1 = ByteArrayUtils.head(128, ByteArrayUtils.tail(0, buff));
    // Offsets step by 128, so the sixth block starts at 5 × 128 = 640 and ends at 640 + 74 = 714.
    byte[] encrypted2 = ByteArrayUtils.head(128, ByteArrayUtils.tail(128, buff));
    byte[] encrypted3 = ByteArrayUtils.head(128, ByteArrayUtils.tail(256, buff));
    byte[] encrypted4 = ByteArrayUtils.head(128, ByteArrayUtils.tail(384, buff));
    byte[] encrypted5 = ByteArrayUtils.head(128, ByteArrayUtils.tail(512, buff));
    byte[] encrypted6 = ByteArrayUtils.head(74, ByteArrayUtils.tail(640, buff));

    try {
      // decrypt all chunks
      byte[][] decrypted = new byte[6][];
      decrypted[0] = rsaCipher.doFinal(encrypted1);
      decrypted[1] = rsaCipher.doFinal(encrypted2);
      decrypted[2] = rsaCipher.doFinal(encrypted3);
      decrypted[3] = rsaCipher.doFinal(encrypted4);
      decrypted[4] = rsaCipher.doFinal(encrypted5);
      // Only the last, shorter block uses the second key's cipher.
      decrypted[5] = md5Cipher.doFinal(encrypted6);

      // remove the first 5 bytes
      decrypted[0] = ByteArrayUtils.tail(5, decrypted[0]);
      decrypted[1] = ByteArrayUtils.tail(5, decrypted[1]);
      decrypted[2] = ByteArrayUtils.tail(5, decrypted[2]);
      decrypted[3] = ByteArrayUtils.tail(5, decrypted[3]);
      decrypted[4] = ByteArrayUtils.tail(5, decrypted[4]);
      decrypted[5] = ByteArrayUtils.tail(5, decrypted[5]);

      // combine the chunks
      byte[] result = decrypted[0];
      result = ByteArrayUtils.concat(result, decrypted[1]);
      result = ByteArrayUtils.concat(result, decrypted[2]);
      result = ByteArrayUtils.concat(result, decrypted[3]);
      result = ByteArrayUtils.concat(result, decrypted[4]);
      return ByteArrayUtils.concat(result, decrypted[5]);
    } catch (Exception e) {
      return null;
    }
  }
}
