package app.campaign.ui;

import com.nortedor.mpost.R;

import android.view.View;
import android.widget.ListView;

import com.nortedor.mpost.ui2.listitem.listitemadapter.ListItemAdapter3;
import androidx.lifecycle.Observer;
import app.items.CheckItem;

import app.missions.ClickDispatcher;

import java.util.List;

/**
 * Multi-select list panel with an empty view and search (done) and clear (cancel) buttons. The
 * callback receives the chosen items.
 */
public final class SearchPanel {
    public final View root;

    public final ListItemAdapter3<CheckItem> adapter;

    public final View emptyView;
    public final View searchButton;
    public final View clearButton;

    public Observer<List<ChoiceItem>> callback;

    /**
     * The root must contain these ids. A missing view makes setAdapter or setOnClickListener
     * throw.
     */
    public SearchPanel(View root) {
        this.root = root;
        ListView list = root.findViewById(R.id.base_list);
        this.emptyView = root.findViewById(R.id.empty_view);
        this.searchButton = root.findViewById(R.id.progress_bar);
        this.clearButton = root.findViewById(R.id.search_button);

        adapter = new ListItemAdapter3<>();

        list.setAdapter(adapter);

        // Closes the panel until the screen binds both buttons to the lookup model.
        clearButton.setOnClickListener(new ClickDispatcher(27, this));
    }
}
