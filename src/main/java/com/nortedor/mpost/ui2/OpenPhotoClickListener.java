/*
 * Starts the photo screen for a photo step, passing the task key and the step key as extras. It
 * uses request code NO_REQUEST, so when that screen returns, frm_task_main.onActivityResult calls
 * reloadTask and the rows are rebuilt or rebound from fresh data.
 */
package com.nortedor.mpost.ui2;

import app.model2.PhotoItem;

import android.content.Intent;
import android.view.View;

public final class OpenPhotoClickListener implements View.OnClickListener {

    public final com.nortedor.mpost.ui2.frm_task_main.TaskStepAdapter adapter;

    public OpenPhotoClickListener(com.nortedor.mpost.ui2.frm_task_main.TaskStepAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void onClick(View view) {
        final com.nortedor.mpost.ui2.frm_task_main.TaskStepAdapter adapter = this.adapter;
        com.nortedor.mpost.ui2.frm_task_main.TaskStepAdapter.StepItem item = (com.nortedor.mpost.ui2.frm_task_main.TaskStepAdapter.StepItem) view.getTag();
        PhotoItem photoItem = (PhotoItem) item.step;
        adapter.activity.startActivityForResult(new Intent(adapter.activity, frm_media_photo.class).putExtra("TaskId", adapter.task.getRecordKey()).putExtra("ReportTaskStepId", photoItem.getRecordKey()), frm_task_main.NO_REQUEST);
    }
}
