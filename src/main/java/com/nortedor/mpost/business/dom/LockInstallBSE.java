/*
 * Ties a lock, loaded by its ID through LockDAE, to a free-text comment and a
 * LockInstallLocationBSE, and converts that bundle to and from a byte buffer or a Base64 string.
 * The buffer holds the lock ID, then the comment, then the location's own nested buffer, and
 * buildFromBuffer reads them back in that order, so both sides must change together. The string
 * forms only wrap the buffer forms in Base64.
 */
package com.nortedor.mpost.business.dom;

import android.content.Context;
import android.util.Base64;

import com.nortedor.mpost.dataaccess.dom.LockDAE;
import com.nortedor.shared.Tools;

import java.io.IOException;

public class LockInstallBSE
{
	private final LockDAE m_lock;
	private String m_comment;
	/**
	 * Never null: the constructor creates an empty location, and buildFromBuffer only replaces it
	 * with a parsed one.
	 */
	private LockInstallLocationBSE m_location;
	
	public LockDAE getLock()
	{
		return m_lock;
	}
	
	public String getComment()
	{
		return m_comment;
	}
	

	public void setComment(String p_comment)
	{
		m_comment = p_comment;
	}
	
	public LockInstallLocationBSE getLocation()
	{
		return m_location;
	}
	
	public static LockInstallBSE buildFromBuffer(Context p_ctx, byte[] p_buffer)
   {
      Tools.Buffer.Reader reader = new Tools.Buffer.Reader(p_buffer);
      LockInstallBSE result = null;

      if (reader.hasMoreData())
      {
         try
         {
            String lockID = reader.pullString();
            LockDAE lock = new LockDAE();
            // An unknown or unloadable lock ID makes the whole entry unreadable, so null is
            // returned rather than an object with no lock.
            if (lock.load(p_ctx, lockID) == false)
            {
            	return null;
            }
            
            result = new LockInstallBSE(lock);

            // A separate try, so a buffer holding only the lock ID still yields an object, with a
            // null comment and an empty location.
            try
            {
               result.m_comment = reader.pullString();
               result.m_location = LockInstallLocationBSE.buildFromBuffer(reader.pullBuffer());
            }
            catch (IOException e) { }
         }
         catch (IOException e) { }
      }

      return result;
   }
   
   public byte[] serializeAsBuffer()
   {
      Tools.Buffer.Writer writer = new Tools.Buffer.Writer();

      writer.putString(m_lock != null ? m_lock.getId() : null);
      writer.putString(m_comment);
      writer.putBuffer(m_location.serializeAsBuffer());
      
      return writer.getBuffer();
   }
   
   public static LockInstallBSE buildFromString(Context p_ctx, String p_source)
   {
      byte[] buffer = Tools.Strings.isEmpty(p_source) == false ? Base64.decode(p_source, Base64.DEFAULT) : null;
      return buildFromBuffer(p_ctx, buffer);
   }

   public String serializeAsString()
   {
      String result = null;
      byte[] buffer = serializeAsBuffer();

      if (buffer != null && buffer.length > 0)
      {
         result = Base64.encodeToString(buffer, Base64.DEFAULT);
      }

      return result;
   }
   
   public LockInstallBSE(LockDAE p_lock)
   {
   	m_lock = p_lock;
   	m_location = new LockInstallLocationBSE();
   }
}
