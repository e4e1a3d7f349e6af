/*
 * Puts a photo row into inline title editing. Any row already in editing is cleared first, so only
 * the clicked row stays marked. The clicked row becomes the adapter's editing item, the dim
 * overlay is hidden, and the redraw makes the row bind its edit layout (type 5).
 */
package com.nortedor.mpost.ui2;

import android.view.View;

public final class SelectItemClickListener implements View.OnClickListener {

    public final com.nortedor.mpost.ui2.frm_task_main.TaskStepAdapter adapter;

    public SelectItemClickListener(com.nortedor.mpost.ui2.frm_task_main.TaskStepAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void onClick(View view) {
        final com.nortedor.mpost.ui2.frm_task_main.TaskStepAdapter adapter = this.adapter;
        com.nortedor.mpost.ui2.frm_task_main.TaskStepAdapter.StepItem item = (com.nortedor.mpost.ui2.frm_task_main.TaskStepAdapter.StepItem) view.getTag();
        if (adapter.editingItem != null) {
            adapter.editingItem.editing = false;
        }
        adapter.editingItem = item;
        item.editing = true;
        adapter.activity.overlayView.setVisibility(View.GONE);
        adapter.notifyDataSetChanged();
    }
}
