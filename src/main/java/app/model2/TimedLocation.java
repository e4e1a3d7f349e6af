/*
 * Synced location record holding a UTC time and coordinates.
 */
package app.model2;

import app.model4.GeoLocation;
import app.sync.SyncedEntity;

import java.util.Date;

public class TimedLocation extends SyncedEntity<GeoLocation>
{
    public TimedLocation(String key)
    {
        super(key);
    }

    public TimedLocation(GeoLocation entity)
    {
        super(entity);
    }

    /**
     * Builds a new record with the given time and coordinates and no previous id.
     */
    public TimedLocation(Date time, double latitude, double longitude)
    {
        super();
        entity.dateUtc = time;
        entity.latitude = latitude;
        entity.longitude = longitude;
        entity.previousId = null;
    }
}
