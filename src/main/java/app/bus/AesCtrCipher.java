/*
 * Encrypts or decrypts byte arrays with AES in counter mode through the JCE. The cipher keeps its
 * counter across process calls, so chunks must be fed in stream order. With no key supplied, a
 * 128-bit key is generated, and getKeyBytes returns it so it can be shared.
 */
package app.bus;

import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class AesCtrCipher implements KeyedTransform {
	public Cipher cipher;
	public SecretKeySpec keySpec;

	public AesCtrCipher(final boolean encrypt, final byte[] keyBytes) {
		try {
			{
				cipher = Cipher.getInstance("AES/CTR/NoPadding");
				keySpec = new SecretKeySpec(keyBytes == null ? generateKey() : keyBytes, "AES");
				// Mode 1 is ENCRYPT_MODE and 2 is DECRYPT_MODE; the IV is a new 16-byte array.
				cipher.init(encrypt ? 1 : 2, keySpec, new IvParameterSpec(new byte[16]));
			}
		} catch (Exception ex) {
			throw new IllegalStateException(ex);
		}
	}

	/** Name of transform. */
	@Override public final String getName() {
		return "AesCtrStream";
	}

	/** Generate new symmetric key. */
	@Override public final byte[] generateKey() {
		try {
			KeyGenerator keyGen = KeyGenerator.getInstance("AES");
			keyGen.init(128);
			SecretKey secretKey = keyGen.generateKey();
			return secretKey.getEncoded();
		} catch (NoSuchAlgorithmException e) {
			return null;
		}
	}

	/** Transform a given byte block. */
	@Override public final byte[] process(byte[] data) {
		if (data != null) {
			// Uses update rather than doFinal, so the keystream position carries over to the next
			// call.
			return cipher.update(data);
		}
		return null;
	}

	@Override public final byte[] processChunk(byte[] data) {
		return process(data);
	}

	@Override public final byte[] getKeyBytes() {
		return keySpec != null ? keySpec.getEncoded() : null;
	}

}
