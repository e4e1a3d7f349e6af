/*
 * Hands queued actions to the sync layer for upload and counts pending user assign and unassign
 * actions in the local store.
 */
package com.nortedor.mpost.business;

import app.sync.ItemAction;
import app.sync.QueuedAction;

import com.nortedor.mpost.dataaccess.DataContext;

public class ActionQueue {

	private ActionQueue() {

	}
	
	public static void enqueueAction(QueuedAction action) {
		// A null action is silently ignored.
		if (null == action) return;
		
		action.sync(ItemAction.Upload, false);
	}

    public static int getAssignActionCount() {
        // Joins the sync queue to the buffered payloads and counts only those whose Type is one of
        // the two listed user-assignment types.
        String sql = "SELECT count(*) FROM SynchronizedObject so\n" +
                "INNER JOIN Base64BufferObject bbo ON so.ObjectId = bbo.Id\n" +
                "WHERE bbo.Type IN ('.UnassignUserQAE', '.AssignUserQAE')";
        int ret = DataContext.getIntBySql(ApplicationServer.getApplicationContext(), sql);
        return ret;
    }
	
}
