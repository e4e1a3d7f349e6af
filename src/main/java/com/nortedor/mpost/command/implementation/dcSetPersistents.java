/*
 * Parses the parameter text into name/value pairs and stores them all through the persistent
 * manager in a single call. Each ';'-separated item is split at its first '='. Items with a blank
 * name are dropped. If nothing is left, the command fails without storing anything.
 */
package com.nortedor.mpost.command.implementation;

import android.content.Context;

import com.nortedor.shared.IApplicationManager;
import com.nortedor.shared.Repository;
import com.nortedor.shared.Tools;

import java.util.ArrayList;
import java.util.List;

/**
 * "SetPersistents a=1;b=2": stores each name=value pair as a persistent value. A name without
 * '=' gets an empty value.
 */
public class dcSetPersistents extends DeviceCommand {

    @Override
    public IApplicationManager.DeviceCommandResult process(final Context context, final String params) {
        List<Tools.Types.KeyValuePair<String, String>> values = new ArrayList<>();
        // A null params is treated as empty text, which gives one empty item and therefore no
        // values.
        for (String item : Tools.Strings.emptyIfNull(params).split(";")) {
            // The limit of 2 splits only at the first '=', so "url=a=b" keeps "a=b" as the value.
            String[] nameValue = item.split("=", 2);
            // Only the name is trimmed, and the value keeps its spaces; items such as the empty
            // one between ";;" or "=x" have no name and are skipped.
            String name = nameValue[0].trim();
            if (!Tools.Strings.isEmpty(name))
                values.add(new Tools.Types.KeyValuePair<>(name, nameValue.length > 1 ? nameValue[1] : ""));
        }
        // If no item had a name, nothing is stored and failure is reported.
        if (values.isEmpty())
            return buildResult(false, null);
        // All pairs go to setValues in one call rather than one call per pair.
        Repository.getPersistentManager().setValues(context, values);
        return buildResult(true, null);
    }
}
