/*
 * Pairs a post-order instruction with a visibility condition taken from the stored record. Both
 * the instruction and the parsed condition are built lazily and cached.
 */
package com.nortedor.mpost.business.dom;

import com.nortedor.mpost.business.ReportManager;
import com.nortedor.mpost.business.reportcondition.ConditionValidity;
import com.nortedor.mpost.business.reportcondition.IReportCondition;
import com.nortedor.mpost.dataaccess.dom.EventFieldConditionalPostOrderDAE;

public class EventFieldConditionalPostOrderBSE {

    private final EventFieldConditionalPostOrderDAE m_innerObject;
    private InstructionBSE m_postOrder;
    private IReportCondition m_visibilityCondition;

    public String getPostOrderID() {

        return m_innerObject.getPostOrderID();
    }

    public InstructionBSE getPostOrder() {

        if (m_postOrder == null) {

            // Built from the ID alone, not fetched through BusinessContext.
            m_postOrder = new InstructionBSE(m_innerObject.getPostOrderID());
        }

        return m_postOrder;
    }

    public ConditionValidity getConditionsValidity(EventBSE event) {

        return this.getVisibilityCondition().getValidity(event);
    }

    /**
     * Evaluates the parsed condition against the given occurrence and field ID.
     */
    public boolean isVisible(EventOccurrenceBSE occurrence, String fieldID) {

        return this.getVisibilityCondition().isMet(occurrence, fieldID);
    }

    private IReportCondition getVisibilityCondition() {

        if (m_visibilityCondition == null) {

            // The stored condition text is parsed once by ReportManager.Condition.build, and
            // getConditionsValidity and isVisible share the result.
            m_visibilityCondition = ReportManager.Condition.build(m_innerObject.getVisibilityCondition());
        }

        return m_visibilityCondition;
    }

    public EventFieldConditionalPostOrderBSE(EventFieldConditionalPostOrderDAE innerObject) {

        m_innerObject = innerObject;
    }
}
