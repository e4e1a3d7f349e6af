/*
 * A task step of the event type that carries an event ID and an event occurrence ID in addition to
 * what TaskStepBSE stores, and feeds them into the base class's serialization hooks.
 */
package com.nortedor.mpost.business.dom;

import com.nortedor.mpost.dataaccess.dom.TaskStepDAE;
import com.nortedor.shared.Tools;

import java.io.IOException;

public class EventTaskStepBSE extends TaskStepBSE
{
    private String m_eventID;
    public String getEventID() { return m_eventID; }
    public void setEventID(String value) { m_eventID = value; }

    private String m_eventOccurrenceID;
    public String getEventOccurrenceID() { return m_eventOccurrenceID; }
    public void setEventOccurrenceID(String value) { m_eventOccurrenceID = value; }

    @Override
    protected void serialize(Tools.Buffer.Writer writer)
    {
        writer.addString8(m_eventID);
        writer.addString8(m_eventOccurrenceID);
    }

    /**
     * Takes the two strings in the same order that serialize writes them; changing the order on
     * only one side would swap the IDs.
     */
    @Override
    protected void deserialize(Tools.Buffer.Reader reader) throws IOException
    {
        m_eventID = reader.peekString8();
        m_eventOccurrenceID = reader.peekString8();
    }

    @Override
    protected void serializeEndingData(Tools.Buffer.Writer writer)
    {
        writer.addString8(m_eventOccurrenceID); //EventID is not part of the ending data
    }

    public EventTaskStepBSE(TaskBSE task) { super(task); }
    public EventTaskStepBSE(TaskBSE task, TaskStepDAE dae) { super(task, dae); }

    @Override
    public int getType() { return TYPE_EVENT; }
}
