/*
 * Searches messages and lists the results with the same adapter type as the main message list. The
 * view model's results and selection are LiveData values observed by SearchResultObserver
 * instances. The search field has a text watcher and an editor-action dispatcher attached. Returns
 * from child screens either select an item or rerun the query with the field's current text.
 */
package com.nortedor.mpost.ui2.messaging;

import app.sync.TranslationManager;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;

import com.nortedor.mpost.R;

import app.listeners.EditorActionDispatcher;
import app.listeners.StatusBarActivity;
import app.ids.StringIds;
import app.messages.MailSearchViewModel;
import app.messaging.list.MessageListAdapter;
import app.messaging.list.SearchResultObserver;
import app.ui.callbacks.SearchTextWatcher;

public class frm_messages_search extends StatusBarActivity {

    public static final int DEFAULT_FLAG = 0;

    public MailSearchViewModel viewModel;
    public MessageListAdapter adapter;

    public EditText searchEdit;
    public View clearButton;
    public View snackbarAnchor;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.frm_messages_search);
        super.onCreate(savedInstanceState);

        setStatusResource(StringIds.mpost_messages_search);
        // No other call here sets a result, so the caller always receives RESULT_CANCELED.
        setResult(RESULT_CANCELED);

        searchEdit = findViewById(R.id.search_text_search_text);
        RecyclerView messageList = findViewById(R.id.search_card);
        clearButton = findViewById(R.id.search_button_clear);
        snackbarAnchor = findViewById(R.id.frm_messages_search_snackbar_anchor);

        searchEdit.setHint(StringIds.mpost_messages_search);

        messageList.setLayoutManager(new LinearLayoutManager(this));

        viewModel = new ViewModelProvider(this).get(MailSearchViewModel.class);

        adapter = new MessageListAdapter(this);
        messageList.setAdapter(adapter);

        viewModel.inboxItems.observe(this, new SearchResultObserver(this, 0));
        viewModel.currentItem.observe(this, new SearchResultObserver(this, 1));
        viewModel.selectedItemChanged.observe(this, new SearchResultObserver(this, 2));
        viewModel.filterToggle.observe(this, new SearchResultObserver(this, 3));

        // Setup Listeners
        searchEdit.addTextChangedListener(new SearchTextWatcher(this, 4));
        searchEdit.setOnEditorActionListener(new EditorActionDispatcher(14, this));
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Focus returns to the search field on every resume, including the return from a child
        // screen.
        searchEdit.requestFocus();
    }

    @Override
    public final void onPopupClick(View v) {
        // Closes with the canceled result set in onCreate.
        finish();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked for 3. A deleted id selects that row of the current results
        // without a new query, and a true ReadNewMessage reruns the current query; both can happen
        // on one result.
        if(requestCode == 3) {
            if (data != null) {
                String deletedId = data.getStringExtra("DeleteMessageId");
                if (deletedId != null && !deletedId.isEmpty())
                    viewModel.selectItem(deletedId);
                boolean replied = data.getBooleanExtra("ReadNewMessage", false);
                if(replied) viewModel.search(searchEdit.getText().toString());
            }
        }
        else if(requestCode == 17 && resultCode == RESULT_OK) {
            String msg = TranslationManager.getTranslation(StringIds.mpost_messages_message_sent);
            com.google.android.material.snackbar.Snackbar
                    .make(snackbarAnchor, msg, com.google.android.material.snackbar.Snackbar.LENGTH_LONG).show();
            viewModel.search(searchEdit.getText().toString());
        }
    }
}
