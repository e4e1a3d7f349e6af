/*
 * Stand-in for the DESFire EV1 library (com.github.skjolber.desfire, published as source only, no
 * Maven artifact) used by com.nortedor.mpost.nfc.NatixisBadgeManager: only the members that file
 * calls, speaking the DESFire native command set over the IsoDep it is handed.
 */
package com.github.skjolber.desfire.ev1.model.command;

import android.nfc.tech.IsoDep;

import java.io.IOException;

/** Sends raw APDUs through the IsoDep. */
public class DefaultIsoDepWrapper {

    private final IsoDep isoDep;

    public DefaultIsoDepWrapper(IsoDep isoDep) {
        this.isoDep = isoDep;
    }

    public byte[] transceive(byte[] apdu) throws IOException {
        return isoDep.transceive(apdu);
    }
}
