/*
 * Holds a message's sender, text and send time for DatedMessageCodec.
 */
package app.codec;

import java.util.Date;

public final class DatedMessage {
    public String sender;
    public String text;
    public Date sentAt;
}
