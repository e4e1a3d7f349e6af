/*
 * Recognises a MIFARE Classic badge by authenticating sector 2 with a key A obtained from native
 * code and reading that sector's first block. The first nine bytes must all be ASCII digits, and
 * the nine-digit string is then broadcast as a discovered tag id. Any failure, including
 * exceptions thrown by the card, yields false so the caller can fall back to regular tag handling.
 */
package com.nortedor.mpost.nfc;

import android.content.Context;
import android.nfc.Tag;
import android.nfc.tech.MifareClassic;
import android.os.Bundle;

import com.nortedor.mpost.corenative.NativeWrapper;
import com.nortedor.shared.BroadcastManager;

public class LouvreBadgeManager {

    private static final int BADGE_ID_BLOC = 0;
    private static final int BADGE_ID_SECTOR = 2;
    private static final int BADGE_ID_LENGTH = 9;

    private static byte[] m_badge_key_A;

    public static boolean isHandled(Context context, Tag tag) {
        boolean result = false;
        byte[] badgeKeyA = getBadgeKeyA();
        MifareClassic mfc = MifareClassic.get(tag);
        // Without a key or MIFARE Classic support nothing is attempted and the method returns
        // false.
        if (mfc != null && badgeKeyA != null) {
            try {
                mfc.connect();
                try {
                    int sec = BADGE_ID_SECTOR;
                    if (mfc.getSectorCount() > sec) {
                        if (mfc.authenticateSectorWithKeyA(sec, badgeKeyA)) {
                            int blockCount = mfc.getBlockCountInSector(sec);
                            if (blockCount > 0) {
                                // sectorToBlock gives the global index of the sector's first
                                // block, so only that block is read.
                                int globalBlockId = mfc.sectorToBlock(sec);
                                byte[] readed = mfc.readBlock(globalBlockId);
                                if (readed != null && readed.length >= BADGE_ID_LENGTH) {
                                    StringBuilder sb = new StringBuilder();
                                    for (int i = 0; i < BADGE_ID_LENGTH; i++) {
                                        // Non-digit bytes are skipped rather than rejected, and
                                        // the length check below catches them; e.g. nine bytes
                                        // holding 12345, a space and 789 give eight digits and no
                                        // match.
                                        int v = readed[i];
                                        if (v >= '0' && v <= '9')
                                            sb.append((char)v);
                                    }
                                    String textRepresentation = sb.toString();
                                    if (textRepresentation.length() == BADGE_ID_LENGTH) {
                                        onLouvreBadgeFound(context, textRepresentation);
                                        result = true;
                                    }
                                }
                            }
                        }
                    }
                } finally {
                    // The connection is closed even when authentication or reading throws.
                    mfc.close();
                }
            } catch (Exception ignored) {
            }
        }
        return result;
    }

    private static void onLouvreBadgeFound(Context context, String badgeNumber) {
        if (context != null) {
            Bundle extra = new Bundle();
            extra.putString(NFCManager.EXTRA_TAGID, badgeNumber);
            BroadcastManager.send(context, "Broadcast.TAG_DISCOVERED", extra);
        }
    }

    private static byte[] getBadgeKeyA() {
        // A null or empty native key is not cached, so it is requested again for the next tag.
        if (m_badge_key_A == null) {
            byte[] key = NativeWrapper.getLouvreBadgeKeyA();
            if (key != null && key.length > 0)
                m_badge_key_A = key;
        }
        return m_badge_key_A;
    }
}
