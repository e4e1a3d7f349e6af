package app.codec;

import java.util.Date;

/**
 * Request body for PairCodec4: the start and end dates, each sent as int seconds.
 */
public final class DateRange {
    public Date start;
    public Date end;
}
