/*
 * A named sub-form of an event occurrence, with its list of fields.
 */
package com.nortedor.mview.remote.objectmodel;

import java.util.List;

public class EventSubFormInfoRSE {
	public String Name;
	public List<EventFieldInfoRSE> Fields;
}
