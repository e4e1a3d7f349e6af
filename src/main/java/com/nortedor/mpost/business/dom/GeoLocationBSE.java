package com.nortedor.mpost.business.dom;

import com.nortedor.mpost.business.BusinessContext;
import com.nortedor.mpost.business.BusinessObject;
import com.nortedor.mpost.dataaccess.dom.GeoLocationDAE;

import java.util.Date;

/**
 * GeoLocation retains a GPS position, its date and a link to the previous location
 */
public class GeoLocationBSE extends BusinessObject<GeoLocationDAE> {

    /* **** **** **** **** **** **** **** **** */
    /* * * * P U B L I C    S T U F F * * *   */
    /* **** **** **** **** **** **** **** **** */

    /**
     * date when geolocation is created
     */
    public Date getDateUTC() {
        return m_InnerObject.getDateUTC();
    }

    private void setDateUTC(Date fixTimeUTC) {
        m_InnerObject.setDateUTC(fixTimeUTC);
    }

    /**
     * geo-location latitude
     */
    public double getLatitude() {
        return m_InnerObject.getLatitude();
    }

    private void setLatitude(double latitude) {
        m_InnerObject.setLatitude(latitude);
    }


    /**
     * geo-location longitude
     */
    public double getLongitude() {
        return m_InnerObject.getLongitude();
    }

    private void setLongitude(double longitude) {
        m_InnerObject.setLongitude(longitude);
    }

    /* **** **** **** **** **** **** **** **** */

    /**
     * previous location, loaded lazily from its id
     */
    private GeoLocationBSE m_PreviousLocation;

    public GeoLocationBSE getPreviousLocation() {
        // Loaded once from the stored id and cached. Only a null id skips the lookup. If the
        // lookup gives null, it is tried again on later calls.
        if (m_PreviousLocation == null) {
            String id = m_InnerObject.getFK_PreviousId();
            if (id != null)
                m_PreviousLocation = BusinessContext.getObject(GeoLocationBSE.class, id);
        }
        return m_PreviousLocation;
    }

    /**
     * Keeps the cached object and the foreign key in step, and null clears both.
     */
    public void setPreviousLocation(GeoLocationBSE loc) {
        m_PreviousLocation = loc;
        m_InnerObject.setFK_PreviousId(m_PreviousLocation != null ? m_PreviousLocation.getStringID() : null);
    }

    /* **** **** **** **** **** **** **** **** */

    /**
     * server-side id of the location
     */
    public String getServerId() {
        return m_InnerObject.getServerId();
    }

    public void setServerId(String serverId) {
        m_InnerObject.setServerId(serverId);
    }

    /* **** **** **** **** **** **** **** **** */
    /* L I F E T I M E   M A N A G E M E N T */
    /* **** **** **** **** **** **** **** **** */

    public GeoLocationBSE(Date date, double latitude, double longitude,
                          GeoLocationBSE previousLocation) {
        // Each new location points back to the one before it. Locations therefore form a chain
        // that can be followed through getPreviousLocation, ending where the previous location is
        // null.
        super();

        setDateUTC(date);
        setLatitude(latitude);
        setLongitude(longitude);
        setPreviousLocation(previousLocation);
    }

    public GeoLocationBSE(GeoLocationDAE innerObject) {
        super(innerObject);
    }

    public GeoLocationBSE(String id) {
        super(id);
    }

}
