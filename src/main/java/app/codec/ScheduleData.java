/*
 * Holds the values ScheduleCodec sends: the version, update date, session list and an optional
 * last-seen long, which is a Long so it can be null. The int constructor ignores its argument and
 * leaves every field at its default.
 */
package app.codec;

import app.util.DataStore;
import java.util.Date;
import java.util.List;

public final class ScheduleData {
    public List<DataStore.Session2> entries;
    public Long lastSeen;
    public Date updatedAt;
    public long version;

    // Not usable; instances are created through ScheduleData(int).
    public ScheduleData() {
        throw null;
    }

    public ScheduleData(int i) {
    }
}
