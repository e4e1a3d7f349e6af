/*
 * Builds business objects by reflection, either from an id, from a data object, or by loading a
 * data object by id and then wrapping it. Each factory returns null when the object cannot be
 * built rather than throwing a reflection error.
 */
package com.nortedor.mpost.business;

import android.content.Context;

import com.nortedor.mpost.dataaccess.DataContext;
import com.nortedor.mpost.dataaccess.DataObject;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public final class BusinessContext {

	/**
	 * Calls the public String constructor; an exception thrown by that constructor is rethrown
	 * unchecked, while a missing constructor or other reflection failure gives null.
	 */
	public static <T extends BusinessObject<?>> T getObject(Class<T> businessClass, String id) {
		T result = null;
		
		try {
			Constructor<T> ctorId = businessClass.getConstructor(String.class);
			if (ctorId != null)
				result = ctorId.newInstance(id);
			
		}catch (InvocationTargetException ex) {
			Throwable cause = ex.getCause();
			if (cause instanceof RuntimeException)
				throw (RuntimeException) cause;
			if (cause instanceof Error)
				throw (Error) cause;
			throw new RuntimeException(cause);
		}catch (Exception ex) { }
		
		return result;
	}
	
	public static <T extends BusinessObject<?>, K extends DataObject> T getObject(Class<T> businessClass, K dataInstance) {
		T result = null;
		
		try {
			// The constructor must take the exact runtime class of the data object; a null data
			// object or any exception, including one from the constructor, gives null.
			Constructor<T> ctor = businessClass.getConstructor(dataInstance.getClass());
			if (ctor != null)
				result = ctor.newInstance(dataInstance);
			
		}catch (Exception ex) { }
		
		return result;
	}
	
	public static <T extends BusinessObject<?>, K extends DataObject> T getObject(Class<T> businessClass, Class<K> dataClass, String id) {
		T result = null;
		
		Context context = ApplicationServer.getApplicationContext();
		// An id with no stored row gives null instead of a new empty object.
		K data = DataContext.FindObjectById(context, dataClass, id);
		
		if (data != null)
			result = getObject(businessClass, data);
		
		return result;
	}
	
	private BusinessContext() {}
}
