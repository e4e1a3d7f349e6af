/*
 * Shows the weekly schedule screen. onCreate wires the views, a three-mode list adapter, and the
 * click, refresh and LiveData listeners to a ScheduleViewModel, then calls loadSchedule(true).
 * When the device is online, loadSchedule runs ScheduleViewModel.SyncAndGroupTask on a fresh
 * single-thread executor and hands its result to a TaskCallback bound to the same view model. When
 * offline, it shows a toast and, if no data has been shown, an offline view. Results reach the
 * screen through the weekItems, stringData and booleanData observers. A ConnectionReceiver is
 * registered in onCreate and unregistered in onDestroy, and it repeats the load whenever a
 * connection-change broadcast arrives.
 */
package com.nortedor.mpost.ui2.schedule;

import app.sync.TranslationManager;

import app.util.DeviceUtils;
import app.util.ServiceLocator;
import app.util.StringUtils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.ViewModelProvider;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.listeners.StatusBarActivity;

import app.schedule.ScheduleViewModel;
import app.schedule.WeekNavClickListener;
import app.schedule.ScheduleUiCallback;

import app.messages.TaskCallback;
import com.nortedor.mpost.ui2.listitem.listitemadapter.MultiTypeListItemAdapter;
import app.ids.StringIds;
import executor.MainThreadExecutor;

import com.nortedor.mpost.R;

import java.util.concurrent.Executors;

public class frm_schedule extends StatusBarActivity {

    public static final int defaultMode = 0;

    // ── Fields ────────────────────────────────────────────────────────────────
    public TextView statusText8;
    public View loadMoreButton;
    public View retryButton;
    public View headerView;
    public View footerView;
    public View contentView;
    public View offlineView;
    public SwipeRefreshLayout refreshLayout;
    public MultiTypeListItemAdapter listAdapter;
    public ScheduleViewModel viewModel;

    /**
     * Decides what an offline load does. While false, the content is swapped for the offline view;
     * while true, the current content stays and only a toast appears. onCreate starts it at false.
     */
    public boolean hasData;
    /**
     * Holds the fromUser flag of the latest loadSchedule call; loadSchedule only stores it here.
     */
    public boolean forceReload;
    public ConnectionReceiver connectionReceiver;

    // ── onCreate ─────────────────────────────────────────────────────────────

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.mpost_schedule);
        super.onCreate(savedInstanceState);
        setStatusResource(StringIds.mpost_menu_leftdrawer_schedule);

        // ViewModelProvider returns the same ScheduleViewModel for this activity across
        // configuration changes, so its LiveData and executor field outlive a rotation.
        viewModel = new ViewModelProvider(this).get(ScheduleViewModel.class);

        loadMoreButton = findViewById(R.id.b_n_load_next);

        retryButton = findViewById(R.id.fragment_schedule_retry);
        statusText8 = (TextView) findViewById(R.id.status_text8);
        ListView listView = (ListView) findViewById(R.id.list_items);

        headerView = findViewById(R.id.row_schedule_header);
        footerView = findViewById(R.id.loading_spinner);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_layout);
        contentView = findViewById(R.id.content_layout);
        offlineView = findViewById(R.id.mobile_no_internet);

        listAdapter = new MultiTypeListItemAdapter(3);
        listView.setAdapter(listAdapter);

        hasData = false;

        // Both buttons use the same listener class: mode 0 goes to the load-more button and mode 1
        // to the retry button.
        loadMoreButton.setOnClickListener(new WeekNavClickListener(this, 0));
        retryButton.setOnClickListener(new WeekNavClickListener(this, 1));

        refreshLayout.setOnRefreshListener(new ScheduleUiCallback(this, 0));

        // The null check keeps a second receiver from being registered on this instance. onDestroy
        // clears the field after unregistering it.
        if (connectionReceiver == null) {
            connectionReceiver = new ConnectionReceiver();
            StringUtils.registerReceiver(this, "IMobileGuardManager.CONNECTION_CHANGED", connectionReceiver);
        }

        // Each LiveData gets its own ScheduleUiCallback mode: 1 for weekItems, 2 for stringData
        // and 3 for booleanData. With this activity as lifecycle owner, delivery follows its
        // lifecycle and the observers are dropped on destroy.
        viewModel.weekItems.observe(this, new ScheduleUiCallback(this, 1));
        viewModel.stringData.observe(this, new ScheduleUiCallback(this, 2));
        viewModel.booleanData.observe(this, new ScheduleUiCallback(this, 3));

        loadSchedule(true);
    }

    // ── Navigation ───────────────────────────────────────────────────────────

    @Override
    public final void onBackPressed() {
        finish();
    }

    @Override
    public final void onPopupClick(View anchor) {
        finish();
    }

    // ── Data loading ─────────────────────────────────────────────────────────

    public final void loadSchedule(boolean fromUser) {
        forceReload = fromUser;
        if (DeviceUtils.isNetworkConnected(this)) {
            offlineView.setVisibility(View.GONE);
            // Both week buttons are disabled and dimmed to 0.3 alpha while the load runs.
            setButtonsEnabled(false, false);
            // Load the schedule on a single background thread
            try {
                // A new executor is created on every call and stored on the view model. The
                // finally block shuts it down; under ExecutorService rules, shutdown refuses new
                // submissions but lets tasks already submitted finish.
                viewModel.executor = Executors.newSingleThreadExecutor();
                MainThreadExecutor runner = new MainThreadExecutor();
                // TRUE is posted before the task is started. postValue queues the value for the
                // main thread instead of setting it synchronously.
                viewModel.booleanData.postValue(Boolean.TRUE);
                runner.runCallableOnMain(viewModel.executor, new ScheduleViewModel.SyncAndGroupTask(), new TaskCallback(2, viewModel));
            } finally {
                viewModel.executor.shutdown();
            }
        } else {
            // Stops any swipe-refresh spinner, since no load will run to end it.
            refreshLayout.setRefreshing(false);
            Toast.makeText(this, TranslationManager.getTranslation(StringIds.mpost_no_internet), Toast.LENGTH_LONG).show();
            if (!hasData) {
                offlineView.setVisibility(View.VISIBLE);
                contentView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Enabled buttons get 0.6 alpha and disabled ones 0.3. For example, setButtonsEnabled(true,
     * false) leaves load-more enabled at 0.6 and retry disabled at 0.3.
     */
    public final void setButtonsEnabled(boolean loadMore, boolean retry) {
        loadMoreButton.setEnabled(loadMore);
        loadMoreButton.setAlpha(loadMore ? 0.6f : 0.3f);
        retryButton.setEnabled(retry);
        retryButton.setAlpha(retry ? 0.6f : 0.3f);
    }

    @Override
    public final void onDestroy() {
        // Unregisters at most once, because the field is nulled so a repeat call skips this block.
        if (connectionReceiver != null) {
            StringUtils.unregisterReceiver(this, connectionReceiver);
            connectionReceiver = null;
        }
        super.onDestroy();
    }

    /**
     * This is an inner, non-static class so that onReceive can call the enclosing activity's
     * loadSchedule.
     */
    public final class ConnectionReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            // Other actions are ignored. A matching action reloads with fromUser true, the same
            // way onCreate does.
            if (StringUtils.hasAction(intent, "IMobileGuardManager.CONNECTION_CHANGED")) {
                loadSchedule(true);
            }
        }
    }
}
