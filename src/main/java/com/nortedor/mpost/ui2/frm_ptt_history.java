/*
 * Shows the push-to-talk history of the current channel in a pull-to-refresh list and loads it off
 * the main thread. onCreate wires the views and calls loadHistory, which creates a HistoryLoadTask
 * and stores it in loadTask. The task runs its checks in doInBackground, then in onPostExecute
 * either fills HistoryAdapter or shows the error panel on its owner screen. loadTask survives
 * configuration changes through the non-configuration instance. The task's owner field is its only
 * link back to a screen, so onCreate reattaches it and it is cleared when the screen goes away.
 */
package com.nortedor.mpost.ui2;

import app.sync.AppBootstrap;
import app.sync.TranslationManager;

import app.ids.StringIds;

import app.listeners.HistoryRefreshListener;
import app.listeners.PttGuardActivity;

import app.util.DataStore;
import app.util.DeviceUtils;
import app.util.StringUtils;
import app.util.ServiceLocator;

import app.audio.PushToTalkManager;

import app.view.ViewInflater;


import com.nortedor.mpost.R;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class frm_ptt_history extends PttGuardActivity {

    public static final int DEFAULT_CODE = 0;

    public TextView titleView;

    public SwipeRefreshLayout refreshLayout;
    public ListView historyList;
    public View emptyView;
    public View errorPanel;
    public TextView errorText;

    // Channel the history is fetched for.
    public String channelId;

    /**
     * A value here holds the load in flight.
     */
    public HistoryAdapter adapter;
    /**
     * While non-null it blocks loadHistory from starting another load, and onPostExecute sets it
     * back to null.
     */
    public HistoryLoadTask loadTask;

    // -------------------------------------------------------------------------
    // Lifecycle

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.wrapped_ptt_history);
        super.onCreate(savedInstanceState);
        setStatusResource(StringIds.mpost_ptt_main_title);

        titleView = (TextView) findViewById(R.id.pm_title);

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.fh_refresh);
        historyList = (ListView) findViewById(R.id.fh_list);
        emptyView = findViewById(R.id.fh_empty);
        errorPanel = findViewById(R.id.fh_error);
        errorText = (TextView) findViewById(R.id.fh_error_text);

        refreshLayout.setOnRefreshListener(new HistoryRefreshListener(this));
        // One listener class serves both the refresh gesture and the child-scroll-up check.
        refreshLayout.setOnChildScrollUpCallback(new HistoryRefreshListener(this));

        adapter = new HistoryAdapter();
        historyList.setAdapter(adapter);

        // A task carried over from a screen destroyed by a configuration change is picked up here
        // and pointed at this instance, so its result lands on the new views. loadHistory below
        // then returns early instead of starting a second load.
        loadTask = (HistoryLoadTask) getLastCustomNonConfigurationInstance();
        if (loadTask != null) {
            loadTask.owner = this;
        }

        // Without a current channel there is no history to show.
        channelId = PushToTalkManager.getInstance().currentChannel;
        if (StringUtils.isBlank(channelId)) {
            finish();
            return;
        }

        // The title shows the manager's channelPassword value, the same value
        // frm_ptt_main.updateStatus puts in its title.
        titleView.setText(PushToTalkManager.getInstance().channelPassword);

        loadHistory(true);
    }

    @Override
    public final void onDestroy() {
        // Clearing owner first means any late onPostExecute returns without touching views of a
        // destroyed screen. A task retained for the recreated screen is left running.
        if (loadTask != null && !isChangingConfigurations()) {
            loadTask.owner = null;
            loadTask.cancel(true);
            loadTask = null;
        }
        super.onDestroy();
    }

    @Override
    public final Object onRetainCustomNonConfigurationInstance() {
        // Detach the running task so the next instance can pick it up in onCreate.
        if (loadTask != null) {
            loadTask.owner = null;
        }
        return loadTask;
    }

    @Override
    public final void onPopupClick(View view) {
        finish();
    }

    // -------------------------------------------------------------------------
    // Data

    public final void loadHistory(boolean showSpinner) {
        // At most one load runs at a time, so a refresh while a task is pending is ignored rather
        // than queued.
        if (loadTask != null) {
            return;
        }

        // Both panels are hidden up front so an old error or empty message does not stay visible
        // while loading; onPostExecute decides what to show afterwards.
        errorPanel.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        // With false the spinner is left in whatever state it already has.
        if (showSpinner) {
            refreshLayout.setRefreshing(true);
        }

        HistoryLoadTask task = new HistoryLoadTask(this, channelId);
        // The task is stored before execute so the guard above sees it at once.
        loadTask = task;
        task.execute(new Void[0]);
    }

    // -------------------------------------------------------------------------
    // List adapter

    public static final class HistoryAdapter extends BaseAdapter {

        /**
         * Raw list of DataStore.Window2 rows, cleared and refilled as a whole by
         * HistoryLoadTask.onPostExecute.
         */
        public final ArrayList items = new ArrayList();

        @Override
        public final int getCount() {
            return items.size();
        }

        @Override
        public final Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public final long getItemId(int position) {
            // Positions double as ids, so an id only holds until the list is replaced.
            return position;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            Object item = getItem(position);

            if (convertView == null) {
                // A row is inflated only when there is no recycled view to reuse.
                convertView = ViewInflater.inflate(parent, R.layout.ml_ptt_history, parent, false);
            }

            if (convertView != null) {
                TextView userView = (TextView) convertView.findViewById(R.id.lh_user);
                TextView timeView = (TextView) convertView.findViewById(R.id.lh_time);
                TextView durationView = (TextView) convertView.findViewById(R.id.lh_duration);
                TextView noteView = (TextView) convertView.findViewById(R.id.lh_note);

                DataStore.Window2 window = (DataStore.Window2) item;

                // With a label the row shows the name followed by the label in parentheses, so
                // userName Ana with userLabel Dispatch gives Ana (Dispatch); a blank label shows
                // the name alone.
                userView.setText(!StringUtils.isBlank(window.userLabel)
                        ? ViewInflater.concatBuilder(window.userName, " (").append(window.userLabel).append(")").toString()
                        : window.userName);
                timeView.setText(formatTime(window.timestamp));
                durationView.setText(formatDuration(window.durationMs));
                noteView.setText(window.note);
            }

            return convertView;
        }

        private String formatTime(Date date) {
            // A fresh formatter per call gives 24-hour HH:mm:ss with US digits; a null timestamp
            // yields null text.
            DateFormat format = new SimpleDateFormat("HH:mm:ss", Locale.US);
            return date != null ? format.format(date) : null;
        }

        private String formatDuration(long milliseconds) {
            // Under a minute: seconds with a three-digit millisecond fraction.
            if (milliseconds >= 60000L) {
                return ">1m";
            }

            long seconds = milliseconds / 1000L;
            long millis = milliseconds % 1000L;

            String result = String.valueOf(seconds);

            // The fraction is zero-padded to three digits. For 1005 ms, seconds is 1 and millis is
            // 5, then ".", two "0"s, "5" and "s" are appended to give 1.005s. For 1230 ms the
            // result is 1.230s with no padding.
            if (millis > 0L) {
                result = ViewInflater.append(result, ".");

                if (millis < 100L) {
                    result = ViewInflater.append(result, "0");
                }
                if (millis < 10L) {
                    result = ViewInflater.append(result, "0");
                }

                result = ViewInflater.newBuilder(result).append(String.valueOf(millis)).toString();
                result = ViewInflater.append(result, "s");
            }

            return result;
        }
    }

    // -------------------------------------------------------------------------
    // Background load

    public static final class HistoryLoadTask extends AsyncTask {

        /**
         * This is the only link back to a screen; while it is null the results are dropped.
         */
        public frm_ptt_history owner;
        public final String channelId;

        /**
         * These results are written on the background thread and read in onPostExecute.
         */
        public boolean succeeded;
        public int resultCode;
        public List<DataStore.Window2> history;

        public HistoryLoadTask(frm_ptt_history owner, String channelId) {
            this.owner = owner;
            this.channelId = channelId;
        }

        @Override
        public final Object doInBackground(Object[] params) {
            // Each passed check moves resultCode on to the next possible failure, so the final
            // value names the first check that failed. That gives 3 without an app context, 1
            // without a network, 2 when syncInfo.isEmpty() is false, 3 when getCarriers returns
            // null, and 0 when a list comes back.
            resultCode = 3; // mpost_loading_error

            Context context = AppBootstrap.appContext;
            if (context != null) {
                resultCode = 1; // mpost_no_internet
                if (DeviceUtils.isNetworkConnected(context)) {
                    resultCode = 2; // mpost_not_connected
                    if (ServiceLocator.syncInfo.isEmpty()) {
                        resultCode = 3; // mpost_loading_error
                        if ((history = ServiceLocator.syncInfo.getCarriers(channelId)) != null) {
                            succeeded = true;
                            resultCode = 0;
                        }
                    }
                }
            }

            return null;
        }

        @Override
        public final void onPostExecute(Object result) {
            // Read once into a local, because onRetainCustomNonConfigurationInstance can set the field to null. Without an
            // owner the results are dropped.
            frm_ptt_history owner = this.owner;
            if (owner == null) {
                return;
            }

            // Clearing loadTask first lets the next refresh start a new task.
            owner.loadTask = null;
            owner.refreshLayout.setRefreshing(false);

            if (succeeded) {
                owner.errorPanel.setVisibility(View.GONE);

                owner.adapter.items.clear();
                if (history != null) {
                    owner.adapter.items.addAll(history);
                }
                owner.adapter.notifyDataSetChanged();

                // A successful but empty result hides the list and shows the empty view, not the
                // error panel.
                owner.historyList.setVisibility(history.isEmpty() ? View.GONE : View.VISIBLE);
                owner.emptyView.setVisibility(history.isEmpty() ? View.VISIBLE : View.GONE);
            } else {
                owner.emptyView.setVisibility(View.GONE);
                owner.historyList.setVisibility(View.GONE);

                // Only codes 1 to 3 map to a message; any other code leaves -1, and the error
                // panel then shows null text.
                int message = -1;

                switch (resultCode) {
                    case 1:
                        message = StringIds.mpost_no_internet;
                        break;
                    case 2:
                        message = StringIds.mpost_not_connected;
                        break;
                    case 3:
                        message = StringIds.mpost_loading_error;
                        break;
                }

                String text = message >= 0 ? TranslationManager.getTranslation(message) : null;

                owner.errorPanel.setVisibility(View.VISIBLE);
                owner.errorText.setText(text);
            }
        }
    }
}
