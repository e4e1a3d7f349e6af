/*
 * Holds an ordered list of location levels, where a level's position in the list is also its level
 * number. Levels are added one at a time through getLevel, filled through the setLevel overloads
 * and cut back with removeBelow. The list is serialised as a sequence of nested per-level buffers.
 */
package com.nortedor.mpost.business.dom;

import com.nortedor.shared.Tools;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LockInstallLocationBSE
{
	private final List<LockInstallLocationLevelBSE> m_levels;
	
	public boolean isEmpty()
	{
		return m_levels.isEmpty() || (m_levels.get(0).isEmpty());
	}
	
	/**
	 * Returns an existing level, appends a new one when p_level equals the current size, and
	 * returns null beyond that; with two levels, getLevel(2) creates level 2, but getLevel(3)
	 * gives null.
	 */
	public LockInstallLocationLevelBSE getLevel(int p_level)
	{
		if (p_level < 0) return null;
		if (p_level > m_levels.size()) return null;
		
		if (p_level == m_levels.size())
		{
			LockInstallLocationLevelBSE value = new LockInstallLocationLevelBSE(this);
			value.setLevel(p_level);
			m_levels.add(value);
		}
		
		return m_levels.get(p_level);
	}
	
	public void setLevel(int p_level, long p_id)
	{
		LockInstallLocationLevelBSE level = getLevel(p_level);
		
		if (level != null)
		{
			level.setLockInstallationLevelID(p_id);
		}
	}
	
	public void setLevel(int p_level, String p_name)
	{
		LockInstallLocationLevelBSE level = getLevel(p_level);
		
		if (level != null)
		{
			level.setLevelName(p_name);
		}
	}
	
	/**
	 * Keeps only the first p_lastIndex levels, so five levels and removeBelow(2) leave levels 0
	 * and 1; p_lastIndex must not be negative.
	 */
	public void removeBelow(int p_lastIndex)
	{
		while (m_levels.size() > p_lastIndex)
			m_levels.remove(p_lastIndex);
	}
	
	public static LockInstallLocationBSE buildFromBuffer(byte[] p_buffer)
   {
      Tools.Buffer.Reader reader = new Tools.Buffer.Reader(p_buffer);
      LockInstallLocationBSE result = new LockInstallLocationBSE();

      try
      {
	      while (reader.hasMoreData())
	      {
	         LockInstallLocationLevelBSE lockInstallLocationLevel = LockInstallLocationLevelBSE.buildFromBuffer(result, reader.pullBuffer());
	         // Levels whose sub-buffer has no data are skipped, and each level number is taken
	         // from the list size so the kept levels stay numbered without gaps.
	         if (lockInstallLocationLevel == null) continue;
	         lockInstallLocationLevel.setLevel(result.m_levels.size());
	
	         result.m_levels.add(lockInstallLocationLevel);
	      }
      }
      catch (IOException e) { }

      return result;
   }
   
   public byte[] serializeAsBuffer()
   {
      Tools.Buffer.Writer writer = new Tools.Buffer.Writer();

      for (LockInstallLocationLevelBSE level : m_levels)
      {
      	writer.putBuffer(level.serializeAsBuffer());
      }
      
      return writer.getBuffer();
   }
   
   public LockInstallLocationBSE()
   {
   	m_levels = new ArrayList<LockInstallLocationLevelBSE>();
   }
}
