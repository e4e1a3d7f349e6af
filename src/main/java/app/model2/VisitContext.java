/*
 * Holds one visit custom field and lazily loads, then caches, the field items and custom list
 * entries needed to display answers to it, as FieldResponse.formatValue does. visit must be set
 * before any method is called, since each one reads it without a null check.
 */
package app.model2;

import app.db.DatabaseManager;
import app.model4.CustomListItem;
import app.model4.VisitCustomField;
import app.model4.VisitCustomFieldItem;
import app.sync.AppBootstrap;
import app.util.ServiceLocator;
import app.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public final class VisitContext
{
    public VisitCustomField visit;
    public ArrayList customFields;
    public ArrayList customListItems;

    /**
     * Loaded once by this field's id and ordered by Rank; later calls return the cached list.
     */
    public final List<VisitCustomFieldItem> getCustomFields()
    {
        if (customFields == null) {
            customFields = DatabaseManager.queryAll(AppBootstrap.appContext, VisitCustomFieldItem.class, "FK_VisitCustomField=?", visit.id, "Rank ASC");
        }

        return customFields;
    }

    /**
     * With no list id or a null query result, the cache becomes an empty list, so this method
     * returns an empty list rather than null.
     */
    public final List<CustomListItem> getCustomListItems()
    {
        if (customListItems == null) {

            final String listId = visit.customListId;
            customListItems = !StringUtils.isEmpty(listId) ? DatabaseManager.queryList(AppBootstrap.appContext, CustomListItem.class, "SELECT * FROM CustomListItem WHERE FK_CustomList=?  ORDER BY Rank, Name", listId) : null;

            if (customListItems == null) {
                customListItems = new ArrayList();
            }
        }

        return customListItems;
    }

    /**
     * Returns mandatory, except for a mandatory GPS field, which is enabled only when the
     * GPS_ENABLED key exists in persistent config. Example: a mandatory Text field gives true, and
     * a non-mandatory field gives false.
     */
    public final boolean isGpsEnabled()
    {
        return visit.mandatory && "GPS".equals(visit.type) ? ServiceLocator.persistentConfig.hasKey(AppBootstrap.appContext, "GPS_ENABLED") : visit.mandatory;
    }
}
