/*
 * Holds one person's identity-document fields as public values and exposes them through the
 * generic CursorAccessors getters. Code written against those getters can read a person like any
 * other record.
 */
package app.model;

import app.db.CursorAccessors;
import app.model6.Gender;

import java.util.Date;

public final class PersonDetails
extends CursorAccessors {
    public String title;
    public String firstName;
    public String lastName;
    public String idNumber;
    public Date birthDate;
    public Date issueDate;
    public Date expiryDate;
    public Gender gender;

    public PersonDetails() {
    }

    @Override
    public final String getIdentifier() {
        // The identifier is the last name, so two people who share a surname share an identifier.
        return this.lastName;
    }

    @Override
    public final Date getTimestamp() {
        return this.birthDate;
    }

    @Override
    public final Date getStartDate() {
        return this.issueDate;
    }

    @Override
    public final Date getEndDate() {
        return this.expiryDate;
    }

    @Override
    public final Date getUpdatedDate() {
        // No updated date is kept, so this always returns null.
        return null;
    }

    @Override
    public final String getTitle() {
        // The names cross over: getTitle gives the first name, while getLabel gives the honorific
        // title field.
        return this.firstName;
    }

    @Override
    public final String getLabel() {
        return this.title;
    }

    @Override
    public final String getDescription() {
        return this.idNumber;
    }

    @Override
    public final Gender getStyle() {
        return this.gender;
    }
}
