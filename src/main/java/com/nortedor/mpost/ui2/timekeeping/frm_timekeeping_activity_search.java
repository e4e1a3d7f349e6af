/*
 * Search screen for picking a timekeeping contract. It binds an EditText to a
 * ContractSearchViewModel through a text watcher and an editor-action listener, and shows results
 * in a ListItemAdapter3 of ActionRow items. It observes the view model's selection, contracts and
 * stringData through three SearchResultCallback modes, and onCreate starts an initial
 * search(null). The screen returns RESULT_CANCELED unless the screen it starts with request code 1
 * comes back OK; in that case it passes RESULT_OK on and closes.
 */
package com.nortedor.mpost.ui2.timekeeping;

import app.sync.TranslationManager;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.lifecycle.ViewModelProvider;

import app.listeners.StatusBarActivity;
import app.ids.StringIds;
import app.activity.ContractSearchViewModel;
import com.nortedor.mpost.ui2.listitem.listitemadapter.ListItemAdapter3;
import app.ui.rows.ActionRow;
import app.ui.callbacks.SearchTextWatcher;
import app.timekeeping.SearchResultCallback;
import app.timekeeping.SearchEditorActionListener;

import com.nortedor.mpost.R;

public class frm_timekeeping_activity_search extends StatusBarActivity {

    public static final int defaultMode = 0;

    // ── Fields ────────────────────────────────────────────────────────────────
    public EditText searchInput;
    public ListView resultsList;
    public View clearButton;
    public ContractSearchViewModel viewModel;
    public ListItemAdapter3<ActionRow> resultAdapter;

    // ── onCreate ─────────────────────────────────────────────────────────────

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.mpost_timekeeping_activity_search);
        super.onCreate(savedInstanceState);
        setStatusResource(StringIds.mpost_timekeeping_activity_select);
        setResult(RESULT_CANCELED);

        viewModel = new ViewModelProvider(this).get(ContractSearchViewModel.class);

        searchInput = (EditText) findViewById(R.id.search_input);
        resultsList = (ListView) findViewById(R.id.items_list);
        clearButton = findViewById(R.id.empty_view);

        searchInput.setHint(TranslationManager.getTranslation(StringIds.mpost_timekeeping_search_activity_hint));

        resultAdapter = new ListItemAdapter3<ActionRow>();
        resultsList.setAdapter(resultAdapter);
        // This runs before the observers below are attached. LiveData still hands its latest value
        // to an observer once it becomes active, so an early result is not lost.
        viewModel.search(null);

        viewModel.selection.observe(this, new SearchResultCallback(this, 0));
        viewModel.contracts.observe(this, new SearchResultCallback(this, 1));
        viewModel.stringData.observe(this, new SearchResultCallback(this, 2));
        // SearchTextWatcher is created in mode 1 with this activity.
        searchInput.addTextChangedListener(new SearchTextWatcher(this, 1));
        searchInput.setOnEditorActionListener(new SearchEditorActionListener(this));
    }

    // ── Navigation ───────────────────────────────────────────────────────────

    @Override
    public final void onPopupClick(View view) {
        finish();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes are ignored, and a non-OK result for request 1 leaves the search
        // screen open.
        if (requestCode == 1) {
            if (resultCode != RESULT_OK) {
                return;
            }
            setResult(RESULT_OK);
            finish();
        }
    }

    // ── Lifecycle ────────────────────────────────────────────────────────────

    @Override
    public final void onResume() {
        super.onResume();
        // Focus is requested on every resume, including when returning from a started screen.
        searchInput.requestFocus();
    }

}
