/*
 * Builds the rows of a logbook entry's detail screen and publishes them through LiveData.
 * fetchLogDetails reads the event log record, loads its dependency data on a background executor,
 * posts a header, and then hands the data to loadListItems. loadListItems picks one of the nested
 * Callable builders by the runtime type of that data and runs it on a second executor; the
 * builder's list is posted to listItemsLiveData. The builders share the view model's bitmap cache
 * and its image, video and section-position LiveData, which their row click lambdas post to when
 * the user taps a row.
 */
package com.nortedor.mpost.ui2.logbook.viewmodel;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import androidx.collection.LruCache;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.nortedor.mpost.R;
import com.nortedor.mpost.business.ApplicationServer;
import com.nortedor.mpost.business.LogbookManager;
import com.nortedor.mpost.business.LogbookPreferenceManager;
import com.nortedor.mpost.business.TranslationManager;
import com.nortedor.mpost.business.dom.LogbookBunchEventBSE;
import com.nortedor.mpost.business.dom.LogbookEventLogDataBSE;
import com.nortedor.mpost.business.dom.LogbookEventOccurenceBSE;
import com.nortedor.mpost.business.dom.LogbookMissionBSE;
import com.nortedor.mpost.business.dom.LogbookPostLogBSE;
import com.nortedor.mpost.business.dom.LogbookRoundBSE;
import com.nortedor.mpost.business.dom.LogbookRoundIncidentBSE;
import com.nortedor.mpost.business.dom.LogbookShiftBSE;
import com.nortedor.mpost.business.dom.LogbookVisitBSE;
import com.nortedor.mpost.dataaccess.DataContext;
import com.nortedor.mpost.dataaccess.dom.LogbookEventLogDAE;
import com.nortedor.mpost.dataaccess.dom.LogbookVolatileDataDAE;
import com.nortedor.mpost.remote.rest.objectmodel.EventFieldInfoRSE;
import com.nortedor.mpost.remote.rest.objectmodel.EventSubFormInfoRSE;
import com.nortedor.mpost.remote.rest.objectmodel.MaterialStateInfoRSE;
import com.nortedor.mpost.remote.rest.objectmodel.MissionTaskInfoRSE;
import com.nortedor.mpost.remote.rest.objectmodel.RoundEntryInfoRSE;
import com.nortedor.mpost.remote.rest.objectmodel.VisitorInfoRSE;
import com.nortedor.mpost.ui2.MPostViewModel;
import com.nortedor.mpost.ui2.async.Callback;
import com.nortedor.mpost.ui2.async.TaskRunner;
import com.nortedor.mpost.ui2.logbook.LogbookUtils;
import com.nortedor.mpost.ui2.logbook.listitem.CardPaddingItem;
import com.nortedor.mpost.ui2.logbook.listitem.LogbookFieldValueItem;
import com.nortedor.mpost.ui2.logbook.listitem.LogbookHTMLDetailItem;
import com.nortedor.mpost.ui2.logbook.listitem.LogbookMaterialConditionItem;
import com.nortedor.mpost.ui2.logbook.listitem.LogbookMediaDetailItem;
import com.nortedor.mpost.ui2.logbook.listitem.LogbookMissionTaskItem;
import com.nortedor.mpost.ui2.logbook.listitem.LogbookPersonItem;
import com.nortedor.mpost.ui2.logbook.listitem.LogbookStartEndItem;
import com.nortedor.mpost.ui2.logbook.listitem.LogbookTextDetailItem;
import com.nortedor.mpost.ui2.logbook.listitem.LogbookTourEntryItem;
import com.nortedor.mpost.ui2.logbook.widget.LogbookDetailsHeader;
import com.nortedor.mpost.ui2.logbook.widget.LogbookTourHeader;
import com.nortedor.mpost.ui2.recyclerview.CollapsibleSectionHeader;
import com.nortedor.mpost.ui2.recyclerview.ListItem;
import com.nortedor.mpost.ui2.recyclerview.SectionHeaderItem;
import com.nortedor.shared.Tools;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LogbookDetailsViewModel extends MPostViewModel {

    /**
     * Log tag used by both onError callbacks.
     */
    private final static String TAG = LogbookDetailsViewModel.class.getSimpleName();

    /**
     * Holds the rows built by whichever builder task ran last; toggleSection reads and changes its
     * current value in place.
     */
    private final MutableLiveData<List<ListItem>> listItemsLiveData;
    /**
     * androidx LruCache with the default entry size of one, so it keeps at most five bitmaps;
     * every builder that shows pictures gets this same instance.
     */
    private final LruCache<String, Bitmap> imageCache = new LruCache<>(5);
    /**
     * Receives picture URLs (or a field's Value) from row click lambdas, so the screen can open an
     * image viewer.
     */
    private final MutableLiveData<String> showImageUrlLiveData = new MutableLiveData<>();
    /**
     * Receives video references from row click lambdas; the Video field type posts its Value here
     * instead of a URL.
     */
    private final MutableLiveData<String> showAwsVideoUrlLiveData = new MutableLiveData<>();
    /**
     * Receives the one header row built by getHeader, separately from the list rows.
     */
    private final MutableLiveData<ListItem> logbookHeaderLiveData = new MutableLiveData<>();
    /**
     * Receives the list index of a collapsible section header when that header's click action
     * runs.
     */
    private final MutableLiveData<Integer> sectionPositionLiveData = new MutableLiveData<>();

    public LogbookDetailsViewModel() {
        listItemsLiveData = new MutableLiveData<>();
    }

    /**
     * The event log record is read synchronously on the caller's thread, and only the dependency
     * data load runs in the background. A row position of -1 or below skips all work, so no
     * LiveData is posted in that case. On success the header is posted before the list task is
     * even queued, so the header can appear first. A null result posts the loading error and a
     * null list, which observers must handle.
     */
    public void fetchLogDetails(String logId) {

        LogbookEventLogDAE log = LogbookManager.getLogbookEventLog(logId);
        // Records with a negative row position get no details loaded.
        if(log.getRowPosition() > -1) {
            // A new single-thread executor is created for every call, passed through
            // getViewModelExecutorService.
            ExecutorService es = getViewModelExecutorService(Executors.newSingleThreadExecutor());
            TaskRunner.executeTask(es, new LoadLogDetails(logId), new Callback<LogbookEventLogDataBSE>() {
                @Override
                public void onResult(LogbookEventLogDataBSE result) {
                    if(result != null) {
                        // postValue is used because this callback may run off the main thread; it
                        // uses the record captured from the outer method.
                        logbookHeaderLiveData.postValue(getHeader(log, result));
                        // Starts the second background step, which builds the rows from the same
                        // result's dependency data.
                        loadListItems(log, result);
                    } else {
                        errorMessageLiveData.postValue(TranslationManager.getString(R.string.mpost_loading_error));
                        listItemsLiveData.postValue(null);
                    }
                }

                @Override
                public void onError(Exception e) {
                    Log.e(TAG, "onError: ", e);
                    e.printStackTrace();
                    errorMessageLiveData.postValue(TranslationManager.getString(R.string.mpost_loading_error));
                    // Only this error path shuts this executor down.
                    es.shutdown();
                }
            });
        }
    }

    /**
     * Picks a builder with getLoadingTaskForEventType and, if one matched, runs it on its own
     * single-thread executor. When no builder matches, nothing is posted, so listItemsLiveData
     * keeps its previous value. Shutdown in the finally block stops the executor from accepting
     * new work, while the task already submitted is still allowed to finish under ExecutorService
     * rules.
     */
    private void loadListItems(LogbookEventLogDAE log, LogbookEventLogDataBSE result) {
        Callable<List<ListItem>> loadingTask = getLoadingTaskForEventType(log.getEventType(), result.getDependencyData());
        if(loadingTask != null) {
            ExecutorService es = getViewModelExecutorService(Executors.newSingleThreadExecutor());
            try {
                TaskRunner.executeTask(es, loadingTask, new Callback<List<ListItem>>() {
                    @Override
                    public void onResult(List<ListItem> result) {
                        // Replaces the whole row list with the builder's result.
                        listItemsLiveData.postValue(result);
                    }

                    @Override
                    public void onError(Exception e) {
                        Log.e(TAG, "onError: ", e);
                        e.printStackTrace();
                        errorMessageLiveData.postValue(TranslationManager.getString(R.string.mpost_loading_error));
                    }
                });
            } finally {
                es.shutdown();
            }
        }
    }

    /**
     * Collapses or expands the section whose header sits at position. It flips the header flag and
     * then walks forward, setting the hidden flag on each following LogbookTourEntryItem. The walk
     * stops at the first row of any other type. Example: for rows [start/end, header@1, entry,
     * entry, header@4, entry], toggleSection(1) changes rows 2 and 3 and stops at 4. The item
     * objects are changed in place and no new list is posted.
     */
    public void toggleSection(int position) {
        List<ListItem> currentList = listItemsLiveData.getValue();
        // Requires at least one row after the header; a header that is the last row, or a null
        // list, is left untouched.
        if(currentList != null && position + 1 < currentList.size()) {
            // The row at position is cast directly, so callers must pass the index of a
            // CollapsibleSectionHeader.
            CollapsibleSectionHeader header = (CollapsibleSectionHeader) currentList.get(position);
            boolean collapsed = !header.isSectionCollapsed();
            header.setSectionCollapsed(collapsed);

            // Only tour entry rows are hidden, so the next section header acts as the boundary of
            // this section.
            for(int i = position + 1; i < currentList.size(); i++) {
                ListItem item = currentList.get(i);
                if(item instanceof LogbookTourEntryItem)
                     ((LogbookTourEntryItem) item).setHidden(collapsed);
                else
                    break;
            }
        }
    }

    /**
     * Chooses the header widget from the event type string. Tour start and end events get a tour
     * header built from the round data. Every other event gets a generic details header built from
     * the log record alone.
     */
    private ListItem getHeader(LogbookEventLogDAE log, LogbookEventLogDataBSE result) {

        String eventType = log.getEventType();

        if(eventType.equals("TourStart") || eventType.equals("TourEnd")) {
            // The cast assumes tour events always carry LogbookRoundBSE dependency data.
            return new LogbookTourHeader(log, (LogbookRoundBSE) result.getDependencyData());
        } else {
            LogbookDetailsHeader header = new LogbookDetailsHeader(log);

            // For a waived break, the header title is trimmed so it doesn't repeat the comment
            // that the body shows as the waiver reason.
            if(eventType.equals("BreakWaived") && result.getDependencyData() != null && result.getDependencyData() instanceof LogbookPostLogBSE) {
                LogbookPostLogBSE data = (LogbookPostLogBSE) result.getDependencyData();
                // Removes the exact text ": " followed by StartComment from the title; if
                // StartComment is null this becomes ": null".
                header.removeSubStringFromTitle(": " + data.StartComment);
            }

            return header;
        }
    }

    /**
     * Dispatches on the runtime class of the dependency data, not on the event type. The event
     * type only sets each builder's end-of-activity flag by an exact string match, for example
     * "TourEnd", "ShiftEnd", "VisitorOut", "KeyIn" or "EndMission". The post builder instead
     * receives the whole string. Data of any other class, or null, gives null, and then
     * loadListItems does nothing.
     */
    private Callable<List<ListItem>> getLoadingTaskForEventType(String eventType, Object result) {

        Callable<List<ListItem>> loadingTask = null;

        // The instanceof checks run in this order, and the first match wins.
        if(result instanceof LogbookRoundBSE) {
            loadingTask = new BuildTourItemsTask((LogbookRoundBSE) result, imageCache,
                    eventType.equals("TourEnd"), showImageUrlLiveData, showAwsVideoUrlLiveData, sectionPositionLiveData);
        } else if(result instanceof LogbookShiftBSE) {
            // An event type other than "ShiftEnd" yields the planned-only shift layout.
            loadingTask = new BuildShiftItemsTask((LogbookShiftBSE) result, eventType.equals("ShiftEnd"));
        } else if(result instanceof LogbookVisitBSE) {
            loadingTask = new BuildVisitorItemsTask((LogbookVisitBSE) result,
                    imageCache, eventType.equals("VisitorOut"));
        } else if(result instanceof LogbookEventOccurenceBSE) {
            // Only this builder needs a Context, which it uses to read the server host preference.
            loadingTask = new BuildActivityReportItemsTask(getApplicationContext(),
                    (LogbookEventOccurenceBSE) result, imageCache, showImageUrlLiveData, showAwsVideoUrlLiveData);
        } else if(result instanceof LogbookRoundIncidentBSE) {
            loadingTask = new BuildDAREntryItemsTask((LogbookRoundIncidentBSE) result, imageCache,
                    showAwsVideoUrlLiveData, showImageUrlLiveData);
        } else if(result instanceof LogbookBunchEventBSE) {
            // "KeyIn" marks the asset as returned, which adds the return time, the actual duration
            // and the returner rows.
            loadingTask = new BuildAssetItemsTask((LogbookBunchEventBSE) result, eventType.equals("KeyIn"), imageCache);
        } else if(result instanceof LogbookPostLogBSE) {
            loadingTask = new BuildPostItemsTask((LogbookPostLogBSE) result, eventType);
        } else if(result instanceof LogbookMissionBSE) {
            loadingTask = new BuildMissionItemsTask((LogbookMissionBSE) result, eventType.equals("EndMission"));
        }

        return loadingTask;
    }


    public LiveData<List<ListItem>> getListItemsLiveData() {
        return listItemsLiveData;
    }

    public LiveData<String> getShowImageUrlLiveData() {
        return showImageUrlLiveData;
    }

    public LiveData<String> getShowAwsVideoUrlLiveData() {
        return showAwsVideoUrlLiveData;
    }

    public LiveData<ListItem> getLogbookHeaderLiveData() {
        return logbookHeaderLiveData;
    }

    public LiveData<Integer> getSectionPositionLiveData() {
        return sectionPositionLiveData;
    }

    /**
     * Background load of a log's dependency data. The volatile logbook table is deleted first, and
     * the event log data is read only after that.
     */
    private static class LoadLogDetails implements Callable<LogbookEventLogDataBSE> {

        private final String logId;

        private LoadLogDetails(String logId) {
            this.logId = logId;
        }

        @Override
        public LogbookEventLogDataBSE call() throws Exception {
            DataContext.deleteTable(ApplicationServer.getApplicationContext(),
                    LogbookVolatileDataDAE.class);
            return LogbookManager.getEventLogData(logId);
        }
    }


    /**
     * Builds the tour detail rows. The rows are a start/end row, then an end summary when the tour
     * has ended, then scanned entries grouped under a collapsible header per date, then a final
     * collapsible section of unscanned entries. Each header's click action posts its own index to
     * sectionPositionLiveData, and entry rows post their picture or video reference when clicked.
     */
    private static class BuildTourItemsTask implements Callable<List<ListItem>> {

        private final LogbookRoundBSE tourData;
        private final LruCache<String, Bitmap> imageCache;
        /**
         * True only for the "TourEnd" event; while it is false, every entry falls into the
         * unscanned section.
         */
        private final boolean tourEnd;
        private final MutableLiveData<Integer> sectionPositionLiveData;
        private final MutableLiveData<String> showAwsVideoUrlLiveData;
        private final MutableLiveData<String> showImageUrlLiveData;

        BuildTourItemsTask(LogbookRoundBSE tourData, LruCache<String, Bitmap> imageCache, boolean tourEnd, MutableLiveData<String> showImageUrlLiveData, MutableLiveData<String> showAwsVideoUrlLiveData, MutableLiveData<Integer> sectionPositionLiveData) {
            this.tourData = tourData;
            this.imageCache = imageCache;
            this.tourEnd = tourEnd;
            this.sectionPositionLiveData = sectionPositionLiveData;
            this.showAwsVideoUrlLiveData = showAwsVideoUrlLiveData;
            this.showImageUrlLiveData = showImageUrlLiveData;
        }

        /**
         * Entries go into one of two lists. Only those of Type 0 that have a date, in an ended
         * tour, are shown under date headers, and the rest are collected separately and appended
         * last. Example: ended-tour entries dated A, A, B, plus one undated entry, give rows
         * [start/end, summary..., header A, e, e, header B, e, header unscanned, e].
         */
        @Override
        public List<ListItem> call() throws Exception {

            List<ListItem> roundItems = new ArrayList<>();

            List<ListItem> unscanned = new ArrayList<>();

            // For a finished tour the second label reads as the tour end; otherwise it reads as
            // the time the tour must end. The two booleans are each other's negation.
            roundItems.add(new LogbookStartEndItem(R.string.mpost_logbook_time_label_tour_start,
                    tourEnd ? R.string.mpost_logbook_time_label_tour_end : R.string.mpost_logbook_time_label_tour_must_end,
                    tourData.getStartDate(), tourData.getEndDate(), tourEnd, !tourEnd));

            if (tourEnd) {
                addTourEndDetails(roundItems);
            }

            List<RoundEntryInfoRSE> entriesData = tourData.getEntries();

            String currentSection = null;

            for (int i = 0; i < entriesData.size(); i++) {
                RoundEntryInfoRSE entry = entriesData.get(i);
                // The same three conditions decide between a dated row with click actions and a
                // plain unscanned row.
                if (entry.Type == 0 && entry.Date != null && tourEnd) {
                    String date = LogbookUtils.getUtcAdjustedDateString(entry.Date);
                    // A new section header starts each time the entry date changes
                    if (currentSection == null || !currentSection.equals(date)) {
                        // Read before the add, so it equals the header's own index; it is copied
                        // into a final local so the lambda can capture it.
                        int position = roundItems.size();
                        roundItems.add(new CollapsibleSectionHeader(TranslationManager.getString(R.string.mpost_logbook_tour_steps_for_date, date),
                                false, () -> sectionPositionLiveData.postValue(position)));
                        currentSection = date;
                    }

                    roundItems.add(new LogbookTourEntryItem(entry, imageCache,
                            () -> {
                                showImageUrlLiveData.postValue(entry.PictureUrl);
                            },
                            () -> {
                                showAwsVideoUrlLiveData.postValue(entry.AwsVideo);
                            }
                    ));

                } else {
                    // Unscanned rows use the single-argument constructor, so they get no image
                    // cache and no click actions.
                    unscanned.add(new LogbookTourEntryItem(entry));
                }
            }

            if (!unscanned.isEmpty()) {
                // Index of the unscanned header once it is appended, posted when that header is
                // clicked.
                int offset = roundItems.size();
                roundItems.add(new CollapsibleSectionHeader(TranslationManager.getString(R.string.mpost_logbook_label_unscanned_tags),
                        false, () -> sectionPositionLiveData.postValue(offset)));
                roundItems.addAll(unscanned);
            }

            return roundItems;
        }

        /**
         * Adds the tour-end summary rows. It shows the scheduled duration from the course's minute
         * count and the actual duration from the tour's start and end dates. The end comment and
         * justification rows appear only when non-empty. A padding row closes the card.
         */
        public void addTourEndDetails(List<ListItem> list) {
            // Passed to minutesToDurationString below, so getDuration's result is a number of
            // minutes.
            int actualDuration = LogbookUtils.getDuration(tourData.getStartDate(), tourData.getEndDate());

            list.add(new LogbookTextDetailItem(R.string.mpost_logbook_label_scheduled_duration,
                    LogbookUtils.minutesToDurationString(tourData.getCourseDurationMinutes()),
                    true)
            );

            list.add(new LogbookTextDetailItem(R.string.mpost_logbook_label_actual_duration,
                    LogbookUtils.minutesToDurationString(actualDuration),
                    true)
            );

            if (!Tools.Strings.isEmpty(tourData.getEndComment())) {
                LogbookTextDetailItem item = new LogbookTextDetailItem(R.string.mpost_logbook_label_end_comment,
                        tourData.getEndComment());
                item.removeMargin();
                list.add(item);
            }

            if (!Tools.Strings.isEmpty(tourData.getJustifyReason())) {
                LogbookTextDetailItem item = new LogbookTextDetailItem(R.string.mpost_logbook_label_justify,
                        tourData.getJustifyReason());
                item.removeMargin();
                list.add(item);
            }

            list.add(new CardPaddingItem(true));
        }
    }

    /**
     * Builds the shift detail rows inside a card opened and closed by padding rows, followed by
     * optional material sections. An ended shift shows planned and actual times with both
     * durations. A shift that hasn't ended shows only planned times and the planned duration.
     */
    private static class BuildShiftItemsTask implements Callable<List<ListItem>> {

        private final LogbookShiftBSE shiftData;
        private final boolean shiftEnd;

        public BuildShiftItemsTask(LogbookShiftBSE shiftData, boolean shiftEnd) {
            this.shiftData = shiftData;
            this.shiftEnd = shiftEnd;
        }

        @Override
        public List<ListItem> call() throws Exception {
            List<ListItem> shiftItems = new ArrayList<>();

            // The planned duration in minutes is computed once and used by both branches.
            int scheduledDuration = LogbookUtils.getDuration(shiftData.getPlannedStartDate(), shiftData.getPlannedEndDate());

            shiftItems.add(new CardPaddingItem());

            if (this.shiftEnd) {
                // When a real date is missing, the planned date takes its place, so the actual
                // times and duration fall back to the planned ones.
                Date endDate = shiftData.getRealEndDate() != null ? shiftData.getRealEndDate() : shiftData.getPlannedEndDate();
                Date startDate = shiftData.getRealStartDate() != null ? shiftData.getRealStartDate() : shiftData.getPlannedStartDate();
                int actualDuration = LogbookUtils.getDuration(startDate, endDate);

                // All six time and duration rows depend on this check. If the actual duration is
                // zero or less, an ended shift shows no times at all, only comments and materials.
                if (actualDuration > 0) {
                    shiftItems.add(new LogbookTextDetailItem(R.string.mpost_logbook_scheduled_start, LogbookUtils.getUtcAdjustedDateTimeString(shiftData.getPlannedStartDate()), true));
                    shiftItems.add(new LogbookTextDetailItem(R.string.mpost_logbook_actual_start, LogbookUtils.getUtcAdjustedDateTimeString(startDate), true));

                    shiftItems.add(new LogbookTextDetailItem(R.string.mpost_logbook_scheduled_end, LogbookUtils.getUtcAdjustedDateTimeString(shiftData.getPlannedEndDate()), true));
                    shiftItems.add(new LogbookTextDetailItem(R.string.mpost_logbook_actual_end, LogbookUtils.getUtcAdjustedDateTimeString(endDate), true));

                    shiftItems.add(new LogbookTextDetailItem(R.string.mpost_logbook_label_scheduled_duration,
                            LogbookUtils.minutesToDurationString(scheduledDuration),
                            true));

                    shiftItems.add(new LogbookTextDetailItem(R.string.mpost_logbook_label_actual_duration,
                            LogbookUtils.minutesToDurationString(actualDuration),
                            true)
                    );
                }

            } else {
                shiftItems.add(new LogbookTextDetailItem(R.string.mpost_logbook_scheduled_start, LogbookUtils.getUtcAdjustedDateTimeString(shiftData.getPlannedStartDate()), false));
                shiftItems.add(new LogbookTextDetailItem(R.string.mpost_logbook_scheduled_end, LogbookUtils.getUtcAdjustedDateTimeString(shiftData.getPlannedEndDate()), false));
                shiftItems.add(new LogbookTextDetailItem(R.string.mpost_logbook_label_scheduled_duration,
                        LogbookUtils.minutesToDurationString(scheduledDuration),
                        false
                ));
            }

            // Only null is checked here, so an empty start comment still adds a row.
            if (shiftData.getStartComment() != null) {
                LogbookTextDetailItem item = new LogbookTextDetailItem(R.string.mpost_logbook_label_start_comment, shiftData.getStartComment());
                item.removeMargin();
                shiftItems.add(item);
            }

            // The end comment shows only for an ended shift, even when the data has one.
            if (shiftEnd && shiftData.getEndComment() != null) {
                LogbookTextDetailItem item = new LogbookTextDetailItem(R.string.mpost_logbook_label_end_comment, shiftData.getEndComment());
                item.removeMargin();
                shiftItems.add(item);
            }

            shiftItems.add(new CardPaddingItem());

            // Updated materials are listed before the overall material condition list. Each
            // section needs a non-null, non-empty list and gets its own header.
            if (shiftData.getUpdatedMaterials() != null && !shiftData.getUpdatedMaterials().isEmpty()) {
                shiftItems.add(new SectionHeaderItem(R.string.mpost_logbook_updated_materials, true, false));
                for (MaterialStateInfoRSE material : shiftData.getUpdatedMaterials()) {
                    shiftItems.add(new LogbookMaterialConditionItem(material));
                }
            }

            if (shiftData.getMaterialStates() != null && !shiftData.getMaterialStates().isEmpty()) {
                shiftItems.add(new SectionHeaderItem(R.string.mpost_logbook_material_condition, true, false));
                for (MaterialStateInfoRSE material : shiftData.getMaterialStates()) {
                    shiftItems.add(new LogbookMaterialConditionItem(material));
                }
            }

            return shiftItems;
        }
    }

    /**
     * Builds visit rows. The rows are a header naming the start guardroom, one person row per
     * visitor, and the host when present. For a check-out event they are followed by the check-in
     * and check-out times and the visit's duration.
     */
    private static class BuildVisitorItemsTask implements Callable<List<ListItem>> {

        private final LogbookVisitBSE visit;
        private final LruCache<String, Bitmap> imageCache;
        private final boolean visitorOut;

        public BuildVisitorItemsTask(LogbookVisitBSE data, LruCache<String, Bitmap> imageCache, boolean visitorOut) {
            this.visit = data;
            this.imageCache = imageCache;
            this.visitorOut = visitorOut;
        }

        @Override
        public List<ListItem> call() throws Exception {

            List<ListItem> visitorItems = new ArrayList<>();

            visitorItems.add(new SectionHeaderItem(visit.StartGuardroom, false, false));

            // Visitors is iterated without a null check, so it must be non-null; an empty list
            // just gives no visitor rows.
            for (VisitorInfoRSE visitor : visit.Visitors) {
                visitorItems.add(new LogbookPersonItem(R.string.mpost_logbook_visitor, visitor.Name, visitor.Company, visitor.PictureUrl, imageCache));
            }

            if (visit.Employee != null) {
                visitorItems.add(new LogbookPersonItem(R.string.mpost_logbook_host, visit.Employee.Name, visit.Employee.Company, visit.Employee.PictureUrl, imageCache));
            }

            // Times and duration are shown only for the "VisitorOut" event.
            if (visitorOut) {

                if (visit.StartDate != null)
                    visitorItems.add(new LogbookTextDetailItem(R.string.mpost_logbook_label_checked_in, LogbookUtils.getUtcAdjustedDateTimeString(visit.StartDate)));

                if (visit.EndDate != null)
                    visitorItems.add(new LogbookTextDetailItem(R.string.mpost_logbook_label_checked_out, LogbookUtils.getUtcAdjustedDateTimeString(visit.EndDate)));

                int actualDuration = LogbookUtils.getDuration(visit.StartDate, visit.EndDate);
                // A negative duration is skipped. A zero duration is shown as 1, so a visit
                // shorter than a minute doesn't read as zero; for example 0 becomes "1 minute" as
                // formatted by minutesToDurationString.
                if (actualDuration >= 0) {
                    actualDuration = actualDuration == 0 ? 1 : actualDuration;
                    visitorItems.add(new LogbookTextDetailItem(R.string.mpost_logbook_label_actual_duration,
                            LogbookUtils.minutesToDurationString(actualDuration))
                    );
                }
            }

            return visitorItems;
        }
    }

    /**
     * Builds activity report rows. Each sub-form gets a section header, followed by one row per
     * field. The row class depends on whether the field has a value and on its Type, and click
     * actions post the field's picture or video reference to the shared LiveData.
     */
    private static class BuildActivityReportItemsTask implements Callable<List<ListItem>> {

        private final Context context;
        private final LogbookEventOccurenceBSE report;
        private final LruCache<String, Bitmap> imageCache;
        private final MutableLiveData<String> showImageUrlLiveData;
        private final MutableLiveData<String> showAwsVideoUrlLiveData;

        private BuildActivityReportItemsTask(Context context, LogbookEventOccurenceBSE report, LruCache<String, Bitmap> imageCache, MutableLiveData<String> showImageUrlLiveData, MutableLiveData<String> showAwsVideoUrlLiveData) {
            this.context = context;
            this.report = report;
            this.imageCache = imageCache;
            this.showImageUrlLiveData = showImageUrlLiveData;
            this.showAwsVideoUrlLiveData = showAwsVideoUrlLiveData;
        }

        @Override
        public List<ListItem> call() throws Exception {

            List<ListItem>FieldItems = new ArrayList<>();

            // The "ServerHost" preference is read once per build and passed to every HTML row.
            String serverUrl = LogbookPreferenceManager.getStringPreference(context, "ServerHost");
            // The first sub-form header is built with false and every later one with true.
            boolean hasPrevious = false;

            for (EventSubFormInfoRSE subform : report.SubForms) {
                FieldItems.add(new SectionHeaderItem(subform.Name, hasPrevious, false));
                hasPrevious = true;

                for (EventFieldInfoRSE field : subform.Fields) {

                    // Fields with no value show only their name; all later branches dereference
                    // FieldValue.
                    if (field.FieldValue == null) {
                        FieldItems.add(new LogbookTextDetailItem(field.Name));
                    } else if (field.Type != null && (field.Type.equals("Signature") || field.Type.equals("Picture") || field.Type.equals("ImageCanvas"))) {
                        FieldItems.add(new LogbookMediaDetailItem(field.Name, field.FieldValue.Value, field.FieldValue.PictureUrl, imageCache,
                                () -> showImageUrlLiveData.postValue(field.FieldValue.Value),
                                !Tools.Strings.isEmpty(field.FieldValue.PictureUrl) ?
                                        () -> showImageUrlLiveData.postValue(field.FieldValue.PictureUrl) : null,
                                !Tools.Strings.isEmpty(field.FieldValue.AwsVideo) ?
                                        () -> showAwsVideoUrlLiveData.postValue(field.FieldValue.AwsVideo) : null,
                                false
                        ));
                    } else if (field.Type != null && field.Type.equals("Text") && LogbookUtils.IsHtmlFieldValue(field.FieldValue)) {
                        FieldItems.add(
                                new LogbookHTMLDetailItem(field.Name, field.FieldValue.Value, serverUrl, field.FieldValue.PictureUrl, field.FieldValue.AwsVideo, imageCache,
                                        !Tools.Strings.isEmpty(field.FieldValue.PictureUrl) ?
                                                () -> showImageUrlLiveData.postValue(field.FieldValue.PictureUrl) : null,
                                        !Tools.Strings.isEmpty(field.FieldValue.AwsVideo) ?
                                                () -> showAwsVideoUrlLiveData.postValue(field.FieldValue.AwsVideo) : null
                                ));
                    }
                    else if (field.Type != null && field.Type.equals("Video")) {
                        FieldItems.add(
                                new LogbookMediaDetailItem(field.Name, field.FieldValue.Value, field.FieldValue.PictureUrl, imageCache,
                                        () -> showAwsVideoUrlLiveData.postValue(field.FieldValue.Value),
                                        !Tools.Strings.isEmpty(field.FieldValue.PictureUrl) ?
                                                () -> showImageUrlLiveData.postValue(field.FieldValue.PictureUrl) : null,
                                        !Tools.Strings.isEmpty(field.FieldValue.AwsVideo) ?
                                                () -> showAwsVideoUrlLiveData.postValue(field.FieldValue.AwsVideo) : null,
                                        true
                                ));
                    }
                    else {
                        FieldItems.add(
                                new LogbookFieldValueItem(field.Name, field.FieldValue.Value, field.FieldValue.PictureUrl, imageCache,
                                        !Tools.Strings.isEmpty(field.FieldValue.PictureUrl) ?
                                                () -> showImageUrlLiveData.postValue(field.FieldValue.PictureUrl) : null,
                                        !Tools.Strings.isEmpty(field.FieldValue.AwsVideo) ?
                                                () -> showAwsVideoUrlLiveData.postValue(field.FieldValue.AwsVideo) : null
                                ));
                    }
                }
            }

            return FieldItems;
        }
    }


    /**
     * Builds rows for a round incident inside one padded card. It adds the comment, a photo row
     * and a video row, each only when its string is non-empty.
     */
    private static class BuildDAREntryItemsTask implements Callable<List<ListItem>> {

        private final LogbookRoundIncidentBSE darEntry;
        private final LruCache<String, Bitmap> imageCache;
        private final MutableLiveData<String> showAwsVideoUrlLiveData;
        private final MutableLiveData<String> showImageUrlLiveData;

        /**
         * The two LiveData parameters come in video-then-image order, which is the reverse of the
         * other builders.
         */
        private BuildDAREntryItemsTask(LogbookRoundIncidentBSE darEntry, LruCache<String, Bitmap> imageCache,
                                       MutableLiveData<String> showAwsVideoUrlLiveData, MutableLiveData<String> showImageUrlLiveData) {
            this.darEntry = darEntry;
            this.imageCache = imageCache;
            this.showAwsVideoUrlLiveData = showAwsVideoUrlLiveData;
            this.showImageUrlLiveData = showImageUrlLiveData;
        }

        @Override
        public List<ListItem> call() throws Exception {
            List<ListItem> items = new ArrayList<>();

            items.add(new CardPaddingItem());

            if (!Tools.Strings.isEmpty(darEntry.Comment)) {
                // The comment is shown under the end-comment label.
                items.add(new LogbookTextDetailItem(R.string.mpost_logbook_label_end_comment, darEntry.Comment));
            }

            if (!Tools.Strings.isEmpty(darEntry.PictureUrl)) {
                // The photo row's only action opens the picture URL; it gets no secondary picture
                // or video action.
                items.add(new LogbookMediaDetailItem(TranslationManager.getString(
                        R.string.mpost_logbook_label_photo), darEntry.PictureUrl, null, imageCache,
                        () -> showImageUrlLiveData.postValue(darEntry.PictureUrl),
                        null, null, false)
                );
            }

            if (!Tools.Strings.isEmpty(darEntry.AwsVideo)) {
                items.add(new LogbookMediaDetailItem(TranslationManager.getString(
                        R.string.mpost_logbook_label_video), darEntry.AwsVideo, null, imageCache,
                        () -> showAwsVideoUrlLiveData.postValue(darEntry.AwsVideo),
                        null, null, true)
                );
            }

            // The closing padding row uses the true variant, while the opening one uses the
            // default.
            items.add(new CardPaddingItem(true));

            return items;
        }
    }


    /**
     * Builds the asset (key) checkout rows. They show the out time, and the in time when returned,
     * then the maximum time out and whether an escort is required. When returned they also show
     * the actual duration, then the asset name, and then person rows for the taker and any
     * returner.
     */
    private static class BuildAssetItemsTask implements Callable<List<ListItem>> {

        private final LogbookBunchEventBSE assetLog;
        /**
         * True only for the "KeyIn" event; it also serves as the flag argument of the out-time
         * row.
         */
        private final boolean assetIn;
        private final LruCache<String, Bitmap> imageCache;

        private BuildAssetItemsTask(LogbookBunchEventBSE assetLog, boolean assetIn, LruCache<String, Bitmap> imageCache) {
            this.assetLog = assetLog;
            this.assetIn = assetIn;
            this.imageCache = imageCache;
        }

        @Override
        public List<ListItem> call() throws Exception {

            List<ListItem> keyData = new ArrayList<>();

            keyData.add(new LogbookTextDetailItem(R.string.mpost_logbook_label_asset_out_time,
                    LogbookUtils.getUtcAdjustedDateTimeString(assetLog.StartDate),
                    assetIn
            ));

            if (assetIn) {
                keyData.add(new LogbookTextDetailItem(R.string.mpost_logbook_label_asset_in_time,
                        LogbookUtils.getUtcAdjustedDateTimeString(assetLog.EndDate),
                        true
                ));
            }

            keyData.add(new LogbookTextDetailItem(R.string.mpost_logbook_label_max_time_out,
                    LogbookUtils.minutesToDurationString(assetLog.MaxOutTimeMinutes),
                    true
            ));

            keyData.add(new LogbookTextDetailItem(R.string.mpost_logbook_label_escort_required,
                    TranslationManager.getString((assetLog.AccompaniementRequired != null && assetLog.AccompaniementRequired) ? R.string.mpost_upper_yes : R.string.mpost_upper_no),
                    true
            ));

            // The actual duration is shown only after return, computed from StartDate to EndDate
            // in minutes.
            if (assetIn) {
                LogbookTextDetailItem item = new LogbookTextDetailItem(R.string.mpost_logbook_label_actual_duration,
                        LogbookUtils.minutesToDurationString(LogbookUtils.getDuration(assetLog.StartDate, assetLog.EndDate)));
                item.removeMargin();
                keyData.add(item);
            }

            LogbookTextDetailItem item = new LogbookTextDetailItem(R.string.mpost_logbook_label_key_info,
                    assetLog.Name);
            item.removeMargin();
            keyData.add(item);

            // This padding row closes the detail card before the person rows.
            keyData.add(new CardPaddingItem(true));

            // Taker is dereferenced directly, so every asset log reaching this builder must have
            // one.
            keyData.add(new LogbookPersonItem(R.string.mpost_logbook_label_key_taker,
                    assetLog.Taker.Name, assetLog.Taker.Company, assetLog.Taker.PictureUrl, imageCache
            ));

            // The returner row is added only when a returner was recorded.
            if (assetLog.Returner != null) {
                keyData.add(new LogbookPersonItem(R.string.mpost_logbook_label_key_returner,
                        assetLog.Returner.Name, assetLog.Returner.Company, assetLog.Returner.PictureUrl, imageCache
                ));
            }


            return keyData;
        }
    }


    /**
     * Builds post and break rows from the raw event type. A waived break shows only the waiver
     * reason, and any other event shows a single start/end row.
     */
    private static class BuildPostItemsTask implements Callable<List<ListItem>> {

        private final LogbookPostLogBSE postLog;
        private final String eventType;


        private BuildPostItemsTask(LogbookPostLogBSE postLog, String eventType) {
            this.postLog = postLog;
            this.eventType = eventType;
        }

        @Override
        public List<ListItem> call() throws Exception {

            List<ListItem> postItems = new ArrayList<>();

            if (eventType.equals("BreakWaived")) {
                // A waived break with an empty comment produces an empty list.
                if (!Tools.Strings.isEmpty(postLog.StartComment)) {
                    postItems.add(new LogbookTextDetailItem(R.string.mpost_logbook_break_waived_reason,
                            postLog.StartComment));
                }
            } else {

                int startLabelTitle;
                int endLabelTitle;

                // Only "BreakEnd" gets the break labels; every other event type reaching here,
                // including break start, uses the post start and end labels.
                if (eventType.equals("BreakEnd")) {
                    startLabelTitle = R.string.mpost_logbook_type_break_start;
                    endLabelTitle = R.string.mpost_logbook_type_break_end;
                } else {
                    startLabelTitle = R.string.mpost_logbook_type_post_start;
                    endLabelTitle = R.string.mpost_logbook_type_post_end;
                }

                postItems.add(new LogbookStartEndItem(startLabelTitle, endLabelTitle,
                        postLog.StartDate, postLog.EndDate,
                        true, true));
            }


            return postItems;
        }
    }


    /**
     * Builds mission rows inside a padded card, followed by a task section. A finished mission
     * shows planned and actual times with both durations, and any other mission shows the planned
     * times, the actual start and the planned duration.
     */
    private static class BuildMissionItemsTask implements Callable<List<ListItem>> {

        private final LogbookMissionBSE mission;
        private final boolean missionEnd;

        private BuildMissionItemsTask(LogbookMissionBSE mission, boolean missionEnd) {
            this.mission = mission;
            this.missionEnd = missionEnd;
        }

        @Override
        public List<ListItem> call() throws Exception {
            List<ListItem> missionItems = new ArrayList<>();
            // Times are formatted here in the device locale, not through LogbookUtils, so they
            // don't get its UTC adjustment.
            DateFormat displayFormat = new SimpleDateFormat("h:mm a, d MMM yyyy", Locale.getDefault());

            missionItems.add(new CardPaddingItem());

            // The full layout needs both the "EndMission" event and a recorded real end date; an
            // end event without one uses the shorter layout.
            if (missionEnd && mission.getRealEndDate() != null) {
                missionItems.add(new LogbookTextDetailItem(R.string.mpost_logbook_scheduled_start, displayFormat.format(mission.getPlannedStartDate()), true));
                missionItems.add(new LogbookTextDetailItem(R.string.mpost_logbook_actual_start, displayFormat.format(mission.getRealStartDate()), true));
                missionItems.add(new LogbookTextDetailItem(R.string.mpost_logbook_scheduled_end, displayFormat.format(mission.getPlannedEndDate()), true));
                missionItems.add(new LogbookTextDetailItem(R.string.mpost_logbook_actual_end, displayFormat.format(mission.getRealEndDate()), true));

                missionItems.add(new LogbookTextDetailItem(R.string.mpost_logbook_label_scheduled_duration,
                        LogbookUtils.minutesToDurationString(LogbookUtils.getDuration(mission.getPlannedStartDate(), mission.getPlannedEndDate())), true)
                );

                missionItems.add(new LogbookTextDetailItem(R.string.mpost_logbook_label_actual_duration,
                        LogbookUtils.minutesToDurationString(LogbookUtils.getDuration(mission.getRealStartDate(), mission.getRealEndDate())), true)
                );

            } else {
                missionItems.add(new LogbookTextDetailItem(R.string.mpost_logbook_scheduled_start, displayFormat.format(mission.getPlannedStartDate()), true));
                // This branch also formats the real start date.
                missionItems.add(new LogbookTextDetailItem(R.string.mpost_logbook_actual_start, displayFormat.format(mission.getRealStartDate()), true));
                missionItems.add(new LogbookTextDetailItem(R.string.mpost_logbook_scheduled_end, displayFormat.format(mission.getPlannedEndDate()), true));

                missionItems.add(new LogbookTextDetailItem(R.string.mpost_logbook_label_scheduled_duration,
                        LogbookUtils.minutesToDurationString(LogbookUtils.getDuration(mission.getPlannedStartDate(), mission.getPlannedEndDate())), true)
                );
            }

            missionItems.add(new CardPaddingItem(true));

            // getTasks is used without a null check, so it must return a list; an empty list adds
            // no Tasks header.
            List<MissionTaskInfoRSE> tasks = mission.getTasks();
            if (tasks.size() > 0) {
                // The section title is the literal "Tasks" rather than a translated resource.
                missionItems.add(new SectionHeaderItem("Tasks", false, false));
                for (MissionTaskInfoRSE task : tasks) {
                    // Each task row gets the mission-end flag too.
                    missionItems.add(new LogbookMissionTaskItem(task, missionEnd));
                }
            }

            return missionItems;
        }
    }
}
