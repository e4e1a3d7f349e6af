/*
 * Base for device commands: a subclass implements process to act on the parameter text, and can
 * call buildResult to pack a success flag and response text into a DeviceCommandResult.
 */
package com.nortedor.mpost.command.implementation;

import android.content.Context;

import com.nortedor.shared.IApplicationManager;

public abstract class DeviceCommand {

    protected IApplicationManager.DeviceCommandResult buildResult(boolean success, String response) {
        IApplicationManager.DeviceCommandResult result = new IApplicationManager.DeviceCommandResult();
        result.Success = success;
        result.Response = response;
        return result;
    }

    /**
     * params holds the text after the command word, already trimmed, and may be empty.
     */
    abstract public IApplicationManager.DeviceCommandResult process(final Context context, final String params);
}
