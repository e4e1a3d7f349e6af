/*
 * Wraps an ApplicationUser as a synced entity and exposes three of its fields through
 * contact-style getters.
 */
package app.model2;

import app.model4.ApplicationUser;
import app.sync.SyncedEntity;

public class ContactModel extends SyncedEntity<ApplicationUser> {

    public ContactModel(ApplicationUser timelineEvent) {
        super(timelineEvent);
    }

    public ContactModel(String id) {
       super(id);
    }

    public final String getEmail() {

        // Returns the user's firstname field; getPhone and getAddress likewise return lastname and
        // roleId.
        return entity.firstname;
    }

    public final String getPhone() {
        return entity.lastname;
    }

    public final String getAddress() {
        return entity.roleId;
    }

}
