/*
 * Mutable holder for a reminder's link, title, body, GPS location and date.
 */
package app.model2;

import app.model3.GpsLocation;

import java.util.Date;

public final class Reminder {
    public String url;
    public String title;
    public String body;
    public GpsLocation recipient;
    public Date date;
}
