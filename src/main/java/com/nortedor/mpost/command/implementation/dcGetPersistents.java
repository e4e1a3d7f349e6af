/*
 * Joins all persistent string values into one "name=value;name=value" text and returns it as the
 * command's successful result.
 */
package com.nortedor.mpost.command.implementation;

import android.content.Context;

import com.nortedor.shared.IApplicationManager;
import com.nortedor.shared.Repository;
import com.nortedor.shared.Tools;

/**
 * "GetPersistents": answers every persistent value as name=value pairs separated by ';', the
 * form SetPersistents takes.
 */
public class dcGetPersistents extends DeviceCommand {

    @Override
    public IApplicationManager.DeviceCommandResult process(final Context context, final String params) {
        StringBuilder response = new StringBuilder();
        for (Tools.Types.KeyValuePair<String, String> value : Repository.getPersistentManager().getStringValues(context)) {
            // The separator goes before every pair except the first, so the text has no leading or
            // trailing ';'.
            if (response.length() > 0)
                response.append(';');
            // A null value is written as empty: a=1 and b=null give "a=1;b=". A ';' or '=' inside
            // a name or value is not escaped.
            response.append(value.getKey()).append('=').append(Tools.Strings.emptyIfNull(value.getValue()));
        }
        // With no values stored, the result is an empty string but is still reported as success.
        return buildResult(true, response.toString());
    }
}
