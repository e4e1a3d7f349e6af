/*
 * Wraps an EventSubFormDAE record, exposing its name, rank and ID, and loads its fields and
 * visibility condition on first use. getFields queries the EventField table once, builds
 * EventFieldBSE objects through BusinessContext and chains each one to its neighbours.
 * canBeMarkedAsNotConcerned and getConditionsValidity both work over that cached list. Equality
 * and hashing go by the string ID, so two wrappers of the same record compare equal.
 */
package com.nortedor.mpost.business.dom;

import com.nortedor.mpost.business.ApplicationServer;
import com.nortedor.mpost.business.BusinessContext;
import com.nortedor.mpost.business.IStringIdentified;
import com.nortedor.mpost.business.ReportManager;
import com.nortedor.mpost.business.reportcondition.ConditionValidity;
import com.nortedor.mpost.business.reportcondition.IReportCondition;
import com.nortedor.mpost.dataaccess.DataContext;
import com.nortedor.mpost.dataaccess.dom.EventFieldDAE;
import com.nortedor.mpost.dataaccess.dom.EventSubFormDAE;
import com.nortedor.shared.Tools;

import java.util.ArrayList;
import java.util.List;

public class EventSubFormBSE implements IStringIdentified
{
    private final EventSubFormDAE m_innerObject; //never null

    // EventBSE
    private EventBSE m_event;

    public String getName() { return m_innerObject.getName(); }
    public int getRank() { return m_innerObject.getRank(); }

    /* IStringIdentified */
    @Override
    public String getStringID() { return m_innerObject.getId(); }

    private List<EventFieldBSE> m_fields;
    /**
     * The list is loaded once and cached, even as an empty list when the ID is empty, so later
     * calls do not query again. Rows come back ordered by Rank, then Name.
     */
    public List<EventFieldBSE> getFields()
    {
        if (m_fields == null)
        {
            m_fields = new ArrayList<EventFieldBSE>();

            String eventSubFormID = getStringID();

            if (!Tools.Strings.isEmpty(eventSubFormID))
            {
                List<EventFieldDAE> fieldDAEs = DataContext.FindCollectionBySql(ApplicationServer.getApplicationContext(),
                        EventFieldDAE.class,
                        "SELECT * FROM EventField WHERE FK_EventSubForm=? ORDER BY Rank, Name",
                        eventSubFormID);

                // A null result is skipped without updating previous, so the chain links only the
                // fields that were built. For fields A, B, C: A has no previous field, B links
                // back to A and A forward to B, and C links back to B.
                EventFieldBSE previous = null;
                for (EventFieldDAE fieldDAE : fieldDAEs)
                {
                    EventFieldBSE field = BusinessContext.getObject(EventFieldBSE.class, fieldDAE);

                    if (field != null)
                    {
                        if (previous != null) previous.setFollowingField(field); //previous is null for the first field
                        field.setPreviousField(previous);
                        m_fields.add(field);
                        previous = field;
                    }
                }
            }
        }

        return m_fields;
    }

    private Boolean m_canBeMarkedAsNotConcerned; //null = not evaluated
    /**
     * Returns true as soon as any field allows it. The answer is cached in the Boolean, so field
     * changes made after the first call are not seen.
     */
    public boolean canBeMarkedAsNotConcerned()
    {
        if (m_canBeMarkedAsNotConcerned == null)
        {
            boolean ret = false;

            for (EventFieldBSE field : getFields())
            {
                if (field.canBeMarkedAsNotConcerned())
                {
                    ret = true;
                    break;
                }
            }

            m_canBeMarkedAsNotConcerned = ret;
        }

        return m_canBeMarkedAsNotConcerned;
    }

    /**
     * Starts from Valid. An Invalid visibility condition or field returns Invalid at once; a
     * PartiallyImpossible one lowers the result and checking goes on. With getFieldsResults false,
     * only the visibility condition counts. Example: visibility Valid with fields
     * PartiallyImpossible then Valid gives PartiallyImpossible, while fields PartiallyImpossible
     * then Invalid give Invalid. Any other validity leaves the result unchanged.
     */
    public ConditionValidity getConditionsValidity(EventBSE event, boolean getFieldsResults)
    {
        ConditionValidity result = ConditionValidity.Valid; //init as valid

        switch (getVisibilityCondition().getValidity(event))
        {
            case Invalid:
                return ConditionValidity.Invalid;
            case PartiallyImpossible:
                result = ConditionValidity.PartiallyImpossible;
                break;
        }

        if (getFieldsResults)
        {
            for (EventFieldBSE field : getFields())
            {
                switch (field.getConditionsValidity(event))
                {
                    case Invalid:
                        return ConditionValidity.Invalid;
                    case PartiallyImpossible:
                        result = ConditionValidity.PartiallyImpossible;
                        break;
                }
            }
        }

        return result;
    }

    public boolean isVisible(EventOccurrenceBSE event, String eventSubFormOccurrenceID)
    {
        return getVisibilityCondition().isMet(event, eventSubFormOccurrenceID);
    }

    private IReportCondition m_visibilityCondition;
    /**
     * Built once from the stored condition and reused by both getConditionsValidity and isVisible.
     */
    private IReportCondition getVisibilityCondition()
    {
        if (m_visibilityCondition == null)
        {
            m_visibilityCondition = ReportManager.Condition.build(m_innerObject.getVisibilityCondition());
        }

        return m_visibilityCondition;
    }

    @Override
    public boolean equals(Object obj)
    {
        boolean ret;
        String ID;

        // isInstance accepts this class and its subclasses. With no ID the comparison falls back
        // to Object identity, which matches hashCode below.
        if (obj != null && getClass().isInstance(obj))
        {
            ID = getStringID();
            if (ID == null) ret = super.equals(obj);
            else ret = ID.equals(((EventSubFormBSE)obj).getStringID());
        }
        else ret = false;

        return ret;
    }

    @Override
    public int hashCode()
    {
        int ret;
        String ID;

        // Uses the same rule as equals, so equal objects hash alike.
        if ((ID = getStringID()) == null) ret = super.hashCode();
        else ret = ID.hashCode();

        return ret;
    }

    public EventSubFormBSE() { m_innerObject = new EventSubFormDAE(); }

    public EventSubFormBSE(EventSubFormDAE dae, EventBSE event)
    {
        // A null DAE is replaced by an empty one, so every getter has an inner object to read
        // from.
        m_innerObject = (dae == null ? new EventSubFormDAE() : dae);
        m_event = event;
    }
}
