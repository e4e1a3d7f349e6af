package com.nortedor.mpost.ui2;

import android.view.MotionEvent;
import android.view.View;

/** Consumes every touch so it does not reach the views behind. */
public final class TouchConsumer implements View.OnTouchListener {

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        // Returning true on the down event also routes the rest of the gesture here.
        return true;
    }

}
