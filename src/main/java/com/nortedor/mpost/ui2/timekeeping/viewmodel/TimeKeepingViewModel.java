/*
 * Drives the time-keeping screen: a fixed in-progress card, a row of start and stop buttons for
 * activities and breaks, and a log header, followed by one row per finished action log. The
 * constructor builds the three fixed items once. loadData then reads all logs, pulls out the open
 * one for the card, sets which buttons are active, and replaces the log rows in the same list
 * before republishing it. Most button clicks post one of the START/END constants on
 * startActivityLiveData for the screen to navigate; stopping an activity instead acts directly and
 * reloads.
 */
package com.nortedor.mpost.ui2.timekeeping.viewmodel;

import android.content.Context;
import android.util.Log;
import android.view.View;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.nortedor.mpost.R;
import com.nortedor.mpost.business.ActionLogManager;
import com.nortedor.mpost.business.ApplicationServer;
import com.nortedor.mpost.business.BreakManager;
import com.nortedor.mpost.business.TranslationManager;
import com.nortedor.mpost.business.UserActivityManager;
import com.nortedor.mpost.dataaccess.dom.ActionLogDAE;
import com.nortedor.mpost.ui2.MPostViewModel;
import com.nortedor.mpost.ui2.listitem.listitemadapter.ListItem;
import com.nortedor.mpost.ui2.timekeeping.listitem.ActionLogItem;
import com.nortedor.mpost.ui2.timekeeping.listitem.ActivityLogHeaderItem;
import com.nortedor.mpost.ui2.timekeeping.listitem.ExpandingInProgressCardItem;
import com.nortedor.mpost.ui2.timekeeping.listitem.TimeKeepingButtonsItem;
import com.nortedor.shared.ConfigurationManager;
import com.nortedor.shared.Repository;

import java.util.ArrayList;
import java.util.List;

public class TimeKeepingViewModel extends MPostViewModel {

    /**
     * Values posted on startActivityLiveData to tell the observer which screen to open.
     */
    public static final String START_SELECTION_ACTIVITY = "start_selection_activity";
    public static final String START_BREAK_ACTIVITY = "start_break_activity";
    public static final String END_BREAK_ACTIVITY = "end_break_activity";

    private final MutableLiveData<List<ListItem>> listItemsLiveData = new MutableLiveData<>();
    private final MutableLiveData<String> startActivityLiveData = new MutableLiveData<>();

    public TimeKeepingViewModel() {
        initializeListItems();
    }

    public void loadData() {
        updateListItems();
    }

    /**
     * Fixes the layout that updateListItems relies on: index 0 is the in-progress card, 1 the
     * buttons, 2 the log header; its casts by position break if this order changes.
     */
    private void initializeListItems() {
        List<ListItem> listItems = new ArrayList<>();
        listItems.add(new ExpandingInProgressCardItem());
        listItems.add(new TimeKeepingButtonsItem(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        startUserActivity();
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        stopUserActivity();
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        startBreak();
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        stopBreak();
                    }
                },
                BreakManager.areBreakTemplatesEnabled()));
        listItems.add(new ActivityLogHeaderItem());
        listItemsLiveData.setValue(listItems);
    }

    private void updateListItems() {
        List<ActionLogDAE> activityLogs = ActionLogManager.getAllLogs();
        ActionLogDAE inProgressLog = null;
        ConfigurationManager configurationManager = Repository.getConfigurationManager();
        Context context = ApplicationServer.getApplicationContext();
        // The list already held by the LiveData is edited in place and set again at the end, so
        // the fixed items keep their state between reloads.
        List<ListItem> listItems = listItemsLiveData.getValue();
        // The log without an end date is in progress and is shown apart from the finished ones
        for (ActionLogDAE log : activityLogs) {
            if (log.getEndDate() == null) {
                inProgressLog = log;
                // Removing it from the list returned by getAllLogs keeps it out of the finished
                // rows and the total. The break right after leaves the loop before the iterator is
                // used again, which avoids a ConcurrentModificationException. Only the first open
                // log found is treated as in progress.
                activityLogs.remove(log);
                break;
            }
        }
        try {
            ExpandingInProgressCardItem inProgressItem =
                    (ExpandingInProgressCardItem) listItems.get(0);
            inProgressItem.setInProgress(inProgressLog);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(getClass().getName(), "getUpdatedListItems: ",
                    e);
            errorMessageLiveData.setValue(TranslationManager.getString(R.string.mpost_loading_error));
        }
        TimeKeepingButtonsItem buttons =
                (TimeKeepingButtonsItem) listItems.get(1);
        // The first flag is true only while an activity log is open; the second needs both the
        // BREAK_ENABLED setting and an open break log; with no open log both are false.
        buttons.setActiveButtons(
                (inProgressLog != null && inProgressLog.getLogType() ==
                        ActionLogDAE.LOG_TYPE_ACTIVITY),
                configurationManager.getBoolean(context, "BREAK_ENABLED")
                        && (inProgressLog != null &&
                        inProgressLog.getLogType() ==
                                ActionLogDAE.LOG_TYPE_BREAK),
                BreakManager.areBreakTemplatesEnabled()
        );
        // Keep only the three fixed items before adding the log entries
        while (3 < listItems.size()) {
            // Removing at index 3 repeatedly clears every log row from the previous load, so
            // reloading never duplicates entries.
            listItems.remove(3);
        }
        ActivityLogHeaderItem logHeader =
                (ActivityLogHeaderItem) listItems.get(2);
        long elapsedTime = 0;
        if (!activityLogs.isEmpty()) {
            logHeader.setSectionEmpty(false);
            for (ActionLogDAE activityLog : activityLogs) {
                try {
                    ActionLogItem activityLogItem =
                            new ActionLogItem(activityLog);
                    // A log whose row fails to build is logged and skipped, but its duration still
                    // counts toward the total below.
                    listItems.add(activityLogItem);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(getClass().getName(), "getUpdatedListItems: " +
                            "Failed to load log item.");
                }
                // Only logs with an end date add to the total; for example spans of 3,600,000 and
                // 1,800,000 between getTime values sum to 5,400,000.
                if (activityLog.getEndDate() != null) {
                    elapsedTime += activityLog.getEndDate().getTime() -
                            activityLog.getStartDate().getTime();
                }
            }
            logHeader.setTotalTime(elapsedTime);
        } else {
            logHeader.setSectionEmpty(true);
            logHeader.setTotalTime(0L);
        }
        listItemsLiveData.setValue(listItems);
    }

    private void startUserActivity() {
        startActivityLiveData.setValue(START_SELECTION_ACTIVITY);
    }

    private void stopUserActivity() {
        // Unlike the other buttons this acts directly and then reloads, so the card and buttons
        // reflect the stopped activity at once.
        UserActivityManager.stopUserActivity();
        loadData();
    }

    private void startBreak() {
        startActivityLiveData.setValue(START_BREAK_ACTIVITY);
    }

    private void stopBreak() {
        startActivityLiveData.setValue(END_BREAK_ACTIVITY);
    }

    public LiveData<List<ListItem>> getListItemsLiveData() {
        return listItemsLiveData;
    }

    public LiveData<String> getStartActivityLiveData() {
        return startActivityLiveData;
    }
}
