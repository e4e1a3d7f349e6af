package com.nortedor.mpost.ui2;

import app.util.DeviceUtils;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

public final class EditorActionListener implements TextView.OnEditorActionListener {

    public final com.nortedor.mpost.ui2.frm_task_main.TaskStepAdapter adapter;

    public EditorActionListener(com.nortedor.mpost.ui2.frm_task_main.TaskStepAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        final com.nortedor.mpost.ui2.frm_task_main.TaskStepAdapter adapter = this.adapter;
        // Next only hides the keyboard and stays in edit. Done saves like the confirm button,
        // since the field's tag is the row's StepViewHolder. Any other action returns false so
        // default handling runs.
        if (actionId == EditorInfo.IME_ACTION_NEXT) {
            DeviceUtils.hideKeyboard(adapter.activity, view);
        } else if (actionId == EditorInfo.IME_ACTION_DONE) {
            adapter.commitEdit(view);
        } else {
            return false;
        }
        return true;
    }
}
