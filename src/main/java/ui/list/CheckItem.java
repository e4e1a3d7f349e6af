/*
 * Model for a checkable list row whose checked flag and click listener are mutable and are read
 * again on every bind.
 */
package ui.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import app.list.ItemAdapter;
import com.nortedor.mpost.ui2.recyclerview.ListItem;

/**
 * List item showing a checkable label.
 */
public final class CheckItem implements ListItem {
    public final String key;
    public final boolean enabled;
    public final String label;
    public View.OnClickListener onClick;
    public boolean checked;
    public CheckItem(String label, String key, boolean enabled, boolean check) {
        this.label = label;
        this.checked = check;
        this.key = key;
        this.enabled = enabled;
    }

    public static final class CheckHolder extends ItemAdapter.BaseViewHolder {
        public final CheckedTextView checkedText;
        public CheckHolder(LayoutInflater inflater, ViewGroup parent) {
            // Inflates with attachToRoot false, leaving the list to attach the row.
            super(inflater.inflate(2131427762, parent, false));
            checkedText = root.findViewById(2131232496);
            root.findViewById(2131231122);
        }
        @Override
        public final void bind(Object data) {
            CheckItem item = (CheckItem)data;
            checkedText.setText(item.label);
            checkedText.setChecked(item.checked);
            // Skips the check-mark transition, so a recycled row does not animate from the
            // previous item's state.
            checkedText.jumpDrawablesToCurrentState();
            // Set on every bind, even when null, so a recycled root never keeps an older item's
            // listener.
            root.setOnClickListener(item.onClick);
        }
    }
}
