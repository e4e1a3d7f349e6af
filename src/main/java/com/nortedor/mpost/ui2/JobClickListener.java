/*
 * Opens the trip job screen when a view whose tag is a TripJob is clicked, passing the job's id as
 * "TripJobID". The adapter's owner activity serves both as the intent's context and as the
 * activity that starts it. A click on a view carrying any other tag, or none, does nothing.
 */
package com.nortedor.mpost.ui2;

import app.model4.TripJob;

import android.content.Intent;
import android.view.View;

public final class JobClickListener implements View.OnClickListener {
    public final com.nortedor.mpost.ui2.frm_trip_main.TripItemAdapter adapter;

    public JobClickListener(com.nortedor.mpost.ui2.frm_trip_main.TripItemAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(final View v) {
        final com.nortedor.mpost.ui2.frm_trip_main.TripItemAdapter a = JobClickListener.this.adapter;

        final Object tag = v.getTag();
        if (tag instanceof TripJob) {
            final TripJob job = (TripJob) tag;

            // start trip job view
            final Intent startEventIntent = new Intent(a.owner, frm_trip_job.class);
            startEventIntent.putExtra("TripJobID", job.id);
            a.owner.startActivity(startEventIntent);
        }
    }
}
