/*
 * Starts navigation to a GPS step's coordinates when the row's go-to-end button is tapped. It acts
 * only when the step is in fill state 1 and has GPS data. The latitude and longitude go into a
 * navigation URI, and the intent is pinned to a maps app by package name.
 */
package com.nortedor.mpost.ui2;

import app.model2.GpsFieldValue;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import java.util.Locale;

public final class NavigateClickListener implements View.OnClickListener {

    public final com.nortedor.mpost.ui2.frm_task_main.TaskStepAdapter adapter;

    public NavigateClickListener(com.nortedor.mpost.ui2.frm_task_main.TaskStepAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void onClick(View view) {
        final com.nortedor.mpost.ui2.frm_task_main.TaskStepAdapter adapter = this.adapter;
        com.nortedor.mpost.ui2.frm_task_main.TaskStepAdapter.StepItem item = (com.nortedor.mpost.ui2.frm_task_main.TaskStepAdapter.StepItem) view.getTag();
        GpsFieldValue step = (GpsFieldValue) item.step;
        if (step.getFillState() != 1) {
            return;
        }
        if (step.hasGps) {
            try {
                // Locale.US keeps the decimal point a dot, so a latitude of 48.5 is written as
                // 48.500000 even in locales that use a decimal comma.
                Uri uri = Uri.parse(String.format(Locale.US, "google.navigation:q=%f,%f", (double) (step.hasGps ? step.latitude : null), (double) (step.hasGps ? step.longitude : null)));
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.setPackage("com.google.android.apps.maps");
                adapter.activity.startActivity(intent);
            } catch (Exception e) {
            }
        }
    }
}
