/*
 * Builds the activity picker list by grouping active contracts by client, then flattening the
 * groups into a header row per client followed by one row per contract. updateListItems runs the
 * two steps in that order and publishes the rows. A row click publishes that contract's id on
 * startActivityObservable, for the screen to open confirmation.
 */
package com.nortedor.mpost.ui2.timekeeping.viewmodel;

import android.util.Log;
import android.view.View;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.nortedor.mpost.business.UserActivityManager;
import com.nortedor.mpost.dataaccess.dom.ActivityClientDAE;
import com.nortedor.mpost.dataaccess.dom.ActivityContractDAE;
import com.nortedor.mpost.dataaccess.dom.ActivityDAE;
import com.nortedor.mpost.ui2.MPostViewModel;
import com.nortedor.mpost.ui2.listitem.HeaderItem;
import com.nortedor.mpost.ui2.listitem.listitemadapter.ListItem;
import com.nortedor.mpost.ui2.timekeeping.listitem.ActivityItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectActivityViewModel extends MPostViewModel {

    private final MutableLiveData<String> startActivityObservable = new MutableLiveData<>();
    private final MutableLiveData<List<ListItem>> listItemsObservable = new MutableLiveData<>();

    /**
     * Builds a new map and a new list on each call, so repeated calls replace the published rows
     * rather than append to them.
     */
    public void updateListItems() {
        List<ActivityContractDAE> contracts = UserActivityManager.getActiveContracts();
        Map<String, List<ActivityContractDAE>> clientContractMap = getClientContractsMap(contracts);
        listItemsObservable.setValue(getListItems(clientContractMap));
    }

    /**
     * Keys groups by client id and keeps each group's contracts in list order; for example
     * contracts A and C of client 1 and B of client 2 give {1: [A, C], 2: [B]}. A null or empty
     * list gives an empty map.
     */
    private Map<String, List<ActivityContractDAE>> getClientContractsMap(
            List<ActivityContractDAE> activeContracts) {
        Map<String, List<ActivityContractDAE>> clientContractMap = new HashMap<>();
        if (activeContracts != null && activeContracts.size() > 0) {
            for (ActivityContractDAE contract : activeContracts) {
                ActivityClientDAE client =
                        UserActivityManager.getClientFromId(contract.getClientId());
                if (client != null) {
                    if (clientContractMap.containsKey(client.getId())) {
                        clientContractMap.get(client.getId()).add(contract);
                    } else {
                        List<ActivityContractDAE> contracts = new ArrayList<>();
                        contracts.add(contract);
                        clientContractMap.put(client.getId(), contracts);
                    }
                } else {
                    // A contract whose client can't be found is logged and left out of the map, so
                    // it gets no row at all.
                    Exception error =
                            new Exception(" Client id " + contract.getClientId() + " was not " +
                                    "found");
                    Log.e(getClass().getName(), "updateListItems:", error);
                }
            }
        }
        return clientContractMap;
    }

    /**
     * Each key came from a client that resolved in getClientContractsMap, which the header lookup
     * here depends on. Groups come out in HashMap iteration order, so headers follow no fixed
     * order: the example map could render as header 2, B, header 1, A, C.
     */
    private List<ListItem> getListItems(Map<String, List<ActivityContractDAE>> clientContractMap) {
        List<ListItem> listItems = new ArrayList<>();
        if (clientContractMap != null && clientContractMap.size() > 0) {
            for (Map.Entry<String, List<ActivityContractDAE>> entry : clientContractMap.entrySet()) {
                ActivityClientDAE client = UserActivityManager.getClientFromId(entry.getKey());
                listItems.add(new HeaderItem(client.getName()));
                for (ActivityContractDAE contract : entry.getValue()) {
                    ActivityDAE activity = UserActivityManager.getActivityFromId(contract.getActivityId());
                    ActivityItem activityItem = new ActivityItem(
                            activity.getName(),
                            contract.getId(),
                            false,
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Each listener captures its own contract, so a click reports
                                    // that row's id.
                                    startConfirmationActivity(contract.getId());
                                }
                            }
                    );
                    listItems.add(activityItem);
                }
            }
        }
        return listItems;
    }

    private void startConfirmationActivity(String contractId) {
        startActivityObservable.setValue(contractId);
    }

    public LiveData<List<ListItem>> getListItemsObservable() {
        return listItemsObservable;
    }

    public LiveData<String> getStartActivityObservable() {
        return startActivityObservable;
    }
}
