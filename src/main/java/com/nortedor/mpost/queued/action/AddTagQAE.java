/*
 * Queued action that carries a tag code and number and succeeds when syncInfo.findAccount returns
 * a non-null result for them.
 */
package com.nortedor.mpost.queued.action;

import app.util.ByteArrayUtils.ByteReader;
import app.util.ByteArrayUtils.ByteWriter;
import app.util.ServiceLocator;

import app.sync.QueuedAction;

import android.content.Context;

import java.io.IOException;

public class AddTagQAE extends QueuedAction {
    public String tagCode;
    public String tagNumber;

    @Override
    public final void read(ByteReader reader) throws IOException {
        // Read order must match write(): code, then number.
        this.tagCode = reader.readShortString();
        this.tagNumber = reader.readShortString();
    }

    @Override
    public final void write(ByteWriter writer) {
        writer.writeShortString(this.tagCode);
        writer.writeShortString(this.tagNumber);
    }

    @Override
    public final boolean execute(Context context) {
        // Any non-null result counts as success; its content is not used.
        return ServiceLocator.syncInfo.findAccount(this.tagCode, this.tagNumber) != null;
    }
}
