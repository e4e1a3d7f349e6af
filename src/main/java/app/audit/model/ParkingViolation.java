/*
 * Represents one parking violation of a vehicle, with the names of its type, type group and
 * sanction resolved through left joins, so a missing link yields a null name. The vehicle id given
 * to the constructor is written into the query text, and bindCursor reads one row back into the
 * fields.
 */
package app.audit.model;

import app.db.CursorAccessors;

import app.db.TableRecord;

import android.database.Cursor;

import java.util.Date;

public class ParkingViolation extends TableRecord {

	public long violationId;
	public Date date;
	public String violationTypeName;	//violationtype
	public String violationGroupName;	//violationgroup
	public String violationSanctionName;//violationsanction

	public long vehicleId;

	/**
	 * Returns the rows for the vehicle in vehicleId, newest date first. With the no-argument
	 * constructor vehicleId stays 0, which gives FK_ParkingVehicle=0.
	 */
	@Override
	public final String getTableName() {
		return  "SELECT" +
				"    pv.Id," +
				"    pv.Date," +
				"    pvt.Name as ViolationTypeName," +
				"    pvtg.Name as ViolationTypeGroupName," +
				"    pvs.Name as ViolationSanctionName " +
				"FROM" +
				"    ParkingViolation pv" +
				"    LEFT JOIN ParkingViolationType pvt ON pv.FK_ParkingViolationType = pvt.Id" +
				"    LEFT JOIN ParkingViolationTypeGroup pvtg ON pvt.FK_ParkingViolationTypeGroup = pvtg.Id" +
				"    LEFT JOIN ParkingViolationSanction pvs ON pv.FK_ParkingViolationSanction = pvs.Id " +
				"WHERE" +
				"    pv.FK_ParkingVehicle=" + this.vehicleId + " " +
				"ORDER BY" +
				"    Date DESC";
	}

	public ParkingViolation() {

	}
	
	public ParkingViolation(long vehicleId) {
		this.vehicleId = vehicleId;
		
	}
	
	/**
	 * vehicleId is not read back from the row; it keeps the value given at construction.
	 */
	@Override
	public final void bindCursor(Cursor crsr) {
		this.violationId = CursorAccessors.getLong(crsr, "Id", 0L);
		this.date = CursorAccessors.getDate(crsr, "Date");
		this.violationTypeName = CursorAccessors.getString(crsr, crsr.getColumnIndex("ViolationTypeName"));
		this.violationGroupName = CursorAccessors.getString(crsr, crsr.getColumnIndex("ViolationTypeGroupName"));
		this.violationSanctionName = CursorAccessors.getString(crsr, crsr.getColumnIndex("ViolationSanctionName"));
	}
}
