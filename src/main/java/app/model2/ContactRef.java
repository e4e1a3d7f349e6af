/*
 * Synced entity backed by an ExternalEvent record, built from the record itself or from its string
 * id.
 */
package app.model2;

import app.model4.ExternalEvent;
import app.sync.SyncedEntity;

public class ContactRef extends SyncedEntity<ExternalEvent> {
    public ContactRef(ExternalEvent externalEvent) {
        super(externalEvent);
    }

    public ContactRef(String id) {
        super(id);
    }
}
