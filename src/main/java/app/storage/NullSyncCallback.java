/*
 * Implements SessionStore with no behaviour: removals and updates are ignored, and both lookups
 * always return null.
 */
package app.storage;

import app.util.SessionStore;

public final class NullSyncCallback implements SessionStore {
    @Override
    public final void remove(String key) {
    }

    @Override
    public final SessionEntry get(String key) {
        return null;
    }

    @Override
    public final void update(String key, int from, int to) {
    }

    @Override
    public final String getKey() {
        return null;
    }
}
