package com.nortedor.mpost.ui2.messaging;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.logbook3.ActionClickListener;
import app.ui.callbacks.SearchTextWatcher;
import com.nortedor.mpost.R;
import executor.MainThreadExecutor;
import app.ids.StringIds;
import app.list.ItemAdapter;
import com.nortedor.mpost.ui2.recyclerview.ListItem;
import app.listeners.StatusBarActivity;
import ui.list.CheckItem;
import ui.list.ItemGroup;
import app.messages.RecipientsViewModel;
import app.messages.TaskCallback;
import app.messaging.list.RecipientsObserver;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Executors;

/**
 * Lets the user pick message recipients. The preselected To and Cc ids arrive in extras, and
 * closing through the popup always returns NO_RESULT.
 */
public class frm_messages_select_recipients extends StatusBarActivity {
    public static final int NO_RESULT = RESULT_CANCELED;

    public EditText searchInput;
    public RecyclerView recipientList;
    public View clearButton;
    public View doneButton;
    public View emptyView;
    public View progressView;

    public RecipientAdapter recipientAdapter;
    public RecipientsViewModel viewModel;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.frm_messages_select_recipients);

        super.onCreate(savedInstanceState);

        ViewModelProvider provider =
                new ViewModelProvider(this);
        viewModel = provider.get(RecipientsViewModel.class);

        searchInput = findViewById(R.id.search_input);
        recipientList = findViewById(R.id.recipient_list);
        clearButton = findViewById(R.id.clear_filter_button);
        doneButton = findViewById(R.id.done_button);
        emptyView = findViewById(R.id.empty_list_placeholder);
        progressView = findViewById(R.id.view_progress_bar);

        setStatusResource(StringIds.mpost_message_write_recipients_title);

        recipientAdapter = new RecipientAdapter(this);
        recipientList.setLayoutManager(new LinearLayoutManager(this));
        recipientList.setAdapter(recipientAdapter);

        // Each field gets its own observer, distinguished only by the second argument. Keep each
        // number paired with its field when adding or reordering.
        viewModel.items.observe(this,
                new RecipientsObserver(this, 0));
        viewModel.booleanData.observe(this,
                new RecipientsObserver(this, 1));
        viewModel.flag.observe(this,
                new RecipientsObserver(this, 2));
        viewModel.filtered.observe(this,
                new RecipientsObserver(this, 3));

        doneButton.setOnClickListener(new ActionClickListener(3, this));
        clearButton.setOnClickListener(new ActionClickListener(4, this));

        searchInput.addTextChangedListener(new SearchTextWatcher(this, 5));

        // Either array may be absent. A null array yields an empty set, and repeated ids collapse
        // into one entry in the HashSet.
        String[] toRecipients = savedExtras.getStringArray("selected_to_recipients_key");
        String[] ccRecipients = savedExtras.getStringArray("selected_cc_recipients_key");

        RecipientsViewModel model = viewModel;
        // booleanData, the loading flag, is set before the load is submitted, so the loading state is already on when
        // any result arrives.
        model.booleanData.setValue(Boolean.TRUE);
        // A new single-thread executor is created per load. shutdown() in the finally block only
        // refuses new work: the submitted task still runs to the end. It also runs if runCallable
        // throws.
        model.executor = Executors.newSingleThreadExecutor();
        HashSet<String> toSet = new HashSet<>();
        if (toRecipients != null) {
            Collections.addAll(toSet, toRecipients);
        }
        HashSet<String> ccSet = new HashSet<>();
        if (ccRecipients != null) {
            Collections.addAll(ccSet, ccRecipients);
        }
        try {
            MainThreadExecutor.runCallable(model.executor,
                    new RecipientsViewModel.LoadRecipientsTask(toSet, ccSet, model.flag),
                    new TaskCallback(0, model));
        } finally {
            model.executor.shutdown();
        }
    }

    @Override
    public final void onPopupClick(View view) {
        setResult(NO_RESULT);
        finish();
    }

    /**
     * At least one item shows the list and hides the placeholder. A null list counts as empty.
     */
    public final void showRecipients(List<ListItem> recipients) {
        if (recipients != null && !recipients.isEmpty()) {
            recipientList.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            recipientList.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Adapter for the recipient list, with one view type per item class.
     */
    public static final class RecipientAdapter extends ItemAdapter {
        public RecipientAdapter(Context context) {
            super(context);
        }

        /**
         * CheckItem is tested first and maps to 2, ItemGroup maps to 1, and anything else maps to
         * 0. These numbers must match the cases in onCreateViewHolder.
         */
        @Override
        public final int getItemType(Object item) {
            if (item instanceof CheckItem) {
                return 2;
            }
            return (item instanceof ItemGroup) ? 1 : 0;
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder;
            switch (viewType) {
                case 1: {
                    holder = new ItemGroup.ItemGroupHolder(inflater.inflate(R.layout.ls_list_check, parent, false));
                    return holder;
                }
                case 2: {
                    holder = new CheckItem.CheckHolder(inflater, parent);
                    return holder;
                }
                default: {
                    Log.e(RecipientAdapter.class.getName(), "Null ViewHolder, Type: " + viewType);
                    return null;
                }
            }
        }
    }
}
