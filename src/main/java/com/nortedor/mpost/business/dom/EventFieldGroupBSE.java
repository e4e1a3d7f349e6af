/*
 * Event field group identified by name and rank combined. The string ID from the constructor
 * drives equality and hashing.
 */
package com.nortedor.mpost.business.dom;

import com.nortedor.mpost.business.IStringIdentified;

public class EventFieldGroupBSE implements IStringIdentified {

	// *******************************************************************************
	// Members
	// *******************************************************************************

	private static final String STRING_ID_FORMAT = "__%1$s__%2$d__";
	private String m_stringID;
	private String m_name;
	private int m_rank;

	// *******************************************************************************
	// Pseudo-public methods
	// *******************************************************************************

	public String getName(){ return m_name; }

	public int getRank(){ return m_rank; }

	@Override
	public String getStringID() { return m_stringID; }

	@Override
	public boolean equals(Object o) {
		if (o == null) return false;
		// Accepts an instance of this object's class or any subclass of it.
		if (this.getClass().isInstance(o) == false) return false;
		String p = this.getStringID();
		// The constructor always formats an ID, so the identity-based fallback applies only if the
		// ID is null.
		if (p == null) return super.equals(o);
		return p.equals(((EventFieldGroupBSE) o).getStringID());
	}//equals

	@Override
	public int hashCode() {
		String p = this.getStringID();
		if (p == null) return super.hashCode();
		return p.hashCode();
	}




	public EventFieldGroupBSE(String name, int rank){
		m_name = name;
		m_rank = rank;
		// Name "Main" with rank 2 gives "__Main__2__", so two groups with the same name and rank
		// are equal.
		m_stringID = String.format(STRING_ID_FORMAT, name, rank);
	}//EventFieldGroupBSE

}
