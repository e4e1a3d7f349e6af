/*
 * Wraps one data object, whose class is read from the generic argument the subclass gives to
 * BusinessObject, and passes identity, saving and deleting to the data layer. Saving with a sync
 * action also records a pending synchronization row for the object and broadcasts a request to
 * force an upload. Equality and hash code follow the id, falling back to object identity when
 * there is none.
 */
package com.nortedor.mpost.business;

import android.content.Context;

import com.nortedor.mpost.LegacyTools;
import com.nortedor.mpost.dataaccess.DataContext;
import com.nortedor.mpost.dataaccess.DataObject;
import com.nortedor.mpost.dataaccess.dom.SynchronizedObjectDAE;
import com.nortedor.shared.BroadcastManager;
import com.nortedor.shared.Tools;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public abstract class  BusinessObject<T extends DataObject> implements IStringIdentified {
	
	protected T m_InnerObject = null;
	
	public BusinessObject() { m_InnerObject =  DataObject.newInstance(getDataObjectClass());  }
	/**
	 * A null data object is replaced by a fresh empty instance, so m_InnerObject is never null
	 * after this constructor.
	 */
	public BusinessObject(T data) { m_InnerObject = data == null ? DataObject.newInstance(getDataObjectClass()): data;  }
	
	/**
	 * Loads the row with this id; when the id is blank or not found, a new empty object is created
	 * carrying the given id.
	 */
	public BusinessObject(String id) { 
		if (!Tools.Strings.isEmpty(id))
			m_InnerObject = DataContext.FindObjectById(ApplicationServer.getApplicationContext(), getDataObjectClass(), id); 

		if (m_InnerObject == null) {
			m_InnerObject =  DataObject.newInstance(getDataObjectClass());
			m_InnerObject.setId(id);
		}
	}
	
	
	/**
	 * Reuses the pending sync row for the same object id and action, so saving again with one
	 * action does not queue a second record; otherwise it builds a new one stamped with the
	 * current user and the table name.
	 */
	private SynchronizedObjectDAE getSynchronizeObject(SynchronizeAction action) {
		SynchronizedObjectDAE dao = null;
		
		String localID = getStringID();
		if (!Tools.Strings.isEmpty(localID)) {
			Context context = ApplicationServer.getApplicationContext();
			dao = DataContext.FindObjectBySql(context, SynchronizedObjectDAE.class, "SELECT * FROM SynchronizedObject WHERE ObjectId = ? AND Action = ?", localID, action);
		}
		
		if (dao == null) {
			dao = new SynchronizedObjectDAE();
			dao.setUserID(Tools.Strings.emptyIfNull(SessionManager.getUserID()));
			dao.setObjectId(localID);
			dao.setAction(action.toString());
			dao.setObjectType(m_InnerObject.getTableName());
			dao.setCreateDateUTC(LegacyTools.getUniqueUTCNow());
		}
		
		return dao;
	}
		
	@Override
	public String getStringID() {
		return m_InnerObject == null ? null : m_InnerObject.getId();
	}

	public void setStringID(String id) {
		if (m_InnerObject == null)
			return;
		
		m_InnerObject.setId(id);
	}
	
	public T getInnerObject() {
		return m_InnerObject;
	}
	
	/**
	 * Instances of the same class are equal when their ids are equal. With no id,
	 * identity is used, which matches hashCode.
	 */
	@Override
	public boolean equals(Object obj) {
		boolean equals = false;
		
		if (obj != null && getClass() == obj.getClass()) {
			String id = getStringID();
			if (id == null)
				equals = super.equals(obj);
			else
				equals = id.equals(((BusinessObject<?>) obj).getStringID());
		}
		
		return equals;
	}
	
	@Override
	public int hashCode() {
		String id = getStringID();
		return id == null ? super.hashCode() : id.hashCode();
	}

	public void Save() {
		Save(null);
	}
	
	public void Save(boolean ignorePks) {
		Save(null, ignorePks);
	}
	
	public void Save(SynchronizeAction action) {
		Save(action, false);
	}
	
	/**
	 * The data object is always saved; the sync row and the upload broadcast follow only when an
	 * action is given.
	 */
	public void Save(SynchronizeAction action, boolean ignorePks) {
		Context context = ApplicationServer.getApplicationContext();
		DataContext.SaveObject(context, m_InnerObject, ignorePks);
		
		if (action == null) return;
		DataContext.SaveObject(context, getSynchronizeObject(action));
		BroadcastManager.send(context, "Broadcast.FORCE_UPLOAD");
	}
	
	/**
	 * Does nothing without an id; afterwards the id is null, so equals and hashCode fall back to
	 * object identity.
	 */
	public void Delete() {
		if (!Tools.Strings.isEmpty(getStringID())) {
			DataContext.DeleteObject(ApplicationServer.getApplicationContext(), m_InnerObject);
			setStringID(null);
		}
	}
	
	/**
	 * Walks up to the class directly extending BusinessObject and reads its first type argument,
	 * so that class must name a concrete data class, such as BusinessObject<SomeDAE>, or the cast
	 * fails.
	 */
	private Class<T> getDataObjectClass() {
		Class<?> clz = getClass();
		
		Class<?> parent = clz.getSuperclass();
		Type parentType = clz.getGenericSuperclass();
		while (parent != BusinessObject.class) {
			clz = parent;
			parent = clz.getSuperclass();
			parentType = clz.getGenericSuperclass();
		}

		Type[] parameterizedTypes =  ((ParameterizedType)parentType).getActualTypeArguments();
		@SuppressWarnings("unchecked") // Type safe
		Class<T> dataClass = (Class<T>) parameterizedTypes[0];
		
		return dataClass;
	}
}
