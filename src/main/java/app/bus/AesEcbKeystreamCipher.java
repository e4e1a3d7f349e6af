/*
 * Builds counter-mode encryption by hand from AES in ECB mode: counter blocks are encrypted into a
 * keystream, which is XORed into a copy of the input. Unused keystream bytes stay in the buffer,
 * tracked by keyPos and keyRemaining, so successive process calls continue one stream. Encrypting
 * and decrypting are the same operation.
 */
package app.bus;

import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.SecretKeySpec;

public final class AesEcbKeystreamCipher implements KeyedTransform {
	public Cipher cipher;
	public SecretKeySpec keySpec;
	public byte[] keystream;

	public byte[] counter;
	public int keyPos;
	public int keyRemaining;

	public AesEcbKeystreamCipher(final byte[] keyBytes, final byte[] ivBytes) {
		try {
			{
				cipher = Cipher.getInstance("AES/ECB/NoPadding");
				keySpec = new SecretKeySpec(keyBytes == null ? generateKey() : keyBytes, "AES");
				// Cloned so that advancing the counter leaves the caller's array alone; its length
				// serves as the block size in applyKeystream.
				counter = ivBytes == null ? new byte[16] : ivBytes.clone();
				// Always ENCRYPT_MODE, since the keystream comes from encrypting the counter in
				// either direction.
				cipher.init(1, keySpec);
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
		byte[] newBlock = null;
		if (data != null) {
			newBlock = new byte[data.length];
			System.arraycopy(data, 0, newBlock, 0, newBlock.length);
			applyKeystream(data.length, newBlock);
		}
		return newBlock;
	}

	@Override public final byte[] processChunk(byte[] data) {
		return process(data);
	}

	@Override public final byte[] getKeyBytes() {
		return keySpec != null ? keySpec.getEncoded() : null;
	}

	/**
	 * XORs len bytes of data in place, refilling the keystream buffer whenever it runs out.
	 * Example: with a 16-byte counter, an empty buffer and 40 bytes, numBlocks = (40+15)/16 = 3,
	 * so 48 bytes are generated. Of these, 40 are used, leaving keyPos 40 and keyRemaining 8 for
	 * the next call.
	 */
	public final void applyKeystream(final int len, final byte[] data) {
		int block = 0;
		int remaining = len;
		if (data != null) {
			while (remaining > 0) {
				if (keystream == null) {
					int keyBytes = 256;
					keystream = new byte[keyBytes];
					keyPos = 0;
					keyRemaining = 0;
				}
				if (keyRemaining == 0) {
					int blockSize = counter.length;
					// Rounds the remaining bytes up to whole blocks, capped at 256 bytes, which is
					// 16 blocks of 16.
					int numBlocks = remaining < 256 ? (remaining + blockSize - 1) / blockSize : (256 + blockSize - 1) / blockSize;
					int requested = numBlocks * blockSize;
					int reqBlock = 0;
					keyRemaining = requested;
					keyPos = 0;
					for (int j = 0; j < numBlocks; j++, reqBlock += blockSize) {
						try {
							{
								cipher.update(counter, 0, blockSize, keystream, reqBlock);
							}
						} catch (ShortBufferException ex) {
						}
						// increment the big-endian counter block
						for (int i = counter.length - 1; i >= 0; --i) {
							byte element = counter[i];
							// A byte of 255 wraps to 0 and carries into the byte to its left.
							if (element != (byte)255) {
								counter[i] = (byte)(element + 1);
								break;
							} else {
								counter[i] = 0;
							}
						}
					}
				}
				// Takes the smaller of the bytes still to process and the unused keystream.
				int effective = remaining >= keyRemaining ? keyRemaining : remaining;
				int ksPos = keyPos;
				for (int counter = 0; counter < effective; counter++, block++, ksPos++) {
					data[block] = (byte)(data[block] ^ keystream[ksPos]);
				}
				remaining -= effective;
				keyRemaining -= effective;
				keyPos += effective;
			}
		}
	}

}
