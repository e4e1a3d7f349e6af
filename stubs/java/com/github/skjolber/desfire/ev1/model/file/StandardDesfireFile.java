/*
 * Stand-in for the DESFire EV1 library (com.github.skjolber.desfire, published as source only, no
 * Maven artifact) used by com.nortedor.mpost.nfc.NatixisBadgeManager: only the members that file
 * calls, speaking the DESFire native command set over the IsoDep it is handed.
 */
package com.github.skjolber.desfire.ev1.model.file;

public class StandardDesfireFile extends DesfireFile {

    private final int fileSize;

    public StandardDesfireFile(int id, DesfireFileType fileType, int communicationSettings, int accessRights, int fileSize) {
        super(id, fileType, communicationSettings, accessRights);
        this.fileSize = fileSize;
    }

    public int getFileSize() {
        return fileSize;
    }
}
