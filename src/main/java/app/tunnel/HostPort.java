package app.tunnel;

/**
 * The server address that ConnectionConfig.resolveTarget fills in.
 */
public final class HostPort {
    public String host;
    public int port;
}
