/*
 * Holds the title, owner and creation date that ProfileCodec encodes.
 */
package app.codec;

import java.util.Date;

public final class ProfileRecord {
    public String title;
    public String owner;
    public Date createdAt;
}
