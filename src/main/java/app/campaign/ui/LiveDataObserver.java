/*
 * One observer class for two CategoryPanel feeds, chosen by branch. Branch 0 receives a TextRow
 * list and shows it. Any other branch receives a ChoiceItem, passes it to the panel callback if
 * one is set, and hides the panel.
 */
package app.campaign.ui;

import android.view.View;

import androidx.lifecycle.Observer;

import com.nortedor.mpost.ui2.listitem.listitemadapter.ListItemAdapter3;
import app.items.TextRow;

import java.util.List;

public final class LiveDataObserver implements Observer {
    public final CategoryPanel panel;
    public final int branch;

    public LiveDataObserver(CategoryPanel panel, int branch) {
        this.branch = branch;
        this.panel = panel;
    }

    @Override
    public final void onChanged(Object value) {
        switch (branch) {
            case 0: {
                List<TextRow> items = (List<TextRow>) value;
                CategoryPanel panel = this.panel;

                // The value must be a non-null list.
                int size = items.size();
                View emptyView = panel.emptyView;
                // For example, three rows fill the adapter, show the panel and hide the empty
                // view. Zero rows only show the empty view and leave the panel's own visibility
                // unchanged, so a hidden panel stays hidden.
                if (size > 0) {
                    ListItemAdapter3<TextRow> adapter = panel.adapter;

                    adapter.setItems(items);
                    View view = panel.root;
                    view.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                }
                break;
            }
            default: {
                CategoryPanel panel = this.panel;

                Observer<ChoiceItem> callback = panel.callback;
                if (callback != null) {
                    callback.onChanged((ChoiceItem) value);
                }

                // The panel hides even when no callback is set.
                panel.hide();

            }
        }
    }
}
