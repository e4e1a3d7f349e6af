/*
 * Stand-in for the DESFire EV1 library (com.github.skjolber.desfire, published as source only, no
 * Maven artifact) used by com.nortedor.mpost.nfc.NatixisBadgeManager: only the members that file
 * calls, speaking the DESFire native command set over the IsoDep it is handed.
 */
package com.github.skjolber.desfire.libfreefare;

import com.github.skjolber.desfire.ev1.model.command.DefaultIsoDepAdapter;
import com.github.skjolber.desfire.ev1.model.file.DesfireFile;

import java.util.HashMap;
import java.util.Map;

/** A DESFire tag and its session: the selected application, the AES session key and IV. */
public class MifareTag {

    int active;
    DefaultIsoDepAdapter io;
    byte[] sessionKey;
    byte[] iv;
    final Map<Integer, DesfireFile> fileSettings = new HashMap<>();

    public void setActive(int active) {
        this.active = active;
    }

    public void setIo(DefaultIsoDepAdapter io) {
        this.io = io;
    }
}
