package app.sync2;

import android.content.Context;

import app.util.DataStore;
import app.util.ServiceLocator;

public final class SessionCheck {

    /**
     * Check whether the session reported by the server can be looked up.
     */
    public static boolean hasActiveSession(Context ctx) {
        // Returns false when the server sends no lone-worker settings. Otherwise it is true only if
        // the tracking service accepts them (enabled flag, parameters, test duration).
        DataStore.Cache cache = ServiceLocator.syncInfo.getSession();
        return cache != null && ServiceLocator.trackingService.buildPoint(ctx,
                cache.enabled, cache.entries, cache.version) != null;
    }
}
