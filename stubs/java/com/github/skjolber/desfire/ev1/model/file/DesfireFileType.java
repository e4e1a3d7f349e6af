/*
 * Stand-in for the DESFire EV1 library (com.github.skjolber.desfire, published as source only, no
 * Maven artifact) used by com.nortedor.mpost.nfc.NatixisBadgeManager: only the members that file
 * calls, speaking the DESFire native command set over the IsoDep it is handed.
 */
package com.github.skjolber.desfire.ev1.model.file;

/** File types in GetFileSettings' first byte, in code order 0 to 4. */
public enum DesfireFileType {
    STANDARD_DATA_FILE, BACKUP_DATA_FILE, VALUE_FILE, LINEAR_RECORD_FILE, CYCLIC_RECORD_FILE
}
