/*
 * Loads the acknowledged post orders for a session and marks the session as having them. upload
 * looks up the session by the stored ID and calls the remote loader. On success it updates the
 * session row and broadcasts a post-order change.
 */
package com.nortedor.mpost.queued.action;

import android.content.Context;

import com.nortedor.mpost.business.SessionManager;
import com.nortedor.mpost.dataaccess.dom.SessionDAE;
import com.nortedor.mpost.queued.QueuedAction;
import com.nortedor.mpost.remote.Remote;
import com.nortedor.shared.BroadcastManager;
import com.nortedor.shared.Tools;

import java.io.IOException;

public class LoadSessionAcknoledgedPostOrdersQAE extends QueuedAction {
    private String m_sessionID;

    @Override
    public boolean upload(Context context) {
        SessionDAE session = SessionManager.getSession(m_sessionID);
        boolean success = true;

        // A session that no longer exists ends the action with true and no remote call; otherwise
        // the loader's result is returned.
        if( session != null ) {
            success = Remote.Instruction.loadAcknowledgedPostOrders(context);

            if( success ) {
                session.setIsPostOrdersLoaded(true);
                session.update(context);

                BroadcastManager.send(context, "Broadcast.POSTORDER_CHANGE");
            }
        }

        return success;
    }

    public LoadSessionAcknoledgedPostOrdersQAE() {
        super();
    }

    public LoadSessionAcknoledgedPostOrdersQAE(String sessionID) {
        super();

        m_sessionID = sessionID;
    }

    @Override
    protected void buildEntityFromBuffer(Tools.Buffer.Reader reader) throws IOException {
        // Reads the single session ID written by fillBufferWithEntity.
        m_sessionID = reader.peekString8();
    }

    @Override
    protected void fillBufferWithEntity(Tools.Buffer.Writer writer) {
        writer.addString8(m_sessionID);
    }
}
