/*
 * Queued action that sends a locally recorded parking violation, given by a ParkingViolationAdded
 * row id, to syncInfo.rankOwner and then records the server's answer locally. The vehicle id comes
 * from the pending row or, when that is missing, from a ParkingVehicle with the same plate. The
 * server record becomes a ParkingViolation row. The pending row is either deleted or kept with its
 * server id, depending on reuseExisting.
 */
package com.nortedor.mpost.queued.action;

import app.db.DatabaseManager;

import app.model4.ParkingVehicle;
import app.model4.ParkingViolation;
import app.model4.ParkingViolationAdded;

import app.util.DataStore;
import app.util.ByteArrayUtils.ByteReader;
import app.util.ByteArrayUtils.ByteWriter;
import app.util.ServiceLocator;
import app.util.StringUtils;

import app.sync.QueuedAction;

import android.content.Context;

import java.io.IOException;

public class AddParkingViolationQAE extends QueuedAction {
    public long violationRowId;
    public boolean reuseExisting;

    @Override
    public final void read(ByteReader reader) throws IOException {
        this.violationRowId = reader.readLong();
        this.reuseExisting = reader.readBoolean();
    }

    @Override
    public final void write(ByteWriter writer) {
        writer.writeLong(this.violationRowId);
        writer.writeByte(this.reuseExisting ? (byte) 1 : (byte) 0);
    }

    @Override
    public final boolean execute(Context context) {
        ParkingViolationAdded added = new ParkingViolationAdded();
        // A missing pending row leaves nothing to send, so the method returns true.
        if (!added.loadById(context, this.violationRowId)) {
            return true;
        }

        Long vehicleId = added.parkingVehicleId;
        if (vehicleId == null && !StringUtils.isEmpty(added.licensePlate)) {
            ParkingVehicle vehicle = DatabaseManager.queryOne(context,
                    ParkingVehicle.class, "LicensePlate=?", added.licensePlate, null);
            if (vehicle != null) {
                // Once found, the vehicle id is saved on the pending row and its plate cleared, so
                // later runs skip this lookup.
                vehicleId = vehicle.vehicleId;
                added.parkingVehicleId = vehicle.vehicleId;
                added.licensePlate = null;
                added.updateFromContext(context);
            }
        }

        // With no known vehicle the method still returns true, and nothing is sent by this run.
        if (vehicleId == null) {
            return true;
        }

        DataStore.Rank rank = new DataStore.Rank();
        rank.vehicleId = vehicleId;
        rank.violationTypeId = added.violationTypeId;
        rank.sanctionId = added.sanctionId;

        DataStore.Coords coords = null;
        String linkedTagReference = added.linkedTagReference;
        String linkedTagTechnology = added.linkedTagTechnology;
        // Tag coordinates are sent only when a linked tag reference exists; otherwise coords stays
        // null.
        if (!StringUtils.isEmpty(linkedTagReference)) {
            coords = new DataStore.Coords();
            coords.name = linkedTagReference;
            coords.value = linkedTagTechnology;
        }
        rank.coords = coords;
        rank.consideredCount = added.consideredCount;
        rank.date = added.date;

        DataStore.Total total = ServiceLocator.syncInfo.rankOwner(rank);
        if (total == null) {
            return false;
        }

        boolean updatedLocalRecord = false;
        // The pending row is kept, with serverId set, only when reuseExisting is true and the
        // server returned a record id. In every other case it is deleted.
        if (!this.reuseExisting || total.recordId == null) {
            added.deleteFromContext(context);
        } else {
            added.serverId = total.recordId;
            added.updateFromContext(context);
        }

        if (total.recordId != null) {
            ParkingViolation violation = new ParkingViolation();
            // An existing violation with that id is not overwritten, and only an insert triggers
            // the broadcast.
            if (!violation.loadById(context, total.recordId)) {
                violation.recordId = total.recordId;
                violation.vehicleId = vehicleId;
                violation.violationTypeId = added.violationTypeId;
                violation.sanctionId = added.sanctionId;
                violation.linkedTagReference = added.linkedTagReference;
                violation.date = added.date;
                violation.consideredCount = added.consideredCount;
                violation.insertFromContext(context);
                updatedLocalRecord = true;
            }
        }

        if (updatedLocalRecord) {
            StringUtils.sendBroadcast(context, "Broadcast.PARKINGVIOLATION_CHANGE", null);
        }
        return true;
    }

    public AddParkingViolationQAE() {
    }

    public AddParkingViolationQAE(int ignored) {
    }
}
