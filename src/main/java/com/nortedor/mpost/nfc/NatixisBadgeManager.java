/*
 * Tries to read a badge number from a MIFARE DESFire card over IsoDep using the libfreefare port.
 * The card must match an expected layout step by step: a specific application at index 14, AES key
 * settings, and a third file that is a standard data file readable only with key 5. Any mismatch
 * or exception returns false. After AES authentication with a key obtained from native code, three
 * bytes of the file form the badge number, which is broadcast as a discovered badge.
 */
package com.nortedor.mpost.nfc;

import android.content.Context;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.os.Bundle;

import com.github.skjolber.desfire.ev1.model.DesfireApplication;
import com.github.skjolber.desfire.ev1.model.DesfireApplicationId;
import com.github.skjolber.desfire.ev1.model.command.DefaultIsoDepAdapter;
import com.github.skjolber.desfire.ev1.model.command.DefaultIsoDepWrapper;
import com.github.skjolber.desfire.ev1.model.file.DesfireFile;
import com.github.skjolber.desfire.ev1.model.file.DesfireFileType;
import com.github.skjolber.desfire.ev1.model.file.StandardDesfireFile;
import com.github.skjolber.desfire.ev1.model.key.DesfireKeyType;
import com.github.skjolber.desfire.libfreefare.MifareDesfire;
import com.github.skjolber.desfire.libfreefare.MifareDesfireKey;
import com.github.skjolber.desfire.libfreefare.MifareTag;
import com.nortedor.mpost.LegacyTools;
import com.nortedor.mpost.corenative.NativeWrapper;
import com.nortedor.shared.BroadcastManager;
import com.nortedor.shared.Tools;

import java.util.List;

public class NatixisBadgeManager {

    private static byte[] m_badge_key_5;

    public static boolean isHandled(Context context, Tag tag) {
        boolean result = false;
        try {
            IsoDep isoDep = IsoDep.get(tag);
            if (isoDep != null) {
                // The wrapper and adapter give the libfreefare tag its I/O channel, and connect
                // must happen before any command is sent.
                DefaultIsoDepWrapper adapter = new DefaultIsoDepWrapper(isoDep);
                DefaultIsoDepAdapter connection = new DefaultIsoDepAdapter(adapter, false);
                isoDep.connect();
                try {
                    final MifareTag mifareTag = MifareDesfire.mifare_desfire_tag_new();
                    mifareTag.setActive(1);
                    mifareTag.setIo(connection);
                    List<DesfireApplicationId> applications = MifareDesfire.mifare_desfire_get_application_ids(mifareTag);
                    // At least 15 application ids are needed because the one at index 14 is
                    // checked, whatever the total count.
                    if (applications != null && applications.size() >= 15) {
                        DesfireApplicationId secondLastApplicationId = applications.get(14);
                        // The id bytes are compared as a hex string against a fixed value; a null
                        // hex result becomes empty and fails the match.
                        if (Tools.Strings.emptyIfNull(LegacyTools.getHexString(secondLastApplicationId.getId())).equals("F38001")) {
                            // A return of 0 is treated as success here and for the authentication
                            // below.
                            if (MifareDesfire.mifare_desfire_select_application(mifareTag, secondLastApplicationId) == 0) {
                                DesfireApplication application = new DesfireApplication();
                                application.setId(secondLastApplicationId.getId());
                                application.setKeySettings(MifareDesfire.mifare_desfire_get_key_settings(mifareTag));
                                // ensure the application is as expected
                                if (application.getKeySettings().getType() == DesfireKeyType.AES && !application.getKeySettings().isRequiresMasterKeyForDirectoryList()) {
                                    // The third file id, at index 2, is the data file, so at least
                                    // three ids are required.
                                    byte[] fileIds = MifareDesfire.mifare_desfire_get_file_ids(mifareTag);
                                    if (fileIds != null && fileIds.length >= 3) {
                                        final byte dataFileId = fileIds[2];
                                        DesfireFile file = MifareDesfire.mifare_desfire_get_file_settings(mifareTag, dataFileId);
                                        application.add(file);
                                        if (file != null && file.getFileType() == DesfireFileType.STANDARD_DATA_FILE && file instanceof StandardDesfireFile) {
                                            // ensure the application is as expected
                                            StandardDesfireFile standardFile = (StandardDesfireFile)file;
                                            // The file must hold at least five bytes, deny free
                                            // reads and name key number 5 for reading, which
                                            // matches the key fetched below.
                                            if (standardFile.getFileSize() >= 5 && !standardFile.isFreeReadAccess() && standardFile.getReadAccessKey() == 5) {
                                                // get the key
                                                byte[] badgeKey5 = getBadgeKey5();
                                                if (badgeKey5 != null) {
                                                    byte keyIndex = (byte)5;
                                                    byte keyVersion = (byte)66;
                                                    // Authenticates as key number 5, using the native
                                                    // key labelled with version 66.
                                                    if (MifareDesfire.mifare_desfire_authenticate_aes(mifareTag, keyIndex, MifareDesfireKey.mifare_desfire_aes_key_new_with_version(badgeKey5, keyVersion)) == 0) {
                                                        // Reads with offset 0 and length 0 and stores the
                                                        // result in the file model before it is checked.
                                                        standardFile.setData(MifareDesfire.mifare_desfire_read_data(mifareTag, (byte)standardFile.getId(), 0, 0));
                                                        byte[] fileContent = standardFile.getData();
                                                        if (fileContent != null && fileContent.length >= 5) {
                                                            // LibFreefare Java requires manual handling of endianness and signedness
                                                            int badgeId = (fileContent[1] & 0xFF) << 16 | (fileContent[2] & 0xFF) << 8 | (fileContent[3] & 0xFF);
                                                            if (badgeId >= 10000000) {
                                                                onNatixisBadgeFound(context, String.valueOf(badgeId));
                                                                result = true;
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                } finally {
                    // Closing in finally releases the card even when a command throws; the outer
                    // catch then swallows the exception and false is returned.
                    isoDep.close();
                }
            }
        } catch (Exception ignored) {
        }
        return result;
    }

    private static void onNatixisBadgeFound(Context context, String badgeNumber) {
        if (context != null) {
            Bundle extra = new Bundle();
            extra.putString(NFCManager.EXTRA_BADGENUMBER, badgeNumber);
            BroadcastManager.send(context, "Broadcast.BADGE_DISCOVERED", extra);
        }
    }

    private static byte[] getBadgeKey5() {
        // A null or empty native key is not cached, so it is fetched again for the next badge.
        if (m_badge_key_5 == null) {
            byte[] key = NativeWrapper.getNatixisBadgeKey5();
            if (key != null && key.length > 0)
                m_badge_key_5 = key;
        }
        return m_badge_key_5;
    }
}
