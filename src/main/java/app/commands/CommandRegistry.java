package app.commands;

import app.command.BadgeDiscoveredCommand;
import app.command.CommandHandler;
import app.command.ParseExtrasCommand;
import app.command.PttToggleCommand;
import app.command.StatusCommand;
import app.command.TagDiscoveredCommand;
import app.command.VacuumCommand;

import java.util.Hashtable;

/**
 * Registry for {@link CommandHandler} implementations.
 */
public final class CommandRegistry {

    /**
     * Maps command names to their handlers.
     */
    public static final Hashtable<String, CommandHandler> COMMANDS;

    static {
        // Lookups must use these exact lowercase keys. A repeated key would silently replace the
        // earlier handler.
        Hashtable<String, CommandHandler> commandMap = new Hashtable<String, CommandHandler>();
        commandMap.put("emulatetagscan", new TagDiscoveredCommand());
        commandMap.put("emulatebadgescan", new BadgeDiscoveredCommand());
        commandMap.put("getpersistents", new StatusCommand());
        commandMap.put("setpersistents", new ParseExtrasCommand());
        commandMap.put("emulatewanttotalk", new PttToggleCommand());
        commandMap.put("dbvacuum", new VacuumCommand());
        // The map is assigned only after all entries are in. Hashtable synchronizes each call, but
        // the map stays mutable for any holder.
        COMMANDS = commandMap;
    }
}
