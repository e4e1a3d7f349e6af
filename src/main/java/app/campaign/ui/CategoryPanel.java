/*
 * Single-choice list panel that shows the TextRows a CampaignRepository publishes. The constructor
 * attaches an adapter and an ItemClickDispatcher to the list and starts the panel hidden. setup
 * must then be called with a lifecycle owner. After it, row lists and chosen items flow in through
 * LiveDataObserver, and title changes go through ChannelCallback.
 */
package app.campaign.ui;

import com.nortedor.mpost.R;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.nortedor.mpost.ui2.listitem.listitemadapter.ListItemAdapter3;
import app.audio.ChannelCallback;
import androidx.lifecycle.Observer;
import app.items.TextRow;
import app.listeners.ItemClickDispatcher;
import app.util.StringUtils;
import androidx.appcompat.app.AppCompatActivity;

public final class CategoryPanel {
    public final View root;
    public final TextView titleView;
    public final ListItemAdapter3<TextRow> adapter;
    public final View emptyView;

    /**
     * Set by the owner; while it is null, a chosen item only hides the panel.
     */
    public Observer<ChoiceItem> callback;

    public CategoryPanel(View root) {
        this.root = root;
        ListView list = root.findViewById(R.id.levels_list);
        this.titleView = root.findViewById(R.id.current_map);
        this.emptyView = root.findViewById(R.id.empty_view);
        adapter = new ListItemAdapter3<>();

        list.setAdapter(adapter);

        list.setOnItemClickListener(new ItemClickDispatcher(20, this));
        // Stays hidden until LiveDataObserver receives a non-empty row list.
        hide();
    }

    public final void setup(AppCompatActivity lifecycleOwner, CampaignRepository repository) {
        // Sets the header once from the repository's title; later title changes arrive through
        // titleLive instead.
        int visibility = StringUtils.isEmpty(repository.title) ? View.GONE : View.VISIBLE;
        TextView titleView = this.titleView;
        titleView.setVisibility(visibility);
        titleView.setText(repository.title);
        repository.itemsLive.observe(lifecycleOwner, new LiveDataObserver(this, 0));
        repository.titleLive.observe(lifecycleOwner, new ChannelCallback(this, 4, lifecycleOwner));
        repository.selectedLive.observe(lifecycleOwner, new LiveDataObserver(this, 1));
    }

    public final void hide() {
        root.setVisibility(View.GONE);
    }
}
