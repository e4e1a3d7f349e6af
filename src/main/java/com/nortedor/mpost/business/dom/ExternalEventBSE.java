/*
 * Business object for an external event that keeps its type, UTC date, user and optional comment
 * in an ExternalEventDAE. The type is stored as the enum constant's name and parsed back on read.
 * The user is stored as a foreign key and resolved lazily through BusinessContext.
 */
package com.nortedor.mpost.business.dom;

import com.nortedor.mpost.business.BusinessContext;
import com.nortedor.mpost.business.BusinessObject;
import com.nortedor.mpost.dataaccess.dom.ExternalEventDAE;

import java.util.Date;

public class ExternalEventBSE extends BusinessObject<ExternalEventDAE>
{
    /**
     * Enum.valueOf throws if the stored name is null or matches no ExternalEventType constant.
     */
    public ExternalEventType getEventType() { return ExternalEventType.valueOf(m_InnerObject.getEventType()); }
    private void setEventType(ExternalEventType value) { m_InnerObject.setEventType(value.toString()); }

    public Date getDateUTC() { return m_InnerObject.getDateUTC(); }
    private void setDateUTC(Date value) { m_InnerObject.setDateUTC(value); }

    private ApplicationUserBSE m_User;
    /**
     * Cached after the first successful lookup. A null key skips the lookup and returns null, and
     * the check is repeated on each call.
     */
    public ApplicationUserBSE getUser()
    {
        if (m_User == null)
        {
            final String userID = m_InnerObject.getFK_User();

            if (userID != null)
            {
                m_User = BusinessContext.getObject(ApplicationUserBSE.class, userID);
            }
        }

        return m_User;
    }
    private void setUser(ApplicationUserBSE value)
    {
        m_User = value;
        // Keeps the cached user and the stored key in step; null clears both.
        m_InnerObject.setFK_User((m_User != null ? m_User.getStringID() : null));
    }

    public String getComment() { return m_InnerObject.getComment(); }
    public void setComment(String comment) { m_InnerObject.setComment(comment); }

    /**
     * The implicit superclass no-argument constructor must set up m_InnerObject before the private
     * setters write into it. setEventType needs a non-null type because it calls toString on it.
     */
    public ExternalEventBSE(ExternalEventType eventType, Date occurrenceDate, ApplicationUserBSE user)
    {
        setEventType(eventType);
        setDateUTC(occurrenceDate);
        setUser(user);
    }

    public ExternalEventBSE(ExternalEventType eventType, Date occurrenceDate, ApplicationUserBSE user, String comment)
    {
        this(eventType, occurrenceDate, user);
        setComment(comment);
    }

    public ExternalEventBSE(ExternalEventDAE DAE) { super(DAE); }
    public ExternalEventBSE(String ID) { super(ID); }
}
