/*
 * Decrypts a fixed-layout buffer of six raw RSA blocks with two public keys fetched from native
 * code, using the BC provider with no padding. The first five 128-byte blocks go through the key
 * at index 0, and the last 74-byte block through the key at index 1. Each decrypted block loses
 * its first five bytes, and the remainders are joined in block order. A failure while setting up
 * the keys or decrypting any block returns null instead of throwing.
 */
package com.nortedor.mpost.business;

import com.nortedor.mpost.corenative.NativeWrapper;
import com.nortedor.shared.Tools;
import com.nortedor.shared.security.IStreamCipher;
import com.nortedor.shared.security.RsaBlockCipher;

import java.io.IOException;
import java.security.PublicKey;

import javax.crypto.Cipher;

public class SADLIDCipher implements IStreamCipher
{
	@Override
	public String getAlgorithm()
	{
		return "SADLIDCipher";
	}

	//region public byte[] decrypt(...)
	@Override
	public byte[] decrypt(final byte[] encryptedBuffer) throws IOException
	{
		Cipher bigCipherRsa;
		Cipher smallCipherRsa;

		try {
			// The raw key bytes from native code are turned into PublicKey objects here, so any
			// fault in the key data surfaces as null from decrypt.
			PublicKey bigPublicKey = RsaBlockCipher.getPublicKey(SADLIDCipher.getBigKey());
			PublicKey smallPublicKey = RsaBlockCipher.getPublicKey(SADLIDCipher.getSmallKey());

			// With NoPadding the provider removes nothing, so the decrypted blocks come back as-is
			// and the trimming further down is done by hand.
			bigCipherRsa = Cipher.getInstance("RSA/ECB/NoPadding", "BC");
			smallCipherRsa = Cipher.getInstance("RSA/ECB/NoPadding", "BC");

			bigCipherRsa.init(Cipher.DECRYPT_MODE, bigPublicKey);
			smallCipherRsa.init(Cipher.DECRYPT_MODE, smallPublicKey);
		}
		catch (Exception ex) {
			//if exception then stop
			return null;
		}

		//five 128-byte blocks for the big key and one 74-byte block for the small key
		byte[] block1 = Tools.Buffer.peekBuffer(Tools.Buffer.removeBuffer(encryptedBuffer, 0), 128);
		// Offsets step by 128 and the last block starts at 640, so a complete input is at least
		// 714 bytes (5 × 128 + 74).
		byte[] block2 = Tools.Buffer.peekBuffer(Tools.Buffer.removeBuffer(encryptedBuffer, 128), 128);
		byte[] block3 = Tools.Buffer.peekBuffer(Tools.Buffer.removeBuffer(encryptedBuffer, 256), 128);
		byte[] block4 = Tools.Buffer.peekBuffer(Tools.Buffer.removeBuffer(encryptedBuffer, 384), 128);
		byte[] block5 = Tools.Buffer.peekBuffer(Tools.Buffer.removeBuffer(encryptedBuffer, 512), 128);
		byte[] block6 = Tools.Buffer.peekBuffer(Tools.Buffer.removeBuffer(encryptedBuffer, 640), 74);

		try {
			// Each doFinal is a complete operation on one block, and it returns the Cipher to its
			// initialized state, which lets the same instance handle the next block.
			block1 = bigCipherRsa.doFinal(block1);
			block2 = bigCipherRsa.doFinal(block2);
			block3 = bigCipherRsa.doFinal(block3);
			block4 = bigCipherRsa.doFinal(block4);
			block5 = bigCipherRsa.doFinal(block5);
			block6 = smallCipherRsa.doFinal(block6);
		}
		catch (Exception ex) {
			//if exception then stop
			return null;
		}

		byte[] buffer = null;

		// remove first 5 bytes of each block
		buffer = Tools.Buffer.concatBuffers(buffer, Tools.Buffer.removeBuffer(block1, 5));
		buffer = Tools.Buffer.concatBuffers(buffer, Tools.Buffer.removeBuffer(block2, 5));
		buffer = Tools.Buffer.concatBuffers(buffer, Tools.Buffer.removeBuffer(block3, 5));
		buffer = Tools.Buffer.concatBuffers(buffer, Tools.Buffer.removeBuffer(block4, 5));
		buffer = Tools.Buffer.concatBuffers(buffer, Tools.Buffer.removeBuffer(block5, 5));
		buffer = Tools.Buffer.concatBuffers(buffer, Tools.Buffer.removeBuffer(block6, 5));

		return buffer;
	}
	//endregion

	//region private static byte[] getBigKey()
	private static byte[] getBigKey()
	{
		// Index 0 selects the key used for the five 128-byte blocks.
		return NativeWrapper.getSADLIDKey(0);
	}
	//endregion

	//region private static byte[] getSmallKey()
	private static byte[] getSmallKey()
	{
		// Index 1 selects the key used only for the final 74-byte block.
		return NativeWrapper.getSADLIDKey(1);
	}
	//endregion

	//region public byte[] encrypt(...)
	@Override
	public byte[] encrypt(final byte[] decryptedBuffer)
	{
		return null;
	}
	//endregion
}
