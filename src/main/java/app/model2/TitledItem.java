/*
 * Synced wrapper whose title is the stored record's name field.
 */
package app.model2;

import app.model4.Guardroom;
import app.sync.SyncedEntity;

public class TitledItem extends SyncedEntity<Guardroom>
{
    public TitledItem(String key)
    {
        super(key);
    }

    public TitledItem(Guardroom entity)
    {
        super(entity);
    }

    public final String getTitle()
    {
        return entity.name;
    }
}
