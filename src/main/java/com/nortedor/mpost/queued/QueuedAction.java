/*
 * Buffered action base; subclasses implement upload, which takes a Context and returns a boolean.
 */
package com.nortedor.mpost.queued;

import android.content.Context;

import com.nortedor.mpost.business.BufferObject;

public abstract class QueuedAction extends BufferObject {

	public abstract boolean upload(Context context);
	
}
