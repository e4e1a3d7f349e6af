package app.sync;

import android.content.Context;

/**
 * A queued action: its fields are stored with the action (see QueuedSyncAction) and it is run by
 * the synchronisation when its "Upload" row comes up; execute returns false to keep it queued.
 */
public abstract class QueuedAction extends QueuedSyncAction {

	public abstract boolean execute(Context context);
}
