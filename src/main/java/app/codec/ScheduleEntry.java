package app.codec;

import java.util.Date;

/**
 * Reply of TokenCodec: title, author and the date moved by the local clock offset.
 */
public final class ScheduleEntry {
    public String title;
    public String author;
    public Date date;
}
