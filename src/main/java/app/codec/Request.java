package app.codec;

/**
 * Request body for RequestCodec, sent as flags byte, count, name and an optional limit.
 */
public final class Request {
    public int flags;
    public int count;
    public String name;
    public Integer limit;
}
