/*
 * Wraps a synced Event and lazily loads two lists from the database: its sub-forms (rows keyed by
 * FK_Event, ordered by rank then name) and its instructions (linked through the EventInstruction
 * table, ordered by rank). Each list is cached on first use. getValidity folds every sub-form's
 * result into one Validity, and getAnswer indexes all sub-form fields by persistent id on its
 * first call. Both go through getRules, so the answer map reflects the rules as first loaded.
 */
package app.model2;

import android.util.SparseArray;

import app.bus.MPostHelper;
import app.db.DatabaseManager;
import app.model4.Event;
import app.model4.InstructionRecord;
import app.survey.logic.Validity;
import app.sync.AppBootstrap;
import app.sync.SyncedEntity;
import app.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

// Section entry class managing form sections and their validation state
public class SectionEntry extends SyncedEntity<Event> {
    public SectionEntry(Event entity) {
        super(entity);
    }

    public SectionEntry(String id) {
        super(id);
    }

    /**
     * Caches for getRules, getInstructions and the answer index; null means not yet built, and
     * nothing here clears them.
     */
    public ArrayList rules;
    public ArrayList questions;
    public SparseArray<FormItem> answerMap;

    // Gets the validation status of form rules
    public final Validity getValidity() {
        // Starts Valid. Any Invalid returns at once, a PartiallyImpossible result downgrades the
        // total, and other results change nothing. For rules that give Valid, PartiallyImpossible
        // and Valid, the result is PartiallyImpossible; with no rules the result is Valid.
        Validity status = Validity.Valid;
        for (EventSubForm rule : getRules()) {
            Validity ruleStatus = rule.validate(SectionEntry.this, true);
            switch (ruleStatus) {
                case Invalid:
                    status = Validity.Invalid;
                    return status;

                case PartiallyImpossible:
                    status = Validity.PartiallyImpossible;
                    break;
            }
        }
        return status;
    }

    // Retrieves an answer for the specified field ID
    public final FormItem getAnswer(int fieldId) {
        // Built once. Two fields with the same persistentId leave the later one in the map, and an
        // unknown id returns null.
        if (answerMap == null) {
            answerMap = new SparseArray();

            List<EventSubForm> rules = getRules();
            for (EventSubForm rule : rules) {
                List<FormItem> items = rule.getFields();
                for (FormItem item : items) {
                    answerMap.put(item.getEntity().persistentId, item);
                }
            }
        }
        return answerMap.get(fieldId);
    }

    // Retrieves the instructions associated with this section
    public final List<InstructionEntity> getInstructions() {
        if (questions == null) {
            questions = new ArrayList();
            String id = getRecordKey();
            // Without a record key there is nothing to query, so the cached list stays empty.
            if (!StringUtils.isEmpty(id)) {
                String query = "SELECT Id, Title "
                        + "FROM "
                        + "Instruction "
                        + "WHERE "
                        + "Id "
                        + "IN (SELECT FK_Instruction FROM EventInstruction WHERE FK_Event=?) "
                        + "ORDER BY Rank ASC";
                List<InstructionRecord> instructions = DatabaseManager.queryList(AppBootstrap.appContext,
                        InstructionRecord.class,
                        query,
                        id);
                for (InstructionRecord instruction : instructions) {
                    InstructionEntity question = MPostHelper.instantiateWithEntity(InstructionEntity.class, instruction);
                    // Rows that fail to produce an entity are skipped.
                    if (question != null) {
                        questions.add(question);
                    }
                }
            }
        }
        return questions;
    }

    // Gets the category label from the entity
    public final String getTitle() {
        return getEntity().category;
    }

    // Gets the name label from the entity
    public final String getCode() {
        return getEntity().name;
    }

    // Gets the type label from the entity
    public final String getNote() {
        return getEntity().type;
    }

    // Retrieves the form rules associated with this section
    public final List<EventSubForm> getRules() {
        if (rules == null) {
            rules = new ArrayList();

            String id = getRecordKey();
            if (!StringUtils.isEmpty(id)) {
                List<app.model4.EventSubForm> eventRules = DatabaseManager.queryAll(AppBootstrap.appContext,
                        app.model4.EventSubForm.class,
                        "FK_Event=?",
                        id,
                        "Rank ASC, Name ASC");
                for (app.model4.EventSubForm eventRule : eventRules) {
                    // Each database row is wrapped in the model2 EventSubForm that callers use.
                    rules.add(new EventSubForm(eventRule));
                }
            }
        }
        return rules;
    }
}
