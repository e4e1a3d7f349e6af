/*
 * Handles the start button of an expanded GPS step row according to the step's fill state. In
 * state 0 it stamps the current date as the start date, syncs with the Start action and redraws.
 * In state 1 it shows a cancellable yes/no dialog with translated texts. The yes button gets a
 * DateSetClickListener bound to this adapter and step, and the no button gets a
 * CancelClickListener. Any other state does nothing; in state 2 the adapter hides this button's
 * action group anyway.
 */
package com.nortedor.mpost.ui2;

import app.ids.StringIds;
import app.model2.GpsFieldValue;
import app.model4.TaskStep;
import app.sync.ItemAction;
import app.sync.TranslationManager;
import app.util.StringUtils;

import android.app.AlertDialog;
import android.view.View;

public final class StepStartClickListener implements View.OnClickListener {

    public final com.nortedor.mpost.ui2.frm_task_main.TaskStepAdapter adapter;

    public StepStartClickListener(com.nortedor.mpost.ui2.frm_task_main.TaskStepAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void onClick(View view) {
        final com.nortedor.mpost.ui2.frm_task_main.TaskStepAdapter adapter = this.adapter;
        com.nortedor.mpost.ui2.frm_task_main.TaskStepAdapter.StepItem item = (com.nortedor.mpost.ui2.frm_task_main.TaskStepAdapter.StepItem) view.getTag();
        GpsFieldValue step = (GpsFieldValue) item.step;
        frm_task_main activity = adapter.activity;

        if (step.getFillState() == 0) {
            ((TaskStep) step.entity).startDate = StringUtils.getCurrentDate(activity);
            step.sync(ItemAction.Start, false);
            // Redraws so that getView rebinds the row with the step's current fill state, which
            // picks the button label and shows or hides the navigate button.
            adapter.notifyDataSetChanged();

        } else if (step.getFillState() == 1) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);

            builder.setCancelable(true);
            builder.setMessage(TranslationManager.getTranslation(StringIds.mpost_taskstep_goto_confirm));
            builder.setTitle(TranslationManager.getTranslation(StringIds.mpost_taskstep_goto_confirm_title));
            builder.setPositiveButton(TranslationManager.getTranslation(StringIds.mpost_yes), new DateSetClickListener(adapter, step));
            builder.setNegativeButton(TranslationManager.getTranslation(StringIds.mpost_no), new CancelClickListener());
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        }
    }
}
