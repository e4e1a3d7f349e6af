/*
 * Getter-and-setter record of an object ID, an event type string and free-form dependency data.
 */
package com.nortedor.mpost.business.dom;

public class LogbookEventLogDataBSE
{
	/**
	 * Typed as Object, so any payload can be stored and readers must cast it themselves.
	 */
	private Object DependencyData;
	private String ObjectId;
	private String TrueEventType;


	public Object getDependencyData()
	{
		return DependencyData;
	}

	public void setDependencyData(Object p_dependencyData)
	{
		DependencyData = p_dependencyData;
	}

	public String getObjectId()
	{
		return ObjectId;
	}


	public void setObjectId(String p_objectId)
	{
		ObjectId = p_objectId;
	}

	public String getTrueEventType()
	{
		return TrueEventType;
	}

	public void setTrueEventType(String p_trueEventType)
	{
		TrueEventType = p_trueEventType;
	}

}
