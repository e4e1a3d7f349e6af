/*
 * Collects non-null strings from onResult into a public list trimmed to the five newest, adding
 * and trimming under the list's own lock.
 */
package app.storage;

import app.util.StringCallback;

import java.util.ArrayList;

public final class RecentMessages implements StringCallback {

    public final ArrayList<String> recent = new ArrayList<>();

    @Override
    public void onResult(final String message) {
        if (message == null) return;

        synchronized (this.recent) {
            this.recent.add(message);

            // keep last 5
            if (this.recent.size() > 5) {
                this.recent.remove(0);
            }
        }
    }
}
