/*
 * Wraps a StripDAE record directly, without the BusinessObject base class, exposing its fields and
 * loading the linked course or round incident through BusinessContext on first access. The linked
 * object's ID is kept in a single object ID field on the record, next to a type string.
 */
package com.nortedor.mpost.business.dom;

import com.nortedor.mpost.business.ApplicationServer;
import com.nortedor.mpost.business.BusinessContext;
import com.nortedor.mpost.dataaccess.dom.StripDAE;
import com.nortedor.shared.Tools;

public class StripBSE
{
	private StripDAE m_innerObject;
	private CourseBSE m_course;
	private RoundIncidentBSE m_roundIncident;

	public String getName()
	{
		return m_innerObject.getName();
	}

	public void setName(String name)
	{
		m_innerObject.setName(name);
	}

	public String getReference()
	{
		return m_innerObject.getReference();
	}

	public void setReference(String reference)
	{
		m_innerObject.setReference(reference);
	}

	public String getTechnology()
	{
		return m_innerObject.getTechnology();
	}

	public int getRank()
	{
		return m_innerObject.getRank();
	}

	public void setRank(int rank)
	{
		m_innerObject.setRank(rank);
	}

	public String getDescription()
	{
		return m_innerObject.getDescription();
	}

	public void setDescription(String description)
	{
		m_innerObject.setDescription(description);
	}

	public String getGuardroomID()
	{
		return m_innerObject.getGuardroomID();
	}

	public CourseBSE getCourse()
	{
		if(m_course == null)
		{
			// getCourse and getRoundIncident both read this same object ID field, and setCourse
			// writes it.
			String courseID = m_innerObject.getObjectID();

			/// Load course if specified
			if(!Tools.Strings.isEmpty(courseID))
			{
				m_course = BusinessContext.getObject(CourseBSE.class, courseID);
			}
		}
		return m_course;
	}

	public void setCourse(CourseBSE course)
	{
		this.m_course = course;
		this.m_innerObject.setObjectID(this.m_course != null ? this.m_course.getStringID() : null);
	}

	public RoundIncidentBSE getRoundIncident()
	{
		if(m_roundIncident == null)
		{
			String fk_RoundIncident = m_innerObject.getObjectID();

			/// Load round incident if specified
			if(!Tools.Strings.isEmpty(fk_RoundIncident))
			{
				m_roundIncident = BusinessContext.getObject(RoundIncidentBSE.class, fk_RoundIncident);
			}
		}
		return m_roundIncident;
	}

	/**
	 * Get type of the inner dom object relation.
	 * @return The type string, if set, null otherwise.
	 */
	public String getType() {
		return m_innerObject.getType();
	}

	/**
	 * Set type of the inner dom object relation.
	 */
	public void setType(String type) {
		m_innerObject.setType(type);
	}


	public StripBSE(StripDAE dae)
	{
		// A null record is replaced with an empty StripDAE, so the getters never dereference null.
		m_innerObject = (dae!=null? dae : new StripDAE());
	}

	public StripBSE(String stripID)
	{
		m_innerObject = new StripDAE();

		// Loads the strip by ID through the application context. If the ID is empty or loading
		// fails, the fresh record just gets the given ID, so the object still carries it while its
		// other fields stay as a new StripDAE has them.
		if(Tools.Strings.isEmpty(stripID) || !m_innerObject.load(ApplicationServer.getApplicationContext(), stripID))
		{
			m_innerObject.setId(stripID);
		}
	}
}
