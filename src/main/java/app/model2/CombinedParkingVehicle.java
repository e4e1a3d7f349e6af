package app.model2;

import app.model4.ParkingVehicle;
import app.model4.ParkingVehicleAdded;

/**
 * The parking vehicle a violation is recorded against: a row of the main table (entry), a row of
 * the "added" table (fallback), or only the plate as typed (added) and stripped (active). This is
 * the app's part of app.model2.FragmentStore, where a shrinker had merged it with library classes.
 */
public final class CombinedParkingVehicle {
    public String added;
    public String active;
    public Object entry;
    public Object fallback;

    public static void normalize(String value) {
        if (value == null) {
            value = "";
        }
        value.trim().toUpperCase();
    }

    /**
     * Prefers entry, then fallback, and otherwise treats added as the name.
     */
    public String resolveName() {
        if (entry!= null) {
            return ((ParkingVehicle) entry).displayLicensePlate;
        }
        else if (fallback != null) {
            return ((ParkingVehicleAdded) fallback).displayLicensePlate;
        }
        return added;
    }

    /**
     * Resolves each field from entry first, then fallback. The license plate finally falls back to
     * active.
     */
    public void normalizeNames() {
        String value;
        String licensePlate = null;
        if (entry != null) {
            value = ((ParkingVehicle) entry).make;
        } else {
            value = fallback != null ? ((ParkingVehicleAdded) fallback).make : null;
        }
        normalize(value);
        if (entry != null) {
            value = ((ParkingVehicle) entry).model;
        } else {
            value = fallback != null ? ((ParkingVehicleAdded) fallback).model : null;
        }
        normalize(value);
        if (entry != null) {
            value = ((ParkingVehicle) entry).color;
        } else {
            value = fallback != null ? ((ParkingVehicleAdded) fallback).color : null;
        }
        normalize(value);
        normalize(resolveName());
        if (entry != null) {
            licensePlate = ((ParkingVehicle) entry).licensePlate;
        } else if (fallback != null) {
            licensePlate = ((ParkingVehicleAdded) fallback).licensePlate;
        } else {
            licensePlate = active;
        }
        normalize(licensePlate);

    }
}
