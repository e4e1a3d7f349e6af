/*
 * Synced check value whose answer code is turned into translated display text.
 */
package app.model2;

import app.ids.StringIds;
import app.model4.FieldCheckValue;
import app.sync.SyncedEntity;
import app.sync.TranslationManager;

public class YesNoField extends SyncedEntity<FieldCheckValue>
{
    public YesNoField(String key)
    {
        super(key);
    }

    public YesNoField(FieldCheckValue entity)
    {
        super(entity);
    }

    public YesNoField() {}

    public FieldCheckItem item;

    /**
     * Answer 0 gives the no text, 1 the yes text and 2 the not applicable text; any other code
     * returns null without a lookup.
     */
    public final String getDisplayText() {

        final int key;

        switch (entity.answer) {

            case 0:
                key = StringIds.mpost_fieldcheck_item_no;
                break;
            case 1:
                key = StringIds.mpost_fieldcheck_item_yes;
                break;
            case 2:
                key = StringIds.mpost_fieldcheck_item_na;
                break;
            default:
                key = -1;
                break;
        }

        return key >= 0 ? TranslationManager.getTranslation(key) : null;
    }
}
