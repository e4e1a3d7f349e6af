/*
 * Queued action that loads the post orders the user has acknowledged and mirrors them into the
 * local Instruction table. For a session found by its key, it first marks every instruction new,
 * then clears the flag on each acknowledged id found locally. It then locks the session and
 * broadcasts a post order change. The session key is its only serialized field.
 */
package com.nortedor.mpost.queued.action;

import app.db.DatabaseManager;
import app.model4.InstructionRecord;
import app.model4.Session;
import app.sync.QueuedAction;
import app.sync.SessionManager;
import app.util.ByteArrayUtils;
import app.util.ServiceLocator;
import app.util.StringUtils;

import android.content.Context;

import java.io.IOException;
import java.util.List;

public class LoadSessionAcknowledgedPostOrdersQAE
        extends QueuedAction {
    public LoadSessionAcknowledgedPostOrdersQAE() {
    }

    public LoadSessionAcknowledgedPostOrdersQAE(String sessionKey) {
        this.sessionKey = sessionKey;
    }

    public String sessionKey;

    @Override
    public final void read(ByteArrayUtils.ByteReader rdr)
            throws IOException {
        this.sessionKey = rdr.readShortString();
    }

    @Override
    public final void write(ByteArrayUtils.ByteWriter wtr) {
        wtr.writeShortString(this.sessionKey);
    }

    @Override
    public final boolean execute(Context appContext) {
        boolean ok = true;
        Session session = SessionManager.getSessionForUser(this.sessionKey);
        if (session != null) {
            List<String> postOrderIds = ServiceLocator.syncInfo.getAcknowledgedPostOrderIds();
            // ok ends up false only when the sync service returns no id list. An empty list still
            // succeeds and leaves every instruction flagged new.
            ok = false;
            if (postOrderIds != null) {
                String flagAllNewQry = "UPDATE Instruction SET IsNew=1";
                // Everything is flagged new first, so instructions that are no longer acknowledged
                // go back to new. The loop then clears the flag only on the listed ids, skipping
                // ids with no local row.
                DatabaseManager.execute(appContext, flagAllNewQry);
                for (String acknowledgeKey : postOrderIds) {
                    InstructionRecord acknowledgedInstruction = DatabaseManager.findById(appContext, InstructionRecord.class, acknowledgeKey);
                    if (acknowledgedInstruction != null) {
                        acknowledgedInstruction.isNew = 0;
                        DatabaseManager.save(appContext, acknowledgedInstruction, false);
                    }
                }
                ok = true;
            }
            if (ok) {
                session.isLocked = true;
                session.updateFromContext(appContext);
                StringUtils.sendBroadcast(appContext, "Broadcast.POSTORDER_CHANGE", null);
            }
        }
        // A missing session returns true with nothing changed.
        return ok;
    }
}
