package app.codec;

/**
 * Request body for ConfigCodec6, sent as name, time, active flag and count.
 */
public final class SessionInfo3 {
    public String name;
    public long time;
    public boolean active;
    public long count;
}
