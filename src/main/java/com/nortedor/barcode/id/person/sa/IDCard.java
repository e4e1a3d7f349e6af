/*
 * Holds the fields IDCardScanner decodes from an ID card barcode and exposes them through
 * PersonID. Getters for an identity end date, licence number and dates, and address return null
 * because the card holds none of them.
 */
package com.nortedor.barcode.id.person.sa;

import com.nortedor.barcode.id.person.Gender;
import com.nortedor.barcode.id.person.PersonID;

import java.util.Date;

public class IDCard extends PersonID {
    public String Firstname;
    public  String Lastname;
    public Gender Gender;
    public Date BirthDate;
    /**
     * Start of validity, returned by getIdentityValidFrom; no end date is stored.
     */
    public Date ValidFrom;
    /**
     * Card number from field 10, returned as the identity number.
     */
    public String Number;

    @Override
    public String getFirstname() {
        return Firstname;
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
        return Number;
    }

    @Override
    public Date getIdentityValidFrom() {
        return ValidFrom;
    }

    @Override
    public Date getIdentityValidTo() {
        return null;
    }

    @Override
    public String getDLNumber() {
        return null;
    }

    @Override
    public Date getDLValidFrom() {
        return null;
    }

    @Override
    public Date getDLValidTo() {
        return null;
    }

    @Override
    public String getAddress() {
        return null;
    }
}
