/*
 * Activity picker for timekeeping. onCreate loads every contract marked Active=1 from the database
 * and groups the contracts by client. It publishes a flat list to
 * ActivityPickerViewModel.activities: a HeaderItem for each client followed by one ActivityItem
 * per contract. Each ActivityItem carries a ContractSelectListener bound to the view model and its
 * contract. SelectResultCallback observers on activities and selection update the screen, and a
 * RESULT_OK from a child started with request code 1 or 2 is passed back to the caller.
 */
package com.nortedor.mpost.ui2.timekeeping;

import app.sync.FormSyncHelper;
import app.sync.AppBootstrap;
import app.db.DatabaseManager;
import app.view.ViewInflater;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.MutableLiveData;

import app.listeners.StatusBarActivity;
import app.ids.StringIds;
import app.activity.ActivityPickerViewModel;
import app.activity.ContractSelectListener;
import app.model4.ActivityContract;
import app.model4.ActivityClient;
import com.nortedor.mpost.ui2.listitem.listitemadapter.MultiTypeListItemAdapter;
import com.nortedor.mpost.ui2.listitem.HeaderItem;
import com.nortedor.mpost.ui2.timekeeping.listitem.ActivityItem;
import app.timekeeping.SelectResultCallback;
import app.timekeeping.SelectSearchClickListener;

import com.nortedor.mpost.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class frm_timekeeping_activity_select extends StatusBarActivity {

    public static final int defaultMode = 0;

    public ActivityPickerViewModel viewModel;
    public ListView itemList;
    public View doneButton;
    public View emptyView;
    public MultiTypeListItemAdapter listAdapter;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.mpost_timekeeping_activity_select);
        super.onCreate(savedInstanceState);

        viewModel = new ViewModelProvider(this).get(ActivityPickerViewModel.class);
        setStatusResource(StringIds.mpost_timekeeping_activity_select);
        // Preset so that leaving without a successful child result reports cancelled.
        setResult(RESULT_CANCELED);

        itemList = (ListView) findViewById(R.id.profile_list);
        emptyView = findViewById(R.id.empty_view);
        // The view with id search_input serves as the button that opens search through
        // SelectSearchClickListener.
        doneButton = findViewById(R.id.search_input);

        listAdapter = new MultiTypeListItemAdapter(3);
        itemList.setAdapter(listAdapter);

        // The observers are attached before the list is built below, so the mode-0 observer
        // receives the published list once the activity becomes active.
        viewModel.activities.observe(this, new SelectResultCallback(this, 0));
        viewModel.selection.observe(this, new SelectResultCallback(this, 1));
        doneButton.setOnClickListener(new SelectSearchClickListener(this));

        // Group the active contracts by client and publish them as list items
        ActivityPickerViewModel model = viewModel;
        Context context = AppBootstrap.appContext;
        List<ActivityContract> contracts = null;
        // Without an application context no query runs, contracts stays null and the published
        // list is empty.
        if (context != null) {
            contracts = DatabaseManager.queryAll(context, ActivityContract.class, "Active=1", null, null);
        }
        MutableLiveData activities = model.activities;
        Map<String, List<ActivityContract>> byClient = new HashMap<>();
        // Grouping example: contracts A (client c1), B (c2) and C (c1) give c1 → [A, C] and c2 →
        // [B]. Within a group, contracts keep their query order.
        if (contracts != null && contracts.size() > 0) {
            for (ActivityContract contract : contracts) {
                ActivityClient client = FormSyncHelper.findCategoryById(contract.clientId);
                if (client != null) {
                    if (byClient.containsKey(client.clientId)) {
                        byClient.get(client.clientId).add(contract);
                        continue;
                    }
                    List<ActivityContract> group = new ArrayList<>();
                    group.add(contract);
                    byClient.put(client.clientId, group);
                    continue;
                }
                // A contract whose client cannot be found is logged with an Exception, so the log
                // carries a stack trace, and the contract is left out of the list.
                String message = ViewInflater.concat(new StringBuilder(" Client id "), contract.clientId, " was not found");
                Exception error = new Exception(message);
                Log.e(ActivityPickerViewModel.class.getName(), "updateListItems:", error);
            }
        }
        ArrayList<Object> items = new ArrayList<>();
        // HashMap iteration has no fixed order, so client groups may appear in any order. Each
        // header is still followed by exactly its own contracts.
        if (byClient.size() > 0) {
            for (Map.Entry<String, List<ActivityContract>> entry : byClient.entrySet()) {
                // The client is looked up again by id. The keys come only from clients that were
                // found above.
                String clientName = FormSyncHelper.findCategoryById(entry.getKey()).name;
                items.add(new HeaderItem(clientName));
                for (ActivityContract contract : entry.getValue()) {
                    String activityName = FormSyncHelper.findEntityById(contract.activityId).activityName;
                    ContractSelectListener listener = new ContractSelectListener(model, contract);
                    // Every row starts expanded. Its listener holds the model and the contract
                    // that a tap selects.
                    ActivityItem item = new ActivityItem(activityName, contract.contractId, false, listener);
                    items.add(item);
                }
            }
        }
        // setValue runs even for an empty list, so the observer always receives a value. Calling
        // it from onCreate on the main thread is what setValue requires.
        activities.setValue(items);
    }

    @Override
    public final void onPopupClick(View anchor) {
        finish();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // An OK from request 1 or 2 closes this screen with RESULT_OK; any other
        // result keeps it open.
        if ((requestCode == 1 && resultCode == RESULT_OK)
                || (requestCode == 2 && resultCode == RESULT_OK)) {
            setResult(RESULT_OK);
            finish();
        }
    }
}
