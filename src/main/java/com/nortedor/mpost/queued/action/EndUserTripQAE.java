/*
 * Queued action that reports an ended trip to the sync service and, on success, wipes the local
 * trip tables and queues a fresh trip load for the same session. read and write share one binary
 * layout: session key, trip id, trip date as an int, a short count of entries, each entry framed
 * as its own byte array holding an id and a check-end flag, and then the notes. execute passes the
 * decoded entries to recordWindow. Only a true result leads to the local deletes and the follow-up
 * LoadSessionTripQAE upload request.
 */
package com.nortedor.mpost.queued.action;

import app.bus.MPostHelper;
import app.db.DatabaseManager;
import app.model4.Session;
import app.sync.QueuedAction;
import app.sync.SessionManager;
import app.util.ByteArrayUtils;
import app.util.DataStore;
import app.util.ServiceLocator;
import app.util.StringUtils;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class EndUserTripQAE
        extends QueuedAction {
    public EndUserTripQAE() {
    }

    /**
     * Takes an int and discards it, leaving every field unset until read fills them.
     */
    public EndUserTripQAE(int ignored) {
    }

    public String sessionKey;
    public long tripId;
    public Date tripDate;
    public List<DataStore.Session2> tripEntries;
    public String tripNotes;

    @Override
    public final void read(ByteArrayUtils.ByteReader rdr)
            throws IOException {
        this.sessionKey = rdr.readShortString();
        this.tripId = rdr.readLong();
        this.tripDate = StringUtils.intToDate(rdr.readInt());
        this.tripEntries = new ArrayList<DataStore.Session2>();
        // The count is read as a short to pair with writeShort in write. A count of zero leaves
        // tripEntries as an empty list, never null.
        int entryCount = rdr.readShort();
        for (int i = 0; i < entryCount; i++) {
            // Each entry is length-framed, so its fields are decoded from a separate reader over
            // just that entry's bytes.
            byte[] entryBytes = rdr.readBytes();
            ByteArrayUtils.ByteReader entryRdr = new ByteArrayUtils.ByteReader(entryBytes);
            DataStore.Session2 entry = new DataStore.Session2();
            entry.id = entryRdr.readLong();
            // checkEnd is written as a single byte, 1 or 0, and read back here with readBoolean.
            entry.checkEnd = entryRdr.readBoolean();
            this.tripEntries.add(entry);
        }
        this.tripNotes = rdr.readString();
    }

    @Override
    public final void write(ByteArrayUtils.ByteWriter wtr) {
        wtr.writeShortString(this.sessionKey);
        wtr.writeLong(this.tripId);
        wtr.writeInt(StringUtils.dateToInt(this.tripDate));
        // A null list is written as a zero count, so after a round trip it reads back as an empty
        // list.
        if (this.tripEntries != null) {
            wtr.writeShort(this.tripEntries.size());
            for (DataStore.Session2 entry : this.tripEntries) {
                ByteArrayUtils.ByteWriter entryWtr = new ByteArrayUtils.ByteWriter();
                entryWtr.writeLong(entry.id);
                entryWtr.writeByte(entry.checkEnd ? 1 : 0);
                // The entry buffer goes out through writeByteArray, which gives the per-entry
                // framing that readBytes expects on the read side.
                byte[] entryBytes = entryWtr.buffer.toByteArray();
                wtr.writeByteArray(entryBytes);
            }
        } else {
            wtr.writeShort(0);
        }
        wtr.writeString(this.tripNotes);
    }

    @Override
    public final boolean execute(Context appContext) {
        // recordWindow takes an ArrayList, so tripEntries must be one. read always creates one.
        boolean ok = ServiceLocator.syncInfo.recordWindow(this.tripId, this.tripDate, (ArrayList<DataStore.Session2>) this.tripEntries, this.tripNotes);
        if (ok) {
            Session session = SessionManager.getSessionForUser(this.sessionKey);
            if (session != null) {
                // All seven trip-related tables are cleared completely, not only the rows for this
                // trip, before a fresh load is requested.
                DatabaseManager.deleteAll(appContext, "Trip");
                DatabaseManager.deleteAll(appContext, "TripContract");
                DatabaseManager.deleteAll(appContext, "TripContractKey");
                DatabaseManager.deleteAll(appContext, "TripMaterial");
                DatabaseManager.deleteAll(appContext, "TripJob");
                DatabaseManager.deleteAll(appContext, "FleetVehicleReport");
                DatabaseManager.deleteAll(appContext, "FleetVehicleReportTemplate");
                // The reload is queued only when the session still exists locally. The
                // recordWindow result is returned either way.
                LoadSessionTripQAE action = new LoadSessionTripQAE(this.sessionKey);
                MPostHelper.requestUpload(action);
            }
        }
        return ok;
    }
}
