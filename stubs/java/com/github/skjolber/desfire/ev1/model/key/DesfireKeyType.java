/*
 * Stand-in for the DESFire EV1 library (com.github.skjolber.desfire, published as source only, no
 * Maven artifact) used by com.nortedor.mpost.nfc.NatixisBadgeManager: only the members that file
 * calls, speaking the DESFire native command set over the IsoDep it is handed.
 */
package com.github.skjolber.desfire.ev1.model.key;

/** The cipher of an application's keys, from the top two bits of GetKeySettings' second byte. */
public enum DesfireKeyType {
    DES, TDES, TKTDES, AES
}
