/*
 * Wraps an InstructionRecord as a synced entity, built either from a record or from an id.
 */
package app.model2;

import app.model4.InstructionRecord;
import app.sync.SyncedEntity;

public class InstructionEntity extends SyncedEntity<InstructionRecord> {
    public InstructionEntity(InstructionRecord activity) {
        super(activity);
    }

    public InstructionEntity(String id) {
        super(id);
    }
}
