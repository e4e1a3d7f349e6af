/*
 * Stand-in for the DESFire EV1 library (com.github.skjolber.desfire, published as source only, no
 * Maven artifact) used by com.nortedor.mpost.nfc.NatixisBadgeManager: only the members that file
 * calls, speaking the DESFire native command set over the IsoDep it is handed.
 */
package com.github.skjolber.desfire.ev1.model;

import com.github.skjolber.desfire.ev1.model.key.DesfireKeyType;

/** The two bytes GetKeySettings returns: the key settings, then the key count and key type. */
public class DesfireApplicationKeySettings {

    private final byte settings;
    private final byte keys;

    public DesfireApplicationKeySettings(byte settings, byte keys) {
        this.settings = settings;
        this.keys = keys;
    }

    public DesfireKeyType getType() {
        switch ((keys >> 6) & 0x03) {
            case 2:
                return DesfireKeyType.AES;
            case 1:
                return DesfireKeyType.TKTDES;
            default:
                return DesfireKeyType.TDES;
        }
    }

    /** Bit 1 of the key settings allows listing the directory without the master key. */
    public boolean isRequiresMasterKeyForDirectoryList() {
        return (settings & 0x02) == 0;
    }
}
