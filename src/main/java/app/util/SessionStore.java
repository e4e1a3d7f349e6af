/*
 * Keyed session entries, each with an enabled flag and a string value, that are read, updated or
 * removed by key.
 */
package app.util;

public interface SessionStore {

    public final class SessionEntry {
        public boolean enabled;
        public String value;
    }

    String getKey();

    SessionEntry get(String key);

    void update(String key, int cmdCode, int val);

    void remove(String key);
}
