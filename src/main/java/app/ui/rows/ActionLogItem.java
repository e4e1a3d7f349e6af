/*
 * Builds a read-only row for one finished action log entry. The constructor resolves a title and
 * icon from the log type and formats start, end and duration once, and the view holder binds those
 * strings to the item_action_log_item layout. Time entries (logType 1) take their title from the
 * contract's client and activity, and breaks (logType 2) take it from a stored break template.
 * Tapping a row goes to ActionLogExpandListener, which shares the expanded flag with bind to show
 * or hide the details and time lines.
 */
package app.ui.rows;

import com.nortedor.mpost.R;

import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.db.DatabaseManager;
import app.ids.StringIds;
import app.model4.Activity2;
import app.model4.ActionLog;
import app.model4.ActivityClient;
import app.model4.ActivityContract;
import app.model4.BreakTemplate;
import app.sync.AppBootstrap;
import app.sync.FormSyncHelper;
import app.sync.TranslationManager;
import app.util.StringUtils;

import com.nortedor.mpost.ui2.listitem.listitemadapter.ListItem;
import com.nortedor.mpost.ui2.listitem.listitemadapter.ListItemAdapter3;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

public final class ActionLogItem extends ListItem {
    public String title;
    public int iconRes;
    /**
     * Start and end are "h:mm:ss a" text in the default locale and time zone. Duration is
     * "HH:MM:SS" with hours that do not wrap.
     */
    public final String startTime;
    public final String endTime;
    public final String duration;
    /**
     * True means the row is shown collapsed; bind and ActionLogExpandListener both read it that
     * way.
     */
    public boolean expanded;

    /**
     * Requires non-null startDate and endDate. For a logType other than 1 or 2, title stays null
     * and iconRes stays 0. For a break with no loggedAction, only the title stays null.
     */
    public ActionLogItem(ActionLog log) {
        if (log.logType == 1) {
            // time entry
            ActivityContract contract;
            Activity2 activity;
            ActivityClient client;
            String clientName = "";
            String activityName = "";

            contract = FormSyncHelper.findTypeById(log.loggedAction);
            this.iconRes = R.drawable.icon_time;

            // Both names start as translated placeholders and are replaced only when the record
            // resolves with a non-empty name, so a missing contract, client or activity still
            // yields a "client - activity" title.
            clientName = TranslationManager.getTranslation(StringIds.mpost_timekeeping_unknown_client);
            activityName = TranslationManager.getTranslation(StringIds.mpost_timekeeping_unknown_activity);

            if (contract != null) {
                client = FormSyncHelper.findCategoryById(contract.clientId);
                activity = FormSyncHelper.findEntityById(contract.activityId);
                if (client != null && !StringUtils.isEmpty(client.name)) {
                    clientName = client.name;
                } else {
                    Log.e(ActionLogItem.class.getName(), "ActionLogItemModel: " + "Client with id " + contract.clientId + " was not found");
                }
                if (activity != null && !StringUtils.isEmpty(activity.activityName)) {
                    activityName = activity.activityName;
                } else {
                    Log.e(ActionLogItem.class.getName(), "ActionLogItemModel: " + "Activity with id " + contract.activityId + " was not found");
                }
            } else {
                Log.e(ActionLogItem.class.getName(), "ActionLogItemModel: " + "Contract with id " + log.loggedAction + " was not found");
            }
            title = clientName + " - " + activityName;
        } else if (log.logType == 2) {
            // break
            this.iconRes = R.drawable.icon_break;
            if (log.loggedAction != null) {
                BreakTemplate breakTemplate = DatabaseManager.queryOne(AppBootstrap.appContext,
                        BreakTemplate.class,
                        "Id=?",
                        log.loggedAction,
                        null);
                if (breakTemplate != null) {
                    this.title = breakTemplate.name;
                } else {
                    //Fall back to the generic break name
                    this.title = TranslationManager.getTranslation(StringIds.mpost_timekeeping_break);
                }
            }
        }
        DateFormat format = new SimpleDateFormat("h:mm:ss a");
        this.startTime = format.format(log.startDate);
        this.endTime = format.format(log.endDate);
        // Example: 3,725,000 ms gives hours 1, minutes 62 % 60 = 2 and seconds 3725 % 60 = 5, so
        // "01:02:05". Hours are not wrapped, so 26 hours shows as "26".
        long durationMillis = log.endDate.getTime() - log.startDate.getTime();
        long seconds = durationMillis / 1000;
        long minutes = durationMillis / (60 * 1000) % 60;
        long hours = durationMillis / (60 * 60 * 1000);
        this.duration = String.format("%02d", hours) + ":" + String.format("%02d", minutes) + ":" + String.format("%02d", seconds % 60);
        // Rows start collapsed.
        this.expanded = true;
    }

    @Override
    public final int getLayoutResource() {
        return R.layout.item_action_log_item;
    }

    @Override
    public final ListItemAdapter3.ViewHolder getViewHolder(View view) {
        return new ActionLogViewHolder(view);
    }

    public static final class ActionLogViewHolder extends ListItemAdapter3.ViewHolder {
        public final ImageView iconView;
        public final TextView titleView;
        public final TextView subtitleView;
        public final TextView detailsView;
        public final TextView timeView;

        public ActionLogViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.icon);
            titleView = itemView.findViewById(R.id.title);
            subtitleView = itemView.findViewById(R.id.subtitle);
            detailsView = itemView.findViewById(R.id.log_details_text);
            timeView = itemView.findViewById(R.id.log_time_text);
        }

        @Override
        public final void bind(Object data) {
            ActionLogItem logItem = (ActionLogItem) data;
            iconView.setImageResource(logItem.iconRes);
            titleView.setText(logItem.title);
            subtitleView.setText(logItem.duration);

            // The start and end strings go into a translated format, so their wording and order
            // come from the translation.
            String time = TranslationManager.getFormattedTranslation(StringIds.mpost_schedule_start_end_time_format, logItem.startTime, logItem.endTime);
            timeView.setText(time);
            // The layout is restored from the item's flag on every bind, because a recycled holder
            // may still show another item's toggled state.
            titleView.setMaxLines(logItem.expanded ? 1 : 20);
            detailsView.setVisibility(logItem.expanded ? View.GONE : View.VISIBLE);
            timeView.setVisibility(logItem.expanded ? View.GONE : View.VISIBLE);

            // A new listener on each bind ties this holder to the item it now shows, so a tap on a
            // recycled row toggles the right item.
            ActionLogExpandListener listener = new ActionLogExpandListener(this, logItem);
            this.itemView.setOnClickListener(listener);

        }
    }
}
