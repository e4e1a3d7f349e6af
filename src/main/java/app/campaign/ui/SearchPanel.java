package app.campaign.ui;

import com.nortedor.mpost.R;

import android.view.View;
import android.widget.ListView;

import com.nortedor.mpost.ui2.listitem.listitemadapter.ListItemAdapter3;
import app.choice.ChoiceItem;
import app.choice.ResultCallback;
import app.items.CheckItem;

import app.missions.ClickDispatcher;

import java.util.List;

/**
 * Multi-select list panel with empty and loading views. The callback receives the chosen items.
 */
public final class SearchPanel {
    public final View root;

    public final ListItemAdapter3<CheckItem> adapter;

    public final View emptyView;
    public final View loadingView;
    public final View filterButton;

    public ResultCallback<List<ChoiceItem>> callback;

    /**
     * The root must contain these ids. A missing view makes setAdapter or setOnClickListener
     * throw.
     */
    public SearchPanel(View root) {
        this.root = root;
        ListView list = root.findViewById(R.id.base_list);
        this.emptyView = root.findViewById(R.id.empty_view);
        this.loadingView = root.findViewById(R.id.progress_bar);
        this.filterButton = root.findViewById(R.id.search_button);

        adapter = new ListItemAdapter3<>();

        list.setAdapter(adapter);

        filterButton.setOnClickListener(new ClickDispatcher(27, this));
    }
}
