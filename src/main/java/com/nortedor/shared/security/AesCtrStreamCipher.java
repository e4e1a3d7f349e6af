/*
 * Wraps the platform AES/CTR/NoPadding cipher as an ISymmetricCipher whose encryption and
 * decryption are the same keystream XOR. One Cipher is set up in the constructor and kept for the
 * object's life, so each call continues the keystream where the previous call stopped. Both sides
 * must therefore feed the same bytes in the same order. SymmetricCipherFactory picks this class
 * only when the platform's update returns every input byte.
 */
package com.nortedor.shared.security;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

class AesCtrStreamCipher implements ISymmetricCipher
{
    private Cipher m_cipher;
    private SecretKey m_secretKey;

    @Override
    public String getAlgorithm() { return "AesCtrStream"; }

    @Override
    public byte[] getSecretKey()
    {
        return m_secretKey != null ? m_secretKey.getEncoded() : null;
    }

    @Override
    public byte[] generateKey()
    {
        // Makes a new random 128-bit AES key without storing it, and returns null if AES is not
        // available.
        byte [] key = null;

        try
        {
            KeyGenerator kg = KeyGenerator.getInstance("AES");
            kg.init(128);
            SecretKey sk = kg.generateKey();
            key = sk.getEncoded();
        }
        catch (NoSuchAlgorithmException e) { }

        return key;
    }

    @Override
    public void encryptInPlace(byte[] input, int offset, int length)
    {
        try
        {
            // Input and output share one array at the same offset, and CTR needs no padding, so
            // the bytes are overwritten with their encrypted form.
            m_cipher.update(input, offset, length, input, offset);
        }
        catch (ShortBufferException e) { }
    }

    @Override
    public void encryptInPlace(byte[] input)
    {
        if (input == null) return;

        encryptInPlace(input, 0, input.length);
    }

    @Override
    public void decryptInPlace(byte[] input, int offset, int length)
    {
        // Decrypting delegates to encryption because CTR XORs the same keystream either way, so
        // the direction chosen in the constructor does not change the result.
        encryptInPlace(input, offset, length);
    }

    @Override
    public void decryptInPlace(byte[] input)
    {
        if (input == null) return;

        encryptInPlace(input, 0, input.length);
    }

    @Override
    public byte[] encrypt(byte[] input)
    {
        // update rather than doFinal keeps the stream open so the next call continues the
        // keystream.
        return input != null ? m_cipher.update(input) : null;
    }

    @Override
    public byte[] decrypt(byte[] input) throws IOException
    {
        return encrypt(input);
    }

    AesCtrStreamCipher(boolean bEncrypt, byte[] key)
    {
        try
        {
            m_cipher = Cipher.getInstance("AES/CTR/NoPadding");
            // A null key means a generated one, which getSecretKey returns afterwards.
            m_secretKey = new SecretKeySpec(key == null ? generateKey() : key, "AES");
            byte[] iv = new byte[16];
            m_cipher.init(bEncrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, m_secretKey, new IvParameterSpec(iv));
        }
        catch (Exception e)
        {
            throw new IllegalStateException("Cipher initialization failed", e);
        }
    }
}
