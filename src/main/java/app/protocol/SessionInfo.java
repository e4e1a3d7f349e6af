package app.protocol;

/**
 * A channel switch request (push-to-talk command 12): the channel to join, its number and whether
 * the user is busy (ready).
 */
public final class SessionInfo {
    public String channel;
    public int number;
    public boolean ready;
}
