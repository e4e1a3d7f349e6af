/*
 * Ends the inline title edit of a photo row without saving anything. It clears the editing flag
 * and the adapter's editing item, shows the dim overlay again and redraws the list. A click while
 * no row is in editing does nothing.
 */
package com.nortedor.mpost.ui2;

import app.model2.PhotoItem;

import android.view.View;

public final class CancelEditClickListener implements View.OnClickListener {

    public final com.nortedor.mpost.ui2.frm_task_main.TaskStepAdapter adapter;

    public CancelEditClickListener(com.nortedor.mpost.ui2.frm_task_main.TaskStepAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void onClick(View view) {
        final com.nortedor.mpost.ui2.frm_task_main.TaskStepAdapter adapter = this.adapter;
        if (adapter.editingItem == null) {
            return;
        }
        com.nortedor.mpost.ui2.frm_task_main.TaskStepAdapter.StepItem item = (com.nortedor.mpost.ui2.frm_task_main.TaskStepAdapter.StepItem) view.getTag();
        PhotoItem photoItem = (PhotoItem) item.step;
        adapter.editingItem.editing = false;
        adapter.editingItem = null;
        // This undoes what SelectItemClickListener did to the overlay, using the same steps as
        // TaskStepAdapter.dismissEditing.
        adapter.activity.overlayView.setVisibility(View.VISIBLE);
        adapter.notifyDataSetChanged();
    }
}
