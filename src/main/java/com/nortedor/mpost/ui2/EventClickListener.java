package com.nortedor.mpost.ui2;

import app.model2.SectionEntry;

import app.model4.Trip;

import android.content.Intent;
import android.view.View;

/**
 * Opens the event screen for the event in the button's tag. It passes the event's getRecordKey key as
 * "EventId" along with the current trip id.
 */
public final class EventClickListener implements View.OnClickListener {
    public final com.nortedor.mpost.ui2.frm_trip_main.TripItemAdapter adapter;

    public EventClickListener(com.nortedor.mpost.ui2.frm_trip_main.TripItemAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(final View v) {
        final com.nortedor.mpost.ui2.frm_trip_main.TripItemAdapter a = EventClickListener.this.adapter;

        final Object tag = v.getTag();
        if (tag instanceof SectionEntry) {
            final SectionEntry event = (SectionEntry) tag;
            // The trip is read at click time, so if a refresh has cleared it, nothing opens.
            final Trip trip = a.owner.adapter.trip;

            if (trip != null) {
                // start event view
                Intent startEventIntent = new Intent(a.owner, frm_event_start.class);
                startEventIntent.putExtra("EventId", event.getRecordKey());
                startEventIntent.putExtra("TripID", trip.tripId);
                a.owner.startActivity(startEventIntent);
            }
        }
    }
}
