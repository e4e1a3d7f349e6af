/*
 * Implements AES counter mode by hand on top of AES/ECB, for platforms whose CTR cipher does not
 * hand back every input byte. fillKeyStream encrypts successive counter blocks into a reusable
 * keystream buffer, incCounter advances the counter after each block, and encryptInPlace XORs data
 * with the unused part of that buffer. Keystream left over from one call is used by the next one.
 * Encryption and decryption are the same XOR, so both ends must process the same bytes in the same
 * order from the same starting counter.
 */
package com.nortedor.shared.security;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.SecretKeySpec;

public class AesCtrStreamCipherCompat implements ISymmetricCipher
{

    /**
     * Keystream buffer sizes in bytes, clamped by setKeyStreamBufferSize and rounded up to whole
     * blocks when the buffer is allocated.
     */
    private static final int DEFAULT_KEYSTREAM_SIZE = 256;
    private static final int MIN_KEYSTREAM_SIZE = 16;
    private static final int MAX_KEYSTREAM_SIZE = 4096;

    private int m_keyStreamBufferSize = DEFAULT_KEYSTREAM_SIZE;
    private byte[] m_keyStream;
    /**
     * First unused keystream byte, with m_keyStreamLength counting the unused bytes after it; a
     * length of zero makes the next fill generate new blocks.
     */
    private int m_keyStreamOffset;
    private int m_keyStreamLength;

    private Cipher m_cipher;
    private SecretKey m_secretKey;
    /**
     * Counter block, which also serves as the IV, advanced in place, so a caller-supplied IV array
     * and the array from getIV change as data is processed.
     */
    private byte[] m_counter;


    public AesCtrStreamCipherCompat(boolean encrypt, byte[] encryptionKey, byte[] encryptionIV)
    {
        try
        {
            m_cipher = Cipher.getInstance("AES/ECB/NoPadding");
            m_secretKey = new SecretKeySpec(encryptionKey == null ? generateKey() : encryptionKey, "AES");
            m_counter = encryptionIV == null ? new byte[16] : encryptionIV;

            // ECB encrypt mode turns each counter block into one keystream block, which serves
            // both directions.
            m_cipher.init(Cipher.ENCRYPT_MODE, m_secretKey);
        }
        catch (Exception e) { throw new IllegalArgumentException(e); }
    }

    public AesCtrStreamCipherCompat(boolean encrypt, byte[] encryptionKey)
    {
        this(encrypt, encryptionKey, null);
    }

    public byte[] getIV() { return m_counter; }
    public void setIV(byte[] iv)
    {
        // A null IV or one of any length other than 16 is ignored, and a valid one drops the
        // buffered keystream so the next bytes start from the new counter.
        if (iv !=null && iv.length == 16)
        {
            m_counter = iv;
            m_keyStream = null;
        }
    }

    public void setKeyStreamBufferSize(int size)
    {
        // Example: 8 becomes 16 and 10000 becomes 4096; the buffer is dropped so the next fill
        // allocates the new size.
        if (size < MIN_KEYSTREAM_SIZE) size = MIN_KEYSTREAM_SIZE;
        else if (size > MAX_KEYSTREAM_SIZE) size = MAX_KEYSTREAM_SIZE;
        m_keyStreamBufferSize =  size;
        m_keyStream = null;
    }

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
        // A length of zero or less skips the loop and leaves the input unchanged.
        if (input == null || offset < 0) return;

        while (length > 0)
        {
            // Example with a 256-byte buffer: encrypting 20 bytes fills 2 blocks (32 bytes) and
            // uses 20, leaving 12 at offset 20. A following 5-byte call generates nothing and uses
            // 5 of those 12.
            fillKeyStream(length);

            // The request covers all buffered keystream, so every buffered byte is used and the
            // loop refills for any rest.
            if(length >= m_keyStreamLength)
            {
                for (int i=0,io=offset,ie=m_keyStreamOffset;i<m_keyStreamLength;i++,io++,ie++)
                    input[io] = (byte)(input[io] ^ m_keyStream[ie]);

                offset+=m_keyStreamLength;
                length-=m_keyStreamLength;
                m_keyStreamLength = 0;
            }
            else
            {
                for (int i=0,io=offset,ie=m_keyStreamOffset;i<length;i++,io++,ie++)
                    input[io] = (byte)(input[io] ^ m_keyStream[ie]);

                m_keyStreamLength -= length;
                m_keyStreamOffset += length;
                length = 0;
            }
        }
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
        byte[] clone;

        if (input!= null)
        {
            // Works on a copy so the caller's array is unchanged, but the keystream position still
            // advances.
            clone = new byte[input.length];
            System.arraycopy(input, 0, clone, 0, clone.length);
            encryptInPlace(clone);
        }
        else
            clone = null;

        return  clone;
    }

    @Override
    public byte[] decrypt(byte[] input) throws IOException
    {
        return encrypt(input);
    }

    private void fillKeyStream(int minByteCount)
    {
        if (m_keyStream == null)
        {
            // Rounded up to whole blocks: a size of 100 with 16-byte blocks gives (100+15)/16*16 =
            // 112 bytes.
            m_keyStream = new byte[(m_keyStreamBufferSize + m_counter.length - 1) / m_counter.length * m_counter.length];
            m_keyStreamOffset = 0;
            m_keyStreamLength = 0;
        }

        if (m_keyStreamLength == 0)
        {
            int bytesPerBlock = m_counter.length;
            int blockCount;
            // Generates only the blocks needed, capped at the buffer size: 20 bytes gives 2
            // blocks, and 1000 bytes with a 256-byte buffer gives 16 blocks, with the rest made on
            // later loop passes.
            if (minByteCount < m_keyStreamBufferSize)
                blockCount = (minByteCount + bytesPerBlock - 1) / bytesPerBlock;
            else
                blockCount = (m_keyStreamBufferSize + bytesPerBlock - 1) / bytesPerBlock;

            m_keyStreamLength = blockCount  * bytesPerBlock;
            m_keyStreamOffset = 0;

            for (int i=0, offset = 0; i < blockCount; i++, offset+=bytesPerBlock)
            {
                try
                {
                    // One ECB block encrypts the current counter into the buffer at this offset,
                    // and the counter then advances, so keystream order follows counter order.
                    m_cipher.update(m_counter, 0, bytesPerBlock, m_keyStream, offset);
                }
                catch (ShortBufferException e) { }
                incCounter();
            }
        }
    }

    private void incCounter()
    {
        // Big-endian increment: trailing 0xff bytes roll over to 0 and carry left, so ...00 ff
        // becomes ...01 00, and a counter of all 0xff wraps to all zeros.
        for (int i = m_counter.length - 1; i >= 0; i--)
        {
            if (m_counter[i] != (byte) 0xff)
            {
                m_counter[i]++;
                break;
            }
            m_counter[i] = 0;
        }
    }
}
