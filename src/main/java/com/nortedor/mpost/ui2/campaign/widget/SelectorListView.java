/*
 * Shows a single-choice list inside a given root view, fed by a SelectorViewModel. bind sets the
 * guide text and observes the item list to fill the adapter and reveal the list. It shows load
 * errors as a toast and forwards each selection result to the OnChangedListener before hiding the
 * list. The view starts hidden and appears only once a non-empty list arrives.
 */
package com.nortedor.mpost.ui2.campaign.widget;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.nortedor.mpost.R;
import com.nortedor.mpost.ui2.campaign.listitem.SelectorItem;
import com.nortedor.mpost.ui2.campaign.tools.OnChangedListener;
import com.nortedor.mpost.ui2.campaign.tools.SelectorResult;
import com.nortedor.mpost.ui2.listitem.listitemadapter.ListItemAdapter3;
import com.nortedor.shared.Tools;

public class SelectorListView {

    private final View view;

    private final TextView guideText;

    private final ListView listView;

    private final View emptyListView;

    private final ListItemAdapter3<SelectorItem> adapter;

    private OnChangedListener<SelectorResult> onChangedListener;

    public SelectorListView(View view) {

        this.view = view;

        listView = view.findViewById(R.id.selector_listview);
        guideText = view.findViewById(R.id.section_textview);
        emptyListView = view.findViewById(R.id.empty_list_text);

        adapter = new ListItemAdapter3<>();
        listView.setAdapter(adapter);

        // Any row click hides the list. The listener learns of a choice only through the selection
        // LiveData observed in bind.
        listView.setOnItemClickListener((parent, view1, position, id) -> {
            hideList();
        });

        hideList();
    }

    public void bind(AppCompatActivity activity, SelectorViewModel viewModel) {

        // The guide text is read once here. A later load that clears it in the view model does not
        // change what this view shows until bind is called again.
        final String guideText = viewModel.getGuideText();
        this.guideText.setVisibility(!Tools.Strings.isEmpty(guideText) ? View.VISIBLE : View.GONE);
        this.guideText.setText(viewModel.getGuideText());

        viewModel.getListItemsLiveData().observe(activity, dataSource -> {
            // The list must not be null here. When it is empty, the adapter keeps whatever items
            // it had, only the empty text is shown, and the list's visibility is left unchanged.
            if (dataSource.size() > 0) {
                adapter.setItems(dataSource);
                showList();
                emptyListView.setVisibility(View.GONE);
            } else {
                emptyListView.setVisibility(View.VISIBLE);
            }
        });

        viewModel.getErrorTextLiveData().observe(activity, error -> {
            Toast.makeText(activity, error, Toast.LENGTH_LONG).show();
            hideList();
        });


        // The listener is told first, then the list hides, whichever way the view was showing.
        viewModel.getSelectorResultIdLiveData().observe(activity, result -> {

            if (onChangedListener != null) {
                onChangedListener.onChanged(result);
            }

            hideList();
        });
    }


    public void setOnChangedListener(OnChangedListener<SelectorResult> onChangedListener) {
        this.onChangedListener = onChangedListener;
    }

    public void showList() {
        view.setVisibility(View.VISIBLE);
    }

    public void hideList() {
        view.setVisibility(View.GONE);
    }

    public boolean isShowing() {
        return view.getVisibility() == View.VISIBLE;
    }

}
