/*
 * Confirm handler for the lock-install text dialog; it turns the typed text into either a matched
 * item code or a free-text label on one list entry. The text is normalised and filtered against
 * the item list, and only a single exact key match counts as a code. The entry's later siblings
 * are then removed, the dialog is dismissed and the install screen refreshes its list and
 * save-button visibility. The lock selection listener follows the same truncate-and-refresh order
 * for picks made from the list.
 */
package app.listeners;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import app.alarm.ResultHandler;
import app.view.ViewInflater;
import app.model2.ContainerState;
import app.model2.ItemList;
import app.model2.ListItem;
import app.util.StringUtils;

import com.nortedor.mpost.ui2.ListFilter;
import com.nortedor.mpost.ui2.frm_lock_install;

import java.util.ArrayList;
import java.util.List;

public final class LockInstallDialogClickListener implements DialogInterface.OnClickListener {
    public final EditText input;
    public final ListItem state;
    public final List items;
    public final ListFilter.FilterListener host;

    public LockInstallDialogClickListener(EditText input, ListItem state, ArrayList items, ResultHandler host) {
        this.input = input;
        this.state = state;
        this.items = items;
        this.host = host;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // A null text becomes "", so the trim and lowercase below never see null.
        String input = ViewInflater.textOf(this.input);
        if (input == null) {
            input = "";
        }
        String key = StringUtils.normalize(input.trim().toLowerCase());
        List filtered = ListFilter.filterItems(key, (ArrayList) items);
        // A single partial match is not enough: its searchKey must equal the normalised key.
        // Typing "ab" with one match whose key is "abc" falls through to the label branch.
        if (filtered.size() == 1 && ((ListFilter.FilterItem) filtered.get(0)).searchKey.equals(key)) {
            state.code = ((ListFilter.FilterItem) filtered.get(0)).id;
            // The label is cleared only when the matched id is non-null, so a null id leaves any
            // earlier label in place.
            if (state.code != null) {
                state.label = null;
            }
        } else {
            // The label keeps the raw input, untrimmed and not lowercased, unlike the key used for
            // matching.
            state.label = input;
            if (!StringUtils.isEmpty(input)) {
                state.code = null;
            }
        }
        // Drop every entry that follows the edited one
        ItemList owner = state.owner;
        // Entries after this one depend on it, so they are discarded. With index 2 and five
        // entries, keep is 3 and index 3 is removed twice, leaving three.
        int keep = state.index + 1;
        while (owner.items.size() > keep) {
            owner.items.remove(keep);
        }
        dialog.dismiss();
        // The host must be a ResultHandler whose target is the install screen; any other target
        // fails the cast.
        frm_lock_install activity = (frm_lock_install) ((ResultHandler) host).target;
        activity.adapter.notifyDataSetChanged();
        View saveButton = activity.emptyView;
        ContainerState lockState = activity.container;
        // Save is hidden while there is no state or its list is empty.
        saveButton.setVisibility(lockState == null || lockState.items.items.isEmpty() ? View.GONE : View.VISIBLE);
    }
}
