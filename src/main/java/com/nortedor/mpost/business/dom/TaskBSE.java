/*
 * Wraps a TaskDAE record as a task, exposing its columns through getters and setters and owning an
 * ordered list of task steps. The steps load lazily from the TaskStep table on first call to
 * getTaskSteps. Every other step-related method goes through that call, so the cached list is
 * shared state: addTaskStep appends to it and Delete walks it. Delete cascades to each step before
 * removing the task row. When the first step is a goto step, it supplies the destination text
 * shown for the task. The task type picks the string resource used as its label.
 */
package com.nortedor.mpost.business.dom;

import com.nortedor.mpost.LegacyTools;
import com.nortedor.mpost.R;
import com.nortedor.mpost.business.ApplicationServer;
import com.nortedor.mpost.business.BusinessObject;
import com.nortedor.mpost.dataaccess.DataContext;
import com.nortedor.mpost.dataaccess.dom.TaskDAE;
import com.nortedor.mpost.dataaccess.dom.TaskStepDAE;
import com.nortedor.shared.Tools;

import java.util.ArrayList;
import java.util.List;

public class TaskBSE extends BusinessObject<TaskDAE> {

    public static final int TYPE_INTERVENTION = 1;

    public static final int STATE_PROPOSED = 0;
    public static final int STATE_ACCEPTED = 1;
    public static final int STATE_REFUSED = 2;
    public static final int STATE_SCHEDULED = 3;
    public static final int STATE_STARTED = 4;
    public static final int STATE_ENDED = 5;
    public static final int STATE_ABORTED = 6;


    @Override
    public void Delete() {
        // Going through getTaskSteps means steps that were never loaded are fetched first, so each
        // one is deleted before the task row itself.
        for (TaskStepBSE taskStep : getTaskSteps()) {
            taskStep.Delete();
        }
        super.Delete();
    }


    public TaskBSE() {
        super();
        // A new task starts with an empty, non-null list, so getTaskSteps never queries for it.
        // The other constructors leave the field null, so their steps load on demand.
        this.m_taskSteps = new ArrayList<>();
    }

    public TaskBSE(TaskDAE innerObject) { super(innerObject); }

    public TaskBSE(String pkValue) { super(pkValue); }


    /**
     * Long.valueOf throws NumberFormatException for a null, empty or non-numeric id, so any of
     * those yields 0.
     */
    public long getTaskID() {
        long taskID = 0;
        try {
            taskID = Long.valueOf(m_InnerObject.getId());
        } catch (NumberFormatException ex) {
            // NOP
        }
        return taskID;
    }
    public void setTaskID(long taskID) {
        m_InnerObject.setId(String.valueOf(taskID));
    }

    public int getState() {
        return m_InnerObject.getState();
    }
    public void setState(int state) {
        m_InnerObject.setState(state);
    }

    public int getType() {
        return m_InnerObject.getType();
    }
    public void setType(int type) {
        m_InnerObject.setType(type);
    }

    public String getCategory() { return m_InnerObject.getCategory(); }
    public void setCategory(String value) { m_InnerObject.setCategory(value); }

    public String getName() {
        return m_InnerObject.getName();
    }
    public void setName(String name) { m_InnerObject.setName(name); }

    public String getDescription() {
        return m_InnerObject.getDescription();
    }
    public void setDescription(String description) {
        m_InnerObject.setDescription(description);
    }

    public String getEndComment() {
        return m_InnerObject.getEndComment();
    }
    public void setEndComment(String value) { m_InnerObject.setEndComment(value); }



    /**
     * Null means not loaded yet. Once set, the same list is handed to every caller, so changes
     * made through the returned list are seen by all step methods.
     */
    private ArrayList<TaskStepBSE> m_taskSteps;
    public ArrayList<TaskStepBSE> getTaskSteps() {
        if (m_taskSteps == null) {
            m_taskSteps = new ArrayList<>();
            String stringID = getStringID();
            // A task without an id has no stored steps, so the list stays empty and no query runs.
            if (!Tools.Strings.isEmpty(stringID)) {
                // Rows come back ordered by Rank, so list position follows rank order.
                List<TaskStepDAE> daeTaskSteps = DataContext.FindCollectionBySql(ApplicationServer.getApplicationContext(), TaskStepDAE.class,"SELECT * FROM TaskStep WHERE FK_Task=? ORDER BY Rank ASC", stringID);
                for (TaskStepDAE daeTaskStep : daeTaskSteps) {
                    TaskStepBSE bseTaskStep = TaskStepBSE.buildFromDataObject(this, daeTaskStep);
                    // buildFromDataObject returns null only for a null row; such entries are
                    // skipped rather than added.
                    if (bseTaskStep != null) m_taskSteps.add(bseTaskStep);
                }
            }
        }
        return m_taskSteps;
    }
    public TaskStepBSE getTaskStep(String taskStepID) {
        ArrayList<TaskStepBSE> taskSteps = getTaskSteps();
        // A null id becomes an empty string so equals can be called on it. The first step whose id
        // matches is returned, or null when none matches.
        String stringID = Tools.Strings.emptyIfNull(taskStepID);
        TaskStepBSE found = null;
        for (TaskStepBSE taskStep : taskSteps) {
            if (stringID.equals(taskStep.getStringID())) {
                found = taskStep;
                break;
            }
        }
        return found;
    }
    public void addTaskStep(TaskStepBSE taskStep) {
        if (taskStep == null) return;
        ArrayList<TaskStepBSE> taskSteps = getTaskSteps();
        // Linking the step first keeps its task reference and foreign key pointing at this task.
        taskStep.setTask(this);
        // The rank is the list size before insertion: with three steps loaded, the new step gets
        // rank 3 and index 3. Existing ranks are not renumbered.
        taskStep.setRank(taskSteps.size());
        taskSteps.add(taskStep);
    }

    /**
     * Returns null when there are no steps or the first step is not a goto step. Otherwise it
     * returns the node name, joined to the simple address by a blank line when the address is
     * non-empty. For node N and address S the result is "N\n\nS". An empty node name gives just S,
     * and an empty address gives just the node name.
     */
    public String getMoveToAddress() {
        String moveToAddress = null;
        ArrayList<TaskStepBSE> taskSteps = getTaskSteps();
        if (!taskSteps.isEmpty()) {
            TaskStepBSE firstTaskStep = taskSteps.get(0);
            if (firstTaskStep instanceof GotoTaskStepBSE) {
                GotoTaskStepBSE goToTaskStep = (GotoTaskStepBSE) firstTaskStep;
                String simpleAddress = LegacyTools.Strings.Format.getSimpleAddress(goToTaskStep);
                moveToAddress = goToTaskStep.getNodeName();
                if (!Tools.Strings.isEmpty(simpleAddress)) {
                    moveToAddress = (!Tools.Strings.isEmpty(moveToAddress) ? moveToAddress + "\n\n" : "") + simpleAddress;
                }
            }
        }
        return  moveToAddress;
    }

    public int getTypeLabelResourceId() {
        int resId = R.string.mpost_task_type_unknown;
        int type = getType();
        switch (type) {
            // Only the intervention type has its own label; any other value keeps the unknown-type
            // string.
            case TaskBSE.TYPE_INTERVENTION:
                resId = R.string.mpost_task_type_intervention;
                break;
        }
        return resId;
    }


}
