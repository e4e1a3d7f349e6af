package com.nortedor.mpost.ui2.mission;

import com.nortedor.mpost.ui2.listitem.listitemadapter.ListItemAdapter3;
import com.nortedor.mpost.ui2.campaign.ChangeReceiver;
import app.ui.callbacks.MissionsObserver;
import com.nortedor.mpost.R;
import app.ids.StringIds;
import app.listeners.StatusBarActivity;
import app.mission.MissionListViewModel;
import app.missions.ScheduleItem;
import app.sync.TranslationManager;
import app.util.StringUtils;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.snackbar.Snackbar;

/**
 * Mission list. It reloads when "Broadcast.MISSION_CHANGE" arrives and when request 1 returns
 * RESULT_OK.
 */
public class frm_missions extends StatusBarActivity {
    public static final int NO_RESULT = RESULT_CANCELED;

    public MissionListViewModel viewModel;

    public ListView missionList;
    public View emptyView, progressView;

    public ListItemAdapter3<ScheduleItem> missionAdapter;
    public ChangeReceiver missionChangeReceiver;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.frm_missions);

        super.onCreate(savedInstanceState);

        setStatusResource(StringIds.mpost_menu_leftdrawer_missions);

        featureFlags.mission = false;

        missionList = findViewById(R.id.mission_list);
        emptyView = findViewById(R.id.empty_list_placeholder);
        progressView = findViewById(R.id.view_progress_bar);

        viewModel = new ViewModelProvider(this).get(MissionListViewModel.class);

        missionAdapter = new ListItemAdapter3<ScheduleItem>();
        missionList.setAdapter(missionAdapter);

        viewModel.missions.observe(this, new MissionsObserver(this, 0));
        viewModel.errorMessage.observe(this, new MissionsObserver(this, 1));
        viewModel.booleanData.observe(this, new MissionsObserver(this, 2));

        // The null check keeps this instance to a single registration. onDestroy unregisters and
        // nulls the field, which keeps registration and unregistration paired.
        if (missionChangeReceiver == null) {
            missionChangeReceiver = new ChangeReceiver(this, 0);
            StringUtils.registerReceiver(this, "Broadcast.MISSION_CHANGE", missionChangeReceiver);
        }

        viewModel.loadMissions(true);
    }

    @Override
    public final void onDestroy() {
        // The receiver is unregistered before super.onDestroy, so no broadcast reaches an activity
        // that is already torn down.
        if (missionChangeReceiver != null) {
            StringUtils.unregisterReceiver(this, missionChangeReceiver);
            missionChangeReceiver = null;
        }
        super.onDestroy();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request 1 with RESULT_OK shows the mission-ended message and reloads. Any other
        // result leaves the list unchanged.
        if ((requestCode == 1) && (resultCode == RESULT_OK)) {
            View content = findViewById(2131232052);
            String missionEnded = TranslationManager.getTranslation(StringIds.mpost_missions_mission_ended);
            Snackbar.make(content, missionEnded, Snackbar.LENGTH_LONG).show();
            viewModel.loadMissions(true);
        }
    }

    @Override
    public final void onPopupClick(View view) {
        onBackPressed();
    }
}
