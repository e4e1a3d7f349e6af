/*
 * A predefined answer item of an event field. It supplies value and rank from its record, has no
 * linked item, and can look up its owning field on demand.
 */
package com.nortedor.mpost.business.dom;

import com.nortedor.mpost.business.BusinessContext;
import com.nortedor.mpost.business.BusinessObject;
import com.nortedor.mpost.dataaccess.dom.EventFieldItemDAE;

public class EventFieldItemBSE extends BusinessObject<EventFieldItemDAE> implements IEventFieldAnswer {

    private EventFieldBSE m_EventField;

    /**
     * Returns the item value
     */
    @Override
    public String getValue() {

        return this.m_InnerObject.getValue();
    }

    @Override
    public int getRank() {

        return this.m_InnerObject.getRank();
    }

    /**
     * Always null, unlike CustomListItemBSE, which reports its own ID here.
     */
    @Override
    public String getLinkedItemID() {

        return null;
    }

    /**
     * Returns the event field
     */
    public EventFieldBSE getEventField() {

        // The owning field is fetched by foreign key through BusinessContext. Nothing is cached
        // when the key or the result is null, so the lookup is tried again on the next call.
        if (m_EventField == null) {

            String EventFieldPrimaryKey = this.m_InnerObject.getFK_EventField();

            if (EventFieldPrimaryKey != null) {

                m_EventField = BusinessContext.getObject(EventFieldBSE.class, EventFieldPrimaryKey);
            }
        }

        return m_EventField;
    }

    public EventFieldItemBSE(EventFieldItemDAE innerObject) {

        super(innerObject);
    }

    public EventFieldItemBSE(String primaryKey) {

        super(primaryKey);
    }
}
