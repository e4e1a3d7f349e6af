package app.listeners;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import app.alarm.ResultHandler;
import app.model2.ContainerState;
import app.model2.ItemList;
import app.model2.ListItem;

import com.nortedor.mpost.ui2.ListFilter;
import com.nortedor.mpost.ui2.frm_lock_install;

/**
 * Handles a tap on a row of the filtered lock list dialog, storing that row's id as the entry's
 * code.
 */
public final class LockItemSelectedListener implements AdapterView.OnItemClickListener {
    public final BaseAdapter adapter;
    public final ListItem state;
    public final AlertDialog dialog;
    public final ListFilter.FilterListener host;

    /**
     * Stored as a BaseAdapter so getItem can be used; each item is cast back to FilterItem on
     * click.
     */
    public LockItemSelectedListener(ListFilter.FilterListAdapter filterListAdapter, ListItem listItem, AlertDialog dialog, ResultHandler accessor) {
        this.adapter = filterListAdapter;
        this.state = listItem;
        this.dialog = dialog;
        this.host = accessor;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long itemId) {
        // The position indexes the filtered adapter, not the full item list, so the id comes from
        // the row the user actually saw.
        state.code = ((ListFilter.FilterItem) adapter.getItem(position)).id;
        // A null id keeps the existing label, so the entry then has neither a new code nor a
        // cleared label.
        if (state.code != null) {
            state.label = null;
        }
        // Drop every entry that follows the selected one
        ItemList owner = state.owner;
        // With index 0 in a list of four, keep is 1 and index 1 is removed three times, leaving
        // only the selected entry.
        int keep = state.index + 1;
        while (owner.items.size() > keep) {
            owner.items.remove(keep);
        }
        // The dialog is dismissed before the screen refreshes, so the list redraws with the
        // truncated entries.
        dialog.dismiss();
        frm_lock_install activity = (frm_lock_install) ((ResultHandler) host).target;
        activity.adapter.notifyDataSetChanged();
        View saveButton = activity.emptyView;
        ContainerState lockState = activity.container;
        // The save button is hidden while the state is null or its list is empty, and shown
        // otherwise.
        saveButton.setVisibility(lockState == null || lockState.items.items.isEmpty() ? View.GONE : View.VISIBLE);
    }
}
