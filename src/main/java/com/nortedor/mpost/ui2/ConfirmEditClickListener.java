/*
 * Passes a click on the edit row's confirm button to TaskStepAdapter.commitEdit, which saves the
 * typed photo title and leaves edit mode. The clicked view's tag must be the row's StepViewHolder.
 */
package com.nortedor.mpost.ui2;

import android.view.View;

public final class ConfirmEditClickListener implements View.OnClickListener {

    public final com.nortedor.mpost.ui2.frm_task_main.TaskStepAdapter adapter;

    public ConfirmEditClickListener(com.nortedor.mpost.ui2.frm_task_main.TaskStepAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void onClick(View view) {
        final com.nortedor.mpost.ui2.frm_task_main.TaskStepAdapter adapter = this.adapter;
        adapter.commitEdit(view);
    }
}
