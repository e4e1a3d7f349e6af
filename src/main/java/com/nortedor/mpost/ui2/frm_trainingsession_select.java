/*
 * Shows the training sessions whose status is Scheduled, Acknowledged or InProgress, sorted by
 * officer name, and opens frm_trainingsession_main for the tapped one. onCreate builds the adapter
 * and finds the views, so it must run before refreshSessions. Each onResume registers a new
 * receiver for the training-session change broadcast and reloads the list. onPause, onStop and
 * onDestroy each unregister it and null the field, so only the first of them to run does the work.
 * refreshSessions reloads the adapter's list in place and switches between the list and the empty
 * view.
 */
package com.nortedor.mpost.ui2;

import app.bus.MPostHelper;
import app.db.DatabaseManager;
import app.db.KeyedRecord;
import app.ids.StringIds;
import app.listeners.StatusBarActivity;
import app.sync.AppBootstrap;
import app.util.ServiceLocator;
import app.util.StringUtils;
import app.view.ViewInflater;
import app.model4.TrainingSession;

import com.nortedor.mpost.R;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class frm_trainingsession_select extends StatusBarActivity {
    public static final int DEFAULT_INDEX = 0;
    public TrainingSessionAdapter adapter;
    public ListView listView;
    public View emptyView;
    /**
     * Non-null only between onResume and the first of onPause, onStop or onDestroy that follows
     * it.
     */
    public TrainingSessionReceiver receiver;

    public final class TrainingSessionReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            // Other actions are ignored; a matching one reloads the whole list from the database.
            if (StringUtils.matchesAction(intent, "Broadcast.TRAININGSESSION_CHANGE")) {
                frm_trainingsession_select.this.refreshSessions();
            }
        }
    }

    public static final class TrainingSessionAdapter extends BaseAdapter {
        /**
         * Created once in onCreate; refreshSessions clears and refills this same instance, so the
         * adapter never needs a new list.
         */
        public ArrayList items;

        @Override
        public final Object getItem(int i) {
            return this.items.get(i);
        }

        @Override
        public final long getItemId(int i) {
            // The id is the row position, not a database key, so it can point at a different
            // session after a refresh re-sorts the list.
            return i;
        }

        @Override
        public final int getCount() {
            return this.items.size();
        }

        @Override
        public final View getView(int i, View view, ViewGroup viewGroup) {
            TrainingSession item = (TrainingSession) getItem(i);
            if (view == null) {
                view = ViewInflater.inflate(viewGroup, R.layout.row_trainingsession_select, viewGroup, false);
            }
            ImageView imageView = (ImageView) view.findViewById(R.id.imgAcknowledged);
            TextView officerNameView = (TextView) view.findViewById(R.id.txtOfficerName);
            TextView durationView = (TextView) view.findViewById(R.id.txtDuration);
            String trainingSessionStatus = item.status;
            // A null status is treated as empty so the equals checks below cannot throw; such a
            // row gets the gray icon.
            if (trainingSessionStatus == null) {
                trainingSessionStatus = "";
            }
            // For example, "Scheduled" gives false and a gray icon, while "InProgress" gives true
            // and an orange one.
            boolean acknowledged = trainingSessionStatus.equals("Acknowledged") || trainingSessionStatus.equals("InProgress");
            imageView.setImageResource(acknowledged ? R.drawable.education_80_orange : R.drawable.education_80_gray);
            officerNameView.setText(item.officerName);
            durationView.setText(MPostHelper.formatMinutesHhMm(item.coursesDurationMinutes));
            return view;
        }
    }

    @Override
    public final void onPopupClick(View view) {
        finish();
    }

    public final void refreshSessions() {
        boolean hasSessions = false;
        TrainingSessionAdapter trainingSessionAdapter = this.adapter;
        Context context = AppBootstrap.appContext;
        // The query returns only sessions that are not yet finished by these three statuses.
        ArrayList queryList = DatabaseManager.queryList(context, TrainingSession.class, "SELECT * FROM TrainingSession WHERE Status IN ('Scheduled', 'Acknowledged', 'InProgress') ORDER BY OfficerName ASC");
        ArrayList arrayList = trainingSessionAdapter.items;
        // Clearing and adding to the existing list keeps the adapter's reference valid;
        // notifyDataSetChanged then makes the ListView redraw.
        arrayList.clear();
        arrayList.addAll(queryList);
        trainingSessionAdapter.notifyDataSetChanged();
        // For example, three matching rows give hasSessions true; an empty result leaves it false
        // and shows the empty view.
        if (this.adapter.items.size() > 0) {
            hasSessions = true;
        }
        int emptyVisibility = View.GONE;
        // With at least one session the list is VISIBLE and the empty view GONE; with none it is
        // the reverse.
        this.listView.setVisibility(hasSessions ? View.VISIBLE : View.GONE);
        if (!hasSessions) {
            emptyVisibility = View.VISIBLE;
        }
        this.emptyView.setVisibility(emptyVisibility);
    }

    @Override
    public final void onCreate(Bundle bundle) {
        setContentView(R.layout.frm_trainingsession_select);
        super.onCreate(bundle);
        setStatusResource(StringIds.mpost_menu_leftdrawer_trainingsessions);
        this.listView = (ListView) findViewById(R.id.listView);
        this.emptyView = findViewById(R.id.empty);
        TrainingSessionAdapter trainingSessionAdapter = new TrainingSessionAdapter();
        // The list must exist before setAdapter, because getCount reads its size at once.
        trainingSessionAdapter.items = new ArrayList<>();
        this.adapter = trainingSessionAdapter;
        this.listView.setAdapter(trainingSessionAdapter);
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public final void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
                frm_trainingsession_select activity = frm_trainingsession_select.this;
                KeyedRecord item = (TrainingSession) activity.adapter.getItem(i);
                Intent intent = new Intent(activity, frm_trainingsession_main.class);
                // The session's key travels as the TrainingSessionID extra to the detail screen.
                intent.putExtra("TrainingSessionID", item.key);
                activity.startActivity(intent);
            }
        });
        // The idle-close countdown uses the IDLE_CLOSE_DELAY setting read from persistent config.
        startCountdown(ServiceLocator.persistentConfig.readIntOrZero(this, "IDLE_CLOSE_DELAY"));
    }

    @Override
    public final void onStop() {
        super.onStop();
        TrainingSessionReceiver trainingSessionReceiver = this.receiver;
        if (trainingSessionReceiver != null) {
            // Nulling the field after unregistering keeps the later lifecycle callbacks from
            // unregistering the same receiver twice.
            StringUtils.unregisterReceiver(this, trainingSessionReceiver);
            this.receiver = null;
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        TrainingSessionReceiver trainingSessionReceiver = this.receiver;
        if (trainingSessionReceiver != null) {
            StringUtils.unregisterReceiver(this, trainingSessionReceiver);
            this.receiver = null;
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        TrainingSessionReceiver trainingSessionReceiver = this.receiver;
        if (trainingSessionReceiver != null) {
            StringUtils.unregisterReceiver(this, trainingSessionReceiver);
            this.receiver = null;
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        this.receiver = new TrainingSessionReceiver();
        // Registering before the reload means a change broadcast that arrives afterward triggers
        // another refresh, and the reload catches changes made while the screen was paused.
        StringUtils.registerReceiver(this, "Broadcast.TRAININGSESSION_CHANGE", this.receiver);
        refreshSessions();
    }
}
