package app.sync2;

import android.content.Context;

import app.util.DataStore;
import app.util.ServiceLocator;

public final class SessionCheck {

    /**
     * Check whether the session reported by the server can be looked up.
     */
    public static boolean hasActiveSession(Context ctx) {
        // Returns false when the server sends no session. Otherwise it is true only if the
        // tracking lookup finds the session.
        DataStore.Cache cache = ServiceLocator.syncInfo.getSession();
        return cache != null && ServiceLocator.trackingService.lookup(ctx,
                cache.id, cache.type, cache.name) != null;
    }
}
