package app.codec;

import java.util.Date;

/**
 * Request body for RecordCodec4, sent as title, author and creation date.
 */
public final class TitledEntry {
    public String title;
    public String author;
    public Date created;
}
