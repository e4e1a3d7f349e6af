/*
 * Wraps one stored visit custom field definition and exposes its properties. Its option items are
 * loaded on first request, either from its own item rows or from the custom list it points to, and
 * kept for later calls. The mandatory flag of a GPS field is checked against configuration each
 * time it is read.
 */
package com.nortedor.mpost.business.dom;

import com.nortedor.mpost.business.ApplicationServer;
import com.nortedor.mpost.business.DOMServices;
import com.nortedor.mpost.dataaccess.DataContext;
import com.nortedor.mpost.dataaccess.dom.CustomListItemDAE;
import com.nortedor.mpost.dataaccess.dom.VisitCustomFieldDAE;
import com.nortedor.mpost.dataaccess.dom.VisitCustomFieldItemDAE;
import com.nortedor.shared.Repository;

import java.util.ArrayList;
import java.util.List;

public class VisitCustomFieldBSE
{
	/**
	 * Never null after construction, because a null argument is replaced by an empty DAE, so the
	 * delegating getters need no null checks.
	 */
	private VisitCustomFieldDAE m_innerObject;
	private List<VisitCustomFieldItemDAE> m_fieldItems;
    private List<CustomListItemDAE> m_customListItems;
	
	public String getId() { return m_innerObject.getId(); }
	public String getName() { return m_innerObject.getName(); }

    public boolean getIsMandatory() {
        boolean isMandatory = m_innerObject.getIsMandatory();
        // A mandatory GPS field is only enforced when GPS is enabled in the configuration
        if (isMandatory && "GPS".equals(getType())) {
            return Repository.getConfigurationManager().getBoolean(ApplicationServer.getApplicationContext(), "GPS_ENABLED");
        }
        return isMandatory;
    }

	public String getType() { return m_innerObject.getType(); }
	
	public List<VisitCustomFieldItemDAE> getFieldItems()
	{
		// Loaded once, in ascending Rank order, and the same list is returned on every later call,
		// so rows added afterwards don't appear in this instance.
		if (m_fieldItems == null)
			m_fieldItems = DataContext.findAll(ApplicationServer.getApplicationContext(), VisitCustomFieldItemDAE.class, "FK_VisitCustomField=?", getId(), "Rank ASC");

		return m_fieldItems;
	}

    public List<CustomListItemDAE> getCustomListItems()
    {
        if (m_customListItems == null)
        {
            // Items come from the shared custom list named by the field, not from the field's own
            // item rows used by getFieldItems.
            m_customListItems = DOMServices.CustomList.getItems(m_innerObject.getCustomListID());

            // Falling back to an empty list lets callers such as getText iterate without a null
            // check. It also stops later calls from repeating the lookup.
            if (m_customListItems == null)
                m_customListItems = new ArrayList<CustomListItemDAE>();
        }

        return m_customListItems;
    }

	public String getImageCanvasUrl() { return m_innerObject.getImageCanvasUrl(); }
	public String getTag() { return m_innerObject.getTag(); }

    public VisitCustomFieldBSE(VisitCustomFieldDAE dae) {
        if (dae != null) {
            m_innerObject = dae;
        } else {
            m_innerObject = new VisitCustomFieldDAE();
        }
    }
}
