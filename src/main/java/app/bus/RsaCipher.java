/*
 * Applies RSA with PKCS#1 padding to byte arrays, splitting the input into pieces of the cipher's
 * block size and finishing each piece as its own RSA operation. process handles a whole array at
 * once. processChunk buffers input across calls in pendingBuffer and emits output only for
 * complete blocks.
 */
package app.bus;

import app.util.ByteArrayUtils;

import java.io.IOException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public final class RsaCipher implements ByteTransform {
	public Cipher cipher;
	public int blockSize;
	public byte[] pendingBuffer;

	public RsaCipher(final boolean encrypt, final PublicKey key) {
		try {
			{
				cipher = Cipher.getInstance("RSA/NONE/PKCS1Padding");
				cipher.init(encrypt ? 1 : 2, key);
				blockSize = cipher.getBlockSize();
			}
		} catch (Exception ex) {
			throw new IllegalStateException(ex);
		}
	}

	/**
	 * Decodes X.509-encoded bytes into an RSA public key; returns null for null input or any
	 * parsing failure.
	 */
	public static PublicKey parsePublicKey(final byte[] bytes) {
		try {
			if (bytes != null) {
				X509EncodedKeySpec ks = new X509EncodedKeySpec(bytes);
				KeyFactory kf = KeyFactory.getInstance("RSA");
				return kf.generatePublic(ks);
			}
		} catch (Exception ex) {
		}
		return null;
	}

	/** Transform a given byte block. */
	@Override public final byte[] process(byte[] data) {
		byte[] newBlock = null;
		if (data != null) {
			int offset = 0;
			while (data.length > 0) {
				int remaining = data.length;
				// The last piece may be shorter; for example, 300 bytes with a block size of 128
				// are split into 128, 128 and 44.
				int length = remaining <= blockSize ? remaining : blockSize;
				try {
					{
						byte[] output = cipher.doFinal(data, offset, length);
						newBlock = ByteArrayUtils.concat(newBlock, output);
					}
				} catch (Exception ex) {
					throw new IllegalStateException(ex);
				}
				data = ByteArrayUtils.tail(length, data);
			}
		}
		return newBlock;
	}

	@Override public final byte[] processChunk(byte[] data) throws IOException {
		byte[] newBlock = null;
		pendingBuffer = ByteArrayUtils.concat(pendingBuffer, data);
		while (true) {
			// Bytes short of a full block stay in pendingBuffer for the next call; null is
			// returned if no block completed.
			if (pendingBuffer.length >= blockSize) {
				try {
					{
						int offset = 0;
						int remaining = blockSize;
						newBlock = ByteArrayUtils.concat(newBlock, cipher.doFinal(pendingBuffer, offset, remaining));
					}
				} catch (Exception ex) {
					throw new IOException(ex);
				}
				pendingBuffer = ByteArrayUtils.tail(blockSize, pendingBuffer);
			}
			else return newBlock;
		}
	}

	@Override public final String getName() {
		throw null;
	}
}
