/*
 * Plain data holder for composing a new mail message with recipients and an optional reply
 * reference.
 */
package com.nortedor.mpost.business.dom;

import java.util.Set;

public class NewMailMessageBSE {

	public String Subject;
	public String Body;
	public Set<String> ToMailUserIDs;
	public Set<String> CcMailUserIDs;
	public String InReplyToMessageID;
	public boolean Important;
	
}
