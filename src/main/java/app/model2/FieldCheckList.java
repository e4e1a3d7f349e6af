/*
 * Synced checklist record that loads its items from the database on demand and keeps them in the
 * items field.
 */
package app.model2;

import app.bus.MPostHelper;
import app.db.DatabaseManager;
import app.sync.AppBootstrap;
import app.sync.SyncedEntity;
import app.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class FieldCheckList extends SyncedEntity<app.model4.FieldCheckList> {

    public FieldCheckList(String key)
    {
        super(key);
    }

    public FieldCheckList(app.model4.FieldCheckList entity)
    {
        super(entity);
    }

    /**
     * The first call runs the query, ordered by Rank then Name, and caches the result; later calls
     * return the same list. Entities the helper cannot wrap are skipped. With no record key the
     * cached list stays empty, even if a key is assigned later.
     */
    public final List<FieldCheckItem> getItems()
    {
        if (items == null) {

            items = new ArrayList<>();
            final String pk = getRecordKey();

            if (!StringUtils.isEmpty(pk)) {

                final List<app.model4.FieldCheckItem> entities = DatabaseManager.queryList(AppBootstrap.appContext, app.model4.FieldCheckItem.class, "SELECT * FROM FieldCheckItem WHERE FK_FieldCheckList=? ORDER BY Rank ASC, Name ASC", pk);

                for (app.model4.FieldCheckItem entity : entities) {

                    final FieldCheckItem value = MPostHelper.instantiateWithEntity(FieldCheckItem.class, entity);
                    if (value != null) {
                        items.add(value);
                    }
                }
            }
        }

        return items;
    }

    public ArrayList items;
}
