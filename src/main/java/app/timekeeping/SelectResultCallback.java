/*
 * Observer for the selection screen: action 0 receives the item list and switches between the list
 * and its empty view, and any other action receives a contract id and opens the confirm screen
 * with it.
 */
package app.timekeeping;

import android.content.Intent;
import android.view.View;

import androidx.lifecycle.Observer;

import com.nortedor.mpost.ui2.timekeeping.frm_timekeeping_activity_confirm;
import com.nortedor.mpost.ui2.timekeeping.frm_timekeeping_activity_select;

import java.util.List;

public final class SelectResultCallback implements Observer {

    public final int action;
    public final frm_timekeeping_activity_select activity;

    public SelectResultCallback(frm_timekeeping_activity_select activity, final int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onChanged(Object value) {
        switch (action) {
            case 0:
                final List results = (List) value;
                activity.listAdapter.setItems(results);
                // Visibility follows the list's count after the new items are set, so an empty
                // result shows only the empty view.
                if (activity.itemList.getCount() > 0) {
                    activity.itemList.setVisibility(View.VISIBLE);
                    activity.emptyView.setVisibility(View.GONE);
                } else {
                    activity.itemList.setVisibility(View.GONE);
                    activity.emptyView.setVisibility(View.VISIBLE);
                }
                break;
            default:
                final String contractId = (String) value;
                Intent intent = new Intent(activity, frm_timekeeping_activity_confirm.class);
                // Uses the same extra key and request code 1 as the search screen does when it
                // opens the confirm screen.
                intent.putExtra("contract_id_key", contractId);
                activity.startActivityForResult(intent, 1);
        }
    }
}
