/*
 * Stand-in for the DESFire EV1 library (com.github.skjolber.desfire, published as source only, no
 * Maven artifact) used by com.nortedor.mpost.nfc.NatixisBadgeManager: only the members that file
 * calls, speaking the DESFire native command set over the IsoDep it is handed.
 */
package com.github.skjolber.desfire.libfreefare;

/** A 16-byte AES key with its version. */
public class MifareDESFireKey {

    final byte[] data;
    final byte version;

    MifareDESFireKey(byte[] data, byte version) {
        this.data = data;
        this.version = version;
    }
}
