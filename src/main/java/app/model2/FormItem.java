/*
 * Wraps one stored form field and loads, on demand, the data that depends on it: its parsed
 * FieldType, its rule set, its selectable options and its conditional post-order items. Each
 * loader fills a public field on its first call and returns that cached value afterwards, reading
 * through DatabaseManager with the app context. getOptions and isCommentRequired take an
 * EventState, so custom-list choices and comment rules can depend on answers given in other fields
 * of the same event.
 */
package app.model2;

import android.content.Context;

import app.bus.MPostHelper;
import app.db.DatabaseManager;
import app.model4.CustomList;
import app.model4.CustomListItem;
import app.model4.EventField;
import app.model4.EventFieldConditionalPostOrder;
import app.model4.EventFieldItem;
import app.sync.AppBootstrap;
import app.sync.SyncedEntity;
import app.util.ServiceLocator;
import app.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class FormItem extends SyncedEntity<EventField> {

    /**
     * Cached by getOptions on the first call, whatever state was passed then.
     */
    public ArrayList<Labeled> options;
    public ArrayList<ItemWrapper> fieldItems;
    /**
     * Null until isNonConcern has computed the answer once.
     */
    public Boolean nonConcernCache;
    public CustomList customList;

    public FieldType type;

    public EventSubForm rule;

    public FormItem linkedItem;
    /**
     * Read by isCommentRequired to find the Checkpoint field this one comments on.
     */
    public FormItem parent;

    public FormItem(EventField row) {
        super(row);
    }
    public FormItem(String id) {
        super(id);
    }

    /**
     * True only for a CustomList field whose prompt is exactly "Checkpoint" and whose list has at
     * least one item tagged "IsNonConcernAnswer". The result is cached, so later database changes
     * are not seen.
     */
    public final boolean isNonConcern() {
        if (nonConcernCache != null)
            return nonConcernCache;

        boolean nonConcern = false;

        String prompt = getPrompt();
        if (prompt == null) prompt = "";

        if (getType().equals(FieldType.CustomList)) {
            if (prompt.equals("Checkpoint")) {
                String customListKey = getCustomListKey();
                if (!StringUtils.isEmpty(customListKey)) {
                    final Context db = AppBootstrap.appContext;
                    final List<CustomListItem> existingItems = DatabaseManager.queryList(db, CustomListItem.class,
                            "SELECT * FROM CustomListItem WHERE FK_CustomList=? ORDER BY Rank ASC", customListKey);

                    for (CustomListItem item : existingItems) {
                        String tag = item.tag;
                        if (tag == null) tag = "";
                        if (tag.equals("IsNonConcernAnswer")) {
                            nonConcern = true;
                            break;
                        }
                    }
                }
            }
        }

        nonConcernCache = nonConcern;
        return nonConcernCache;
    }


    // -------------------------------------------------------------------------- SUPPORTING METHODS

    public final String getCustomListKey() {
        return entity.data;
    }



    public final String getPrompt() {
        return entity.tag;
    }


    /**
     * GPS fields need no comment when the persisted config lacks GPS_ENABLED; otherwise they fall
     * through to the closing flag. A Text field is required when its parent is a Checkpoint
     * CustomList field whose answer in the given state is a TextAnswer tagged IsNonCompliantAnswer
     * or CommentRequired. Every other case returns mandatoryForClosing.
     */
    public final boolean isCommentRequired(EventState state) {
        final FieldType type = getType();

        if (type.equals(FieldType.GPS)) {

            // Check: GPS enabled?
            if (!ServiceLocator.persistentConfig.hasKey(AppBootstrap.appContext, "GPS_ENABLED")) {
                return false;
            }
        }

        // Check: parent checkpoint answer is tagged as non-compliant or as requiring a comment
        if (type.equals(FieldType.Text)) {
            if (parent != null && state != null) {

                String promptStr = parent.getPrompt();
                if (promptStr == null) promptStr = "";

                if (promptStr.equals("Checkpoint")) {

                    if (parent.getType().equals(FieldType.CustomList)) {
                        final EventSubForm ruleSet =  parent.getRuleSet();
                        Labeled labeled = null;

                        // Looks up the parent's answer within the parent's own rule set; a missing
                        // answer or a value that is not a TextAnswer falls through to the closing
                        // flag.
                        final Answer answer = state.findValue(ruleSet, parent);
                        if (answer != null) labeled = answer.getAnswerValue();
                        if (labeled instanceof TextAnswer) {
                            final TextAnswer textAnswer = (TextAnswer) labeled;
                            String itemTag = (textAnswer.entity.tag == null) ? "" : textAnswer.entity.tag;

                            if (itemTag.equals("IsNonCompliantAnswer") || itemTag.equals("CommentRequired")) {
                                return true;
                            }
                        }
                    }
                }
            }
        }

        // Otherwise, mandatory for closing...
        return entity.mandatoryForClosing;
    }
    

    // -------------------------------------------------------------------------- ITEMS LOADER

    public final List<Labeled> getOptions(EventState state) {
        // Custom-list fields read the CustomListItem rows of their list as TextAnswer options, and
        // any other type reads the EventFieldItem rows of this field as TextValue options, both
        // ordered by Rank. An empty collection id gives an empty list.
        if (options == null) {
            options = new ArrayList<Labeled>();

            final FieldType type = getType();

            // Get ID of the collection in question
            String collId = "";

            if (type.equals(FieldType.CustomList))
                collId = getCustomListKey();

            else
                collId = getRecordKey();

            // Check ID
            if (!StringUtils.isEmpty(collId)) {
                final Context db = AppBootstrap.appContext;

                // For custom lists, it's TextAnswer
                if (FieldType.CustomList.equals(type)) {
                    CustomList customList = null;
                    // Without a state the parent list cannot be searched, so customList stays null
                    // and the plain query runs.
                    if (state != null) {
                        customList = getCustomList();
                    }

                    // A list with a customListId depends on another list, and the choice made for
                    // that parent list decides which child items load.
                    String parentCustomListId = (customList != null) ? customList.customListId : null;
                    String parentItemId = null;
                    if (!StringUtils.isEmpty(parentCustomListId)) {
                        Labeled value = null;
                        if (!StringUtils.isEmpty(parentCustomListId)) {
                            // Scans every custom-list field in the state whose list key equals the
                            // parent id. value is overwritten by each match that has an answer, so
                            // the last such field in order decides, and a later match with no
                            // answer keeps the earlier value.
                            for (EventSubForm sub : state.getSubForms())
                                for (FormItem field : sub.getFields())
                                    if (field.getType().equals(FieldType.CustomList)) {
                                        final String customListKey = field.getCustomListKey();
                                        if (parentCustomListId.equals(customListKey)) {
                                            final Answer answer = state.findValue(sub, field);

                                            if (answer != null)
                                                value = answer.getAnswerValue();
                                        }
                                    }
                        }

                        if (value != null) parentItemId = value.getRecordKey();
                    }

                    // Load conditional custom list, if necessary
                    final List<CustomListItem> existingItems;
                    // For example, if the parent answer resolves to item P, only rows whose
                    // FK_CustomListItem equals P's key load; with no parent choice every item of
                    // the list loads.
                    if (!StringUtils.isEmpty(parentItemId)) {
                        existingItems = DatabaseManager.queryList(db, CustomListItem.class,
                                "SELECT * FROM CustomListItem WHERE FK_CustomList=? AND FK_CustomListItem=? ORDER BY Rank ASC", collId, parentItemId);
                    }

                    // Plain loading for everything as a fallback
                    else
                        existingItems = DatabaseManager.queryList(db, CustomListItem.class, "SELECT * FROM CustomListItem WHERE FK_CustomList=? ORDER BY Rank ASC", collId);

                    for (CustomListItem item : existingItems) {
                        final TextAnswer option = MPostHelper.instantiateWithEntity(TextAnswer.class, item);
                        if (option != null)
                            this.options.add(option);
                    }
                }

                // For predefined field lists, it's TextValue
                else {
                    final List<EventFieldItem> existingItems = DatabaseManager.queryList(db,
                            EventFieldItem.class, "SELECT * FROM EventFieldItem WHERE FK_EventField=? ORDER BY Rank ASC", collId);

                    for (EventFieldItem item : existingItems) {
                        final TextValue option = MPostHelper.instantiateWithEntity(TextValue.class, item);
                        if (option != null)
                            this.options.add(option);
                    }
                }
            }
        }

        return options;
    }

    /**
     * Loads the conditional post-order rows for this field once, each wrapped in an ItemWrapper;
     * an empty key leaves the list empty.
     */
    public final List<ItemWrapper> getFieldItems() {
        if (fieldItems == null) {
            fieldItems = new ArrayList<ItemWrapper>();

            final String eventFieldId = getRecordKey();
            if (!StringUtils.isEmpty(eventFieldId)) {
                final Context db = AppBootstrap.appContext;
                final List<EventFieldConditionalPostOrder> postorders = DatabaseManager.queryAll(db, EventFieldConditionalPostOrder.class, "FK_EventField=?", eventFieldId, null);
                for (EventFieldConditionalPostOrder order : postorders) {
                    fieldItems.add(new ItemWrapper(order));
                }
            }
        }

        return fieldItems;
    }

    /**
     * Only CustomList fields are looked up, so for any other type this stays null; a lookup that
     * yields null is not cached and runs again on the next call.
     */
    public final CustomList getCustomList() {
        if (customList == null) {
            if (getType().equals(FieldType.CustomList)) {
                final Context db = AppBootstrap.appContext;
                customList = DatabaseManager.findById(db, CustomList.class, getCustomListKey());
            }
        }

        return customList;
    }
    
    /**
     * Enum.valueOf matches names exactly, so "Text" gives Text, while "text", an unknown name or
     * null all fall back to Label.
     */
    public final FieldType getType() {
        // Parse and cache field type
        if (type == null) {
            try {
                type = FieldType.valueOf(entity.fieldType);
            } catch (Exception e) {
                type = FieldType.Label;
            }
        }

        return type;
    }

    /**
     * Never returns null: when the id is empty or no row loads, an empty EventSubForm is cached
     * instead, so a failed load is not retried.
     */
    public final EventSubForm getRuleSet() {
        if (rule == null) {
            // Load rule by ID
            final String rule = entity.eventSubFormId;

            if (!StringUtils.isEmpty(rule)) {
                final app.model4.EventSubForm ruleTable = new app.model4.EventSubForm();
                final Context db = AppBootstrap.appContext;
                if (ruleTable.loadByStringId(db, rule))
                    this.rule = new EventSubForm(ruleTable);
            }

            // Fallback
            if (this.rule == null)
                this.rule = new EventSubForm();
        }

        return rule;
    }


    public final String getTitle() {
        // Field title
        return entity.name;
    }
}
