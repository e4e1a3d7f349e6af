/*
 * Business-layer view of a round incident record: each getter and the usage-count setter forward
 * straight to the inner RoundIncidentDAE held by BusinessObject. An instance either wraps an
 * existing record or is built from an ID handed to the base class.
 */
package com.nortedor.mpost.business.dom;

import com.nortedor.mpost.business.BusinessObject;
import com.nortedor.mpost.dataaccess.dom.RoundIncidentDAE;

public class RoundIncidentBSE extends BusinessObject<RoundIncidentDAE>
{
	public boolean getReportRequested()
	{
		return m_InnerObject.getReportRequested();
	}
	
	public String getName()
	{
		return m_InnerObject.getName();
	}

	public String getPriority() {
		return m_InnerObject.getPriority();
	}

	public int getLastUsageCount() {
		return m_InnerObject.getLastUsageCount();
	}

	public void setLastUsageCount(int lastUsageCount) {
		m_InnerObject.setLastUsageCount(lastUsageCount);
	}

	public RoundIncidentBSE(RoundIncidentDAE innerObject) {
		super(innerObject);
	}

	public RoundIncidentBSE(String id) {
		super(id);
	}
}
