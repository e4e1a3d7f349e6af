/*
 * Stand-in for the DESFire EV1 library (com.github.skjolber.desfire, published as source only, no
 * Maven artifact) used by com.nortedor.mpost.nfc.NatixisBadgeManager: only the members that file
 * calls, speaking the DESFire native command set over the IsoDep it is handed.
 */
package com.github.skjolber.desfire.libfreefare;

public class MifareDesfireKey {

    public static MifareDESFireKey mifare_desfire_aes_key_new_with_version(byte[] value, byte version) {
        return new MifareDESFireKey(value.clone(), version);
    }
}
