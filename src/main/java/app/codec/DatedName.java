package app.codec;

import java.util.Date;

/**
 * Holds a name and a date.
 */
public final class DatedName {
    public String name;
    public java.util.Date date;
}
