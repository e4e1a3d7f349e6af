/*
 * Lists the current user's pending field checks: FieldCheck rows whose FK_Supervisor is the
 * session user and whose RealDateUTC is null, newest scheduled date first. Each row is wrapped in
 * a model object and shown in a ListView, with an empty label shown instead when no rows remain.
 * Tapping a row opens frm_fieldcheck_start with that record key and finishes this screen. The same
 * happens automatically when exactly one check exists and the CanAutoSelect extra is set. On
 * creation the screen also cancels the new-fieldcheck notification and starts the idle close
 * countdown.
 */
package com.nortedor.mpost.ui2;

import com.nortedor.mpost.R;

import app.sync.AppBootstrap;
import app.sync.SessionManager;
import app.db.DatabaseManager;
import app.model4.FieldCheckList;
import app.bus.MPostHelper;
import app.ids.StringIds;
import app.model2.FieldCheck;
import app.listeners.StatusBarActivity;
import app.util.ServiceLocator;
import app.util.TagIndexer;
import app.view.ViewInflater;

import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Screen to show all the supervisors scheduled
 * fieldchecks. Clicking on an item navigates to
 * frm_fieldcheck_start to show info about the selected one.
 */
public class frm_fieldcheck_select extends StatusBarActivity {

    /**
     * items must be assigned before the adapter is attached, because getCount dereferences it
     * directly.
     */
    public FieldCheckAdapter adapter;

    @Override
    public final void onPopupClick(View view) {
        finish();
    }

    public final void startFieldCheck(int position, boolean dontReturnToSelect) {
        // position indexes adapter.items directly, so list rows and wrappers line up one to one.
        FieldCheck model = (FieldCheck) adapter.items.get(position);
        Intent intent = new Intent(this, frm_fieldcheck_start.class);
        intent.putExtra("FieldCheckId", model.getRecordKey());
        // Auto selection passes true, so closing the start screen does not reopen this list.
        intent.putExtra("DontReturnToSelect", dontReturnToSelect);
        startActivity(intent);
        // This screen leaves the back stack, and the start screen starts a fresh instance when it
        // returns here.
        finish();
    }

    @Override
    public final void onCreate(Bundle savedState) {
        setContentView(R.layout.fieldcheck_select);
        super.onCreate(savedState);
        // Setup
        setStatusResource(StringIds.mpost_menu_leftdrawer_fieldcheck);
        ListView list = (ListView)findViewById(R.id.List);
        View emptyView = findViewById(R.id.EmptyListLabel);
        // Populate the list
        this.adapter = new FieldCheckAdapter();
        // get all the assigned fieldchecks
        String supervisorId = SessionManager.getUserId();
        // The single placeholder binds the supervisor id, and RealDateUTC IS NULL keeps only
        // checks that have not been carried out yet.
        String sql = "SELECT * FROM FieldCheck WHERE FK_Supervisor=? AND RealDateUTC IS NULL ORDER BY ScheduledDateUTC DESC";
        ArrayList<FieldCheck> items = new ArrayList<FieldCheck>();
        List<app.model4.FieldCheck> records = DatabaseManager.queryList(AppBootstrap.appContext, app.model4.FieldCheck.class, sql, supervisorId);
        for (app.model4.FieldCheck entity : records) {
            FieldCheck wrapper = (FieldCheck) MPostHelper.instantiateWithEntity(FieldCheck.class, entity);
            // Entities that fail to wrap are dropped, so the list can hold fewer rows than the
            // query returned.
            if (wrapper != null) {
                items.add(wrapper);
            }
        }
        adapter.items = items;
        list.setAdapter(adapter);
        // Make visible or hidden depending on the state
        boolean listHasItems = adapter.getCount() > 0;
        list.setVisibility(listHasItems ? View.VISIBLE : View.GONE);
        emptyView.setVisibility(listHasItems ? View.GONE : View.VISIBLE);
        // Bind events
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                startFieldCheck(position, false);
            }
        });
        // Clear the new fieldcheck notification
        NotificationManager notifyMgr = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        int tagNfcMessageNew = TagIndexer.indexTag(0, "com.nortedor.mpost.PatrolManager.NEW_FIELDCHECK");
        // The notification id is derived from this tag string with index 0, so cancelling by that
        // id clears the matching notification.
        notifyMgr.cancel(tagNfcMessageNew);
        // Start close timer
        int idleCloseDelay = ServiceLocator.persistentConfig.readIntOrZero(this, "IDLE_CLOSE_DELAY");
        // readIntOrZero yields 0 when IDLE_CLOSE_DELAY is unset.
        startCountdown(idleCloseDelay);
        // Auto select when there is a single fieldcheck
        if (adapter.getCount() == 1 && savedExtras.getBoolean("CanAutoSelect")) {
            startFieldCheck(0, true);
        }
    }

    public final class FieldCheckAdapter extends BaseAdapter {
        public ArrayList<FieldCheck> items;

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            FieldCheck checkModel = (FieldCheck)items.get(position);
            // A recycled row view is reused, and a new row is inflated only when none is supplied.
            if (view == null)
                view = ViewInflater.inflate(parent, R.layout.fieldcheck_fragment_row, parent, false);
            TextView fieldNameView = (TextView)view.findViewById(R.id.ListItemName);
            TextView fieldDateView = (TextView)view.findViewById(R.id.ListItemDate);
            // Set up view
            fieldNameView.setText(((FieldCheckList) checkModel.getCheckList().entity).name);
            String dateString = MPostHelper.formatTime(((app.model4.FieldCheck) checkModel.entity).scheduledDateUtc);
            fieldDateView.setText(dateString);
            return view;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }

}
