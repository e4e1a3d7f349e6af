/*
 * Click handler on the selection screen that opens the search screen with request code 2, distinct
 * from the code 1 used for the confirm screen.
 */
package app.timekeeping;

import android.content.Intent;
import android.view.View;

import com.nortedor.mpost.ui2.timekeeping.frm_timekeeping_activity_search;
import com.nortedor.mpost.ui2.timekeeping.frm_timekeeping_activity_select;

public final class SelectSearchClickListener implements View.OnClickListener {

    public final frm_timekeeping_activity_select activity;

    public SelectSearchClickListener(frm_timekeeping_activity_select activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        Intent intent = new Intent(activity, frm_timekeeping_activity_search.class);
        activity.startActivityForResult(intent, 2);
    }
}
