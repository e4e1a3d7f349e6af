/*
 * Models the single row for whatever is running now, either a break or a time entry. setInProgress
 * fills state, icon, text and start time from an ActionLog, and the view holder binds them
 * together with a live chronometer. State 0 means nothing is running and bind hides the row, 1 is
 * a break and 2 is a time entry. The chronometer is started once per holder and rebased from the
 * wall-clock start date on each bind.
 */
package app.ui.rows;

import com.nortedor.mpost.R;

import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.Chronometer;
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

import lombok.SneakyThrows;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class InProgressItem extends ListItem {
    /**
     * 0 means nothing running, 1 a break and 2 a time entry, as set by setInProgress.
     */
    public int state = 0;
    public int iconRes = 0;
    public String text = "";
    public Date startDate = null;
    public boolean expanded;

    @Override
    public final int getLayoutResource() {
        return R.layout.item_in_progress;
    }

    @Override
    public final ListItemAdapter3.ViewHolder getViewHolder(View view) {
        return new InProgressViewHolder(view);
    }


    public static final class InProgressViewHolder extends ListItemAdapter3.ViewHolder {
        public final TextView titleView;
        public final TextView startView;
        public final TextView endView;
        public final View runningPane;
        public final View stoppedPane;
        public final ImageView iconView;
        public final Chronometer chronometer;

        public InProgressViewHolder(View itemView) {
            super(itemView);

            iconView = itemView.findViewById(R.id.icon);
            titleView = itemView.findViewById(R.id.inProgressTitle);
            startView = itemView.findViewById(R.id.fromText);
            endView = itemView.findViewById(R.id.toText);
            runningPane = itemView.findViewById(R.id.inProgressRunningPane);
            stoppedPane = itemView.findViewById(R.id.inProgressStoppedPane);
            chronometer = itemView.findViewById(R.id.inProgressChronometer);

            // Replaces the widget's text on every tick so the display uses formatElapsed's
            // zero-padded HH:MM:SS.
            chronometer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
                @Override
                public final void onChronometerTick(Chronometer cArg) {
                    long time = SystemClock.elapsedRealtime() - cArg.getBase();
                    cArg.setText(formatElapsed(time));
                }
            });
            // Started once here and not stopped in this class, so ticks continue for the holder's
            // lifetime while bind only moves the base.
            chronometer.start();
        }

        /**
         * Splits milliseconds by subtracting each part in turn. For 3,725,000 ms, h is 1, the
         * remaining 125,000 ms gives m 2, and the remaining 5,000 ms gives s 5, so the result is
         * "01:02:05". Hours are padded to two digits but not capped.
         */
        public static String formatElapsed(long ms_time) {
            int h, m, s;
            h = (int) (ms_time / (60 * 60 * 1000));
            ms_time -= h * 60 * 60 * 1000;
            m = (int) ms_time / (60 * 1000);
            ms_time -= m * 60 * 1000;
            s = (int) ms_time / 1000;

            String hh = (h < 10 ? "0" + h : h + "");
            String mm = (m < 10 ? "0" + m : m + "");
            String ss = (s < 10 ? "0" + s : s + "");
            return hh + ":" + mm + ":" + ss;
        }

        @Override
        public final void bind(Object data) {
            InProgressItem inProgressItem = (InProgressItem) data;

            // The row is shown only while something is in progress (state 1 or 2).
            this.hideItem(inProgressItem.state == 0);

            iconView.setImageResource(inProgressItem.iconRes);
            titleView.setText(inProgressItem.text);
            String startDateString = "";

            if (inProgressItem.startDate != null) {
                SimpleDateFormat sdf = new SimpleDateFormat("h:mm:ss a");
                startDateString = sdf.format(inProgressItem.startDate);
            }

            startView.setText(startDateString);


            // The base makes elapsedRealtime minus base equal the wall-clock time since startDate.
            // For example, a start 90 s ago with elapsedRealtime 500,000 gives base 410,000 and a
            // reading of 90,000 ms. Without a start date the base stays -1, so the reading is the
            // time since boot plus one millisecond.
            long base = -1;
            if (inProgressItem.startDate != null) {
                long curServerTime = System.currentTimeMillis();
                long progressStartedTime = inProgressItem.startDate.getTime();
                long timePassedSinceStart = curServerTime - progressStartedTime;
                base = SystemClock.elapsedRealtime() - timePassedSinceStart;
            }
            this.chronometer.setBase(base);
            // Writes the text now instead of waiting for the next tick, so a freshly bound row
            // shows the correct value at once.
            long estimatedElapsedTime = SystemClock.elapsedRealtime() - this.chronometer.getBase();
            this.chronometer.setText(formatElapsed(estimatedElapsedTime));

            InProgressClickListener listener = new InProgressClickListener(this, inProgressItem);
            this.itemView.setOnClickListener(listener);
        }
    }

    @SneakyThrows
    public final void setInProgress(ActionLog log) {
        ActivityContract contract = null;
        if (log != null) {
            Activity2 activity;
            ActivityClient client;
            this.startDate = log.startDate;
            this.expanded = false;

            if (log.logType == 2) {
                // break
                if (log.loggedAction != null && !log.loggedAction.isEmpty()) {
                    BreakTemplate breakTemplate = DatabaseManager.queryOne(AppBootstrap.appContext,
                            BreakTemplate.class,
                            "Id=?",
                            log.loggedAction,
                            null);
                    String breakName = breakTemplate != null ? breakTemplate.name : "";
                    if (StringUtils.isEmpty(breakName)) {
                        //Fall back to the generic on-break text
                        breakName = TranslationManager.getTranslation(StringIds.mpost_timekeeping_on_break);
                    }
                    this.text = breakName;
                } else {
                    this.text = TranslationManager.getTranslation(StringIds.mpost_timekeeping_on_break);
                }

                this.state = 1;
                this.iconRes = R.drawable.icon_break;
            } else if (log.logType == 1) {
                // time entry
                contract = FormSyncHelper.findTypeById(log.loggedAction);

                // Every field is cleared to state 0 before throwing, so the item binds as hidden
                // even if the caller catches the exception.
                if (contract == null) {
                    this.state = 0;
                    this.iconRes = 0;
                    this.text = "";
                    this.startDate = null;

                    Exception exception = new Exception("Contract with id " + log.loggedAction + " was not found");
                    Log.e(InProgressItem.class.getName(), "setInProgress: ", exception);
                    throw exception;
                }

                activity = FormSyncHelper.findEntityById(contract.activityId);
                client = FormSyncHelper.findCategoryById(contract.clientId);

                this.state = 2;
                // A missing client gives an empty client name, while a missing activity gives the
                // translated unknown-activity text. Both are passed to StringUtils.join with " - "
                // as the separator argument.
                String clientNameStr = (client != null) ? client.name : "";
                String activityNameStr = (activity != null) ? activity.activityName : TranslationManager.getTranslation(StringIds.mpost_timekeeping_unknown_activity);
                this.text = StringUtils.join(clientNameStr, activityNameStr, " - ");
                this.iconRes = R.drawable.icon_time;
            }
        } else {
            this.state = 0;
            this.iconRes = 0;
            this.text = "";
            this.startDate = null;
        }
    }


}
