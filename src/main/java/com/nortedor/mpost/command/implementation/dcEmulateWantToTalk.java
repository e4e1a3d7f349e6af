package com.nortedor.mpost.command.implementation;

import android.content.Context;

import com.nortedor.pushtotalk.PushToTalkManager;
import com.nortedor.shared.IApplicationManager;

/**
 * "EmulateWantToTalk": asks for the push-to-talk floor as the talk button does.
 */
public class dcEmulateWantToTalk extends DeviceCommand {

    @Override
    public IApplicationManager.DeviceCommandResult process(final Context context, final String params) {
        PushToTalkManager.wantToTalk();
        return buildResult(true, null);
    }
}
