/*
 * Builds the schedule list for one Monday-to-Sunday week. fetchRemoteData syncs schedules from the
 * server on a background executor and groups them by start day into dateSchedulesMap, then reloads
 * the current week. loadWeekSchedule turns seven days of that map into day headers, each followed
 * by that day's schedule rows, and posts them to scheduleItemsLiveData. Moving to the next or
 * previous week shifts currentWeekStartDate by seven days and reuses the map already in memory
 * without fetching again. Progress and errors go to loadingLiveData and errorMessageLiveData,
 * which come from the superclass.
 */
package com.nortedor.mpost.ui2.schedule;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.nortedor.mpost.business.ApplicationServer;
import com.nortedor.mpost.business.DOMServices;
import com.nortedor.mpost.business.TranslationManager;
import com.nortedor.mpost.dataaccess.dom.UserScheduleDAE;
import com.nortedor.mpost.remote.Remote;
import com.nortedor.mpost.ui2.MPostViewModel;
import com.nortedor.mpost.ui2.async.Callback;
import com.nortedor.mpost.ui2.async.TaskRunner;
import com.nortedor.mpost.ui2.listitem.listitemadapter.ListItem;
import com.nortedor.mpost.ui2.schedule.listitem.DayHeaderItem;
import com.nortedor.mpost.ui2.schedule.listitem.ScheduleItem;
import com.nortedor.shared.Repository;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

public class ScheduleViewModel extends MPostViewModel {

    /**
     * Both the background tasks and isCurrentWeek format dates with this pattern, so a day's map
     * key always matches when it is looked up.
     */
    private static final String MAP_KEY_DATE_FORMAT_PATTERN = "yyyy-MM-dd";

    private final MutableLiveData<List<ListItem>> scheduleItemsLiveData = new MutableLiveData<>();

    /**
     * Starts empty, so a week loaded before any fetch finishes gives an empty list. It is replaced
     * as a whole on each fetch and never changed in place.
     */
    private Map<String, List<UserScheduleDAE>> dateSchedulesMap = new HashMap<>(0);

    /**
     * Uses the device locale for the month name, as in the week range strings on screen.
     */
    private final DateFormat dateFormat = new SimpleDateFormat("MMMM d", Locale.getDefault());

    private Date currentWeekStartDate;


    public ScheduleViewModel() {
        exeggutor = Executors.newSingleThreadExecutor();
        // The week start keeps the current time of day. Only its calendar date matters, because
        // days are compared through the yyyy-MM-dd pattern.
        currentWeekStartDate = getWeekStartDate(new Date());
    }

    /**
     * The change is relative to the stored start, so repeated taps move one week each.
     * currentWeekStartDate itself is updated inside loadWeekSchedule.
     */
    public void setWeekNext() {
        Calendar cal = Calendar.getInstance();
        cal.setTime(currentWeekStartDate);
        cal.add(Calendar.DAY_OF_MONTH, 7);
        loadWeekSchedule(cal.getTime());
    }

    public void setWeekPrevious() {
        Calendar cal = Calendar.getInstance();
        cal.setTime(currentWeekStartDate);
        cal.add(Calendar.DAY_OF_MONTH, -7);
        loadWeekSchedule(cal.getTime());
    }

    public boolean isCurrentWeek() {
        Date today = new Date();
        DateFormat ymdFormat = new SimpleDateFormat(MAP_KEY_DATE_FORMAT_PATTERN);
        // Compares the calendar days of the week starts, so the time of day does not matter.
        return ymdFormat.format(getWeekStartDate(today)).equals(ymdFormat.format(currentWeekStartDate));
    }

    public String getWeekStartDateString(){
        return dateFormat.format(currentWeekStartDate);
    }

    /**
     * Adds 6 days to the Monday start, which gives the Sunday that ends the same week.
     */
    public String getWeekEndDateString(){
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(currentWeekStartDate);
        calendar.add(Calendar.DAY_OF_MONTH,6);

        return dateFormat.format(calendar.getTime());
    }

    public boolean isConnected() {
        return Repository.getMobileGuardManager().isIdentified();
    }

    /**
     * Each call makes a new single-thread executor. The shutdown in finally only stops that
     * executor from taking new tasks; a task already handed to it still runs to the end.
     */
    public void fetchRemoteData() {
        try{
            exeggutor = Executors.newSingleThreadExecutor();
            TaskRunner taskRunner = new TaskRunner();

            loadingLiveData.postValue(true);

            // Execute the task
            taskRunner.execute(exeggutor, new FetchScheduleDataTask(), new Callback<Map<String, List<UserScheduleDAE>>>() {
                @Override
                public void onResult(Map<String, List<UserScheduleDAE>> data) {
                    // The fetched map replaces the old one before the current week is rebuilt, so
                    // the redraw uses the new data.
                    dateSchedulesMap = data;
                    loadWeekSchedule(currentWeekStartDate);
                }

                @Override
                public void onError(Exception exception) {
                    // A failed fetch keeps the previous map and list and only posts a translated
                    // network error.
                    errorMessageLiveData.postValue(TranslationManager.getString(com.nortedor.mpost.R.string.mpost_schedule_network_error));
                }

                @Override
                public void onFinish() {
                    loadingLiveData.postValue(false);
                }
            });
        }finally {
            exeggutor.shutdown();
        }
    }

    private void loadWeekSchedule(Date startDate) {
        try{
            exeggutor = Executors.newSingleThreadExecutor();
            TaskRunner taskRunner = new TaskRunner();

            // This uses setValue, while the callbacks use postValue.
            loadingLiveData.setValue(true);

            // The task gets the map reference that is current at this moment. A fetch that later
            // replaces dateSchedulesMap does not change what this task reads.
            taskRunner.execute(exeggutor, new LoadScheduleTask(startDate, dateSchedulesMap), new Callback<List<ListItem>>() {
                @Override
                public void onResult(List<ListItem> data) {
                    scheduleItemsLiveData.postValue(data);
                }

                @Override
                public void onError(Exception exception) {
                    errorMessageLiveData.postValue(TranslationManager.getString(com.nortedor.mpost.R.string.mpost_loading_error));
                }

                @Override
                public void onFinish() {
                    loadingLiveData.postValue(false);
                }
            });

            // Set right after the task is handed off, so the week range getters already show the
            // requested week before its rows arrive.
            currentWeekStartDate = startDate;
        }finally {
            exeggutor.shutdown();
        }
    }

    /**
     * Steps back one day at a time until Monday. For example, a Thursday (DAY_OF_WEEK 5) goes back
     * 3 days to Monday (2), and a Sunday (1) goes back 6 days to the previous Monday. A Monday is
     * returned unchanged, with its time of day kept.
     */
    private Date getWeekStartDate(Date anyDateInWeek) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(anyDateInWeek);
        int day = cal.get(Calendar.DAY_OF_WEEK); // Gets the day of week (Sunday is 1, Saturday is 7)
        while (day != Calendar.MONDAY) { // Adjust to start on Monday
            cal.add(Calendar.DAY_OF_MONTH, -1);
            day = cal.get(Calendar.DAY_OF_WEEK);
        }
        return cal.getTime(); // Return date for start date
    }

    public LiveData<List<ListItem>> getScheduleItemsLiveData() {
        return scheduleItemsLiveData;
    }

    private static class FetchScheduleDataTask implements Callable<Map<String, List<UserScheduleDAE>>> {

        private final DateFormat ymdFormat;

        public FetchScheduleDataTask() {
            ymdFormat = new SimpleDateFormat(MAP_KEY_DATE_FORMAT_PATTERN);
        }

        @Override
        public Map<String, List<UserScheduleDAE>> call() {
            // The remote sync runs first so that the local read after it returns the fresh
            // schedule.
            Remote.UserSchedule.synchronize(ApplicationServer.getApplicationContext());
            return getDateScheduleMap(DOMServices.UserSchedule.getSchedule());
        }

        /**
         * Groups items by the calendar day of their scheduled start only, so an entry that runs
         * past midnight is listed under its start day. Within each day the items keep the order of
         * the source list. An empty source gives an empty map.
         */
        private Map<String, List<UserScheduleDAE>> getDateScheduleMap(List<UserScheduleDAE> scheduleItems){
            Map<String, List<UserScheduleDAE>> dateScheduleMap = new HashMap<>();
            if(!scheduleItems.isEmpty()){
                for (UserScheduleDAE scheduleItem: scheduleItems){
                    String ymdDate = ymdFormat.format(scheduleItem.getScheduledStartDate());

                    if(dateScheduleMap.containsKey(ymdDate)){
                        dateScheduleMap.get(ymdDate).add(scheduleItem);
                    }else {
                        List<UserScheduleDAE> items = new ArrayList<>();
                        items.add(scheduleItem);
                        dateScheduleMap.put(ymdDate, items);
                    }
                }
            }

            return dateScheduleMap;
        }
    }

    private static class LoadScheduleTask implements Callable<List<ListItem>> {

        private final Date currentWeekStartDate;
        private final Map<String, List<UserScheduleDAE>> dateScheduleMap;

        private final DateFormat ymdFormat;

        public LoadScheduleTask(Date startDate, Map<String, List<UserScheduleDAE>> dateScheduleMap) {
            this.currentWeekStartDate = startDate;
            this.dateScheduleMap = dateScheduleMap;
            this.ymdFormat = new SimpleDateFormat(MAP_KEY_DATE_FORMAT_PATTERN);
        }

        @Override
        public List<ListItem> call() {
            return getWeekScheduleItems();
        }

        private List<ListItem> getWeekScheduleItems() {
            List<ListItem> scheduleItems = new ArrayList<>();
            Calendar cal = Calendar.getInstance();
            Date today = new Date();
            cal.setTime(currentWeekStartDate);

            // Loop over the seven days of the week
            for (int i = 0; i < 7; i++) {
                Date currentDate = cal.getTime();
                // Looks up the day with the same yyyy-MM-dd key used when the map was built.
                List<UserScheduleDAE> schedules = dateScheduleMap.get(ymdFormat.format(currentDate));

                // Only create and add day schedule listItems for days that has items.
                if (schedules == null || schedules.isEmpty()) {
                    cal.add(Calendar.DATE, 1); //Advance one day before continuing.
                    continue;
                }

                // Create and add day header to list items
                scheduleItems.add(new DayHeaderItem(currentDate, ymdFormat.format(today.getTime()).equals(ymdFormat.format(currentDate.getTime()))));

                // Create and add schedule items to list items
                for (UserScheduleDAE schedule : schedules) {
                    // The last value marks a schedule whose end time is already before now,
                    // measured when the task runs.
                    scheduleItems.add(new ScheduleItem(schedule.getFunctionName(), schedule.getGuardroomName(), schedule.getScheduledStartDate(), schedule.getScheduledEndDate(), schedule.getScheduledEndDate().before(today)));
                }

                cal.add(Calendar.DATE, 1); // Advance one day before continuing.
            }

            return scheduleItems;
        }
    }
}
