/*
 * Dialog button handler that ends a task step. It stamps the step's end date with the app's
 * current date, syncs the item with the End action and refreshes the adapter's list.
 */
package com.nortedor.mpost.ui2;

import app.model2.GpsFieldValue;
import app.model4.TaskStep;
import app.sync.ItemAction;
import app.util.StringUtils;

import android.content.DialogInterface;

import java.util.Date;

public final class DateSetClickListener implements DialogInterface.OnClickListener {

    public final com.nortedor.mpost.ui2.frm_task_main.TaskStepAdapter adapter;
    public final GpsFieldValue model;

    public DateSetClickListener(com.nortedor.mpost.ui2.frm_task_main.TaskStepAdapter a, GpsFieldValue f) {
        adapter = a;
        model = f;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The time comes from StringUtils.getCurrentDate, not the device clock directly; endDate
        // is set before sync runs End.
        Date now = StringUtils.getCurrentDate(adapter.activity);
        GpsFieldValue item = model;
        ((TaskStep) item.entity).endDate = now;
        item.sync(ItemAction.End, false);
        // Redraws the rows so the new end date and sync state show.
        adapter.notifyDataSetChanged();
    }
}
