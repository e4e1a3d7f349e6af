/*
 * Inputs SessionCodec encodes in field order; detail and payload may each be null.
 */
package app.codec;

import app.util.DataStore;
import java.util.Date;

public final class SessionRecord {
    public long timestamp;
    public int version;
    public int priority;
    public Date deadline;
    public DataStore.Location2 detail;
    public DataStore.Flag2 payload;
}
