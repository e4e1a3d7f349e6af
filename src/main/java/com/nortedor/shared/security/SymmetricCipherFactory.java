/*
 * Chooses which AES-CTR implementation to hand out. The choice is made once per process by probing
 * the platform cipher, and the answer is cached for later calls.
 */
package com.nortedor.shared.security;

public final class SymmetricCipherFactory
{
    private static Boolean m_shouldUseCompat;

    public static ISymmetricCipher getNew(boolean bEncrypt, byte[] secretKey)
    {
        return shouldUseCompat() ? new AesCtrStreamCipherCompat(bEncrypt, secretKey)
                                 : new AesCtrStreamCipher(bEncrypt, secretKey);
    }

    // Uses the compat implementation when the platform AES/CTR cipher does not return every input byte on update
    private static synchronized boolean shouldUseCompat()
    {
        if (m_shouldUseCompat == null)
        {
            byte[] secretKey = (new byte[16]);
            // 24 bytes is one and a half 16-byte blocks, so a cipher that holds back the partial
            // block returns 16 bytes and the compat class is chosen.
            byte[] input = (new byte[24]);

            byte[] cryptedData1 = (new AesCtrStreamCipher(true, secretKey)).encrypt(input);
            m_shouldUseCompat = cryptedData1 == null || cryptedData1.length != input.length;
        }

        return m_shouldUseCompat;
    }

    private SymmetricCipherFactory() { }
}
