package app.codec;

/**
 * Request body for ConfigCodec2, sent as id, grace, enabled: the user whose shift is asked for,
 * and whether the assigned post and the assigned device are to be included.
 */
public final class StatusInfo {
    public String id;
    public boolean grace;
    public boolean enabled;
}
