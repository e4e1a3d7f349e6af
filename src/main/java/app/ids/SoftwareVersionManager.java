/*
 * Applies what the server link sends about configuration, device commands and software versions.
 * setParameters passes the reply to remove, which parses it into pairs; applyChangedParameters
 * registers them, and only a real change queues a parameter update and reapplies settings.
 * sendDeviceCommand passes the text to get, which looks up a handler in CommandRegistry.COMMANDS
 * by lowercased name. setMobileGuardSoftwareVersion passes to update, which stores the version
 * limits and keeps an update URL only when the latest version is not the installed one.
 */
package app.ids;

import android.content.Context;

import app.bus.MPostHelper;
import app.commands.CommandRegistry;
import app.sync.AppBootstrap;
import app.sync.FormSyncHelper;
import app.sync.JobNotifications;
import app.util.ConfigStore;
import app.util.DeviceUtils;
import app.util.Pair;
import app.util.PreferenceStore;
import app.util.ServiceLocator;
import app.util.SessionStore;
import app.util.StringUtils;

import com.nortedor.mpost.command.implementation.DeviceCommand;
import com.nortedor.mpost.queued.action.NotifyParametersUpdateQAE;
import com.nortedor.shared.IApplicationManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Session store that applies login=value replies to the persistent config, sends named commands to
 * registered handlers and records software version limits. As the IApplicationManager of the
 * server link (Repository.getApplicationManager), each call hands its data to the matching method.
 */
public final class SoftwareVersionManager implements SessionStore, IApplicationManager {
    public static SoftwareVersionManager instance = null;

    /**
     * Takes a snapshot of the config, registers the new pairs, then diffs the result. A key whose
     * value changed or that was not there before counts as a change. For example, old {a=1} with
     * input a=1 and b=2 reports only b=2. Keys that disappear are not reported.
     */
    public static void applyChangedParameters(Context appContext, List<Pair<String, String>> parameters) {
        HashMap<String, String> oldConfig = new HashMap<>();
        ConfigStore configStore = ServiceLocator.persistentConfig;
        List<Pair<String, String>> currentConfig = configStore.listKeys(appContext);
        for (Pair<String, String> entry : currentConfig) {
            oldConfig.put(entry.first, entry.second);
        }
        configStore.registerConfig(appContext, parameters);
        List<Pair<String, String>> updatedConfig = configStore.listKeys(appContext);

        ArrayList<Pair<String, String>> changes = new ArrayList<>();
        for (Pair<String, String> entry : updatedConfig) {
            if (!entry.second.equals(oldConfig.get(entry.first))) {
                changes.add(entry);
            }
        }
        // With no change, no update is queued and no settings are reapplied, so resending the same
        // parameters has no effect.
        if (!changes.isEmpty()) {
            NotifyParametersUpdateQAE action = new NotifyParametersUpdateQAE();
            action.parameters = changes;
            MPostHelper.requestUpload(action);
            AppBootstrap.applyRemoteSettings(appContext);
            AppBootstrap.updateSosLauncherState();
            JobNotifications.updateAssignedEventsNotification(true);
        }
    }

    public static SoftwareVersionManager getInstance() {
        // The instance is created lazily, but the version keys below are cleared on every call,
        // not only the first.
        if (instance == null) {
            instance = new SoftwareVersionManager();
        }
        // Drop all settings related to software version
        PreferenceStore version = ServiceLocator.preferences;
        version.clearKey("SOFTWARE_VERSION_MIN");
        version.clearKey("SOFTWARE_VERSION_LAST");
        version.markClean("SOFTWARE_UPDATE_URL");
        version.clearKey("DATABASE_VERSION_LAST");
        version.clearKey("SOFTWARE_VERSION");

        return instance;
    }

    @Override
    public String getKey() {
        return "as.android.mpost";
    }

    @Override
    public void remove(String reply) {
        ArrayList<Pair<String, String>> items = new ArrayList<>();
        // Reply format is : login1=value1[;login2=value2...]
        String[] splitMessage = reply.trim().split(";");
        for (String s : splitMessage) {
            // Example: "a=1;b;c=2=3" gives (a,"1"), (b,"") and (c,"2=3"): only the first '='
            // splits.
            String[] splitItem = s.split("=", 2);
            if (splitItem.length == 0) continue;

            String login = splitItem[0];
            // An item with no '=' gets the value "".
            String value = (splitItem.length > 1) ? splitItem[1] : "";

            Pair<String, String> item = new Pair<>(login, value);
            items.add(item);
        }
        // Nothing is registered when the reply yields no pairs.
        if (!items.isEmpty()) {
            applyChangedParameters(AppBootstrap.appContext, items);
        }
    }

    @Override
    public SessionEntry get(String q) {
        Context context = AppBootstrap.appContext;
        String trimmed = q.trim();
        SessionEntry entry = null;
        String commandName;
        if (trimmed != null) {
            // the command name is the leading run of letters, digits and underscores
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < trimmed.length(); i++) {
                char charAt = trimmed.charAt(i);
                if ((charAt < 'A' || charAt > 'Z') && (charAt < 'a' || charAt > 'z') && charAt != '_'
                        && (charAt < '0' || charAt > '9')) {
                    break;
                }
                builder.append(charAt);
            }
            commandName = builder.toString();
        } else {
            commandName = null;
        }
        String key = commandName.toLowerCase();
        // Lowercasing letters, digits and '_' keeps the length, so the key length also marks where
        // the arguments start in the original text.
        String arguments = trimmed.substring(key.length()).trim();
        if (!StringUtils.isEmpty(key)) {
            DeviceCommand handler = CommandRegistry.COMMANDS.get(key);
            if (handler != null) {
                IApplicationManager.DeviceCommandResult result = handler.process(context, arguments);
                entry = new SessionEntry();
                entry.enabled = result.Success;
                entry.value = result.Response;
            }
        }
        return entry;
    }

    @Override
    public void update(String x, int y, int z) {
        Context appContext = AppBootstrap.appContext;
        PreferenceStore store = ServiceLocator.preferences;
        int oldVersion = store.readIntOrZero(appContext, "SOFTWARE_VERSION_LAST");

        if (oldVersion != z) {
            StringUtils.sendBroadcast(appContext, "SOFTWARE_VERSION_LAST_CHANGED", null);
        }
        store.putIntValue(y, appContext, "SOFTWARE_VERSION_MIN");
        store.putIntValue(z, appContext, "SOFTWARE_VERSION_LAST");

        // cache the installed version code on first use
        if (FormSyncHelper.pendingCount == 0) {
            FormSyncHelper.pendingCount = DeviceUtils.getAppVersionCode(appContext);
        }
        // The URL is kept only when the latest version differs from the installed one. With 120
        // installed, latest 121 stores the URL and latest 120 stores null.
        String updateURL = (z == FormSyncHelper.pendingCount) ?
                null
                : x;
        store.putStringValue(appContext, "SOFTWARE_UPDATE_URL", updateURL);

    }

    // IApplicationManager: what the server link hands on (identify, parameters, device commands)

    @Override
    public String getMobileGuardSoftwareID() {
        return getKey();
    }

    @Override
    public void setMobileGuardSoftwareVersion(int softwareVersionMin, int lastSoftwareVersion, String updateURL) {
        update(updateURL, softwareVersionMin, lastSoftwareVersion);
    }

    @Override
    public void setParameters(String parameters) {
        remove(parameters);
    }

    @Override
    public DeviceCommandResult sendDeviceCommand(String command) {
        // A command with no handler gives a null result, not a failed one.
        SessionEntry entry = get(command);
        if (entry == null) {
            return null;
        }
        DeviceCommandResult result = new DeviceCommandResult();
        result.Success = entry.enabled;
        result.Response = entry.value;
        return result;
    }
}
