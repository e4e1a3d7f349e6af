/*
 * Stand-in for the DESFire EV1 library (com.github.skjolber.desfire, published as source only, no
 * Maven artifact) used by com.nortedor.mpost.nfc.NatixisBadgeManager: only the members that file
 * calls, speaking the DESFire native command set over the IsoDep it is handed.
 */
package com.github.skjolber.desfire.ev1.model;

/** A 3-byte application id, most significant byte first (the card sends it least significant first). */
public class DesfireApplicationId {

    private final byte[] id;

    public DesfireApplicationId(byte[] id) {
        this.id = id;
    }

    public byte[] getId() {
        return id;
    }
}
