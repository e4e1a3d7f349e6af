/*
 * Queued action that registers a vehicle. It sends plate, make, model and colour to
 * syncInfo.buildOwner, deletes the pending ParkingVehicleAdded row for the plate, and inserts the
 * returned vehicle as a ParkingVehicle if no row with its id exists yet. A PARKINGVEHICLE_CHANGE
 * broadcast is sent only when a local row was deleted or inserted.
 */
package com.nortedor.mpost.queued.action;

import app.bus.MPostHelper;

import app.db.DatabaseManager;
import app.db.DbRecord;

import app.model4.ParkingVehicle;
import app.model4.ParkingVehicleAdded;

import app.util.DataStore;
import app.util.ByteArrayUtils.ByteReader;
import app.util.ByteArrayUtils.ByteWriter;
import app.util.ServiceLocator;
import app.util.StringUtils;

import app.sync.QueuedAction;

import android.content.Context;

import java.io.IOException;

public class AddParkingVehicleQAE extends QueuedAction {
    public String licensePlate;
    public String vehicleMake;
    public String vehicleModel;
    public String vehicleColor;

    public AddParkingVehicleQAE() {
    }

    public AddParkingVehicleQAE(String licensePlate, String vehicleMake, String vehicleModel, String vehicleColor) {
        this.licensePlate = licensePlate;
        this.vehicleMake = vehicleMake;
        this.vehicleModel = vehicleModel;
        this.vehicleColor = vehicleColor;
    }

    @Override
    public final void read(ByteReader reader) throws IOException {
        this.licensePlate = reader.readShortString();
        this.vehicleMake = reader.readShortString();
        this.vehicleModel = reader.readShortString();
        this.vehicleColor = reader.readShortString();
    }

    @Override
    public final void write(ByteWriter writer) {
        writer.writeShortString(this.licensePlate);
        writer.writeShortString(this.vehicleMake);
        writer.writeShortString(this.vehicleModel);
        writer.writeShortString(this.vehicleColor);
    }

    @Override
    public final boolean execute(Context context) {
        DataStore.Owner owner = new DataStore.Owner();
        owner.displayLicensePlate = this.licensePlate;
        owner.makeName = this.vehicleMake;
        owner.modelName = this.vehicleModel;
        owner.colorName = this.vehicleColor;
        DataStore.Wrapper2 wrapper2 = ServiceLocator.syncInfo.buildOwner(owner);
        // A null result returns false and leaves the pending local row in place.
        if (wrapper2 == null) {
            return false;
        }
        boolean changed = false;
        // The pending-row lookup and the inserted vehicle both use the stripped plate, while the
        // server's form is kept in displayLicensePlate.
        String stripped = MPostHelper.stripToAlphanumeric(this.licensePlate);
        DbRecord existing = DatabaseManager.queryOne(context, ParkingVehicleAdded.class, "LicensePlate=?", stripped, null);
        if (existing != null) {
            existing.deleteFromContext(context);
            changed = true;
        }
        DataStore.Owner wrapped = wrapper2.owner;
        if (wrapped != null) {
            ParkingVehicle vehicle = new ParkingVehicle();
            Long vehicleId = wrapped.vehicleId;
            // An existing row with the server's vehicle id is left unchanged, so running the
            // action twice inserts no duplicate.
            if (!vehicle.loadById(context, vehicleId)) {
                vehicle.vehicleId = vehicleId;
                vehicle.make = wrapped.makeName;
                vehicle.model = wrapped.modelName;
                vehicle.color = wrapped.colorName;
                vehicle.personId = wrapped.personId;
                vehicle.displayLicensePlate = wrapped.displayLicensePlate;
                vehicle.licensePlate = stripped;
                vehicle.stateDate = wrapped.stateDate;
                vehicle.insertFromContext(context);
                changed = true;
            }
        }
        if (changed) {
            StringUtils.sendBroadcast(context, "Broadcast.PARKINGVEHICLE_CHANGE", null);
        }
        // Returns true whenever buildOwner gave a result, even if it carried no owner.
        return true;
    }
}
