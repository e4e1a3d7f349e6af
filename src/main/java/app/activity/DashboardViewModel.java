/*
 * Drives a dashboard list whose first three rows are fixed: an in-progress row, an expandable
 * action row and an elapsed-time row, followed by one row per logged action. The constructor
 * builds the fixed rows and wires four click listeners back to this view model. refresh reloads
 * the action logs and updates those rows in place. Clicks either post an event name to events for
 * an observer, or end the shift and call refresh.
 */
package app.activity;

import app.sync.SubscriptionFeatures;
import app.sync.TranslationManager;

import app.model4.BreakTemplate;

import app.util.ServiceLocator;
import app.util.TrackingService;

import android.util.Log;

import androidx.lifecycle.MutableLiveData;

import app.listeners.AsyncViewModel;

import app.sync.AppBootstrap;
import app.db.DatabaseManager;
import app.ids.StringIds;
import app.model4.ActionLog;
import com.nortedor.mpost.ui2.listitem.listitemadapter.ListItem;
import app.ui.rows.ActionLogItem;
import app.ui.rows.ElapsedTimeItem;
import app.ui.rows.ExpandableRow;
import app.ui.rows.InProgressItem;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public final class DashboardViewModel extends AsyncViewModel {
    public final MutableLiveData<List<ListItem>> items;
    public final MutableLiveData<String> events;

    public DashboardViewModel() {
        MutableLiveData<List<ListItem>> itemsData = new MutableLiveData<>();
        this.items = itemsData;
        this.events = new MutableLiveData<>();
        // refresh reads rows by position and casts index 0, 1 and 2 to these three types, so their
        // order here must not change.
        ArrayList rows = new ArrayList();
        rows.add(new InProgressItem());
        StartSelectionClickListener startSelectionClickListener = new StartSelectionClickListener(this);
        RefreshClickListener refreshClickListener = new RefreshClickListener(this);
        StartBreakClickListener startBreakClickListener = new StartBreakClickListener(this);
        EndBreakClickListener endBreakClickListener = new EndBreakClickListener(this);
        boolean hasBreakTemplates = DatabaseManager.countRecords(AppBootstrap.appContext, BreakTemplate.class, null, null) > 0;
        ExpandableRow expandableRow = new ExpandableRow(startSelectionClickListener, refreshClickListener,
                startBreakClickListener, endBreakClickListener, hasBreakTemplates);
        rows.add(expandableRow);
        rows.add(new ElapsedTimeItem());
        itemsData.setValue(rows);
    }

    public final void refresh() {
        // Logs come with the newest start first, so the open entry found below is the most
        // recently started one.
        ArrayList list = DatabaseManager.queryAllWith(AppBootstrap.appContext, ActionLog.class, null, null, "StartDate DESC");
        TrackingService trackingService = ServiceLocator.trackingService;
        List rows = items.getValue();
        // The first entry without an end date is the running one; it is shown separately.
        Iterator iterator = list.iterator();
        ActionLog actionLog;
        while (true) {
            if (!iterator.hasNext()) {
                actionLog = null;
                break;
            }
            actionLog = (ActionLog) iterator.next();
            if (actionLog.endDate == null) {
                // Removing from the list during iteration does no harm here because the loop
                // breaks at once. The removed entry is then neither listed nor counted below.
                list.remove(actionLog);
                break;
            }
        }
        try {
            ((InProgressItem) rows.get(0)).setInProgress(actionLog);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(DashboardViewModel.class.getName(), "getUpdatedListItems: ", e);
            stringData.setValue(TranslationManager.getTranslation(StringIds.mpost_loading_error));
        }
        ExpandableRow expandableRow = (ExpandableRow) rows.get(1);
        // Log type 1 expands the action row. Type 2 swaps it, but only when the break feature is
        // enabled. With no running log, both flags stay false.
        boolean workActive = actionLog != null && actionLog.logType == 1;
        boolean breakActive = SubscriptionFeatures.isBreakEnabled(AppBootstrap.appContext) && actionLog != null && actionLog.logType == 2;
        boolean breaksAvailable = DatabaseManager.countRecords(AppBootstrap.appContext, BreakTemplate.class, null, null) > 0;
        expandableRow.expanded = workActive;
        expandableRow.swapped = breakActive;
        expandableRow.actionsVisible = breaksAvailable;
        // Drops the log rows left by the last refresh so only the three fixed rows remain before
        // new ones are appended.
        while (3 < rows.size()) {
            rows.remove(3);
        }
        ElapsedTimeItem elapsedTimeItem = (ElapsedTimeItem) rows.get(2);
        long elapsed = 0;
        if (list.isEmpty()) {
            elapsedTimeItem.visible = false;
        } else {
            elapsedTimeItem.visible = true;
            Iterator it = list.iterator();
            while (it.hasNext()) {
                ActionLog log = (ActionLog) it.next();
                try {
                    rows.add(new ActionLogItem(log));
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(DashboardViewModel.class.getName(), "getUpdatedListItems: Failed to load log item.");
                }
                Date date = log.endDate;
                // Only finished logs add to the total. For example, logs lasting 90 and 15 minutes
                // give 5,400,000 plus 900,000, which is 6,300,000 ms. Any other open log still
                // gets a row but adds nothing.
                if (date != null) {
                    elapsed = date.getTime() - log.startDate.getTime() + elapsed;
                }
            }
        }
        elapsedTimeItem.elapsedMillis = elapsed;
        // The same list instance is set again. setValue notifies observers anyway, so the in-place
        // changes reach them.
        items.setValue(rows);
    }
}
