/*
 * Stand-in for the DESFire EV1 library (com.github.skjolber.desfire, published as source only, no
 * Maven artifact) used by com.nortedor.mpost.nfc.NatixisBadgeManager: only the members that file
 * calls, speaking the DESFire native command set over the IsoDep it is handed.
 */
package com.github.skjolber.desfire.ev1.model;

import com.github.skjolber.desfire.ev1.model.file.DesfireFile;

import java.util.ArrayList;
import java.util.List;

public class DesfireApplication {

    private byte[] id;
    private DesfireApplicationKeySettings keySettings;
    private final List<DesfireFile> files = new ArrayList<>();

    public void setId(byte[] id) {
        this.id = id;
    }

    public byte[] getId() {
        return id;
    }

    public void setKeySettings(DesfireApplicationKeySettings keySettings) {
        this.keySettings = keySettings;
    }

    public DesfireApplicationKeySettings getKeySettings() {
        return keySettings;
    }

    public void add(DesfireFile file) {
        files.add(file);
    }
}
