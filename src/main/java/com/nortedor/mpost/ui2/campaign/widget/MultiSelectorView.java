/*
 * Shows a confirmable multi-selection list inside a given root view and connects it to a
 * MultiSelectorListViewModel. bind observes the view model's item list and error text and wires
 * the done and cancel buttons. Done passes getResults to the OnChangedListener before clearing the
 * view model; cancel just hides the list and clears it.
 */
package com.nortedor.mpost.ui2.campaign.widget;

import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.nortedor.mpost.R;
import com.nortedor.mpost.ui2.campaign.listitem.MultiSelectorItem;
import com.nortedor.mpost.ui2.campaign.tools.OnChangedListener;
import com.nortedor.mpost.ui2.campaign.tools.SelectorResult;
import com.nortedor.mpost.ui2.listitem.listitemadapter.ListItemAdapter3;

import java.util.List;

public class MultiSelectorView {

    private final View rootView;

    private final View doneButton;
    private final View cancelButton;

    private final ListView listView;

    private final View emptyListView;

    private final ListItemAdapter3<MultiSelectorItem> adapter;

    private OnChangedListener<List<SelectorResult>> onChangedListener;

    public MultiSelectorView(View view) {

        rootView = view;
        listView = view.findViewById(R.id.selector_confirm_listview);
        emptyListView = view.findViewById(R.id.empty_list_text);
        doneButton = view.findViewById(R.id.done_textview);
        cancelButton = view.findViewById(R.id.cancel_selector_textview);


        adapter = new ListItemAdapter3<>();
        listView.setAdapter(adapter);
        // Until bind runs, cancel only hides the list. bind replaces this listener with one that
        // also clears the view model.
        cancelButton.setOnClickListener(v -> hideList());
    }

    public void bind(AppCompatActivity activity, MultiSelectorListViewModel viewModel) {

        // A null list hides the panel and shows the loading error. An empty list leaves the
        // panel's visibility as it is and shows the empty text. A non-empty list shows the panel.
        viewModel.getSelectorItemsLiveData().observe(activity, dataSource -> {
            if (dataSource != null) {
                adapter.setItems(dataSource);

                if (dataSource.size() > 0) {
                    showList();
                    emptyListView.setVisibility(View.GONE);
                } else {
                    emptyListView.setVisibility(View.VISIBLE);
                }
            } else {
                hideList();
                Toast.makeText(activity, R.string.mpost_loading_error, Toast.LENGTH_LONG).show();
            }
        });

        viewModel.getErrorTextLiveData().observe(activity, error -> {
            Toast.makeText(activity, error, Toast.LENGTH_LONG).show();
        });

        doneButton.setOnClickListener(v -> {

            if (onChangedListener != null) {
                // Results are read before viewModel.clear, because clear replaces the items with
                // an empty list and getResults would then return nothing.
                onChangedListener.onChanged(viewModel.getResults());
            }

            hideList();
            viewModel.clear();
        });

        cancelButton.setOnClickListener(v -> {
            hideList();
            viewModel.clear();
        });
    }


    public void setOnChangedListener(OnChangedListener<List<SelectorResult>> onChangedListener) {
        this.onChangedListener = onChangedListener;
    }

    public void showList() {
        rootView.setVisibility(View.VISIBLE);
    }

    public void hideList() {
        rootView.setVisibility(View.GONE);
    }

    /**
     * Checks only the root's visibility, so INVISIBLE also counts as not showing.
     */
    public boolean isShowing() {
        return rootView.getVisibility() == View.VISIBLE;
    }

}
