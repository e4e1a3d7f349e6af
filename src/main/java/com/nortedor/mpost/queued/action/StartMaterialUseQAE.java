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
    public String taskOccurrenceId;
    public int minutes;

    public StartMaterialUseQAE() {
    }

    // the argument is ignored
    public StartMaterialUseQAE(int ignored) {
    }

    /**
     * On the wire, minutes comes before taskOccurrenceId. The occurrence id is optional, so a
     * record ending after minutes loads with a null occurrence id.
     */
    @Override
    public final void read(ByteReader in) throws IOException {
        this.employeeId = in.readShortString();
        this.materialId = in.readShortString();
        this.minutes = in.readInt();
        this.taskOccurrenceId = in.hasRemaining() ? in.readShortString() : null;
    }

    @Override
    public final void write(ByteWriter out) {
        out.writeShortString(employeeId);
        out.writeShortString(materialId);
        out.writeInt(minutes);
        out.writeShortString(taskOccurrenceId);
    }

    /**
     * minutes is passed second, ahead of materialId, unlike the field order.
     */
    @Override
    public final boolean execute(Context ctx) {
        return ServiceLocator.syncInfo.recordMaterialUse(employeeId, minutes, materialId, taskOccurrenceId);
    }
}
