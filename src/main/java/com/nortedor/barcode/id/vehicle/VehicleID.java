/*
 * Abstract read-only view of one vehicle record: make, model, color, plate, description, VIN,
 * engine and registration numbers, and when the registration stops being valid.
 */
package com.nortedor.barcode.id.vehicle;

import java.util.Date;

public abstract class VehicleID {

    public abstract String getMake();

    public abstract String getModel();

    public abstract String getColor();

    public abstract String getLicensePlate();

    public abstract String getDescription();

    public abstract String getVIN();

    public abstract String getEngineNumber();

    public abstract String getRegistrationNumber();

    public abstract Date getRegistrationValidTo();

}
