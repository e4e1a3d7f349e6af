/*
 * Business view of one field of an event form, wrapping an EventFieldDAE. It derives the field
 * type from a stored string and lazily loads and caches related data: answers (custom list items
 * or field items), the custom list record, the owning sub-form and conditional post orders. The
 * Data column serves as the custom list ID or the image canvas URL, depending on the field type.
 * Callers set the previous and following field links, and the closing rule for checkpoint text
 * fields reads the previous link. Only the answers cache can be cleared, through
 * invalidateValueDependentFieldCaches, and only for custom list fields.
 */
package com.nortedor.mpost.business.dom;

import android.content.Context;

import com.nortedor.mpost.business.ApplicationServer;
import com.nortedor.mpost.business.BusinessContext;
import com.nortedor.mpost.business.BusinessObject;
import com.nortedor.mpost.business.reportcondition.ConditionValidity;
import com.nortedor.mpost.dataaccess.DataContext;
import com.nortedor.mpost.dataaccess.dom.CustomListDAE;
import com.nortedor.mpost.dataaccess.dom.CustomListItemDAE;
import com.nortedor.mpost.dataaccess.dom.EventFieldConditionalPostOrderDAE;
import com.nortedor.mpost.dataaccess.dom.EventFieldDAE;
import com.nortedor.mpost.dataaccess.dom.EventFieldItemDAE;
import com.nortedor.mpost.dataaccess.dom.EventSubFormDAE;
import com.nortedor.shared.Repository;
import com.nortedor.shared.Tools;

import java.util.ArrayList;
import java.util.List;

public class EventFieldBSE extends BusinessObject<EventFieldDAE> {

    /**
     * canBeMarkedAsNotConcerned tests this tag on the field itself, and isMandatoryForClosing
     * tests it on the previous field.
     */
    public static final String TAG_AUDIT_CHECKPOINT = "Checkpoint";

    private List<EventFieldConditionalPostOrderBSE> m_conditionalPostOrders;
    private List<IEventFieldAnswer> m_answers;
    private EventFieldType m_fieldType;
    private CustomListDAE m_customList;
    /**
     * Boxed so that null can mean the value is not computed yet.
     */
    private Boolean m_canBeMarkedAsNotConcerned;
    /**
     * Null until a caller sets it through the setters.
     */
    private EventFieldBSE m_previousField;
    private EventFieldBSE m_followingField;

    private EventSubFormBSE m_group;

    public int getPersistentId() {

        return this.m_InnerObject.getPersistentId();
    }

    public String getName() {

        return this.m_InnerObject.getName();
    }

    /**
     * Only custom list fields load a record. A null result is not cached, so a failed lookup is
     * tried again on the next call.
     */
    public CustomListDAE getCustomList() {

        if (m_customList == null) {

            if (getFieldType().equals(EventFieldType.CustomList)) {

                m_customList = DataContext.FindObjectById(ApplicationServer.getApplicationContext(), CustomListDAE.class, getCustomListID());
            }
        }

        return m_customList;
    }

    /**
     * True only when the field is a CustomList tagged Checkpoint and its list has an item tagged
     * IsNonConcernAnswer. The answer is computed once and cached, including false.
     */
    public boolean canBeMarkedAsNotConcerned() {

        if (m_canBeMarkedAsNotConcerned == null) {

            final String PrimaryKey = this.getCustomListID();
            final String Tag = Tools.Strings.emptyIfNull(this.getTag());

            boolean result = false;

            if (this.getFieldType().equals(EventFieldType.CustomList) == true &&
                    Tag.equals(TAG_AUDIT_CHECKPOINT) == true) {

                if (Tools.Strings.isEmpty(PrimaryKey) == false) {

                    final String SQL = "SELECT * FROM CustomListItem WHERE FK_CustomList=? ORDER BY Rank ASC";

                    final List<CustomListItemDAE> Items = DataContext.FindCollectionBySql(
                            ApplicationServer.getApplicationContext(), CustomListItemDAE.class, SQL, PrimaryKey);

                    for (CustomListItemDAE Item : Items) {

                        if (Tools.Strings.emptyIfNull(Item.getTag()).equals("IsNonConcernAnswer")) {

                            result = true;

                            break;
                        }
                    }
                }
            }

            m_canBeMarkedAsNotConcerned = result;
        }

        return m_canBeMarkedAsNotConcerned;
    }

    /**
     * This and getImageCanvasURL both return the Data column, whose meaning depends on the field
     * type.
     */
    public String getCustomListID() {

        return this.m_InnerObject.getData();
    }

    public String getImageCanvasURL() {

        return this.m_InnerObject.getData();
    }

    public EventFieldType getFieldType() {

        if (m_fieldType == null) {

            try {

                // valueOf throws on a null or unknown name, and in that case the field is treated
                // as a Label.
                m_fieldType = EventFieldType.valueOf(this.m_InnerObject.getFieldType());

            } catch (Exception e) {

                m_fieldType = EventFieldType.Label; // The default will be Label
            }
        }

        return m_fieldType;
    }

    /**
     * Returns true where closing requires this field to have a non-empty value.
     * Static business rules affect the result of this function in the following
     * cases:
     * <p>
     * 1) GPS field while GPS is disabled in the configuration
     * 2) Optional text in "Checkpoint" custom field, when in the custom field
     * the non-compliant/comment options have been selected
     *
     * @return True iff this field is mandatory for closing
     */
    public boolean isMandatoryForClosing(EventOccurrenceBSE occurrence) {

        boolean result = true;

        // GPS fields are never mandatory while GPS is disabled
        final EventFieldType fieldType = this.getFieldType();

        // This check runs before the checkpoint rule below, so a GPS field is optional whenever
        // the setting is off.
        if (fieldType.equals(EventFieldType.GPS) && !Repository.getConfigurationManager().getBoolean(
                ApplicationServer.getApplicationContext(), "GPS_ENABLED")) {

            return false;
        }

        // Handle static condition for "Checkpoint" field of type "Text"
        if (fieldType.equals(EventFieldType.Text) && m_previousField != null &&
                occurrence != null && Tools.Strings.emptyIfNull(m_previousField.getTag()).equals(
                EventFieldBSE.TAG_AUDIT_CHECKPOINT) && m_previousField.getFieldType().equals(EventFieldType.CustomList)) {

            // Looks up the previous field's answer in this occurrence. A non-compliant or
            // comment-required answer makes this text field mandatory even when its stored flag
            // says it is optional.
            final EventFieldValueBSE listValue = occurrence.getFieldValue(m_previousField.getGroup(), m_previousField);

            final IEventFieldAnswer answer = (listValue != null) ? listValue.getAnswer() : null;

            if (answer instanceof CustomListItemBSE) {

                final String tag = Tools.Strings.emptyIfNull(((CustomListItemBSE) answer).getTag());

                if (tag.equals("IsNonCompliantAnswer") || tag.equals("CommentRequired")) {

                    return true;
                }
            }
        }

        // In all other cases the stored flag decides.
        if (this.m_InnerObject.isMandatoryForClosing() == false) {

            result = false;
        }

        return result;
    }

    public boolean isMandatoryForFollowUp() {

        return this.m_InnerObject.isMandatoryForFollowUp();
    }

    public int getRank() {

        return this.m_InnerObject.getRank();
    }

    /**
     * Loads the sub-form record by its stored ID, passing null as the parent event. If the ID is
     * missing or the load fails, an empty EventSubFormBSE is cached, so no reload is tried.
     */
    public EventSubFormBSE getGroup() {

        if (m_group == null) {

            final String GroupPrimaryKey = this.m_InnerObject.getEventSubFormID();

            if (Tools.Strings.isEmpty(GroupPrimaryKey) == false) {

                final EventSubFormDAE Group = new EventSubFormDAE();

                if (Group.load(ApplicationServer.getApplicationContext(), GroupPrimaryKey)) {

                    m_group = new EventSubFormBSE(Group, null);
                }
            }

            if (m_group == null) {

                m_group = new EventSubFormBSE();
            }
        }

        return m_group;
    }

    /**
     * The occurrence only matters on the call that fills the cache. After that, the same list is
     * returned until invalidateValueDependentFieldCaches clears it.
     */
    public List<IEventFieldAnswer> getAnswers(EventOccurrenceBSE occurrence) {

        if (m_answers == null) {

            m_answers = new ArrayList<IEventFieldAnswer>();

            final EventFieldType fieldType = this.getFieldType();

            String PrimaryKey = null;

            // Custom list items are keyed by the list ID held in Data, and field items by this
            // field's own ID.
            if (fieldType.equals(EventFieldType.CustomList)) {

                PrimaryKey = this.getCustomListID();

            } else {

                PrimaryKey = this.getStringID();
            }

            if (Tools.Strings.isEmpty(PrimaryKey) == false) {

                final Context context = ApplicationServer.getApplicationContext();

                if (EventFieldType.CustomList.equals(fieldType)) {

                    String customListSelectedItemID = null;

                    if (occurrence != null) {

                        final CustomListDAE customList = getCustomList();

                        final String customListID = (customList != null) ? customList.getCustomListID() : null;

                        if (Tools.Strings.isEmpty(customListID) == false) {

                            customListSelectedItemID = occurrence.getCustomListSelectedItemID(customListID);
                        }
                    }

                    final List<CustomListItemDAE> items;

                    // When the occurrence reports a selected item for this list, only items whose
                    // FK_CustomListItem equals it are loaded; otherwise the whole list is loaded
                    // in Rank order.
                    if (Tools.Strings.isEmpty(customListSelectedItemID) == false) {

                        items = DataContext.FindCollectionBySql(context,
                                CustomListItemDAE.class, "SELECT * FROM CustomListItem WHERE FK_CustomList=? AND FK_CustomListItem=? ORDER BY Rank ASC",
                                PrimaryKey, customListSelectedItemID);

                    } else {

                        items = DataContext.FindCollectionBySql(context,
                                CustomListItemDAE.class, "SELECT * FROM CustomListItem WHERE FK_CustomList=? ORDER BY Rank ASC",
                                PrimaryKey);
                    }

                    for (CustomListItemDAE Answer :
                            items) {

                        final CustomListItemBSE AnswerBSO = BusinessContext.getObject(CustomListItemBSE.class, Answer);

                        if (AnswerBSO != null) {

                            m_answers.add(AnswerBSO);
                        }
                    }

                } else {

                    final String SQL = "SELECT * FROM EventFieldItem WHERE FK_EventField=? ORDER BY Rank ASC";

                    for (EventFieldItemDAE Answer : DataContext.FindCollectionBySql(context,
                            EventFieldItemDAE.class, SQL, PrimaryKey)) {

                        final EventFieldItemBSE AnswerBSO = BusinessContext.getObject(EventFieldItemBSE.class, Answer);

                        if (AnswerBSO != null) {

                            m_answers.add(AnswerBSO);
                        }
                    }
                }
            }
        }

        return m_answers;
    }

    /**
     * Call this after a value changes, so that a custom list field reloads its answers against the
     * new selection on the next getAnswers; other field types keep their cache.
     */
    public void invalidateValueDependentFieldCaches() {

        final EventFieldType fieldType = this.getFieldType();

        if (EventFieldType.CustomList.equals(fieldType)) {

            m_answers = null;
        }
    }

    public String getTag() {

        return this.m_InnerObject.getTag();
    }

    public Integer getCustomFieldOrder() {

        return this.m_InnerObject.getCustomFieldOrder();
    }

    public EventFieldBSE getPreviousField() {

        return m_previousField;
    }

    public void setPreviousField(EventFieldBSE previousField) {

        m_previousField = previousField;
    }

    public EventFieldBSE getFollowingField() {

        return m_followingField;
    }

    public void setFollowingField(EventFieldBSE followingField) {

        m_followingField = followingField;
    }

    /**
     * Loaded once, with no ordering argument passed to findAll.
     */
    public List<EventFieldConditionalPostOrderBSE> getConditionalPostOrders() {

        if (m_conditionalPostOrders == null) {

            m_conditionalPostOrders = new ArrayList<EventFieldConditionalPostOrderBSE>();

            final String fieldID = this.getStringID();

            if (Tools.Strings.isEmpty(fieldID) == false) {

                final Context context = ApplicationServer.getApplicationContext();

                for (EventFieldConditionalPostOrderDAE object : DataContext.findAll(
                        context, EventFieldConditionalPostOrderDAE.class, "FK_EventField=?", fieldID, null)) {

                    m_conditionalPostOrders.add(new EventFieldConditionalPostOrderBSE(object));
                }
            }
        }

        return m_conditionalPostOrders;
    }

    /**
     * Combines results the same way EventBSE does: the first Invalid wins and stops the loop,
     * PartiallyImpossible holds otherwise, and a field with no post orders is Valid.
     */
    public ConditionValidity getConditionsValidity(EventBSE event) {

        ConditionValidity result = ConditionValidity.Valid;

        for (final EventFieldConditionalPostOrderBSE conditionalPostOrder : getConditionalPostOrders()) {

            final ConditionValidity conditionValidity = conditionalPostOrder.getConditionsValidity(event);

            if (conditionValidity.equals(ConditionValidity.Invalid)) {

                result = ConditionValidity.Invalid;

                break;

            } else if (conditionValidity.equals(ConditionValidity.PartiallyImpossible)) {

                result = ConditionValidity.PartiallyImpossible;
            }
        }

        return result;
    }

    public EventFieldBSE(EventFieldDAE innerObject) {

        super(innerObject);
    }

    public EventFieldBSE(String primaryKey) {

        super(primaryKey);
    }
}
