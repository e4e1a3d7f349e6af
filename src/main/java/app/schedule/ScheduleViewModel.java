/*
 * Loads a week of schedule entries off the main thread and publishes them as list items through
 * weekItems. Loading state goes to the inherited booleanData and error text to stringData.
 * SyncAndGroupTask replaces the stored UserSchedule rows with the latest synced sessions, when any
 * are available, and groups every stored entry by its start day. WeekItemsTask turns such a
 * grouping into header and entry items for the seven days from a given start. weekStart holds the
 * week being shown and is the base that week navigation steps from.
 */
package app.schedule;

import app.ids.StringIds;

import app.sync.TranslationManager;

import app.model4.UserSchedule;

import app.util.DataStore;
import app.util.ServiceLocator;

import android.annotation.SuppressLint;
import android.content.Context;

import androidx.lifecycle.MutableLiveData;

import app.listeners.AsyncViewModel;

import app.db.CursorAccessors;
import app.db.DatabaseManager;
import app.sync.AppBootstrap;
import app.schedule.item.DateHeaderItem;
import app.schedule.item.ScheduleEntryItem;
import executor.MainThreadExecutor;
import androidx.sqlite.db.SupportSQLiteDatabase;
import com.nortedor.mpost.ui2.listitem.listitemadapter.ListItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

public final class ScheduleViewModel extends AsyncViewModel {
    public final MutableLiveData<List<ListItem>> weekItems = new MutableLiveData<>();

    public Date weekStart;

    /**
     * Keyed by "yyyy-MM-dd" day strings; loadWeek hands this map to WeekItemsTask, which reads it
     * on the executor thread, so its keys must use that same pattern.
     */
    public Map<String, List<UserSchedule>> entriesByDate = new HashMap<>(0);

    /**
     * Also used by ScheduleUiCallback to format the week's range label.
     */
    public final SimpleDateFormat monthDayFormat = new SimpleDateFormat("MMMM d", Locale.getDefault());

    public ScheduleViewModel() {
        this.executor = Executors.newSingleThreadExecutor();
        Calendar calendar = Calendar.getInstance();
        // The loop moves back at most six days and keeps the current time of day; on a Thursday
        // it steps back three days.
        calendar.setTime(new Date());
        // step back to the Monday of the current week
        while(calendar.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) calendar.add(Calendar.DAY_OF_MONTH, -1);
        // Day keys use only the date, but the kept time of day sets where ScheduleUiCallback's
        // current-week window starts and ends.
        this.weekStart = calendar.getTime();
    }

    public final void loadWeek(final Date weekStart) {
        try {
            // A new executor is needed on each call because the finally block shuts it down;
            // shutdown lets the task already submitted finish but refuses new ones.
            this.executor = Executors.newSingleThreadExecutor();
            MainThreadExecutor runner = new MainThreadExecutor();
            // setValue requires the main thread, so loadWeek must be called on it; the callbacks
            // below use postValue and may run on any thread.
            booleanData.setValue(Boolean.TRUE);
            runner.runCallableOnMain(this.executor, new WeekItemsTask(weekStart, this.entriesByDate), new CursorAccessors() {
                @Override
                public final void bindItem(Object items) {
                    weekItems.postValue((List<ListItem>) items);
                }

                @Override
                public final void onException(Exception e) {
                    stringData.postValue(TranslationManager.getTranslation(StringIds.mpost_loading_error));
                }

                @Override
                public final void onComplete() {
                    booleanData.postValue(Boolean.FALSE);
                }
            });
            // Assigned after submission; the task already received the date as its argument, so
            // this order does not change what it builds.
            this.weekStart = weekStart;
        } finally {
            this.executor.shutdown();
        }
    }

    public static final class SyncAndGroupTask implements Callable {
        public final SimpleDateFormat dayFormat;

        @SuppressLint("SimpleDateFormat")
        public SyncAndGroupTask() {
            dayFormat = new SimpleDateFormat("yyyy-MM-dd");
        }

        @Override
        public final Object call() {
            final Context context = AppBootstrap.appContext;
            List<DataStore.Session3> items = ServiceLocator.syncInfo.getTiers();

            // A null session list skips the sync and only regroups the rows already stored.
            if (items != null) {
                SupportSQLiteDatabase db = DatabaseManager.getDatabase(context);
                // The delete and the inserts share one transaction. If an insert throws,
                // setTransactionSuccessful is skipped and endTransaction rolls back, keeping the
                // old rows. The exception then propagates wrapped in a RuntimeException.
                db.beginTransaction();
                DatabaseManager.deleteWhereWith(db, UserSchedule.class, null, null);
                try {
                    for (DataStore.Session3 session3 : items) {
                        final UserSchedule userSchedule = new UserSchedule();
                        userSchedule.scheduleId = session3.scheduleId;
                        userSchedule.scheduledStartDate = session3.scheduledStartDate;
                        userSchedule.scheduledEndDate = session3.scheduledEndDate;
                        userSchedule.realStartDate = session3.realStartDate;
                        userSchedule.realEndDate = session3.realEndDate;
                        userSchedule.functionName = session3.functionName;
                        userSchedule.guardroomName = session3.guardroomName;
                        userSchedule.insert(db);
                    }
                    db.setTransactionSuccessful();
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
                finally {
                    db.endTransaction();
                }
            }

            // Rows come back ordered by start time, so each day's list below stays in ascending
            // order; an entry is grouped only under its start day, even if it ends the next day.
            ArrayList<UserSchedule> localList = (ArrayList) DatabaseManager.queryAllWith(AppBootstrap.appContext, UserSchedule.class, null, null, "ScheduledStartDate ASC");
            Map<String, List<UserSchedule>> schedulesByDay = new HashMap<>();
            if (!localList.isEmpty()) {
                Iterator<UserSchedule> iterator = localList.iterator();
                while (iterator.hasNext()) {
                    UserSchedule entity = iterator.next();
                    String key = this.dayFormat.format(entity.scheduledStartDate);
                    if (schedulesByDay.containsKey(key)) {
                        schedulesByDay.get(key).add(entity);
                    } else {
                        List<UserSchedule> dayEntries = new ArrayList<>();
                        dayEntries.add(entity);
                        schedulesByDay.put(key, dayEntries);
                    }
                }
            }
            return schedulesByDay;
        }
    }

    public static final class WeekItemsTask implements Callable {
        public final Map<String, List<UserSchedule>> groupedSchedules;
        public final SimpleDateFormat dayFormat;
        public final Date weekStart;

        @SuppressLint("SimpleDateFormat")
        public WeekItemsTask(Date weekStart, Map<String, List<UserSchedule>> groupedSchedules) {
            this.weekStart = weekStart;
            this.groupedSchedules = groupedSchedules;
            this.dayFormat = new SimpleDateFormat("yyyy-MM-dd");
        }

        @Override
        public final Object call() {
            ArrayList items = new ArrayList();
            Calendar calendar = Calendar.getInstance();
            Date now = new Date();
            calendar.setTime(this.weekStart);
            int day;
            // The calendar advances one day on every pass; a day with no entries adds nothing, not
            // even a header.
            for (day = 0; day < 7; ++day) {
                Date dayDate = calendar.getTime();
                String key = this.dayFormat.format(dayDate);
                List<UserSchedule> entries = this.groupedSchedules.get(key);
                if (entries != null && !entries.isEmpty()) {
                    SimpleDateFormat format = this.dayFormat;
                    // Comparing formatted day strings ignores the time of day; DateFormat.format
                    // accepts the Long as a Number of epoch milliseconds.
                    boolean isToday = format.format(Long.valueOf(now.getTime())).equals(format.format(Long.valueOf(dayDate.getTime())));
                    items.add(new DateHeaderItem(dayDate, isToday));
                    Iterator iterator = entries.iterator();
                    while (iterator.hasNext()) {
                        UserSchedule entry = (UserSchedule) iterator.next();
                        // An entry is dimmed once its scheduled end is before the moment this call
                        // began.
                        items.add(new ScheduleEntryItem(entry.functionName, entry.guardroomName, entry.scheduledStartDate, entry.scheduledEndDate, entry.scheduledEndDate.before(now)));
                    }
                }
                calendar.add(Calendar.DAY_OF_MONTH, 1);
            }
            return items;
        }
    }
}
