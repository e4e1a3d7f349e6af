/*
 * Selectable event-type filter row. The item stores an event type string and a mutable checked
 * flag, and the view holder shows the type's name and icon from EventType and flips the flag on
 * tap. The flag lives on the item rather than the view, so the checked state survives view
 * recycling and can be read back through isChecked by code that holds the items.
 */
package com.nortedor.mpost.ui2.logbook.listitem;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.CheckedTextView;

import androidx.core.content.ContextCompat;

import com.nortedor.mpost.R;
import com.nortedor.mpost.ui2.logbook.LogbookUtils;
import com.nortedor.mpost.ui2.logbook.constants.EventType;
import com.nortedor.mpost.ui2.recyclerview.ListItem;
import com.nortedor.mpost.ui2.recyclerview.MPostRecyclerViewAdapter;
import com.nortedor.shared.Tools;

public class LogbookCriteriaCheckboxItem implements ListItem {

    private boolean checked;
    private final String eventType;

    public LogbookCriteriaCheckboxItem(String eventType) {
        // Null is stored as an empty string, so getEventType and the EventType lookups never
        // receive null from this item.
        this.eventType = Tools.Strings.emptyIfNull(eventType);
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public String getEventType() {
        return eventType;
    }

    public static class CheckboxItemViewHolder extends MPostRecyclerViewAdapter.ViewHolder<LogbookCriteriaCheckboxItem> {

        private final CheckedTextView checkboxText;
        private final View checkboxIcon;

        public CheckboxItemViewHolder(View view) {
            super(view);
            checkboxText = view.findViewById(R.id.checkboxtext);
            checkboxIcon = view.findViewById(R.id.icon);
        }

        @Override
        public void bind(LogbookCriteriaCheckboxItem item) {
            checkboxText.setText(EventType.getEventTypeName(item.eventType));
            // The view is driven from the item's flag on each bind, so a recycled row shows the
            // state of the item now bound to it.
            checkboxText.setChecked(item.checked);
            Drawable iconDrawable = ContextCompat.getDrawable(getContext(), EventType.getEventTypeIconResId(item.eventType));
            LogbookUtils.tintIcon(iconDrawable, Color.TRANSPARENT);
            checkboxIcon.setBackgroundResource(EventType.getEventTypeIconResId(item.eventType));
            // The listener is replaced on each bind and captures this item, so a tap toggles the
            // model and the CheckedTextView together without a rebind.
            getView().setOnClickListener(v -> {
                item.setChecked(!item.checked);
                checkboxText.setChecked(item.checked);
            });
        }
    }
}
