/*
 * Opens the event screen for an event step. A step still in fill state 0 first gets the current
 * date as its start date and is synced with the Start action. Then, unless the step is in state 2,
 * the event whose id is the step's label is looked up. If that event exists, frm_event_main starts
 * with the event key and the step key as extras.
 */
package com.nortedor.mpost.ui2;

import app.db.DatabaseManager;
import app.db.KeyedRecord;
import app.listeners.StatusBarActivity;
import app.model2.TextStep;
import app.model4.Event;
import app.model4.TaskStep;
import app.sync.ItemAction;
import app.util.StringUtils;

import android.content.Intent;
import android.view.View;

public final class OpenEventClickListener implements View.OnClickListener {

    public final com.nortedor.mpost.ui2.frm_task_main.TaskStepAdapter adapter;

    public OpenEventClickListener(com.nortedor.mpost.ui2.frm_task_main.TaskStepAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void onClick(View view) {
        final com.nortedor.mpost.ui2.frm_task_main.TaskStepAdapter adapter = this.adapter;
        com.nortedor.mpost.ui2.frm_task_main.TaskStepAdapter.StepItem item = (com.nortedor.mpost.ui2.frm_task_main.TaskStepAdapter.StepItem) view.getTag();
        TextStep step = (TextStep) item.step;
        if (step.getFillState() == 0) {
            ((TaskStep) step.entity).startDate = StringUtils.getCurrentDate(adapter.activity);
            step.sync(ItemAction.Start, false);
        }
        StatusBarActivity activity = adapter.activity;
        // The fill state is queried again instead of reusing the first result, so any change made
        // by the Start sync above is taken into account.
        if (step.getFillState() != 2) {
            KeyedRecord event = (Event) DatabaseManager.findById(activity, Event.class, step.label);
            if (event != null) {
                activity.startActivity(new Intent(activity, frm_event_main.class).putExtra("EventId", event.key).putExtra("TaskStepId", step.getRecordKey()));
            }
        }
    }
}
