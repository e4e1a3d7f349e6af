/*
 * Observer for the search screen whose action picks the value's meaning: 0 is a selected contract
 * id, 1 is the result list, and any other action is a message shown as a long toast.
 */
package app.timekeeping;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import androidx.lifecycle.Observer;

import com.nortedor.mpost.ui2.timekeeping.frm_timekeeping_activity_confirm;
import com.nortedor.mpost.ui2.timekeeping.frm_timekeeping_activity_search;

import java.util.List;

public final class SearchResultCallback implements Observer {

    public final int action;
    public final frm_timekeeping_activity_search activity;

    public SearchResultCallback(frm_timekeeping_activity_search activity, final int action) {
        this.action = action;
        this.activity = activity;
    }


    @Override
    public final void onChanged(Object value) {
        switch (action) {
            case 0:
                final String contractId = (String) value;
                Intent intent = new Intent(activity, frm_timekeeping_activity_confirm.class);
                // The id is passed under the contract_id_key extra, and request code 1 tags the
                // confirm screen's result when it comes back.
                intent.putExtra("contract_id_key", contractId);
                activity.startActivityForResult(intent, 1);
                break;
            case 1:
                final List results = (List) value;
                activity.resultAdapter.setItems(results);
                // The clear button is hidden while the list has rows and shown when it is empty.
                if (activity.resultsList.getCount() > 0) {
                    activity.clearButton.setVisibility(View.GONE);
                } else {
                    activity.clearButton.setVisibility(View.VISIBLE);
                }
                break;
            default:
                final String message = (String) value;
                Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
        }
    }
}
