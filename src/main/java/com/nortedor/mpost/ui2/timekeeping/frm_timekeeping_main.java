/*
 * Timekeeping dashboard. onCreate shows a loading spinner and hides the entry list, which is
 * backed by a five-mode MultiTypeListItemAdapter. It then attaches three MainResultCallback
 * observers to DashboardViewModel's items, events and stringData, and calls refresh(). The same
 * refresh() runs again when a child started with request code 1 or 2 returns RESULT_OK, so the
 * list is reloaded after a successful child screen.
 */
package com.nortedor.mpost.ui2.timekeeping;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import androidx.lifecycle.ViewModelProvider;

import app.listeners.StatusBarActivity;
import app.ids.StringIds;
import com.nortedor.mpost.ui2.listitem.listitemadapter.MultiTypeListItemAdapter;
import app.activity.DashboardViewModel;
import app.timekeeping.MainResultCallback;

import com.nortedor.mpost.R;

public class frm_timekeeping_main extends StatusBarActivity {

    public static final int defaultMode = 0;

    // ── Fields ────────────────────────────────────────────────────────────────
    public DashboardViewModel viewModel;
    public ListView entryList;
    public MultiTypeListItemAdapter listAdapter;
    public View loadingView;

    // ── onCreate ─────────────────────────────────────────────────────────────

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.mpost_timekeeping_main);
        super.onCreate(savedInstanceState);
        setStatusResource(StringIds.mpost_menu_leftdrawer_timekeeping);

        viewModel = new ViewModelProvider(this).get(DashboardViewModel.class);
        entryList = (ListView) findViewById(R.id.entry_list);
        loadingView = findViewById(R.id.loading_spinner);

        listAdapter = new MultiTypeListItemAdapter(5);
        entryList.setAdapter(listAdapter);
        // Start state: spinner visible and list gone. Nothing in onCreate switches them back.
        loadingView.setVisibility(View.VISIBLE);
        entryList.setVisibility(View.GONE);

        // The observers are attached before refresh() so they are already registered when its
        // results are posted.
        viewModel.items.observe(this, new MainResultCallback(this, 0));
        viewModel.events.observe(this, new MainResultCallback(this, 1));
        viewModel.stringData.observe(this, new MainResultCallback(this, 2));
        viewModel.refresh();
    }

    // ── Navigation ───────────────────────────────────────────────────────────

    @Override
    public final void onPopupClick(View anchor) {
        // A popup click goes through onBackPressed instead of finish, so any back handling of the
        // activity also applies here.
        onBackPressed();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After an OK from request 1 or 2 the dashboard reloads; a cancelled
        // child leaves the list as it is.
        if ((requestCode == 1 || requestCode == 2) && resultCode == RESULT_OK) {
            viewModel.refresh();
        }
    }
}
