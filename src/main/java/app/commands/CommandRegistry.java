/*
 * Builds a fixed name-to-handler table once, in the static initializer, with one DeviceCommand
 * instance per name. Because the map is a Hashtable its methods are synchronized, and every caller
 * that looks up a name shares the same handler instance.
 */
package app.commands;

import com.nortedor.mpost.command.implementation.DeviceCommand;
import com.nortedor.mpost.command.implementation.dcDbVacuum;
import com.nortedor.mpost.command.implementation.dcEmulateBadgeScan;
import com.nortedor.mpost.command.implementation.dcEmulateTagScan;
import com.nortedor.mpost.command.implementation.dcEmulateWantToTalk;
import com.nortedor.mpost.command.implementation.dcGetPersistents;
import com.nortedor.mpost.command.implementation.dcSetPersistents;

import java.util.Hashtable;

/**
 * Registry for {@link DeviceCommand} implementations.
 */
public final class CommandRegistry {

    /**
     * Maps command names to their handlers.
     */
    public static final Hashtable<String, DeviceCommand> COMMANDS;

    static {
        Hashtable<String, DeviceCommand> commandMap = new Hashtable<String, DeviceCommand>();
        // All keys are lowercase, and Hashtable matches keys exactly, so a lookup must use this
        // spelling.
        commandMap.put("emulatetagscan", new dcEmulateTagScan());
        commandMap.put("emulatebadgescan", new dcEmulateBadgeScan());
        commandMap.put("getpersistents", new dcGetPersistents());
        commandMap.put("setpersistents", new dcSetPersistents());
        commandMap.put("emulatewanttotalk", new dcEmulateWantToTalk());
        commandMap.put("dbvacuum", new dcDbVacuum());
        COMMANDS = commandMap;
    }
}
