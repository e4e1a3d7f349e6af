package app.model3;

import java.util.Date;

/**
 * A round incident as the server reports it: date, comment, picture, video and position.
 */
public final class RoundIncidentRecord {
    public boolean success;
    public Date date;
    public String comment;
    public String pictureUrl;
    public String awsVideo;
    public GpsLocation gpsLocation;
}
