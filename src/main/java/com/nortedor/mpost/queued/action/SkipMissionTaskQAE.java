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
    public String taskOccurrenceId;
    public String skipReason;

    public Date skipDate;

    /**
     * taskOccurrenceId is a short string but skipReason is a var string. write() must keep this
     * order and these encodings, or stored records will misread.
     */
    @Override
    public final void read(ByteReader in) throws IOException {
        this.taskOccurrenceId = in.readShortString();
        this.skipReason = in.readVarString();
        this.skipDate = StringUtils.secondsToDate(in.readInt());
    }

    @Override
    public final void write(ByteWriter out) {
        out.writeShortString(taskOccurrenceId);
        out.writeVarString(skipReason);
        out.writeInt(StringUtils.dateToSeconds(skipDate));
    }

    /**
     * Only the result of hasAttempt is returned; no local state is changed.
     */
    @Override
    public final boolean execute(Context ctx) {
        return ServiceLocator.syncInfo.hasAttempt(taskOccurrenceId, skipReason, skipDate);
    }

    public SkipMissionTaskQAE() {
    }

    // the argument is ignored
    public SkipMissionTaskQAE(int ignored) {
    }

    public SkipMissionTaskQAE(String taskOccurrenceId, String skipReason, Date skipDate) {
        this.taskOccurrenceId = taskOccurrenceId;
        this.skipReason = skipReason;
        this.skipDate = skipDate;
    }
}
