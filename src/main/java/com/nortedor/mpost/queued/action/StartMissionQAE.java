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
 * Queued action to start a mission
 */
public class StartMissionQAE extends QueuedAction {
    public String missionId;
    public Date startDate;

    /**
     * missionId comes first, then the start date as one int from dateToSeconds; this order must
     * match write().
     */
    @Override
    public final void read(ByteReader in) throws IOException {
        this.missionId = in.readShortString();
        this.startDate = StringUtils.secondsToDate(in.readInt());
    }

    @Override
    public final void write(ByteWriter out) {
        out.writeShortString(this.missionId);
        out.writeInt(StringUtils.dateToSeconds(this.startDate));
    }

    /**
     * No local state changes; the result is whatever hasPost returns.
     */
    @Override
    public final boolean execute(Context ctx) {
        return ServiceLocator.syncInfo.hasPost(missionId, startDate);
    }

    public StartMissionQAE() {
    }

    // the argument is ignored
    public StartMissionQAE(int ignored) {
    }

    public StartMissionQAE(String missionId, Date startDate) {
        this.missionId = missionId;
        this.startDate = startDate;
    }
}
