/*
 * One level of an install location, named either by a level ID or by a free-text name, plus its
 * position number and a back-reference to the owning location. The setters keep the ID and the
 * name from both being set, while buildFromBuffer assigns the fields directly and restores
 * whatever pair was stored.
 */
package com.nortedor.mpost.business.dom;

import com.nortedor.shared.Tools;

import java.io.IOException;

public class LockInstallLocationLevelBSE
{
	private final LockInstallLocationBSE m_lockInstallLocation;
	
	public LockInstallLocationBSE getLockInstallLocation()
	{
		return m_lockInstallLocation;
	}
	
	
	/**
	 * Not serialised; the owning location sets it from the level's list position.
	 */
	public int m_level;
	
	public int getLevel()
	{
		return m_level;
	}
	
	public void setLevel(int p_level)
	{
		m_level = p_level;
	}

	
	
	public boolean isEmpty()
	{
		return m_lockInstallationLevelID == null
					&& Tools.Strings.isEmpty(m_levelName);
	}
	
	public Long m_lockInstallationLevelID;
	
	public Long getLockInstallationLevelID()
	{
		return m_lockInstallationLevelID;
	}
	
	/**
	 * A non-null ID clears the name; passing null leaves the name as it was.
	 */
	public void setLockInstallationLevelID(Long p_id)
	{
		m_lockInstallationLevelID = p_id;
		if (p_id != null)
			m_levelName = null;
	}
	
	
	public String m_levelName;
	
	public String getLevelName()
	{
		return m_levelName;
	}
	
	/**
	 * A non-empty name clears the ID; an empty or null name leaves the ID untouched.
	 */
	public void setLevelName(String p_value)
	{
		m_levelName = p_value;
		if (Tools.Strings.isEmpty(p_value) == false)
			m_lockInstallationLevelID = null;
	}
	
	
	public static LockInstallLocationLevelBSE buildFromBuffer(LockInstallLocationBSE p_lockInstallLocation, byte[] p_buffer)
   {
      Tools.Buffer.Reader reader = new Tools.Buffer.Reader(p_buffer);
      LockInstallLocationLevelBSE result = null;

      if (reader.hasMoreData())
      {
         result = new LockInstallLocationLevelBSE(p_lockInstallLocation);

         try
         {
            // The read order, nullable long then string, must match serializeAsBuffer.
            result.m_lockInstallationLevelID = reader.pullNLong();
            result.m_levelName = reader.pullString();
         }
         catch (IOException e) { }
      }

      return result;
   }
   
   public byte[] serializeAsBuffer()
   {
      Tools.Buffer.Writer writer = new Tools.Buffer.Writer();

      writer.putNLong(m_lockInstallationLevelID);
      writer.putString(m_levelName);
      
      return writer.getBuffer();
   }
	
	public LockInstallLocationLevelBSE(LockInstallLocationBSE p_lockInstallLocation)
	{
		m_lockInstallLocation = p_lockInstallLocation;
	}
}
