/*
 * Wraps an event sub-form record and lazily builds the field items that belong to it. getFields
 * loads the sub-form's EventField rows from the database once, links them into a chain and caches
 * the list. isValid and validate both walk that cached list, so the first call of either triggers
 * the query. validate combines the sub-form's own visibility condition with each field item's
 * conditions into one Validity. Equality and hashing go by the sub-form id when it is present.
 */
package app.model2;

import app.bus.MPostHelper;
import app.db.DatabaseManager;
import app.model4.EventField;
import app.survey.logic.RuleChecker;
import app.survey.logic.Validity;
import app.sync.AppBootstrap;
import app.sync.ReportManager;
import app.sync.LabelProvider;
import app.util.StringUtils;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class EventSubForm implements LabelProvider {
    public final app.model4.EventSubForm data;
    /**
     * Cache filled by getFields; null means not yet loaded.
     */
    public ArrayList fields;
    /**
     * Parsed sub-form visibility condition, created on the first validate call and reused
     * afterwards.
     */
    public RuleChecker validator;
    /**
     * Cached result of isValid; null until first computed and never reset in this class.
     */
    public Boolean valid;

    /**
     * A null record is replaced with an empty one, so data is never null and the other methods
     * read its fields without checks.
     */
    public EventSubForm(app.model4.EventSubForm subForm) {
        if (subForm == null) {
            subForm = new app.model4.EventSubForm();
        }
        this.data = subForm;
    }

    @Override
    public final String getRecordKey() {
        return this.data.subFormId;
    }

    /**
     * True when at least one field item reports isNonConcern. The answer is computed once and
     * cached in valid, so later changes to the fields do not alter it.
     */
    public final boolean isValid() {
        if (this.valid == null) {
            Iterator<FormItem> it = getFields().iterator();
            boolean found = false;
            while (true) {
                if (!it.hasNext()) {
                    break;
                }
                if (it.next().isNonConcern()) {
                    found = true;
                    break;
                }
            }
            this.valid = found;
        }
        return this.valid;
    }

    /**
     * Returns Invalid as soon as the sub-form condition or any field's combined result is Invalid.
     * Otherwise it returns PartiallyImpossible if any of them was, else Valid. Field items are
     * checked only when checkFields is true. For example, a sub-form condition giving
     * PartiallyImpossible with all fields Valid gives PartiallyImpossible.
     */
    public final Validity validate(SectionEntry resourceSync, boolean checkFields) {
        Validity validity = Validity.Valid;
        if (this.validator == null) {
            this.validator = ReportManager.ConditionFactory.parse(this.data.visibilityCondition);
        }
        switch (this.validator.checkValidity(resourceSync)) {
            case Invalid:
                return Validity.Invalid;
            case PartiallyImpossible:
                validity = Validity.PartiallyImpossible;
                break;
            default:
                break;
        }
        if (checkFields) {
            Iterator<FormItem> it = getFields().iterator();
            while (it.hasNext()) {
                FormItem fieldItem = it.next();
                fieldItem.getClass();
                Validity fieldValidity = Validity.Valid;
                Iterator<ItemWrapper> it2 = fieldItem.getFieldItems().iterator();
                // Within one field, an Invalid wrapper ends the scan of that field's wrappers at
                // once. A PartiallyImpossible result is kept while later wrappers are still
                // checked.
                items:
                while (it2.hasNext()) {
                    ItemWrapper fieldItemWrapper = it2.next();
                    // Each wrapper's condition is parsed once and stored on the wrapper for later
                    // calls.
                    if (fieldItemWrapper.valueSource == null) {
                        fieldItemWrapper.valueSource = ReportManager.ConditionFactory.parse(fieldItemWrapper.row.visibilityCondition);
                    }
                    switch (fieldItemWrapper.valueSource.checkValidity(resourceSync)) {
                        case Invalid:
                            fieldValidity = Validity.Invalid;
                            break items;
                        case PartiallyImpossible:
                            fieldValidity = Validity.PartiallyImpossible;
                            break;
                        default:
                            break;
                    }
                }
                switch (fieldValidity) {
                    case Invalid:
                        return Validity.Invalid;
                    case PartiallyImpossible:
                        validity = Validity.PartiallyImpossible;
                        break;
                    default:
                        break;
                }
            }
        }
        return validity;
    }

    /**
     * Loads only when the sub-form id is non-blank; otherwise the cached list stays empty. Rows
     * arrive ordered by Rank, then Name.
     */
    public final List<FormItem> getFields() {
        if (this.fields == null) {
            this.fields = new ArrayList();
            String subFormId = this.data.subFormId;
            if (!StringUtils.isBlank(subFormId)) {
                Iterator it = DatabaseManager.queryList(AppBootstrap.appContext, EventField.class, "SELECT * FROM EventField WHERE FK_EventSubForm=? ORDER BY Rank, Name", subFormId).iterator();
                FormItem formItem = null;
                while (it.hasNext()) {
                    FormItem formItem2 = (FormItem) MPostHelper.instantiateWithEntity(FormItem.class, (EventField)it.next());
                    // Items that cannot be built from a row are skipped, so they break neither the
                    // chain nor the list.
                    if (formItem2 != null) {
                        // Each new item becomes the previous item's linkedItem and takes that item
                        // as its parent. The list is therefore linked both ways in query order,
                        // and the first item has a null parent.
                        if (formItem != null) {
                            formItem.linkedItem = formItem2;
                        }
                        formItem2.parent = formItem;
                        this.fields.add(formItem2);
                        formItem = formItem2;
                    }
                }
            }
        }
        return this.fields;
    }

    @Override
    public final boolean equals(Object obj) {
        // Any EventSubForm compares by sub-form id; without an id this object falls back to
        // identity.
        if (obj == null || !EventSubForm.class.isInstance(obj)) {
            return false;
        }
        String subFormId = this.data.subFormId;
        if (subFormId == null) {
            return super.equals(obj);
        }
        return subFormId.equals(((EventSubForm)obj).data.subFormId);
    }

    @Override
    public final int hashCode() {
        // Follows the same id-or-identity rule as equals, so equal objects hash alike.
        String subFormId = this.data.subFormId;
        return subFormId == null ? super.hashCode() : subFormId.hashCode();
    }

    /**
     * Starts from an empty record through the null branch of the main constructor.
     */
    public EventSubForm() {
        this(null);
    }
}
