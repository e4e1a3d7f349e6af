package app.protocol;

import app.model3.ToggleState;

/**
 * The server's answer to identify and to a channel switch: whether the service is allowed
 * (valid), the client's internal ID (sequence), the UDP port of the channel (timeout), the channel's
 * AES key (payload) and the channel's properties (info: selected = can talk, expanded = is
 * recorded).
 */
public final class PacketData {
    public boolean valid;
    public int sequence;
    public int timeout;
    public byte[] payload;
    public ToggleState info;
}
