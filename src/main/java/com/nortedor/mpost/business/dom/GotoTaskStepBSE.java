/*
 * Task step of the goto kind. It holds a destination name, a postal address and an optional GPS
 * position in plain fields rather than in the inner record. The serialize and deserialize
 * overrides write and read those fields through the step's buffer in one fixed sequence.
 * serializeEndingData writes only the GPS flag and, when the flag is set, the coordinates. The
 * flag also gates the coordinate getters, so coordinates set without it read back as null.
 */
package com.nortedor.mpost.business.dom;

import com.nortedor.mpost.dataaccess.dom.TaskStepDAE;
import com.nortedor.shared.Tools;

import java.io.IOException;

public class GotoTaskStepBSE extends TaskStepBSE {

    private String m_nodeName;
    private String m_streetNumber;
    private String m_streetName;
    private String m_zipCode;
    private String m_country;
    private String m_addressState;
    private String m_city;
    /**
     * When false, getLatitude and getLongitude return null whatever coordinates are stored.
     */
    private boolean m_hasGpsLocation;
    private double m_latitude;
    private double m_longitude;

    public String getNodeName() {
        return m_nodeName;
    }

    public void setNodeName(String nodeName) {
        this.m_nodeName = nodeName;
    }

    public String getStreetNumber() {
        return m_streetNumber;
    }

    public void setStreetNumber(String streetNumber) {
        this.m_streetNumber = streetNumber;
    }

    public String getStreetName() {
        return m_streetName;
    }

    public void setStreetName(String streetName) {
        this.m_streetName = streetName;
    }

    public String getZipCode() {
        return m_zipCode;
    }

    public void setZipCode(String zipCode) {
        this.m_zipCode = zipCode;
    }

    public String getCountry() {
        return m_country;
    }

    public void setCountry(String country) {
        this.m_country = country;
    }

    public String getAddressState() {
        return m_addressState;
    }

    public void setAddressState(String addressState) {
        this.m_addressState = addressState;
    }

    public String getCity() {
        return m_city;
    }

    public void setCity(String city) {
        this.m_city = city;
    }

    public boolean hasGpsLocation() {
        return m_hasGpsLocation;
    }

    public void setHasGpsLocation(boolean hasGpsLocation) {
        m_hasGpsLocation = hasGpsLocation;
    }

    /**
     * Returns a boxed value so that a missing position can be null. For latitude 48.5, it returns
     * null when the flag is false and 48.5 when the flag is true.
     */
    public Double getLatitude() {
        return m_hasGpsLocation ? m_latitude : null;
    }

    public void setLatitude(double latitude) {
        this.m_latitude = latitude;
    }

    public Double getLongitude() {
        return m_hasGpsLocation ? m_longitude : null;
    }

    public void setLongitude(double longitude) {
        this.m_longitude = longitude;
    }

    /* **** **** **** **** **** **** **** **** */
    /* S E R I A L I Z A T I O N                */
    /* **** **** **** **** **** **** **** **** */

    @Override
    public int getType() {
        // Type code inherited from TaskStepBSE that identifies this kind of step.
        return TYPE_GOTO;
    }

    @Override
    protected void serialize(Tools.Buffer.Writer buffer) {


        // This field order is the stream format. deserialize must read the same seven strings,
        // then the flag, then both coordinates, or every later value is misread.
        buffer.addString8(m_nodeName);
        buffer.addString8(m_streetNumber);
        buffer.addString8(m_streetName);
        buffer.addString8(m_zipCode);
        buffer.addString8(m_country);
        buffer.addString8(m_addressState);
        buffer.addString8(m_city);

        buffer.addBoolean(m_hasGpsLocation);

        // Coordinates are written even without a GPS fix, so deserialize can read them
        // unconditionally.
        buffer.addDouble(m_latitude);
        buffer.addDouble(m_longitude);
    }

    @Override
    protected void deserialize(Tools.Buffer.Reader buffer) throws IOException {

        // Reads in exactly the order that serialize wrote.
        m_nodeName = buffer.peekString8();
        m_streetNumber = buffer.peekString8();
        m_streetName = buffer.peekString8();
        m_zipCode = buffer.peekString8();
        m_country = buffer.peekString8();
        m_addressState = buffer.peekString8();
        m_city = buffer.peekString8();

        m_hasGpsLocation = buffer.peekBoolean();

        m_latitude = buffer.peekDouble();
        m_longitude = buffer.peekDouble();
    }

    @Override
    protected void serializeEndingData(Tools.Buffer.Writer buffer) {
        // Unlike serialize, the coordinates follow only when the flag is true, so a reader must
        // check the flag before reading them.
        buffer.addBoolean(m_hasGpsLocation);
        if (m_hasGpsLocation) {
            buffer.addDouble(m_latitude);
            buffer.addDouble(m_longitude);
        }
    }

    /* **** **** **** **** **** **** **** **** */
    /* L I F E T I M E   M A N A G E M E N T */
    /* **** **** **** **** **** **** **** **** */

    public GotoTaskStepBSE(TaskBSE task) {
        // Builds a step for the given task. The address fields start as null, the flag as false
        // and the coordinates as 0.0.
        super(task);
    }

    public GotoTaskStepBSE(TaskBSE task, TaskStepDAE daeObject) {
        super(task, daeObject);
    }

}
