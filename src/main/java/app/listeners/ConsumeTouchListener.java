/*
 * Touch listener that reports every touch as handled, so the view it is attached to keeps touch
 * events instead of passing them on.
 */
package app.listeners;

import android.view.MotionEvent;
import android.view.View;

public final class ConsumeTouchListener implements View.OnTouchListener {

    // MODO 0 = frm_course_main
    // MODO 1 (u otro) = frm_material_borrower
    private final int mode;

    public ConsumeTouchListener(int mode) {
        this.mode = mode;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Both listed modes and the default branch return true, so the mode does not change the
        // result.
        switch (mode) {
            case 0:
            case 1:
                return true;
            default:
                return true;
        }
    }

}
