/*
 * Model for a field check record that lazily resolves its list, its officer contact and its stored
 * answer values. getValues queries this check's FieldCheckValue rows once, wraps each in a
 * YesNoField keyed by its check item id and caches the map. getValue and removeValue both go
 * through that map. Each cached reference stays null until first requested and is not refreshed
 * afterwards.
 */
package app.model2;

import app.bus.MPostHelper;
import app.db.DatabaseManager;
import app.model4.FieldCheckValue;
import app.sync.AppBootstrap;
import app.sync.SyncedEntity;
import app.util.StringUtils;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FieldCheck extends SyncedEntity<app.model4.FieldCheck> {

    public FieldCheckList checkList;
    public ContactModel requirement;
    public HashMap valuesByKey;

    public FieldCheck(app.model4.FieldCheck fieldCheck) {
        super(fieldCheck);
    }

    /**
     * Built from the record's list id on first call. A blank id leaves it null, so a later call
     * tries again.
     */
    public final FieldCheckList getCheckList() {
        if (checkList == null) {
            String listId = ((app.model4.FieldCheck) entity).fieldCheckListId;
            if (!StringUtils.isBlank(listId)) {
                checkList = (FieldCheckList) MPostHelper.instantiateWithString(FieldCheckList.class, listId);
            }
        }
        return checkList;
    }

    /**
     * Follows the same lazy rule, using the officer id.
     */
    public final ContactModel getRequirement() {
        if (requirement == null) {
            String officerId = ((app.model4.FieldCheck) entity).officerId;
            if (!StringUtils.isBlank(officerId)) {
                requirement = (ContactModel) MPostHelper.instantiateWithString(
                        ContactModel.class, officerId);
            }
        }
        return requirement;
    }

    /**
     * Null items and items without a key give null. Otherwise the value is looked up in the cached
     * map, which is loaded first if needed.
     */
    public final YesNoField getValue(FieldCheckItem item) {
        String itemId = item != null ? item.getRecordKey() : null;
        if (!StringUtils.isBlank(itemId)) {
            return (YesNoField) getValues().get(itemId);
        }
        return null;
    }

    public final Map<String, YesNoField> getValues() {
        if (valuesByKey == null) {
            valuesByKey = new HashMap();
            String fieldCheckId = getRecordKey();
            if (!StringUtils.isBlank(fieldCheckId)) {
                List<FieldCheckValue> values = DatabaseManager.queryList(
                        AppBootstrap.appContext, FieldCheckValue.class, "SELECT * FROM FieldCheckValue WHERE FK_FieldCheck=?", fieldCheckId);
                for (FieldCheckValue fcv : values) {
                    YesNoField field = (YesNoField) MPostHelper.instantiateWithEntity(YesNoField.class, fcv);
                    if (field != null) {
                        ((FieldCheckValue) field.entity).fieldCheckId = getRecordKey();
                        // Keys are check item ids, so a later row for the same item replaces the
                        // earlier one in the map.
                        valuesByKey.put(fcv.fieldCheckItemId, field);
                    }
                }
            }
        }
        return valuesByKey;
    }

    /**
     * Deletes the stored value and drops it from the map. valuesByKey is non-null here because
     * getValue only finds a value after loading the map.
     */
    public final void removeValue(FieldCheckItem item) {
        if (item != null) {
            SyncedEntity value = (SyncedEntity) getValue(item);
            if (value != null) {
                value.delete();
                valuesByKey.remove(item.getRecordKey());
            }
        }
    }

    public FieldCheck(String id) {
        super(id);
    }
}
