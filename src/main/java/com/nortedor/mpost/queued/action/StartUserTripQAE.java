package com.nortedor.mpost.queued.action;

import app.sync.QueuedAction;

import app.util.ByteArrayUtils.ByteReader;
import app.util.ByteArrayUtils.ByteWriter;
import app.util.DataStore.Session2;
import app.util.ServiceLocator;
import app.util.StringUtils;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Queued action to start a user trip
 */
public class StartUserTripQAE extends QueuedAction {
    public long tripId;
    public Date startDate;
    public Long endTime;
    public List<Session2> points;

    public StartUserTripQAE() {
    }

    // the argument is ignored
    public StartUserTripQAE(int ignored) {
    }

    /**
     * endTime is stored as a long with -1 for null, so any negative value reads back as null.
     */
    @Override
    public final void read(ByteReader in) throws IOException {
        this.tripId = in.readLong();
        long uid = in.readLong();
        this.endTime = uid >= 0 ? uid : null;
        this.startDate = StringUtils.secondsToDate(in.readInt());
        this.points = new ArrayList<>();
        // A short point count is followed by one byte array per point, holding a material id and
        // start check byte.
        int size = in.readShort();
        for (int i = 0; i < size; i++) {
            ByteReader row = new ByteReader(in.readBytes());
            Session2 p = new Session2();
            p.id = row.readLong();
            p.checkStart = row.readBoolean();
            this.points.add(p);
        }
    }

    @Override
    public final void write(ByteWriter out) {
        out.writeLong(tripId);
        out.writeLong(this.endTime != null ? this.endTime : -1);
        out.writeInt(StringUtils.dateToSeconds(this.startDate));

        // A null points list is written as count 0 and reads back as an empty list.
        if (this.points != null) {
            out.writeShort(this.points.size());
            for (Session2 p : this.points) {
                ByteWriter w = new ByteWriter();
                w.writeLong(p.id);
                w.writeByte(p.checkStart ? 1 : 0);
                out.writeByteArray(w.buffer.toByteArray());
            }
        } else {
            out.writeShort(0);
        }
    }

    /**
     * points is cast to ArrayList; read() always builds one.
     */
    @Override
    public final boolean execute(Context ctx) {
        return ServiceLocator.syncInfo.recordEntry(tripId, this.endTime, this.startDate, (java.util.ArrayList) this.points);
    }
}
