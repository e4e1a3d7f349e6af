/*
 * Defines the abstract base for the steps of a task, stored as a TaskStepDAE record whose
 * type-specific content lives in one Base64 text column. Subclasses supply the type code and their
 * binary serialize and deserialize logic. The loading constructor decodes the column and calls
 * deserialize. Save serializes, stores the type code and encoded data, then delegates to the base
 * save. buildFromDataObject picks the subclass from the stored type code, and a step's state is
 * derived from its start and end dates rather than stored.
 */
package com.nortedor.mpost.business.dom;

import android.util.Base64;

import com.nortedor.mpost.business.BusinessContext;
import com.nortedor.mpost.business.BusinessObject;
import com.nortedor.mpost.business.SynchronizeAction;
import com.nortedor.mpost.dataaccess.dom.TaskStepDAE;
import com.nortedor.shared.Tools;

import java.io.IOException;
import java.util.Date;

public abstract class TaskStepBSE extends BusinessObject<TaskStepDAE> {

    public static final int TYPE_UNKNOWN = 0;
    public static final int TYPE_REPORT = 1;
    public static final int TYPE_GOTO = 2;
    public static final int TYPE_EVENT = 3;

    public static final int STATE_WAITING = 0;
    public static final int STATE_STARTED = 1;
    public static final int STATE_ENDED = 2;


    public TaskStepBSE(String pkValue) {
        super(pkValue);
    }

    public TaskStepBSE(TaskBSE task) {
        this.setTask(task);
    }

    public TaskStepBSE(TaskBSE task, TaskStepDAE innerObject) {
        super(innerObject);
        this.setTask(task);
        if (innerObject != null) {
            try {
                // An empty data column gives a null buffer to the reader. Any exception from
                // decoding or deserialize is swallowed, leaving whatever fields were set before
                // the failure.
                byte[] buffer = Tools.Strings.isEmpty(innerObject.getData()) ? null : Base64.decode(innerObject.getData(), Base64.DEFAULT);
                Tools.Buffer.Reader reader = new Tools.Buffer.Reader(buffer);
                // This runs inside the superclass constructor, before a subclass's field
                // initializers. Fields set by deserialize must therefore not also have
                // initializers, which would overwrite them afterwards.
                this.deserialize(reader);
            } catch (Exception ex) {
                // NOP
            }
        }
    }


    public abstract int getType();


    protected abstract void serialize(Tools.Buffer.Writer writer);
    /**
     * Writes only the data returned by getEndingData, which is kept separate from the full content
     * written by serialize.
     */
    protected abstract void serializeEndingData(Tools.Buffer.Writer writer);
    protected abstract void deserialize(Tools.Buffer.Reader reader) throws IOException;


    public long getTaskStepID() {
        long taskStepID = 0;
        try {
            // Long.valueOf throws NumberFormatException for a null, empty or non-numeric id, so
            // any of those yields 0.
            taskStepID = Long.valueOf(m_InnerObject.getId());
        } catch (NumberFormatException ex) {
            // NOP
        }
        return taskStepID;
    }
    public void setTaskStepID(long taskStepID) {
        m_InnerObject.setId(String.valueOf(taskStepID));
    }

    public int getState() {
        int state;
        // No start date means waiting, a start date without an end date means started, and both
        // dates mean ended. An end date with no start date still reads as waiting.
        Date startDate = m_InnerObject.getStartDateUTC(), endDate = m_InnerObject.getEndDateUTC();
        if (startDate == null) {
            state = STATE_WAITING;
        } else if (endDate == null) {
            state = STATE_STARTED;
        } else {
            state = STATE_ENDED;
        }
        return state;
    }

    private TaskBSE m_Task;
    public TaskBSE getTask() {
        // When only the foreign key is known, the task is looked up once through BusinessContext
        // and cached. A null key leaves the result null.
        if (m_Task == null) {
            String stringID = m_InnerObject.getFK_Task();
            if (stringID != null) {
                m_Task = BusinessContext.getObject(TaskBSE.class, stringID);
            }
        }
        return m_Task;
    }
    public void setTask(TaskBSE task) {
        m_Task = task;
        // Reference and foreign key are set together so they never disagree; passing null clears
        // both.
        m_InnerObject.setFK_Task(m_Task != null ? m_Task.getStringID() : null);
    }

    public int getRank() {
        return m_InnerObject.getRank();
    }
    public void setRank(int rank) {
        m_InnerObject.setRank(rank);
    }

    public Date getStartDateUTC() { return m_InnerObject.getStartDateUTC(); }
    public void setStartDateUTC(Date value) {
        m_InnerObject.setStartDateUTC(value);
    }

    public Date getEndDateUTC() { return m_InnerObject.getEndDateUTC(); }
    public void setEndDateUTC(Date value) {
        m_InnerObject.setEndDateUTC(value);
    }

    public byte[] getEndingData() {
        // Each call starts a fresh writer, so the returned bytes reflect the subclass's current
        // fields.
        Tools.Buffer.Writer writer = new Tools.Buffer.Writer();
        serializeEndingData(writer);
        byte[] endingData = writer.getBuffer();
        return endingData;
    }

    public static TaskStepBSE buildFromDataObject(TaskBSE task, TaskStepDAE daeTaskStep) {
        TaskStepBSE bseTaskStep = null;
        if (daeTaskStep != null) {
            // Report, event and goto codes map to their subclasses. Any other code, including
            // TYPE_UNKNOWN, falls back to UnknownTaskStepBSE so the row still loads. A null row
            // yields null.
            switch (daeTaskStep.getType()) {

                case TYPE_REPORT:
                    bseTaskStep = new ReportTaskStepBSE(task, daeTaskStep);
                    break;

                case TYPE_EVENT:
                    bseTaskStep = new EventTaskStepBSE(task, daeTaskStep);
                    break;

                case TYPE_GOTO:
                    bseTaskStep = new GotoTaskStepBSE(task, daeTaskStep);
                    break;

                default:
                    bseTaskStep = new UnknownTaskStepBSE(task, daeTaskStep);
                    break;
            }
        }
        return bseTaskStep;
    }

    @Override
    public void Save(SynchronizeAction synchronizeAction, boolean updateMode) {
        // Content is serialized before the base save so the data column matches the current
        // fields.
        Tools.Buffer.Writer writer = new Tools.Buffer.Writer();
        serialize(writer);
        // The type column is rewritten from the subclass on every save rather than kept from the
        // loaded row.
        m_InnerObject.setType(getType());
        m_InnerObject.setData(Base64.encodeToString(writer.getBuffer(), Base64.DEFAULT));
        super.Save(synchronizeAction, updateMode);
    }


}
