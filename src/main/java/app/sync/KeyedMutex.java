/*
 * Callers get a lock object from acquire, synchronize on it, and must call release with the same
 * namespace and key once for each acquire. All counting happens under the monitor of the locks
 * map.
 */
package app.sync;

import app.util.StringUtils;

import java.util.HashMap;

// Reference-counted lock objects shared per namespace/key pair
public final class KeyedMutex
{
   public static final HashMap locks = new HashMap();

   public static final class LockEntry
   {
      public int    refCount = 0;
      public final Object lock     = new Object();
   }

   public static Object acquire(String namespace, String key)
   {
      Object lockObj = null;

      key = StringUtils.join(namespace, key, "_");
      synchronized(locks)
      {
         LockEntry entry = (LockEntry)locks.get(key);
         if (entry == null)
         {
            entry = new LockEntry();
            locks.put(key, entry);
         }

         entry.refCount++;

         lockObj = entry.lock;
      }

      return lockObj;
   }

   public static void release(String namespace, String key)
   {
      key = StringUtils.join(namespace, key, "_");
      synchronized(locks)
      {
         LockEntry entry = (LockEntry)locks.get(key);
         // A release without a matching acquire is ignored. When the count reaches zero the entry
         // is dropped, so a later acquire creates a new lock object.
         if (entry != null && entry.refCount > 0)
         {
            entry.refCount--;

            if (entry.refCount == 0)
            {
               locks.remove(key);
            }
         }

      }
   }
}
