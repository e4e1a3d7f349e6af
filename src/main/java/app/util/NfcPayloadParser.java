package app.util;

import android.content.Context;
import android.nfc.Tag;
import android.nfc.tech.NfcV;
import android.os.Bundle;

/**
 * Tag-id helpers of the tag readers: a discovered NFC tag is broadcast as a hex id, ids are
 * compared in reversed byte order, and beacon ids are read out of tag values.
 */
public final class NfcPayloadParser implements MessageSink {

    private static long lastTagDiscoveredMillis;

    /**
     * The default sink before start-up installs the one that queues feature-use notes: the message
     * is dropped.
     */
    @Override
    public void accept(String message) {
    }

    /**
     * Swaps the order of two-character groups, so "A1B2C3" becomes "C3B2A1". Null, empty or
     * odd-length input is returned unchanged.
     */
    public static String reverseHexPairs(String hex) {
        if (hex == null || hex.isEmpty() || hex.length() % 2 != 0) {
            return hex;
        }
        StringBuilder result = new StringBuilder(hex.length());
        for (int i = hex.length() - 2; i >= 0; i -= 2) {
            result.append(hex, i, i + 2);
        }
        return result.toString();
    }

    public static String reverseTagId(String hex) {
        return reverseHexPairs(hex);
    }

    public static String reverseByteArrayAsString(String hex) {
        return reverseHexPairs(hex);
    }

    /**
     * The first count hex digits of value, upper case, skipping any other characters. When
     * consumed is given, consumed[0] gets the number of digits taken and consumed[1] the index of
     * the last one.
     */
    public static String extractHex(String value, int count, int[] consumed) {
        StringBuilder result = new StringBuilder(count);
        int last = -1;
        for (int i = 0; i < value.length() && result.length() < count; i++) {
            char ch = value.charAt(i);
            if (Character.digit(ch, 16) >= 0) {
                result.append(Character.toUpperCase(ch));
                last = i;
            }
        }
        if (consumed != null) {
            consumed[0] = result.length();
            consumed[1] = last;
        }
        return result.toString();
    }

    /**
     * Broadcasts the tag's id as "Broadcast.TAG_DISCOVERED" with extra "NFCManager.ExtraTagId".
     * A tag seen within one second of the previous one is ignored, and so is a tag whose id is
     * missing or all zero. NfcV ids are read in reversed byte order, at most 8 bytes.
     */
    public static void scanTag(Context context, Tag tag) {
        long now = System.currentTimeMillis();
        if (now - lastTagDiscoveredMillis <= 1000) {
            return;
        }
        lastTagDiscoveredMillis = now;
        if (tag == null || context == null) {
            return;
        }
        byte[] id = tag.getId();
        if (id != null && NfcV.get(tag) != null) {
            byte[] reversed = new byte[Math.min(id.length, 8)];
            for (int i = 0; i < reversed.length; i++) {
                reversed[i] = id[id.length - 1 - i];
            }
            id = reversed;
        }
        if (id == null || isZero(id)) {
            return;
        }
        Bundle extras = new Bundle();
        extras.putString("NFCManager.ExtraTagId", StringUtils.toHex(id, 0, id.length));
        StringUtils.sendBroadcast(context, "Broadcast.TAG_DISCOVERED", extras);
    }

    private static boolean isZero(byte[] id) {
        for (byte value : id) {
            if (value != 0) {
                return false;
            }
        }
        return true;
    }
}
