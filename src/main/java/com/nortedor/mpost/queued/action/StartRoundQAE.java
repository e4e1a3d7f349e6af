package com.nortedor.mpost.queued.action;

import app.db.DatabaseManager;

import app.model2.Stamp;

import app.model4.Round;

import app.sync.QueuedAction;

import app.sync.KeyedMutex;

import app.util.ByteArrayUtils.ByteReader;
import app.util.ByteArrayUtils.ByteWriter;
import app.util.DataStore.Counter;
import app.util.DataStore.Offer;
import app.util.DataStore.Status;
import app.util.ServiceLocator;

import com.nortedor.mpost.business.dom.TripJobOccurrenceBSE;

import android.content.Context;

import java.io.IOException;

/**
 * Queued action to start a round
 */
public class StartRoundQAE extends QueuedAction {
    public String roundId;
    public String startUserId;
    public String scheduledEventId;
    public Stamp tripJobOccurrence;

    public StartRoundQAE() {
    }

    // the argument is ignored
    public StartRoundQAE(int ignored) {
    }

    /**
     * The round start as TourManager hands it over; the running trip job occurrence, if any, is
     * kept as the details block (job id, occurrence).
     */
    public StartRoundQAE(String roundId, String startUserId, String scheduledEventId, TripJobOccurrenceBSE occurrence) {
        this.roundId = roundId;
        this.startUserId = startUserId;
        this.scheduledEventId = scheduledEventId;
        if (occurrence != null) {
            this.tripJobOccurrence = new Stamp();
            this.tripJobOccurrence.timestamp = occurrence.TripJobID;
            this.tripJobOccurrence.count = occurrence.Occurrence;
        }
    }

    /**
     * The details block is optional. An absent or empty block leaves tripJobOccurrence null.
     */
    @Override
    public final void read(ByteReader in) throws IOException {
        this.roundId = in.readShortString();
        this.startUserId = in.readShortString();
        this.scheduledEventId = in.readShortString();

        // Details hold a long timestamp and a short count, which write() packs into their own byte
        // array.
        byte[] details = in.hasRemaining() ? in.readBytes() : null;
        ByteReader roundDetail = new ByteReader(details);
        Stamp stamp = null;
        if (roundDetail.hasRemaining()) {
            stamp = new Stamp();
            stamp.timestamp = roundDetail.readLong();
            stamp.count = roundDetail.readShort();
        }
        this.tripJobOccurrence = stamp;
    }

    @Override
    public final void write(ByteWriter out) {
        out.writeShortString(roundId);
        out.writeShortString(startUserId);
        out.writeShortString(scheduledEventId);

        byte[] details = null;
        if (this.tripJobOccurrence != null) {
            ByteWriter roundDetail = new ByteWriter();
            roundDetail.writeLong(this.tripJobOccurrence.timestamp);
            roundDetail.writeShort(this.tripJobOccurrence.count);
            details = roundDetail.buffer.toByteArray();
        }
        out.writeByteArray(details);
    }

    /**
     * roundId is the key of the local Round row. If that row is missing, this returns true
     * without calling the server.
     */
    @Override
    public final boolean execute(Context ctx) {
        Round round = DatabaseManager.findById(ctx, Round.class, roundId);
        if (round == null) return true;

        Offer offer = new Offer();
        offer.roundId = this.startUserId;
        offer.courseId = round.courseId;
        offer.startDate = round.startDate;
        offer.checkpointId = this.scheduledEventId;
        if (tripJobOccurrence != null) {
            Counter counter = new Counter();
            counter.timestamp = tripJobOccurrence.timestamp;
            counter.count = tripJobOccurrence.count;
            offer.counter = counter;
        }

        Status status = ServiceLocator.syncInfo.buildOffer(offer);
        boolean success = status != null && status.success;
        // The round is reloaded under the per-id lock before saving, so serverId lands on the
        // current row rather than on the copy read before the server call.
        if (success) {
            Object lock = KeyedMutex.acquire("Round", roundId);
            try {
                synchronized (lock) {
                    round = DatabaseManager.findById(ctx, Round.class, roundId);
                    if (round != null) {
                        round.serverId = status.serverId;
                        DatabaseManager.save(ctx, round, false);
                    }
                }
            } finally {
                // Release runs in finally, so the keyed lock is freed even if the lookup or save
                // throws.
                KeyedMutex.release("Round", roundId);
            }
        }
        return success;
    }
}
