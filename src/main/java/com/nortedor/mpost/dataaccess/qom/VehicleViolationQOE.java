/*
 * Lists the parking violations recorded for one vehicle, newest first, with the names of each
 * violation's type, type group and sanction. The vehicle id given to the constructor is built into
 * the SQL each time getQuery runs, and buildEntity copies one result row into the remaining
 * fields.
 */
package com.nortedor.mpost.dataaccess.qom;

import android.database.Cursor;

import com.nortedor.mpost.dataaccess.QueryObject;

import java.util.Date;

public class VehicleViolationQOE extends QueryObject {

    /**
     * Set only by the constructor and never read from a row; with the no-argument constructor it
     * stays 0, so the filter becomes FK_ParkingVehicle=0.
     */
    private long m_vehicleID;
    private long m_id;
    private Date m_date;
    private String m_violationTypeName;
    private String m_violationTypeGroupName;
    private String m_violationSanctionName;

    public long getVehicleID() {
        return m_vehicleID;
    }

    public long getId() {
        return m_id;
    }

    public Date getDate() { return m_date; }

    public String getViolationTypeName() {
        return m_violationTypeName;
    }

    public String getViolationTypeGroupName() {
        return m_violationTypeGroupName;
    }

    public String getViolationSanctionName() {
        return m_violationSanctionName;
    }

    private final static String KEY_ID = "Id";
    private final static String KEY_DATE = "Date";
    private static final String KEY_VIOLATIONTYPENAME = "ViolationTypeName";
    private static final String KEY_VIOLATIONTYPEGROUPNAME = "ViolationTypeGroupName";
    private static final String KEY_VIOLATIONSANCTIONNAME = "ViolationSanctionName";

    /**
     * Rebuilt on each call because it embeds m_vehicleID as a number: for vehicle 17 the filter
     * reads pv.FK_ParkingVehicle=17. Id and Date are not aliased, so they keep the names KEY_ID
     * and KEY_DATE expect. The LEFT JOINs keep violations lacking a type, group or sanction and
     * leave those names null. A missing type also leaves the group name null, as the group is
     * reached through the type.
     */
    @Override
    public String getQuery() {
        return
                "SELECT " +
                        "    pv.Id, " +
                        "    pv.Date, " +
                        "    pvt.Name as " + KEY_VIOLATIONTYPENAME + ", " +
                        "    pvtg.Name as " + KEY_VIOLATIONTYPEGROUPNAME + ", " +
                        "    pvs.Name as " + KEY_VIOLATIONSANCTIONNAME + " " +
                        "FROM " +
                        "    ParkingViolation pv " +
                        "    LEFT JOIN ParkingViolationType pvt ON pv.FK_ParkingViolationType = pvt.Id " +
                        "    LEFT JOIN ParkingViolationTypeGroup pvtg ON pvt.FK_ParkingViolationTypeGroup = pvtg.Id " +
                        "    LEFT JOIN ParkingViolationSanction pvs ON pv.FK_ParkingViolationSanction = pvs.Id " +
                        "WHERE " +
                        "    pv.FK_ParkingVehicle=" + m_vehicleID +
                        " ORDER BY " +
                        "    Date DESC";
    }

    /**
     * Fills the violation fields from the current row and leaves m_vehicleID as the constructor
     * set it.
     */
    @Override
    protected void buildEntity(Cursor cursor) {
        m_id = getFieldValueAsLong(cursor, KEY_ID);
        m_date = getFieldValueAsDate(cursor, KEY_DATE);
        m_violationTypeName = getFieldValueAsString(cursor, KEY_VIOLATIONTYPENAME);
        m_violationTypeGroupName = getFieldValueAsString(cursor, KEY_VIOLATIONTYPEGROUPNAME);
        m_violationSanctionName = getFieldValueAsString(cursor, KEY_VIOLATIONSANCTIONNAME);
    }


    public VehicleViolationQOE() {}

    public VehicleViolationQOE(long vehicleId) {
        m_vehicleID = vehicleId;
    }

}
