/*
 * Wraps either a ParkingVehicleDAE, a ParkingVehicleAddedDAE or a bare display license plate
 * behind one set of getters, and matches the vehicle against search text. Each getter asks the
 * wrapped vehicle first, then the added vehicle, then falls back to the stored plate fields or
 * null. The two DAE constructors prepare upper-cased, trimmed copies of the five searchable values
 * once, and match() compares criteria against those copies.
 */
package com.nortedor.mpost.business.dom;

import com.nortedor.mpost.LegacyTools;
import com.nortedor.mpost.dataaccess.dom.ParkingVehicleAddedDAE;
import com.nortedor.mpost.dataaccess.dom.ParkingVehicleDAE;
import com.nortedor.shared.Tools;

/**
 * Helper class allowing to handle both kinds of vehicle DAE
 * (ParkingVehicleDAE and ParkingVehicleAddedDAE)
 */
public class ParkingVehicleCombinedBSE {
    private ParkingVehicleAddedDAE m_vehicleAdded;
    private ParkingVehicleDAE m_vehicle;
    /**
     * Only set by the plate-only constructor, where neither DAE is present and the plate getters
     * return these values.
     */
    private String m_displayLicensePlate;
    private String m_licensePlate;

    /**
     * Filter copies filled by prepareFilters(), which only the two DAE constructors call; a
     * missing value becomes "" rather than null.
     */
    private String m_filterMake;
    private String m_filterModel;
    private String m_filterColor;
    private String m_filterDisplayLicensePlate;
    private String m_filterLicensePlate;

    public ParkingVehicleDAE getVehicle() {
        return m_vehicle;
    }

    public ParkingVehicleAddedDAE getVehicleAdded() {
        return m_vehicleAdded;
    }

    /**
     * When m_vehicle is set it wins over m_vehicleAdded; a plate-only instance returns null for
     * make, model and color.
     */
    public String getMake() {
        if(m_vehicle != null) {
            return m_vehicle.getMake();
        }
        else if(m_vehicleAdded != null) {
            return m_vehicleAdded.getMake();
        }
        else
            return null;
    }

    public String getModel() {
        if(m_vehicle != null) {
            return m_vehicle.getModel();
        }
        else if(m_vehicleAdded != null) {
            return m_vehicleAdded.getModel();
        }
        else
            return null;
    }

    public String getColor() {
        if(m_vehicle != null) {
            return m_vehicle.getColor();
        }
        else if(m_vehicleAdded != null) {
            return m_vehicleAdded.getColor();
        }
        else
            return null;
    }

    public String getDisplayLicensePlate() {
        if(m_vehicle != null) {
            return m_vehicle.getDisplayLicensePlate();
        }
        else if(m_vehicleAdded != null) {
            return m_vehicleAdded.getDisplayLicensePlate();
        }
        else
            return m_displayLicensePlate;
    }

    public String getLicensePlate() {
        if(m_vehicle != null) {
            return m_vehicle.getLicensePlate();
        }
        else if(m_vehicleAdded != null) {
            return m_vehicleAdded.getLicensePlate();
        }
        else
            return m_licensePlate;
    }

    /**
     * Comparison is a case-sensitive substring test against upper-cased values, so callers must
     * pass upper-case criteria: with make "Renault " stored as "RENAULT", criteria2 "REN" matches
     * but "ren" does not. An empty criterion always matches because indexOf("") returns 0.
     */
    public boolean match(String criteria1, String criteria2) {
        boolean result = false;

        // criteria1 is tested only against the normalized plate; criteria2 is used for every other
        // field.
        result = m_filterLicensePlate.indexOf(criteria1) >= 0;

        // Each later test runs only if the earlier ones failed, so the first hit ends the search.
        if(!result)
            result = m_filterDisplayLicensePlate.indexOf(criteria2) >= 0;

        if(!result)
            result = m_filterMake.indexOf(criteria2) >= 0;

        if(!result)
            result = m_filterModel.indexOf(criteria2) >= 0;

        if(!result)
            result = m_filterColor.indexOf(criteria2) >= 0;

        return result;
    }

    private static String filterPrepare(String s) {
        return Tools.Strings.emptyIfNull(s).trim().toUpperCase();
    }

    /**
     * Reads through the public getters so the same DAE-first order applies to the filter copies.
     */
    private void prepareFilters() {
        m_filterMake = filterPrepare(getMake());
        m_filterModel = filterPrepare(getModel());
        m_filterColor = filterPrepare(getColor());
        m_filterDisplayLicensePlate = filterPrepare(getDisplayLicensePlate());
        m_filterLicensePlate = filterPrepare(getLicensePlate());
    }

    public ParkingVehicleCombinedBSE(ParkingVehicleDAE vehicle) {
        m_vehicle = vehicle;
        prepareFilters();
    }

    public ParkingVehicleCombinedBSE(ParkingVehicleAddedDAE vehicleAdded) {
        m_vehicleAdded = vehicleAdded;
        prepareFilters();
    }

    /**
     * The normalized plate is derived from the display form by the legacy formatter; filters are
     * not prepared here.
     */
    public ParkingVehicleCombinedBSE(String displayLicensePlate) {
        m_displayLicensePlate = displayLicensePlate;
        m_licensePlate = LegacyTools.Strings.Format.getLicensePlate(m_displayLicensePlate);
    }

}
