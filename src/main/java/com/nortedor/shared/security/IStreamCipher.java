/*
 * Common contract for ciphers that encrypt and decrypt byte arrays.
 */
package com.nortedor.shared.security;

import java.io.IOException;

public interface IStreamCipher
{
    String getAlgorithm();
    byte[] encrypt(byte[] input);
    byte[] decrypt(byte[] input) throws IOException;
}
