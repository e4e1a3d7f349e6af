/*
 * Single-choice guardroom row. The item holds an id, a name, a mutable selected flag and a click
 * callback, and the view holder mirrors the flag in a radio button and the row background. The
 * radio button and background change only when the row is bound again after setSelected.
 */
package com.nortedor.mpost.ui2.logbook.listitem;

import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.nortedor.mpost.R;
import com.nortedor.mpost.ui2.recyclerview.ListItem;
import com.nortedor.mpost.ui2.recyclerview.MPostRecyclerViewAdapter;

public class LogbookGuardroomItem implements ListItem {

    private final String name;
    private final String id;
    private final Runnable onClick;
    /**
     * The only field that can change after construction, through setSelected; the view reads it
     * only during bind.
     */
    private boolean selected;

    public LogbookGuardroomItem(String id, String name, boolean selected, Runnable onClick) {
        this.name = name;
        this.selected = selected;
        this.onClick = onClick;
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public static class GuardroomItemViewHolder extends MPostRecyclerViewAdapter.ViewHolder<LogbookGuardroomItem> {

        private final TextView guardroomNameText;
        private final RadioButton guardroomSelectedRadio;

        public GuardroomItemViewHolder(View view) {
            super(view);
            guardroomNameText = view.findViewById(R.id.guardroom_name_text);
            guardroomSelectedRadio = view.findViewById(R.id.guardroom_selected_radio);
        }

        @Override
        public void bind(LogbookGuardroomItem item) {
            guardroomNameText.setText(item.name);
            guardroomSelectedRadio.setChecked(item.selected);
            // Both states set a background explicitly, so a recycled row never keeps the previous
            // row's highlight.
            getView().setBackgroundResource(item.selected ? R.color.listrow_grey_item_default : R.color.card_background);
            // The click is routed through the base holder's item-click hook rather than a direct
            // view listener.
            setOnItemClick(item.onClick);
        }
    }
}
