/*
 * Wraps a lock to be removed and converts it to and from a byte buffer or Base64 string that holds
 * only the lock's ID. Reading reloads the lock through LockDAE, so an ID that no longer loads
 * gives no object.
 */
package com.nortedor.mpost.business.dom;

import android.content.Context;
import android.util.Base64;

import com.nortedor.mpost.dataaccess.dom.LockDAE;
import com.nortedor.shared.Tools;

import java.io.IOException;

public class LockRemoveBSE
{
	private final LockDAE m_lock;
	
	public LockDAE getLock()
	{
		return m_lock;
	}
	
	public static LockRemoveBSE buildFromBuffer(Context p_ctx, byte[] p_buffer)
   {
      Tools.Buffer.Reader reader = new Tools.Buffer.Reader(p_buffer);
      LockRemoveBSE result = null;

      // Null comes back for a buffer with no data, a failed string read, or a lock that does not
      // load.
      if (reader.hasMoreData())
      {
         try
         {
            String lockID = reader.pullString();
            LockDAE lock = new LockDAE();
            if (lock.load(p_ctx, lockID) == false)
            {
            	return null;
            }
            
            result = new LockRemoveBSE(lock);
         }
         catch (IOException e) { }
      }

      return result;
   }
   
   public byte[] serializeAsBuffer()
   {
      Tools.Buffer.Writer writer = new Tools.Buffer.Writer();

      writer.putString(m_lock != null ? m_lock.getId() : null);
      
      return writer.getBuffer();
   }
   
   public static LockRemoveBSE buildFromString(Context p_ctx, String p_source)
   {
      // An empty or null source is passed on as a null buffer instead of being decoded.
      byte[] buffer = Tools.Strings.isEmpty(p_source) == false ? Base64.decode(p_source, Base64.DEFAULT) : null;
      return buildFromBuffer(p_ctx, buffer);
   }

   public String serializeAsString()
   {
      String result = null;
      byte[] buffer = serializeAsBuffer();

      // An empty serialised buffer yields null instead of an empty Base64 string.
      if (buffer != null && buffer.length > 0)
      {
         result = Base64.encodeToString(buffer, Base64.DEFAULT);
      }

      return result;
   }
   
   public LockRemoveBSE(LockDAE p_lock)
   {
   	m_lock = p_lock;
   }
}
