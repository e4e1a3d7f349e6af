/*
 * Holds the values DriverLicenseParser decodes from a licence barcode in public fields and maps
 * them onto the PersonID getters. Getters with no matching field, the identity validity dates and
 * the address, return null.
 */
package com.nortedor.barcode.id.person.sa;

import android.graphics.Bitmap;

import com.nortedor.barcode.id.person.Gender;
import com.nortedor.barcode.id.person.PersonID;

import java.util.Date;
import java.util.List;

public class DriverLicense extends PersonID {
    public String LicenseNumber;
    public String IDNumber;
    public IDNumberType IDNumberType;
    public String Initials;
    public String Lastname;
    public Gender Gender;
    public String PrDPCode;
    public String IDCountry;
    public String LicenseCountry;
    /**
     * Each restriction comes from one section-2 nibble; codes other than 0, 1 or 2 leave it null.
     */
    public DriverRestriction DriveRestriction1;
    public DriverRestriction DriverRestiction2;
    public List<String> VehicleRestrictions;
    /**
     * Only dates actually present are kept, so positions in this list need not match positions in
     * VehicleCodes.
     */
    public List<Date> LicenseCodeIssueDates;
    public List<String> VehicleCodes;
    public Date BirthDate;
    public Date PrDPPermitExpiryDate;
    public Date LicenseValidFrom;
    public Date LicenseValidTo;
    public int LicenseIssueNumber;
    public Bitmap Picture;

    @Override
    public String getFirstname() {
        // Only initials are stored, so they are returned as the first name.
        return Initials;
    }

    @Override
    public String getLastname() {
        return Lastname;
    }

    @Override
    public Gender getGender() {
        return Gender;
    }

    @Override
    public Date getBirthDate() {
        return BirthDate;
    }

    @Override
    public String getIdentityNumber() {
        return IDNumber;
    }

    @Override
    public Date getIdentityValidFrom() {
        return null;
    }

    @Override
    public Date getIdentityValidTo() {
        return null;
    }

    @Override
    public String getDLNumber() {
        return LicenseNumber;
    }

    @Override
    public Date getDLValidFrom() {
        return LicenseValidFrom;
    }

    @Override
    public Date getDLValidTo() {
        return LicenseValidTo;
    }

    @Override
    public String getAddress() {
        return null;
    }
}
