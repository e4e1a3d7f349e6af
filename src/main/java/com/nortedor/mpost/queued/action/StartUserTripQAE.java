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
    public Long vehicleId;
    public List<Session2> materials;

    public StartUserTripQAE() {
    }

    // the argument is ignored
    public StartUserTripQAE(int ignored) {
    }

    /**
     * vehicleId is stored as a long with -1 for null, so any negative value reads back as null.
     */
    @Override
    public final void read(ByteReader in) throws IOException {
        this.tripId = in.readLong();
        long vehicleId = in.readLong();
        this.vehicleId = vehicleId >= 0 ? vehicleId : null;
        this.startDate = StringUtils.secondsToDate(in.readInt());
        this.materials = new ArrayList<>();
        // A short material count is followed by one byte array per material, holding its id and
        // start check byte.
        int size = in.readShort();
        for (int i = 0; i < size; i++) {
            ByteReader row = new ByteReader(in.readBytes());
            Session2 material = new Session2();
            material.id = row.readLong();
            material.checkStart = row.readBoolean();
            this.materials.add(material);
        }
    }

    @Override
    public final void write(ByteWriter out) {
        out.writeLong(tripId);
        out.writeLong(this.vehicleId != null ? this.vehicleId : -1);
        out.writeInt(StringUtils.dateToSeconds(this.startDate));

        // A null materials list is written as count 0 and reads back as an empty list.
        if (this.materials != null) {
            out.writeShort(this.materials.size());
            for (Session2 material : this.materials) {
                ByteWriter w = new ByteWriter();
                w.writeLong(material.id);
                w.writeByte(material.checkStart ? 1 : 0);
                out.writeByteArray(w.buffer.toByteArray());
            }
        } else {
            out.writeShort(0);
        }
    }

    /**
     * materials is cast to ArrayList; read() always builds one.
     */
    @Override
    public final boolean execute(Context ctx) {
        return ServiceLocator.syncInfo.recordEntry(tripId, this.vehicleId, this.startDate, (java.util.ArrayList) this.materials);
    }
}
