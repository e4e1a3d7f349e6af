package com.nortedor.mpost.queued.action;

import app.sync.QueuedAction;

import app.util.ByteArrayUtils.ByteReader;
import app.util.ByteArrayUtils.ByteWriter;
import app.util.ServiceLocator;
import app.util.StringUtils;

import android.content.Context;

import java.io.IOException;
import java.util.Date;

/**
 * Queued action to skip a mission task.
 */
public class SkipMissionTaskQAE extends QueuedAction {
    public String missionId;
    public String taskId;

    public Date skipDate;

    /**
     * missionId is a short string but taskId is a var string. write() must keep this order and
     * these encodings, or stored records will misread.
     */
    @Override
    public final void read(ByteReader in) throws IOException {
        this.missionId = in.readShortString();
        this.taskId = in.readVarString();
        this.skipDate = StringUtils.secondsToDate(in.readInt());
    }

    @Override
    public final void write(ByteWriter out) {
        out.writeShortString(missionId);
        out.writeVarString(taskId);
        out.writeInt(StringUtils.dateToSeconds(skipDate));
    }

    /**
     * Only the result of hasAttempt is returned; no local state is changed.
     */
    @Override
    public final boolean execute(Context ctx) {
        return ServiceLocator.syncInfo.hasAttempt(missionId, taskId, skipDate);
    }

    public SkipMissionTaskQAE() {
    }

    // the argument is ignored
    public SkipMissionTaskQAE(int ignored) {
    }

    public SkipMissionTaskQAE(String missionId, String taskId, Date skipDate) {
        this.missionId = missionId;
        this.taskId = taskId;
        this.skipDate = skipDate;
    }
}
