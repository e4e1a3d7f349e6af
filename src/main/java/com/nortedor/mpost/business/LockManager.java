/*
 * Hands out one shared lock object per entity and id pair and counts how many holders have
 * acquired it. Callers synchronize on the returned object and must later call release with the
 * same pair. When the count reaches zero the entry is dropped, so the next acquire creates a new
 * object.
 */
package com.nortedor.mpost.business;

import com.nortedor.shared.Tools;

import java.util.HashMap;
import java.util.Map;

public final class LockManager {

	public static final String LOCK_EVENTOCCURRENCE = "EventOccurrence";
	public static final String LOCK_ROUND = "Round";
	public static final String LOCK_STRIPCHECKED = "StripChecked";
	public static final String LOCK_AUDIT_SYNC = "AuditFeatureSync";

	public static Object acquire(String entity, String id){
		String key = Tools.Strings.combine(entity, id, "_");
		Object lock;
		synchronized(LockManager.m_locks){
			LockBag bag = LockManager.m_locks.get(key);
			if(bag == null){
				bag = new LockBag();
				LockManager.m_locks.put(key, bag);
			}
			bag.RefCount++;
			lock = bag.Lock;
		}
		return lock;
	}

	public static void release(String entity, String id){
		String key = Tools.Strings.combine(entity, id, "_");
		synchronized(LockManager.m_locks){
			LockBag bag = LockManager.m_locks.get(key);
			// Releasing an unknown key, or one already at zero, does nothing.
			if(bag != null && bag.RefCount > 0){
				bag.RefCount--;
				if(bag.RefCount == 0)
					LockManager.m_locks.remove(key);
			}
		}
	}

	private LockManager(){ /* dummy constructor */ }

	private static class LockBag{
		public int RefCount = 0;
		public Object Lock = new Object();
	}

	private static final Map<String, LockBag> m_locks = new HashMap<String, LockBag>();

}
