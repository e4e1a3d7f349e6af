package com.nortedor.mpost.ui2.campaign;

import android.view.View;

import app.util.DeviceUtils;

/**
 * Focus listener of a screen's search field: leaving the field hides the soft keyboard, as the
 * field's done action does.
 */
public final class FocusChangeDispatcher implements View.OnFocusChangeListener {
    public final int kind;
    public final Object target;

    public FocusChangeDispatcher(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        if (!hasFocus) {
            DeviceUtils.hideKeyboard(view.getContext(), view);
        }
    }
}
