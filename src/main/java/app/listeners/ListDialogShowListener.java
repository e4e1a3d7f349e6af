/*
 * Sets up a filtered pick list when its dialog appears. It runs the shared list filter over the
 * stored items using whatever text the input already holds. It then sends focus to the input only
 * when the filter left the adapter empty.
 */
package app.listeners;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.Editable;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.nortedor.mpost.ui2.ListFilter;

import java.util.ArrayList;
import java.util.List;

public final class ListDialogShowListener implements DialogInterface.OnShowListener {
    public final EditText input;
    public final List items;
    public final ListView list;
    public final BaseAdapter adapter;

    /**
     * The constructor takes a concrete ArrayList and FilterListAdapter but keeps them as List and
     * BaseAdapter, so onShow casts the items back to ArrayList for the filter.
     */
    public ListDialogShowListener(EditText input, ArrayList items, ListView list, ListFilter.FilterListAdapter adapter) {
        this.input = input;
        this.items = items;
        this.list = list;
        this.adapter = adapter;
    }

    @Override
    public final void onShow(DialogInterface dialog) {
        Editable text = input.getText();
        List items = this.items;
        ListView list = this.list;
        AlertDialog alertDialog = (AlertDialog) dialog;
        ListFilter.applyFilter(text, (ArrayList) items, list, alertDialog);
        // The count is read after applyFilter, so it reflects the filtered result; when there are
        // matches, focus is left alone.
        if (adapter.getCount() == 0) {
            input.requestFocus();
        }
    }
}
