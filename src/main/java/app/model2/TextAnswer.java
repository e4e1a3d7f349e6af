/*
 * Exposes a synced CustomListItem through Labeled, giving its name as the value and its
 * customListItemId as the summary; it is built from an entity or a string id.
 */
package app.model2;

import app.model4.CustomListItem;
import app.sync.SyncedEntity;

public class TextAnswer extends SyncedEntity<CustomListItem> implements Labeled {
    public TextAnswer(CustomListItem entity) {
        super(entity);
    }

    public TextAnswer(String id) {
        super(id);
    }

    @Override
    public final String getValue() {
        return getEntity().name;
    }

    @Override
    public final String getSummary() {
        return getEntity().customListItemId;
    }
}
