/*
 * A named, typed field of an event sub-form, together with its value.
 */
package com.nortedor.mview.remote.objectmodel;

public class EventFieldInfoRSE {
	public String Type;
	public String Name;
	public EventFieldValueInfoRSE FieldValue;
}
