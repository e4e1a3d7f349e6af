/*
 * Applies RSA with PKCS#1 padding to data longer than one block by splitting it into chunks and
 * joining the results. encrypt handles a whole buffer per call. decrypt keeps unprocessed bytes in
 * m_input between calls and outputs only complete blocks, so ciphertext may arrive in pieces. The
 * static helpers parse an X.509-encoded public key and run a one-shot instance with it.
 */
package com.nortedor.shared.security;

import com.nortedor.shared.Tools;

import java.io.IOException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RsaBlockCipher implements IStreamCipher
{
    /**
     * Read from the cipher after init and used as the chunk size in both directions.
     */
    private int m_blockSize;
    private Cipher m_cipher;
    private byte[] m_input;

    @Override
    public String getAlgorithm()  { return "RsaBlock"; }

    @Override
    public byte[] encrypt(byte[] input)
    {
        byte[] output = null;

        if (input == null) return null;

        // Each pass encrypts up to m_blockSize bytes with doFinal and appends the output, and any
        // failure discards the whole result with null. Empty input skips the loop and also gives
        // null.
        while(input.length > 0)
        {
            int lengthToRead = input.length <= m_blockSize ? input.length : m_blockSize;

            try
            {
                byte[] bb = m_cipher.doFinal(input, 0, lengthToRead);
                output = Tools.Buffer.concatBuffers(output, bb);
            }
            catch (Exception e) { return null; }

            input = Tools.Buffer.removeBuffer(input, lengthToRead);
        }

        return output;
    }

    @Override
    public byte[] decrypt(byte[] input) throws IOException
    {
        byte[] output = null;

        if (input == null) return null;

        // Bytes left from earlier calls are prepended: with a 256-byte block, 300 bytes decrypt
        // one block and keep 44 for the next call, while fewer than 256 bytes return null.
        m_input = Tools.Buffer.concatBuffers(m_input, input);

        while(m_input.length >= m_blockSize)
        {
            try
            {
                // A failing block is rethrown as IOException and m_input keeps that block, since
                // it is only removed after doFinal succeeds.
                byte[] bb = m_cipher.doFinal(m_input, 0, m_blockSize);
                output = Tools.Buffer.concatBuffers(output, bb);
                m_input = Tools.Buffer.removeBuffer(m_input, m_blockSize);
            }
            catch(Exception e) { throw new IOException(e); }
        }

        return output;
    }

    public static byte[] encrypt(PublicKey key, byte[] input)
    {
        return getRSA(true, key, input);
    }
    public static byte[] decrypt(PublicKey key, byte[] input)
    {
        return getRSA(false, key, input);
    }

    /**
     * Returns null for null key bytes or for any parse failure.
     */
    public static PublicKey getPublicKey(byte[] key)
    {
        if (key != null)
        {
            try
            {
                X509EncodedKeySpec keySpec = new X509EncodedKeySpec(key);
                KeyFactory keyFactory = KeyFactory.getInstance("RSA");
                return keyFactory.generatePublic(keySpec);
            }
            catch (Exception e) {}
        }

        return null;
    }

    private static byte[] getRSA(boolean bEncrypt, PublicKey key, byte [] input)
    {
        // A new instance per call means leftover bytes are not kept between calls, and an
        // IOException during decryption becomes null.
        RsaBlockCipher rsa = new RsaBlockCipher(bEncrypt, key);
        byte[] result;

        if (bEncrypt)
            result = rsa.encrypt(input);
        else
        {
            try
            {
                result = rsa.decrypt(input);
            }
            catch (IOException e) { result = null; }

        }

        return result;
    }

    public RsaBlockCipher(boolean bEncrypt, PublicKey key)
    {
        try
        {
            m_cipher = Cipher.getInstance("RSA/NONE/PKCS1Padding");
            m_cipher.init(bEncrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, key);
            m_blockSize = m_cipher.getBlockSize();
        }
        catch (Exception e) { }
    }
}
