/*
 * Loads every field check list from the local database, sorted by name, and shows them in a list.
 * When there are none, an empty-list label shows instead. A tap reads the chosen list from the
 * adapter, starts frm_fieldcheck_start with the unscheduled flag and the list's key, and closes
 * this screen. The popup button closes the screen without starting anything. The adapter's rows
 * are queried once here, before the ListView receives the adapter.
 */
package com.nortedor.mpost.ui2;

import app.db.DatabaseManager;
import app.ids.StringIds;
import app.listeners.StatusBarActivity;
import app.model4.FieldCheckList;
import app.sync.AppBootstrap;
import app.util.ServiceLocator;
import app.view.ViewInflater;

import com.nortedor.mpost.R;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Lists the field check lists. Picking one opens frm_fieldcheck_start for a new unscheduled check
 * of that list; its back button returns here.
 */
public class frm_unscheduledfieldcheck_select extends StatusBarActivity {

    public FieldCheckListAdapter adapter;

    @Override
    public final void onPopupClick(View view) {
        finish();
    }

    @Override
    public final void onCreate(Bundle savedState) {
        setContentView(R.layout.fieldcheck_select);
        super.onCreate(savedState);
        setStatusResource(StringIds.mpost_menu_leftdrawer_unscheduled_fieldcheck);
        ListView list = (ListView) findViewById(R.id.List);
        View emptyView = findViewById(R.id.EmptyListLabel);
        adapter = new FieldCheckListAdapter();
        adapter.items = DatabaseManager.queryList(AppBootstrap.appContext, FieldCheckList.class,
                "SELECT * FROM FieldCheckList ORDER BY Name ASC");
        list.setAdapter(adapter);
        // Only one of the list and the empty label is visible: with 0 rows the list is GONE and
        // the label shows.
        boolean listHasItems = adapter.getCount() > 0;
        list.setVisibility(listHasItems ? View.VISIBLE : View.GONE);
        emptyView.setVisibility(listHasItems ? View.GONE : View.VISIBLE);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                FieldCheckList checkList = (FieldCheckList) adapter.getItem(position);
                Intent intent = new Intent(frm_unscheduledfieldcheck_select.this, frm_fieldcheck_start.class);
                intent.putExtra("UnscheduledFieldCheck", true);
                // The list's key, not the row position, is what identifies the chosen list to the
                // start screen.
                intent.putExtra("FieldCheckListId", checkList.key);
                startActivity(intent);
                // This screen closes as soon as the start screen is launched.
                finish();
            }
        });
        startCountdown(ServiceLocator.persistentConfig.readIntOrZero(this, "IDLE_CLOSE_DELAY"));
    }

    public final class FieldCheckListAdapter extends BaseAdapter {
        /**
         * Raw list of FieldCheckList rows set in onCreate. Every method below casts it or counts
         * it, so it must be set before the adapter is attached.
         */
        public ArrayList items;

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            FieldCheckList checkList = (FieldCheckList) items.get(position);
            if (view == null)
                view = ViewInflater.inflate(parent, R.layout.fieldcheck_fragment_row, parent, false);
            ((TextView) view.findViewById(R.id.ListItemName)).setText(checkList.name);
            ((TextView) view.findViewById(R.id.ListItemDate)).setText(null);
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
            // Ids are plain positions. The click handler looks items up through getItem by
            // position, not by this id.
            return position;
        }
    }
}
