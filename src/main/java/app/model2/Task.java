/*
 * Model for a task record with an ordered list of steps loaded from the TaskStep table. getSteps
 * builds each step through FieldValueBase.create and caches the list. delete removes every step
 * before the task itself.
 */
package app.model2;

import app.db.DatabaseManager;
import app.model4.TaskRecord;
import app.model4.TaskStep;
import app.sync.AppBootstrap;
import app.sync.SyncedEntity;
import app.util.StringUtils;
import java.util.ArrayList;
import java.util.Iterator;

public class Task extends SyncedEntity<TaskRecord> {

    public ArrayList<FieldValueBase> steps;

    public Task(TaskRecord taskRecord) {
        super(taskRecord);
    }

    /**
     * A new task starts with an empty step list, so getSteps never queries the database for it.
     */
    public Task() {
        steps = new ArrayList<>();
    }

    @Override
    public final void delete() {
        // Going through getSteps loads stored steps first, so they are deleted even if they were
        // never read.
        Iterator iterator = getSteps().iterator();
        while (iterator.hasNext()) {
            ((FieldValueBase) iterator.next()).delete();
        }
        super.delete();
    }

    /**
     * Null or non-numeric ids give 0; Long.valueOf(null) also throws NumberFormatException.
     */
    public final long getDuration() {
        long parseLong;
        try {
            parseLong = Long.valueOf(((TaskRecord) entity).key).longValue();
        } catch (NumberFormatException unused) {
            parseLong = 0;
        }
        return parseLong;
    }

    /**
     * Loads once, ordered by Rank, and only when the task has a key. Rows that create turns into
     * null are left out.
     */
    public final ArrayList<FieldValueBase> getSteps() {
        if (steps == null) {
            steps = new ArrayList<>();
            String label3 = getRecordKey();
            if (!StringUtils.isBlank(label3)) {
                Iterator it = DatabaseManager.queryList(
                        AppBootstrap.appContext, TaskStep.class, "SELECT * FROM TaskStep WHERE FK_Task=? ORDER BY Rank ASC", label3).iterator();
                while (it.hasNext()) {
                    FieldValueBase fieldValueBaseCreate = FieldValueBase.create(this, (TaskStep) it.next());
                    if (fieldValueBaseCreate != null) {
                        steps.add(fieldValueBaseCreate);
                    }
                }
            }
        }
        return steps;
    }

    /**
     * Stores order in the record's state field.
     */
    public final void setOrder(int order) {
        ((TaskRecord) entity).state = order;
    }

    public Task(String id) {
        super(id);
    }
}
