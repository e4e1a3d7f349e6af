/*
 * Maps a line of text to one of a fixed set of command handlers and runs it. The leading run of
 * ASCII letters, digits and underscores is lowercased and looked up in a static table built once
 * when the class loads. The rest of the trimmed line, trimmed again, is passed to that handler as
 * its parameters. An empty or unknown command word yields null instead of a result.
 */
package com.nortedor.mpost.command;

import android.content.Context;

import com.nortedor.mpost.command.implementation.DeviceCommand;
import com.nortedor.mpost.command.implementation.dcDbVacuum;
import com.nortedor.mpost.command.implementation.dcEmulateBadgeScan;
import com.nortedor.mpost.command.implementation.dcEmulateTagScan;
import com.nortedor.mpost.command.implementation.dcEmulateWantToTalk;
import com.nortedor.mpost.command.implementation.dcGetPersistents;
import com.nortedor.mpost.command.implementation.dcSetPersistents;
import com.nortedor.shared.IApplicationManager;
import com.nortedor.shared.Tools;

import java.util.Hashtable;

public class DeviceCommandManager {
    private static Hashtable<String, DeviceCommand> m_knownCommands = initKnownCommands();

    public static IApplicationManager.DeviceCommandResult process(final Context context, final String commandAndParams) {
        // commandAndParams must not be null, because it is trimmed before getFirstWord is reached;
        // for example "dbVacuum now" gives the command "dbvacuum".
        String command = getFirstWord(commandAndParams.trim()).toLowerCase();
        // Cutting by command.length() works because lowercasing ASCII letters keeps the length, so
        // "EmulateTagScan  X1 " gives the params "X1".
        String params = commandAndParams.trim().substring(command.length()).trim();

        // A line that starts with a symbol, such as "-x", gives an empty command word and falls
        // through to the null result.
        if (!Tools.Strings.isEmpty(command) && m_knownCommands.containsKey(command)) {
            return m_knownCommands.get(command).process(context, params);
        }
        return null;
    }

    /**
     * Returns an empty string when the first character is outside [A-Za-z0-9_].
     */
    private static String getFirstWord(final String input) {
        if (input == null)
            return null;
        StringBuilder builder = new StringBuilder();
        char c;
        for (int i = 0; i < input.length(); i++) {
            c = input.charAt(i);
            if ((c >= 'A' && c <= 'Z')
                || (c >= 'a' && c <= 'z')
                || c == '_'
                || (c >= '0' && c <= '9')) {
                builder.append(c);
            }
            else {
                break;
            }
        }
        return builder.toString();
    }

    /**
     * Keys are written in lowercase so that they match the lowercased lookup in process.
     */
    private static Hashtable<String, DeviceCommand> initKnownCommands() {
        Hashtable<String, DeviceCommand> result = new Hashtable<>();

        result.put("emulatetagscan", new dcEmulateTagScan());
        result.put("emulatebadgescan", new dcEmulateBadgeScan());

        result.put("getpersistents", new dcGetPersistents());
        result.put("setpersistents", new dcSetPersistents());

        result.put("emulatewanttotalk", new dcEmulateWantToTalk());

        result.put("dbvacuum", new dcDbVacuum());

        return result;
    }
}
