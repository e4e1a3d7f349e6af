/*
 * Stand-in for the DESFire EV1 library (com.github.skjolber.desfire, published as source only, no
 * Maven artifact) used by com.nortedor.mpost.nfc.NatixisBadgeManager: only the members that file
 * calls, speaking the DESFire native command set over the IsoDep it is handed.
 */
package com.github.skjolber.desfire.ev1.model.file;

/**
 * Settings shared by every file: type, communication mode (0 plain, 1 MACed, 3 enciphered) and the
 * access rights word (read, write, read-write, change key, one nibble each; 0xE is free access).
 */
public class DesfireFile {

    private final int id;
    private final DesfireFileType fileType;
    private final int communicationSettings;
    private final int accessRights;
    private byte[] data;

    public DesfireFile(int id, DesfireFileType fileType, int communicationSettings, int accessRights) {
        this.id = id;
        this.fileType = fileType;
        this.communicationSettings = communicationSettings;
        this.accessRights = accessRights;
    }

    public int getId() {
        return id;
    }

    public DesfireFileType getFileType() {
        return fileType;
    }

    public int getCommunicationSettings() {
        return communicationSettings;
    }

    public int getReadAccessKey() {
        return (accessRights >> 12) & 0x0F;
    }

    public int getReadWriteAccessKey() {
        return (accessRights >> 4) & 0x0F;
    }

    public boolean isFreeReadAccess() {
        return getReadAccessKey() == 0x0E || getReadWriteAccessKey() == 0x0E;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }
}
