/*
 * Wraps a synced Course, whose name serves as the title, and lazily loads the StripRecord rows
 * whose ObjectID is this entry's record key, sorted by Rank.
 */
package app.model2;

import app.db.DatabaseManager;
import app.model4.Course;
import app.model4.StripRecord;
import app.sync.AppBootstrap;
import app.sync.SyncedEntity;
import app.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class ChecklistEntry extends SyncedEntity<Course> {
    public ChecklistEntry(Course entity) {
        super(entity);
    }

    public ChecklistEntry(String id) {
        super(id);
    }

    /**
     * Filled on the first getItems call and reused afterward; null means not yet loaded, and an
     * empty record key caches an empty list without a query.
     */
    public ArrayList items;

    public final String getTitle() {
        return getEntity().name;
    }

    public final List<StripRecord> getItems() {
        if (items == null) {
            String id = getRecordKey();
            if (!StringUtils.isEmpty(id)) {
                items = DatabaseManager.queryAll(AppBootstrap.appContext,
                        StripRecord.class,
                        "ObjectID=?",
                        id,
                        "Rank ASC");
            } else {
                items = new ArrayList();
            }
        }
        return items;
    }
}
