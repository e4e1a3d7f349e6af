/*
 * Synced entity backed by a RoundIncident record, built from the record itself or from its string
 * id.
 */
package app.model2;

import app.model4.RoundIncident;
import app.sync.SyncedEntity;

public class AttachmentRef extends SyncedEntity<RoundIncident> {
    public AttachmentRef(RoundIncident roundIncident) {
        super(roundIncident);
    }

    public AttachmentRef(String id) {
        super(id);
    }
}
