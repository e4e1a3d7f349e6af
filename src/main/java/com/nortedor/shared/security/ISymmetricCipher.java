/*
 * Adds key access and in-place processing of whole arrays or ranges to IStreamCipher for symmetric
 * ciphers.
 */
package com.nortedor.shared.security;

import java.io.IOException;

public interface ISymmetricCipher extends IStreamCipher
{
    byte[] getSecretKey();
    byte[] generateKey();
    void encryptInPlace(byte[] input, int offset, int length);
    void encryptInPlace(byte[] input);
    void decryptInPlace(byte[] input, int offset, int length) throws IOException;
    void decryptInPlace(byte[] input) throws IOException;
}
