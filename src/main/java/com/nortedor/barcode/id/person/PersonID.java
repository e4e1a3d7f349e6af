/*
 * Common read-only view of a decoded identity document, so callers can read names, gender, birth
 * date, identity and driver's licence numbers with their validity dates, and address whatever
 * barcode format produced it.
 */
package com.nortedor.barcode.id.person;

import java.util.Date;

public abstract class PersonID {
    public abstract String getFirstname();
    public abstract String getLastname();
    public abstract Gender getGender();
    public abstract Date getBirthDate();
    public abstract String getIdentityNumber();
    public abstract Date getIdentityValidFrom();
    public abstract Date getIdentityValidTo();
    public abstract String getDLNumber();
    public abstract Date getDLValidFrom();
    public abstract Date getDLValidTo();
    public abstract String getAddress();
}
