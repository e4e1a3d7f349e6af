package com.nortedor.mpost.queued.action;

import app.sync.QueuedAction;

import app.util.ByteArrayUtils.ByteReader;
import app.util.ByteArrayUtils.ByteWriter;
import app.util.ServiceLocator;

import android.content.Context;

import java.io.IOException;

/**
 * Queued action to start using a material.
 */
public class StartMaterialUseQAE extends QueuedAction {
    public String employeeId;
    public String materialId;
    public String note;
    public int quantity;

    public StartMaterialUseQAE() {
    }

    // the argument is ignored
    public StartMaterialUseQAE(int ignored) {
    }

    /**
     * On the wire, quantity comes before note. Note is optional, so a record ending after quantity
     * loads with a null note.
     */
    @Override
    public final void read(ByteReader in) throws IOException {
        this.employeeId = in.readShortString();
        this.materialId = in.readShortString();
        this.quantity = in.readInt();
        this.note = in.hasRemaining() ? in.readShortString() : null;
    }

    @Override
    public final void write(ByteWriter out) {
        out.writeShortString(employeeId);
        out.writeShortString(materialId);
        out.writeInt(quantity);
        out.writeShortString(note);
    }

    /**
     * quantity is passed second, ahead of materialId, unlike the field order.
     */
    @Override
    public final boolean execute(Context ctx) {
        return ServiceLocator.syncInfo.recordMaterialUse(employeeId, quantity, materialId, note);
    }
}
