/*
 * Reference, name, state and comment of one item in a shift's material lists.
 */
package com.nortedor.mview.remote.objectmodel;

public class MaterialStateInfoRSE {
	public String Reference;
	public String Name;
	public String State;
	public String Comment;
}
