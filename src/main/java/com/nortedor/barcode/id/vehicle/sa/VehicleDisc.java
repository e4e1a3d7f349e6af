/*
 * Implements VehicleID with public fields that callers fill directly, as VehicleDiscScanner does,
 * and each getter returns its field unchanged. A field left unset comes back as null, and nothing
 * here checks or normalises the values.
 */
package com.nortedor.barcode.id.vehicle.sa;

import com.nortedor.barcode.id.vehicle.VehicleID;

import java.util.Date;

public class VehicleDisc extends VehicleID {

    public String Make;
    public String Model;
    public String Color;
    public String LicensePlate;
    public String Description;

    /** VIN */
    public String VIN;

    /** Engine number */
    public String EngineNumber;

    public String RegistrationNumber;

    /** the date when this vehicle registration is no longer valid */
    public Date ValidTo;


    @Override
    public String getMake() {
        return Make;
    }

    @Override
    public String getModel() {
        return Model;
    }

    @Override
    public String getColor() {
        return Color;
    }

    @Override
    public String getLicensePlate() {
        return LicensePlate;
    }

    @Override
    public String getDescription() {
        return Description;
    }

    @Override
    public String getVIN() {
        return VIN;
    }

    @Override
    public String getEngineNumber() {
        return EngineNumber;
    }

    @Override
    public String getRegistrationNumber() {
        return RegistrationNumber;
    }

    /**
     * Returns the same Date object held in ValidTo, so changing it through this getter also
     * changes the disc.
     */
    @Override
    public Date getRegistrationValidTo() {
        return ValidTo;
    }

}
