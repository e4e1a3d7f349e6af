/*
 * Puts the given tag id into a Bundle under NFCManager's tag-id key and broadcasts it, so
 * receivers handle it the same way as a scanned NFC tag.
 */
package com.nortedor.mpost.command.implementation;

import android.content.Context;
import android.os.Bundle;

import com.nortedor.mpost.nfc.NFCManager;
import com.nortedor.shared.BroadcastManager;
import com.nortedor.shared.IApplicationManager;
import com.nortedor.shared.Tools;

/**
 * "EmulateTagScan tagId": announces the tag as if the NFC reader had just read it.
 */
public class dcEmulateTagScan extends DeviceCommand {

    @Override
    public IApplicationManager.DeviceCommandResult process(final Context context, final String params) {
        // An empty or missing tag id sends nothing and reports failure with no message.
        if (Tools.Strings.isEmpty(params))
            return buildResult(false, null);
        Bundle extra = new Bundle();
        extra.putString(NFCManager.EXTRA_TAGID, params);
        // The action string must match the one receivers register for, or nothing reacts.
        BroadcastManager.send(context, "Broadcast.TAG_DISCOVERED", extra);
        return buildResult(true, null);
    }
}
