/*
 * Result of getEventLogData: a success flag, the TrueEventType value and the ObjectId of the
 * entry.
 */
package com.nortedor.mview.remote.objectmodel;

public class GetEventLogDataResponseRSE {
	public boolean Success;
	public String TrueEventType;
	public String ObjectId;
}
