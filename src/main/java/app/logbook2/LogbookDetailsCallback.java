/*
 * Bridges a loaded logbook record to the detail screen of LogbookItemsViewModel. The record
 * arrives wrapped in a KeyValue, its runtime type picks one of eight row builders, and the chosen
 * builder runs on the given executor with a TaskCallback that delivers the rows back to the view
 * model. The executor is shut down on every path of bindItem and in onException, so it takes no
 * new work once this callback has answered.
 */
package app.logbook2;

import android.util.Log;

import androidx.lifecycle.MutableLiveData;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;

import app.db.CursorAccessors;
import app.ids.StringIds;
import app.listitems.LogbookItem;
import app.messages.TaskCallback;
import app.model2.Activity2;
import app.model2.KeyValue;
import app.model2.LogbookDetail;
import app.model2.Period;
import app.model2.Reminder;
import app.model2.Schedule;
import app.model2.ScheduleEntry;
import app.model2.Task2;
import app.model2.Timesheet;
import app.model4.LogbookEventLog;
import app.sync.AppBootstrap;
import app.sync.TranslationManager;
import executor.MainThreadExecutor;

/**
 * Receives a log entry's record (EventLogLoader): posts the entry as the screen's header, then
 * builds the detail rows on the same executor with the builder for the record's kind. The entry's
 * event type sets the builder's end flag. An unknown kind posts no rows.
 */
public final class LogbookDetailsCallback extends CursorAccessors {
    public final LogbookItemsViewModel viewModel;
    /**
     * The entry being shown: it becomes the header item and its eventType sets the builders' end
     * flags.
     */
    public final LogbookEventLog eventLog;
    public final ExecutorService service;

    public LogbookDetailsCallback(LogbookItemsViewModel viewModel, LogbookEventLog eventLog, ExecutorService service) {
        this.viewModel = viewModel;
        this.eventLog = eventLog;
        this.service = service;
    }

    @Override
    public final void bindItem(Object result) {
        LogbookItemsViewModel vm = viewModel;
        if (result == null) {
            vm.stringData.postValue(TranslationManager.getTranslation(StringIds.mpost_loading_error));
            // Clears the list so an earlier entry's rows are not left on screen.
            vm.items.postValue(null);
            service.shutdown();
            return;
        }
        // The header is posted before any rows are built, so the entry itself still appears when
        // the record's kind has no builder.
        vm.selectedItem.postValue(new LogbookItem(eventLog, false, null));
        // A result that is not a KeyValue throws ClassCastException here, after the header was
        // already posted.
        Object record = ((KeyValue) result).value;
        // A null event type becomes empty, so every equals check below is false and each builder
        // gets its not-ended flag; with "TourEnd" and an Activity2 record, the tour builder gets
        // true.
        String eventType = eventLog.eventType != null ? eventLog.eventType : "";
        // The toolbar title and subtitle LiveData go to the tour, section and attachment builders
        // under these local names, the attachment builder taking them in subtitle-then-title
        // order.
        MutableLiveData<String> image = vm.toolbarTitle;
        MutableLiveData<String> video = vm.toolbarSubtitle;
        Callable<List<com.nortedor.mpost.ui2.recyclerview.ListItem>> builder = null;
        if (record instanceof Activity2) {
            builder = new LogbookItemsViewModel.TourItemsBuilder((Activity2) record, vm.bitmapCache,
                    eventType.equals("TourEnd"), image, video, vm.selectedPosition);
        } else if (record instanceof Timesheet) {
            builder = new LogbookItemsViewModel.ScheduleItemsBuilder((Timesheet) record, eventType.equals("ShiftEnd"));
        } else if (record instanceof Task2) {
            builder = new LogbookItemsViewModel.VisitorItemsBuilder((Task2) record, vm.bitmapCache, eventType.equals("VisitorOut"));
        } else if (record instanceof LogbookDetail) {
            builder = new LogbookItemsViewModel.SectionItemsBuilder(AppBootstrap.appContext, (LogbookDetail) record,
                    vm.bitmapCache, image, video);
        } else if (record instanceof Reminder) {
            builder = new LogbookItemsViewModel.AttachmentItemsBuilder((Reminder) record, vm.bitmapCache, video, image);
        } else if (record instanceof ScheduleEntry) {
            builder = new LogbookItemsViewModel.KeyItemsBuilder((ScheduleEntry) record, eventType.equals("KeyIn"), vm.bitmapCache);
        } else if (record instanceof Period) {
            // Breaks get the raw event type instead of a boolean flag.
            builder = new LogbookItemsViewModel.BreakItemsBuilder((Period) record, eventType);
        } else if (record instanceof Schedule) {
            builder = new LogbookItemsViewModel.TaskItemsBuilder((Schedule) record, eventType.equals("EndMission"));
        }
        if (builder != null) {
            try {
                // Runs the builder on service and hands the built list to a TaskCallback bound to
                // vm.
                MainThreadExecutor.runCallable(service, builder, new TaskCallback(6, vm));
            } finally {
                // Refuses new work; the builder already submitted still runs.
                service.shutdown();
            }
        } else {
            // No builder matched, so nothing is posted to items and only the header changes.
            service.shutdown();
        }
    }

    @Override
    public final void onException(Exception e) {
        // The items list is not cleared on this path, unlike a null result.
        Log.e("LogbookDetailsViewModel", "onError: ", e);
        viewModel.stringData.postValue(TranslationManager.getTranslation(StringIds.mpost_loading_error));
        service.shutdown();
    }
}
