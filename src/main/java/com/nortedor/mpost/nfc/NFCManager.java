/*
 * Handles NFC tag discoveries: it drops repeated calls that come within a second, offers the tag
 * to the optional special badge readers, and otherwise broadcasts the tag's hardware id as a hex
 * string. The special readers are tried in order, Natixis then Louvre, each gated by its own
 * configuration flag, and the first one that succeeds ends the chain. Louvre badges and regular
 * tags share the same broadcast action and extra key. Natixis badges use a separate action and
 * EXTRA_BADGENUMBER.
 */
package com.nortedor.mpost.nfc;

import android.content.Context;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.NfcV;
import android.os.Bundle;

import com.nortedor.mpost.LegacyTools;
import com.nortedor.shared.BroadcastManager;
import com.nortedor.shared.ConfigurationManager;
import com.nortedor.shared.Repository;
import com.nortedor.shared.Tools;

public class NFCManager {

    public static final String EXTRA_TAGID = "NFCManager.ExtraTagId";
    public static final String EXTRA_BADGENUMBER = "NFCManager.ExtraBadgeNumber";

    private NFCManager() {}

    private static long m_lastTagDiscoveredTimeMillis;

    public static boolean isNFCAdapterExists(Context context) {
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(context);
        return adapter != null;
    }

    /**
     * Reverses the string two characters at a time, e.g. A1B2C3 becomes C3B2A1; input that Tools
     * treats as empty, or odd-length input, is returned unchanged.
     */
    public static String alternateStripReference(String reference) {
        if (Tools.Strings.isEmpty(reference))
            return reference;
        if (reference.length() % 2 != 0)
            return reference;
        // reverse couple-by-couple
        String result = "";
        while (reference.length() > 0) {
            result = reference.substring(0, 2) + result;
            reference = reference.substring(2);
        }
        return result;
    }

    public static void onTagDiscovered(Context context, Tag tag) {
        // Ignore discoveries within one second of the previous one to avoid duplicate processing
        long now = System.currentTimeMillis();
        if (now - m_lastTagDiscoveredTimeMillis > 1000) {
            // The timestamp starts at zero so the first call always passes, and it is updated even
            // when tag is null.
            m_lastTagDiscoveredTimeMillis = now;
            boolean specialHandled = false;
            if (tag != null)
                specialHandled = isSpecialTagHandled(context, tag);
            if (!specialHandled)
                handleRegularTag(context, tag);
        }
    }

    private static boolean isSpecialTagHandled(Context context, Tag tag) {
        boolean handled = false;
        if (tag != null) {
            ConfigurationManager configurationManager = Repository.getConfigurationManager();
            boolean deepScanForNatixisBadge = configurationManager.getBoolean(context, "SCAN_NATIXIS_BADGES");
            if (!handled && deepScanForNatixisBadge)
                handled = NatixisBadgeManager.isHandled(context, tag);
            if (!handled && configurationManager.getBoolean(context, "SCAN_LOUVRE_BADGES"))
                handled = LouvreBadgeManager.isHandled(context, tag);
        }
        return handled;
    }

    private static void handleRegularTag(Context context, Tag tag) {
        if (tag != null) {
            // getTagId applies the NfcV byte reversal; other tag technologies use the id as
            // delivered.
            byte[] realHardwareAddress = getTagId(tag);
            if (!isEmptyTagId(realHardwareAddress)) {
                String normalHardwareAddress = LegacyTools.getHexString(realHardwareAddress);
                if (!Tools.Strings.isEmpty(normalHardwareAddress))
                    processTagId(context, normalHardwareAddress);
            }
        }
    }

    private static byte[] getTagId(Tag tag) {
        NfcV nfcV = NfcV.get(tag); // NfcV ids are read in reversed byte order
        if (nfcV != null) {
            return transformTagId(tag.getId());
        } else
            return tag.getId();
    }

    /**
     * Reverses the id and keeps at most eight bytes, taken from its end: a ten-byte id b0..b9
     * becomes b9..b2.
     */
    private static byte[] transformTagId(byte[] hardwareAddress) {
        if (hardwareAddress == null)
            return null;
        int max = hardwareAddress.length;
        if (max > 8)
            max = 8;
        byte[] result = new byte[max];
        for (int i = 0; i < max; i++)
            result[i] = hardwareAddress[hardwareAddress.length - 1 - i];
        return result;
    }

    /**
     * Null or all-zero ids count as empty, so no broadcast is made for them.
     */
    private static boolean isEmptyTagId(byte[] tagId) {
        boolean result = true;
        if (tagId != null) {
            for (byte value : tagId) {
                if (value != 0x00) {
                    result = false;
                    break;
                }
            }
        }
        return result;
    }

    private static void processTagId(Context context, String tagId) {
        // A null context drops the discovery without a broadcast.
        if (context != null) {
            Bundle extra = new Bundle();
            extra.putString(EXTRA_TAGID, tagId);
            BroadcastManager.send(context, "Broadcast.TAG_DISCOVERED", extra);
        }
    }
}
