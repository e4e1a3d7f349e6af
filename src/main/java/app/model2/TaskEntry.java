/*
 * Built from a loaded NonComplianceTopic or a string id; its untyped children list starts null and
 * is not filled by this class.
 */
package app.model2;

import app.model4.NonComplianceTopic;
import app.sync.SyncedEntity;

import java.util.ArrayList;

// Synced wrapper around a non-compliance topic
public class TaskEntry extends SyncedEntity<NonComplianceTopic> {
    public TaskEntry(NonComplianceTopic entity) {
        super(entity);
    }

    public TaskEntry(String id) {
        super(id);
    }

    public ArrayList children;
}
