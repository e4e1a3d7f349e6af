/*
 * Handles clicks on the break menu: action 0 closes it with RESULT_CANCELED, action 1 opens the
 * break screen, and any other value opens the break screen with ShouldCloseBreak set. Both opening
 * paths finish the menu right after starting the new screen.
 */
package app.listeners;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.nortedor.mpost.ui2.frm_break;
import com.nortedor.mpost.ui2.frm_break_menu;

public final class BreakMenuClickListener implements View.OnClickListener {

    public final int action;

    public final frm_break_menu activity;

    public BreakMenuClickListener(frm_break_menu activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(final View view) {

        final frm_break_menu activity = this.activity;
        switch (action) {
            case 0:
                activity.setResult(Activity.RESULT_CANCELED);
                activity.finish();
                break;
            case 1:
                Intent intent = new Intent(activity, frm_break.class);
                // FLAG_ACTIVITY_FORWARD_RESULT hands this menu's result target to the break
                // screen, so that screen's reply goes to whoever started the menu.
                intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                activity.startActivity(intent);
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
                break;
            default:
                intent = new Intent(activity, frm_break.class);
                intent.putExtra("ShouldCloseBreak", true);
                intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                activity.startActivity(intent);
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
        }
    }
}
