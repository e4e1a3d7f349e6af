/*
 * Plain holder of a title, a URL and an update date.
 */
package app.codec;

import java.util.Date;

public final class DatedEntry {
    public String title;
    public String url;
    public Date updated;
}
