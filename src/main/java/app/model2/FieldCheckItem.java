/*
 * Synced wrapper around the stored field check item record, loaded by key or built from an
 * existing entity.
 */
package app.model2;

import app.sync.SyncedEntity;

public class FieldCheckItem extends SyncedEntity<app.model4.FieldCheckItem> {

    public FieldCheckItem(String key)
    {
        super(key);
    }

    /**
     * Instantiated via the model helper.
     */
    public FieldCheckItem(app.model4.FieldCheckItem entity)
    {
        super(entity);
    }
}
