/*
 * Contract for location tracking, plus a coordinate value type with a binary form. Listeners
 * registered with a context receive location fixes and changes to the provider's on or off state,
 * and the latest fix can be read as GPSCoordinates. serialize writes latitude and longitude as
 * doubles, the server and fix times as 32-bit POSIX values, then bearing and speed. deserialize
 * reads them back in that order and treats the bearing and speed tail as optional, so shorter
 * buffers still load.
 */
package com.nortedor.shared;

import android.content.Context;
import android.location.Location;

import java.io.IOException;
import java.util.Date;

public interface IGPSManager {
    public static class GPSCoordinates {
	    private double m_latitude;
    	private  double m_longitude;
        private Date m_serverTime;
        private Date m_fixTime;
	    /**
	     * Boxed so that an unknown bearing or speed can stay null, unlike the coordinates, which
	     * are primitives.
	     */
	    private Float m_bearing;
	    private Float m_speed;

	    public double getLatitude() { return m_latitude; }
	    public double getLongitude() { return m_longitude; }
	    public Float getBearing() { return m_bearing; }
	    public void setBearing(Float bearing) { m_bearing = bearing; }
	    public Float getSpeed() { return m_speed; }
	    public void setSpeed(Float speed) { m_speed = speed; }
        public Date getServerTime() { return m_serverTime; }
	    public Date getFixTime() { return m_fixTime; }

		/**
		 * This field order is the wire format, and deserialize relies on it, so change both
		 * methods together or neither.
		 */
		public byte[] serialize(){
			Tools.Buffer.Writer output = new Tools.Buffer.Writer();
			output.addDouble(m_latitude);
			output.addDouble(m_longitude);
			output.addInt32(Tools.Dates.getPosix(m_serverTime));
			output.addInt32(Tools.Dates.getPosix(m_fixTime));
			output.putNFloat(m_bearing);
			output.putNFloat(m_speed);
			return output.getBuffer();
		}
		/**
		 * An empty buffer returns null. When data ends after the two times, bearing and speed stay
		 * null. Otherwise both are read together, so a buffer holding only a bearing is not a
		 * valid input.
		 */
		public static GPSCoordinates deserialize(byte[] buffer) throws IOException {
            Tools.Buffer.Reader input = new Tools.Buffer.Reader(buffer);
            if(input.hasMoreData()){
                GPSCoordinates ret = new GPSCoordinates(
                        input.peekDouble(),
                        input.peekDouble(),
                        Tools.Dates.getDateFromPosix(input.peekInt32()),
                        Tools.Dates.getDateFromPosix(input.peekInt32()));
                if(input.hasMoreData()){
                    ret.setBearing(input.pullNFloat());
                    ret.setSpeed(input.pullNFloat());
                }
                return ret;
            }
		    return null;
	    }

        /**
         * Leaves both times, the bearing and the speed null.
         */
        public GPSCoordinates(double latitude, double longitude) {
            m_latitude = latitude;
            m_longitude = longitude;
        }
        public GPSCoordinates(double latitude, double longitude, Date serverTime, Date fixTime) {
            m_latitude = latitude;
            m_longitude = longitude;
            m_serverTime = serverTime;
            m_fixTime = fixTime;
        }
	}

    public interface GPSLocationListener {
        public void onLocationChanged(Location location);
        public void onGpsProviderChanged(boolean enabled);
    }

    public void registerListener(android.content.Context context, GPSLocationListener locationListener);
    public void unregisterListener(GPSLocationListener listener);
    public boolean isGpsProviderEnabled(android.content.Context context);
    public GPSCoordinates getLastGpsLocation();
    public void setLocationUpdateMinTime(android.content.Context androidContext, long minTimeInMillis);
}
