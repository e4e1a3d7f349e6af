/*
 * One material's reference, name, state text and comment.
 */
package com.nortedor.mpost.remote.rest.objectmodel;

public class MaterialStateInfoRSE
{
    public String Reference;
    public String Name;
    public String State;
    public String Comment;

	public MaterialStateInfoRSE()
	{
		
	}
}
