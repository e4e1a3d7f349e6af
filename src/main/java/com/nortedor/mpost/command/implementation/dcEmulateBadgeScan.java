/*
 * Puts the given badge number into a Bundle under NFCManager's badge-number key and broadcasts it,
 * so receivers handle it the same way as a scanned badge.
 */
package com.nortedor.mpost.command.implementation;

import android.content.Context;
import android.os.Bundle;

import com.nortedor.mpost.nfc.NFCManager;
import com.nortedor.shared.BroadcastManager;
import com.nortedor.shared.IApplicationManager;
import com.nortedor.shared.Tools;

/**
 * "EmulateBadgeScan badgeNumber": announces the badge as if the reader had just read it.
 */
public class dcEmulateBadgeScan extends DeviceCommand {

    @Override
    public IApplicationManager.DeviceCommandResult process(final Context context, final String params) {
        // An empty or missing badge number sends nothing and reports failure with no message.
        if (Tools.Strings.isEmpty(params))
            return buildResult(false, null);
        Bundle extra = new Bundle();
        extra.putString(NFCManager.EXTRA_BADGENUMBER, params);
        // The action string must match the one receivers register for, or nothing reacts.
        BroadcastManager.send(context, "Broadcast.BADGE_DISCOVERED", extra);
        return buildResult(true, null);
    }
}
