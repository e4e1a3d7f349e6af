/*
 * Holds a titled, selectable row with a list of keys and a list of values. The constructors build
 * single-entry lists or take the lists they are given, and setSingleEntry replaces both with one
 * pair and reports the keys to the callback. Binding shows the title and the values, picks the
 * icon background from whether a first value exists and from the selected flag, and dims and
 * disables the row when it is not enabled.
 */
package app.items;

import app.R;
import app.dispatch.DispatchRunnable;
import app.listeners.PositionRunnable;
import app.missions.ClickDispatcher;
import com.nortedor.mpost.ui2.campaign.tools.UIUtils;
import com.nortedor.mpost.ui2.listitem.listitemadapter.ListItem;
import com.nortedor.mpost.ui2.listitem.listitemadapter.ListItemAdapter3.ViewHolder;
import common.ValueCallback;

import androidx.core.content.ContextCompat;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public final class MultiTextRow extends ListItem {
    public ValueCallback<List<String>> callback;
    public final String title;
    public boolean selected;
    public final boolean enabled;
    public final List<String> values;
    public final List<String> keys;
    public final Runnable onClick;

    /**
     * Wraps the single key and value in new one-element lists and, unlike the other constructors,
     * starts the row selected.
     */
    public MultiTextRow(String title, String key, String value,
                        Runnable onClick, ValueCallback<List<String>> callback) {
        this.callback = callback;
        this.title = title;
        List<String> values = new ArrayList<>(1);
        values.add(value);
        this.values = values;
        List<String> keys = new ArrayList<>(1);
        keys.add(key);
        this.keys = keys;

        this.onClick = onClick;
        this.enabled = true;
        this.selected = true;
    }

    /**
     * Keeps the caller's lists as given, so setSingleEntry later clears and refills those same
     * lists.
     */
    public MultiTextRow(String title, List keys, ArrayList values,
                        PositionRunnable onClick, ValueCallback<List<String>> callback) {
        this.callback = callback;
        this.title = title;
        this.values = values;
        this.keys = keys;
        this.onClick = onClick;
        this.enabled = true;
        this.selected = false;
    }

    public MultiTextRow(String title, String key, String value,
                        PositionRunnable onClick, ValueCallback<List<String>> callback,
                        boolean enabled) {
        this.callback = callback;
        this.title = title;
        List<String> values = new ArrayList<>(1);
        values.add(value);
        this.values = values;
        List<String> keys = new ArrayList<>(1);
        keys.add(key);
        this.keys = keys;

        this.onClick = onClick;
        this.enabled = enabled;
        this.selected = false;
    }

    /**
     * Leaves both lists empty, the callback null and selected false, so the row binds with no
     * value text until setSingleEntry is called.
     */
    public MultiTextRow(String title, DispatchRunnable onClick) {
        this.title = title;
        this.values = new ArrayList<>(1);
        this.keys = new ArrayList<>(1);
        this.onClick = onClick;
        this.enabled = true;
    }

    /**
     * value must not be null, since it is trimmed; the callback receives the keys list itself,
     * which now holds only this key.
     */
    public void setSingleEntry(String key, String value) {
        this.values.clear();
        this.keys.clear();
        this.values.add(value.trim());
        this.keys.add(key);
        if (this.callback != null)
            this.callback.accept(this.keys);
    }

    public int getLayoutResource() {
        return R.layout.campaign_select_item;
    }

    public ViewHolder getViewHolder(View v) {
        return new MultiTextRowHolder(v);
    }

    public static final class MultiTextRowHolder extends ViewHolder {
        public final TextView titleView;
        public final TextView valueView;
        public final View iconView;

        public MultiTextRowHolder(View v) {
            super(v);
            this.titleView = v.findViewById(R.id.photo_button);
            this.valueView = v.findViewById(R.id.badge_text);
            this.iconView = v.findViewById(R.id.image_view2);
        }

        public void bind(Object item) {
            MultiTextRow row = (MultiTextRow) item;
            this.itemView.setOnClickListener(new ClickDispatcher(26, row));
            this.titleView.setText(row.title);

            String stringValue = "";
            // Only the first value decides the empty state: ["", "x"] counts as empty and shows no
            // text, and a constructor given a null value also lands here.
            if (row.values == null || row.values.size() <= 0 || TextUtils.isEmpty(row.values.get(0))) {
                this.iconView.setBackground(
                        ContextCompat.getDrawable(itemView.getContext(),
                                row.selected ? R.drawable.image_button_bg_dimmed : R.drawable.image_button_bg));
            } else {
                // Shows every value, joined by the UIUtils helper.
                stringValue = UIUtils.getNewLineSeparatedString(row.values);
                this.iconView.setBackground(ContextCompat.getDrawable(itemView.getContext(), R.drawable.image_box_bg));
            }

            this.valueView.setText(stringValue);

            // Both branches set alpha and the enabled flag, so a recycled holder never keeps the
            // dimmed state of an earlier row.
            if (!row.enabled) {
                this.itemView.setAlpha(0.6f);
                this.itemView.setEnabled(false);
            } else {
                this.itemView.setAlpha(1.0f);
                this.itemView.setEnabled(true);
            }
        }
    }

}
