/*
 * Holds the fields RecordCodec6 writes: a list of sessions, a title, an update date and a
 * timestamp.
 */
package app.codec;

import app.util.DataStore;
import java.util.Date;
import java.util.List;

/**
 * Record data sent by RecordCodec6.
 */
public final class RecordData2 {
    public java.util.List<DataStore.Session2> items;
    public String title;
    public java.util.Date updated;
    public long timestamp;

    public RecordData2() {
        throw null;
    }

    public RecordData2(int i) {}
}
