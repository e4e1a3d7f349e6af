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
        return (String) added;
    }

    /**
     * Resolves each field from entry first, then fallback. The license plate finally falls back to
     * active.
     */
    public void normalizeNames() {
        String str;
        String str2 = null;
        if (entry != null) {
            str = ((ParkingVehicle) entry).make;
        } else {
            str = fallback != null ? ((ParkingVehicleAdded) fallback).make : null;
        }
        normalize(str);
        if (entry != null) {
            str = ((ParkingVehicle) entry).model;
        } else {
            str = fallback != null ? ((ParkingVehicleAdded) fallback).model : null;
        }
        normalize(str);
        if (entry != null) {
            str = ((ParkingVehicle) entry).color;
        } else {
            str = fallback != null ? ((ParkingVehicleAdded) fallback).color : null;
        }
        normalize(str);
        normalize(resolveName());
        if (entry != null) {
            str2 = ((ParkingVehicle) entry).licensePlate;
        } else if (fallback != null) {
            str2 = ((ParkingVehicleAdded) fallback).licensePlate;
        } else {
            str2 = (String) active;
        }
        normalize(str2);

    }
}
