/*
 * Closes a SearchPanel by tearing down its ListViewModel, and for action 0 reports the selection
 * first. Action 0 builds a fresh list of ChoiceItem values from the view model's current CheckItem
 * list and passes it to the panel callback before the teardown. Every action then hides the panel
 * root, replaces the items with an empty list and shuts down the view model's executor, in that
 * order.
 */
package app.campaign.ui;

import android.view.View;

import androidx.lifecycle.Observer;
import app.items.CheckItem;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

public final class ActionClickListener implements View.OnClickListener {
    public final SearchPanel panel;
    public final ListViewModel viewModel;
    public final int action;

    public ActionClickListener(SearchPanel panel, ListViewModel viewModel, int action) {
        this.action = action;
        this.panel = panel;
        this.viewModel = viewModel;
    }

    // Action 0 hands the checked, enabled items to the callback; any other action only closes the panel.
    @Override
    public final void onClick(View v) {
        switch (action) {
            case 0: {
                SearchPanel panel = this.panel;
                Observer<List<ChoiceItem>> callback = panel.callback;
                ListViewModel viewModel = this.viewModel;
                if (callback != null) {
                    List<CheckItem> list = viewModel.items.getValue();
                    ArrayList<ChoiceItem> selection = new ArrayList<>();
                    // A null item list, for example when nothing has loaded yet, still sends an
                    // empty selection to a set callback.
                    if (list != null) {
                        for (CheckItem item : list) {
                            // Both flags are required, so excluded rows (checked but disabled)
                            // never reach the callback.
                            if (item.checked && item.enabled) {
                                selection.add(new ChoiceItem(item.value, item.text));
                            }
                        }
                    }
                    callback.onChanged(selection);
                }
                panel.root.setVisibility(View.GONE);
                // Clearing comes after the callback, so the callback sees the selection before the
                // list is emptied.
                viewModel.items.setValue(new ArrayList<>(0));
                ExecutorService executor = viewModel.executor;
                // After shutdown the executor accepts no new tasks, so a later load needs a new
                // executor assigned to the view model.
                executor.shutdown();
                break;
            }
            default:
                panel.root.setVisibility(View.GONE);
                ListViewModel viewModel = this.viewModel;
                viewModel.items.setValue(new ArrayList<>(0));
                ExecutorService executor = viewModel.executor;
                executor.shutdown();
                break;
        }
    }
}
