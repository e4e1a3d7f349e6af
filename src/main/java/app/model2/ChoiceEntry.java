/*
 * Synced wrapper around a NonComplianceItem, built either from a loaded entity or from a string
 * id.
 */
package app.model2;

import app.model4.NonComplianceItem;
import app.sync.SyncedEntity;

public class ChoiceEntry extends SyncedEntity<NonComplianceItem> {
    public ChoiceEntry(NonComplianceItem entity) {
        super(entity);
    }

    public ChoiceEntry(String id) {
        super(id);
    }
}
