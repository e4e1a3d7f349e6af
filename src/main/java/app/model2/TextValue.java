/*
 * Presents one predefined field option row as a Labeled value, with the row's value as its text
 * and never a summary.
 */
package app.model2;

import app.model4.EventFieldItem;
import app.sync.SyncedEntity;

public class TextValue extends SyncedEntity<EventFieldItem> implements Labeled {

    public TextValue(EventFieldItem entity) {
        super(entity);
    }
    public TextValue(String id) {
        super(id);
    }

    // -------------------------------------------------------------------------- PROPERTIES

    @Override
    public final String getValue() {
        return entity.value;
    }

    @Override
    public final String getSummary() {
        return null;
    }
}
