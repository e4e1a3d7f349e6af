package app.model2;

import java.util.Date;

// Holds a single date
public final class Timestamp {
    /**
     * Starts null. Nothing in this class sets it.
     */
    public Date date;
}
