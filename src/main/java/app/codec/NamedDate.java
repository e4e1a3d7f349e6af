/*
 * Holder of a title and a date, sent by NamedTimeCodec.
 */
package app.codec;

import java.util.Date;

public final class NamedDate {
    public String title;
    public Date date;
}
