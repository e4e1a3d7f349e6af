/*
 * Business view of an event definition. Plain properties are read through to the EventDAE, while
 * instructions and sub-forms are queried from the database on first access and then cached for the
 * life of this object. Looking up a field by persistent ID builds, on its first call, an index
 * over the fields of every sub-form. Condition validity combines the results reported by each
 * sub-form.
 */
package com.nortedor.mpost.business.dom;

import android.util.SparseArray;

import com.nortedor.mpost.business.ApplicationServer;
import com.nortedor.mpost.business.BusinessContext;
import com.nortedor.mpost.business.BusinessObject;
import com.nortedor.mpost.business.reportcondition.ConditionValidity;
import com.nortedor.mpost.dataaccess.DataContext;
import com.nortedor.mpost.dataaccess.dom.EventDAE;
import com.nortedor.mpost.dataaccess.dom.EventSubFormDAE;
import com.nortedor.mpost.dataaccess.dom.InstructionDAE;
import com.nortedor.shared.Tools;

import java.util.ArrayList;
import java.util.List;

public class EventBSE extends BusinessObject<EventDAE> {

    /**
     * These caches stay null until their getter first runs and are never reloaded, so this
     * instance does not see later database changes.
     */
    private List<EventSubFormBSE> m_subForms;
    private List<InstructionBSE> m_instructions;
    private SparseArray<EventFieldBSE> m_fieldByPersistentIDs;

    public String getName() {

        return this.m_InnerObject.getName();
    }

    public String getDescription() {

        return this.m_InnerObject.getDescription();
    }

    public String getCategory() {

        return this.m_InnerObject.getCategory();
    }

    public boolean canStandby() {

        return this.m_InnerObject.canStandby();
    }

    public String getType() {

        return this.m_InnerObject.getType();
    }

    public int getLastUsageCount() {

        return this.m_InnerObject.getLastUsageCount();
    }

    public void setLastUsageCount(int count) {

        this.m_InnerObject.setLastUsageCount(count);
    }

    public List<InstructionBSE> getInstructions() {

        // The list is filled only once; if the primary key is empty, an empty list is cached.
        if (m_instructions == null) {

            m_instructions = new ArrayList<InstructionBSE>();

            final String PrimaryKey = getStringID();

            if (Tools.Strings.isEmpty(PrimaryKey) == false) {

                // Instructions are reached through the EventInstruction link table and come back
                // in Rank order.
                final String SQL = "SELECT Id, Title FROM Instruction WHERE Id IN (SELECT FK_Instruction FROM EventInstruction WHERE FK_Event=?) ORDER BY Rank ASC";

                final List<InstructionDAE> Instructions = DataContext.FindCollectionBySql(ApplicationServer.getApplicationContext(), InstructionDAE.class, SQL, PrimaryKey);

                for (InstructionDAE instruction : Instructions) {

                    // Instructions for which BusinessContext returns null are skipped.
                    final InstructionBSE instructionBSE = BusinessContext.getObject(InstructionBSE.class, instruction);

                    if (instructionBSE != null) {

                        m_instructions.add(instructionBSE);
                    }
                }
            }
        }

        return m_instructions;
    }

    public List<EventSubFormBSE> getSubForms() {

        if (m_subForms == null) {

            m_subForms = new ArrayList<EventSubFormBSE>();

            final String PrimaryKey = this.getStringID();

            if (Tools.Strings.isEmpty(PrimaryKey) == false) {

                // Sub-forms are ordered by Rank, with Name breaking ties.
                for (EventSubFormDAE Group : DataContext.findAll(ApplicationServer.getApplicationContext(), EventSubFormDAE.class,
                        "FK_Event=?", PrimaryKey, "Rank ASC, Name ASC")) {

                    // Each sub-form receives this event as its parent.
                    m_subForms.add(new EventSubFormBSE(Group, this));
                }
            }
        }

        return m_subForms;
    }

    public EventFieldBSE getFieldByPersistentID(int persistentId) {

        // The index is built once from getSubForms. If two fields share a persistent ID, the later
        // one wins (by sub-form order, then field order), and an unknown ID returns null.
        if (m_fieldByPersistentIDs == null) {

            m_fieldByPersistentIDs = new SparseArray<EventFieldBSE>();

            for (EventSubFormBSE subForm : this.getSubForms()) {

                final List<EventFieldBSE> fields = subForm.getFields();

                for (EventFieldBSE field : fields) {

                    m_fieldByPersistentIDs.put(field.getPersistentId(), field);
                }
            }
        }

        return m_fieldByPersistentIDs.get(persistentId);
    }

    /**
     * The result is Valid unless a sub-form reports otherwise. The first Invalid stops the loop
     * and wins, and PartiallyImpossible holds if no Invalid follows: [Valid, PartiallyImpossible,
     * Valid] gives PartiallyImpossible, while [PartiallyImpossible, Invalid] gives Invalid.
     */
    public ConditionValidity getConditionsValidity() {

        ConditionValidity result = ConditionValidity.Valid;

        for (EventSubFormBSE subForm : this.getSubForms()) {

            final ConditionValidity groupResult = subForm.getConditionsValidity(this, true);

            if (groupResult.equals(ConditionValidity.Invalid)) {

                result = ConditionValidity.Invalid;

                break;

            } else if (groupResult.equals(ConditionValidity.PartiallyImpossible)) {

                result = ConditionValidity.PartiallyImpossible;
            }
        }

        return result;
    }

    public EventBSE(EventDAE innerObject) {

        super(innerObject);
    }

    public EventBSE(String primaryKey) {

        super(primaryKey);
    }
}
