/*
 * Carries a reduced set of person fields and maps them onto the CursorAccessors getters, using a
 * different mapping from PersonDetails.
 */
package app.model;

import app.db.CursorAccessors;
import app.model6.Gender;

import java.util.Date;

public final class PersonSummary
extends CursorAccessors {
    public String firstName;
    public String lastName;
    public Gender photo;
    public Date birthDate;
    public Date expiryDate;
    public String idNumber;

    public PersonSummary() {
    }

    @Override
    public final String getIdentifier() {
        // Identifier, start date and end date always return null here, unlike in the detailed
        // record.
        return null;
    }

    @Override
    public final Date getTimestamp() {
        return this.birthDate;
    }

    @Override
    public final Date getStartDate() {
        return null;
    }

    @Override
    public final Date getEndDate() {
        return null;
    }

    @Override
    public final Date getUpdatedDate() {
        // The expiry date is reported as the updated date, not as the end date.
        return this.expiryDate;
    }

    @Override
    public final String getTitle() {
        return this.firstName;
    }

    @Override
    public final String getLabel() {
        return this.lastName;
    }

    @Override
    public final String getDescription() {
        return this.idNumber;
    }

    @Override
    public final Gender getStyle() {
        // The Gender-typed photo field supplies the style value.
        return this.photo;
    }
}
