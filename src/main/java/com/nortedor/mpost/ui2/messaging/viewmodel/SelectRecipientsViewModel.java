/*
 * Loads the mailable users for a message's recipient picker, marks those whose ids arrive in the
 * To and Cc arrays as selected, and lets the screen search the list and read the selection back.
 * startLoadRecipientsTask runs LoadRecipientsTask on a background executor and posts its rows, a
 * chips header followed by one UserItem per user, into listItems. filterList publishes matches to
 * a separate LiveData and leaves listItems intact, and the selection getters walk listItems.
 * Clicks on rows or chips change the shared UserItem objects and toggle refreshListLiveData so
 * observers redraw.
 */
package com.nortedor.mpost.ui2.messaging.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.nortedor.mpost.business.DOMServices;
import com.nortedor.mpost.dataaccess.dom.MailUserDAE;
import com.nortedor.mpost.ui2.MPostViewModel;
import com.nortedor.mpost.ui2.async.Callback;
import com.nortedor.mpost.ui2.async.TaskRunner;
import com.nortedor.mpost.ui2.messaging.listitem.AllRecipientChipsItem;
import com.nortedor.mpost.ui2.messaging.listitem.UserChipItem;
import com.nortedor.mpost.ui2.messaging.listitem.UserItem;
import com.nortedor.mpost.ui2.messaging.tools.MessageUtils;
import com.nortedor.mpost.ui2.recyclerview.CreateListItemsTask;
import com.nortedor.mpost.ui2.recyclerview.ListItem;
import com.nortedor.shared.Tools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

public class SelectRecipientsViewModel extends MPostViewModel {

    /**
     * Full loaded list, null until the load task posts its result; the selection getters and the
     * chip builder read only this list.
     */
    private final MutableLiveData<List<ListItem>> listItems;
    /**
     * Search results built from the same UserItem objects as listItems, so a row selected while a
     * filter is shown is also selected in listItems.
     */
    private final MutableLiveData<List<ListItem>> filteredListItemsLiveData;

    private final MutableLiveData<Boolean> refreshListLiveData;

    public SelectRecipientsViewModel() {
        listItems = new MutableLiveData<>();
        refreshListLiveData = new MutableLiveData<>();
        // Starts at false so the toggles in refreshList and in the task's click handlers never
        // unbox a null.
        refreshListLiveData.setValue(false);
        filteredListItemsLiveData = new MutableLiveData<>();
    }

    /**
     * Must be called on the main thread, because loadingLiveData is changed with setValue before
     * the task is handed off.
     */
    public void startLoadRecipientsTask(String[] toIds, String[] ccIds) {
        loadingLiveData.setValue(true);

        // A fresh single-thread executor is created on each call and stored in the inherited
        // exeggutor field.
        exeggutor = Executors.newSingleThreadExecutor();
        Set<String> toIDCollection = buildCollectionFromArray(toIds);
        Set<String> ccIDCollection = buildCollectionFromArray(ccIds);

        try {
            TaskRunner.executeTask(exeggutor, new LoadRecipientsTask(toIDCollection, ccIDCollection, refreshListLiveData), new Callback<List<ListItem>>() {
                @Override
                public void onResult(List<ListItem> result) {
                    // postValue is used here because LiveData allows it from any thread, unlike
                    // setValue.
                    listItems.postValue(result);
                }

                @Override
                public void onError(Exception e) {

                }

                @Override
                public void onFinish() {
                    loadingLiveData.postValue(false);
                }
            });
        } finally {
            // ExecutorService.shutdown stops the executor from taking new work but lets work
            // already submitted run to completion, so the load is not cut short.
            exeggutor.shutdown();
        }
    }

    /**
     * A null array yields an empty set and repeated ids collapse into one entry, so the task can
     * call contains without null checks.
     */
    private static Set<String> buildCollectionFromArray(String[] selectedToIds) {
        Set<String> toIDCollection;
        toIDCollection = new HashSet<>();
        if (selectedToIds != null)
            Collections.addAll(toIDCollection, selectedToIds);
        return toIDCollection;
    }

    public void filterList(String query) {
        if (query == null || query.isEmpty()) {
            // A null or empty query re-sets listItems to its own value, which notifies its
            // observers again, and toggles the refresh flag; filteredListItemsLiveData keeps its
            // last value.
            listItems.setValue(listItems.getValue());
            refreshList();
            return;
        }

        // Trims the query and collapses runs of spaces, so "  ann   lee " becomes "ann lee", then
        // passes it through the same noDiacritic transform that is applied to user names.
        query = query.trim().replaceAll(" +", " ");
        query = Tools.Strings.noDiacritic(query);

        filteredListItemsLiveData.setValue(getFilteredList(query, listItems.getValue()));
    }

    /**
     * Returns null for a null or empty source list, otherwise a new list that may be empty; rows
     * that are not UserItems, such as the chips header, never appear in the result.
     */
    private static List<ListItem> getFilteredList(String query, List<ListItem> filterFrom) {
        List<ListItem> filteredList = null;

        if (filterFrom != null && !filterFrom.isEmpty()) {
            filteredList = new ArrayList<>(filterFrom.size());

            for (ListItem listItem : filterFrom) {
                if (listItem instanceof UserItem) {
                    UserItem userItem = (UserItem) listItem;

                    // Pattern.quote makes the query a literal substring, matched
                    // case-insensitively against the transformed user name or the raw user id, so
                    // "LEE" matches a user named "Ann Lee".
                    if (Pattern.compile(Pattern.quote(query), Pattern.CASE_INSENSITIVE).matcher(Tools.Strings.noDiacritic(userItem.getUserName())).find()
                            || Pattern.compile(Pattern.quote(query), Pattern.CASE_INSENSITIVE).matcher(userItem.getUserId()).find())
                        filteredList.add(listItem);
                }
            }
        }
        return filteredList;
    }

    /**
     * Collects the ids of selected users whose CC flag is false and returns null rather than an
     * empty array when there are none.
     */
    public String[] getSelectedToIDs() {
        List<String> user_ids = new ArrayList<>();

        List<ListItem> listToAddFrom = listItems.getValue();

        if (listToAddFrom != null) {
            for (ListItem listItem : listToAddFrom) {
                if (listItem instanceof UserItem) {
                    UserItem userItem = (UserItem) listItem;
                    if (userItem.isSelected() && !userItem.isCC())
                        user_ids.add(userItem.getUserId());
                }
            }
        }
        return user_ids.isEmpty() ? null : user_ids.toArray(new String[0]);
    }

    public String[] getSelectedCcIDs() {
        List<String> user_ids = new ArrayList<>();

        List<ListItem> listToAddFrom = listItems.getValue();

        if (listToAddFrom != null) {
            for (ListItem listItem : listToAddFrom) {
                if (listItem instanceof UserItem) {
                    UserItem userItem = (UserItem) listItem;
                    if (userItem.isSelected() && userItem.isCC())
                        user_ids.add(userItem.getUserId());
                }
            }
        }

        // Unlike getSelectedToIDs, an empty array is returned when no Cc user is selected.
        return user_ids.toArray(new String[0]);
    }

    /**
     * Builds one chip per selected user in list order; each chip's click deselects its user and
     * toggles the refresh flag.
     */
    public List<UserChipItem> getSelectedRecipientChips() {
        List<UserChipItem> userChipItems = new ArrayList<>();

        if (listItems.getValue() != null) {
            for (ListItem listItem : listItems.getValue()) {
                if (listItem instanceof UserItem) {
                    UserItem userItem = (UserItem) listItem;
                    if (userItem.isSelected())
                        userChipItems.add(new UserChipItem(userItem.getUserName(), userItem.getUserId(), userItem.isCC(), v -> {
                            userItem.setSelected(false);
                            refreshList();
                        }));
                }
            }
        }

        return userChipItems;
    }

    public boolean selectedRecipientsExist() {
        boolean selectedRecipientsExist = false;

        if (listItems.getValue() != null) {
            for (ListItem listItem : listItems.getValue()) {
                if (listItem instanceof UserItem) {
                    UserItem userItem = (UserItem) listItem;
                    if (userItem.isSelected()) {
                        selectedRecipientsExist = true;
                        break;
                    }
                }
            }
        }

        return selectedRecipientsExist;
    }

    /**
     * Flips the flag so every call is a value change that observers receive; only the change
     * matters, not the value.
     */
    private void refreshList() {
        refreshListLiveData.setValue(!refreshListLiveData.getValue());
    }

    public LiveData<List<ListItem>> getListItems() {
        return listItems;
    }

    public LiveData<List<ListItem>> getFilteredRecipientsLiveData() {
        return filteredListItemsLiveData;
    }

    @Override
    public LiveData<Boolean> getLoadingLiveData() {
        return loadingLiveData;
    }

    public LiveData<Boolean> getRefreshListLiveData() {
        return refreshListLiveData;
    }

    /**
     * Turns each MailUserDAE from getDataSource into a UserItem through getItem, collecting chips
     * for preselected users, and in onListFinished places an AllRecipientChipsItem holding those
     * chips at the top of the list.
     */
    private static class LoadRecipientsTask extends CreateListItemsTask<MailUserDAE, ListItem> {

        private final Set<String> selectedToUserIDs;
        private final Set<String> selectedCcUserIDs;
        private final MutableLiveData<Boolean> refreshListLiveData;
        private final List<UserChipItem> selectedUserChips;

        LoadRecipientsTask(Set<String> toUserIds, Set<String> ccUserIds, MutableLiveData<Boolean> refreshListLiveData) {
            // Both sets are copied, so later changes to the caller's sets do not alter which users
            // start selected.
            selectedToUserIDs = new HashSet<>(toUserIds);
            selectedCcUserIDs = new HashSet<>(ccUserIds);
            this.refreshListLiveData = refreshListLiveData;
            selectedUserChips = new ArrayList<>();
        }

        @Override
        protected ListItem getItem(MailUserDAE mailUserDae) {
            // A user whose id is in both sets is treated as Cc: with id "u7" in To and in Cc, isCC
            // and selected are both true; with the id in neither set, both are false.
            final boolean isSelectedToReceiver = selectedToUserIDs.contains(mailUserDae.getId());
            final boolean isSelectedCcReceiver = selectedCcUserIDs.contains(mailUserDae.getId());
            final boolean isSelectedReceiver = isSelectedToReceiver || isSelectedCcReceiver;
            final String mailUserName = MessageUtils.getMailUserName(mailUserDae);
            UserItem userItem = new UserItem(mailUserName, mailUserDae.getId(), isSelectedCcReceiver, isSelectedReceiver);

            // The handler set through setOnClickDelete toggles the row between selected and
            // unselected rather than only clearing it, then flips the refresh flag.
            userItem.setOnClickDelete(v -> {
                userItem.setSelected(!userItem.isSelected());
                refreshListLiveData.setValue(!refreshListLiveData.getValue());
            });

            // Only preselected users get a chip here, and that chip's click deselects the row.
            if (isSelectedReceiver)
                selectedUserChips.add(new UserChipItem(mailUserName, mailUserDae.getId(), isSelectedCcReceiver, view -> {
                    userItem.setSelected(false);
                    refreshListLiveData.setValue(!refreshListLiveData.getValue());
                }));

            return userItem;
        }

        @Override
        protected List<MailUserDAE> getDataSource() {
            return DOMServices.MailableUser.getMessageRecipients();
        }

        @Override
        protected void onListFinished(List<ListItem> listItems) {
            // The header is inserted at index 0 and read back from the same position, so it sits
            // above every user row.
            listItems.add(0, new AllRecipientChipsItem());
            AllRecipientChipsItem allRecipientChipsItem = (AllRecipientChipsItem) listItems.get(0);
            allRecipientChipsItem.setRecipientChips(selectedUserChips);
        }
    }
}
