/*
 * Shows a label with an optional value underneath, as a card in the logbook details list. The item
 * carries four margin flags in left, top, right, bottom order, and the holder turns each set flag
 * into a 1dp margin on bind. The constructors differ in whether the label comes from a resource
 * and whether a bottom margin is preset. removeMargin clears all four flags.
 */
package com.nortedor.mpost.ui2.logbook.listitem;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.nortedor.mpost.R;
import com.nortedor.mpost.business.TranslationManager;
import com.nortedor.mpost.ui2.recyclerview.ListItem;
import com.nortedor.mpost.ui2.recyclerview.MPostRecyclerViewAdapter;
import com.nortedor.shared.Tools;

/**
 * List item that shows details relating to a task using the ListItem framework.
 */
public class LogbookTextDetailItem implements ListItem {

    private final String label;
    private final String value;
    /**
     * Only exposed through isHalfWidth; nothing in this class uses it to lay out the row.
     */
    private final boolean halfWidth;

    // left top right bottom
    private final boolean[] padding;


    /**
     * All four margin flags start false here. The label-only and resource-plus-value constructors
     * then set the bottom one.
     */
    public LogbookTextDetailItem(String label, String value, boolean halfWidth) {
        this.label = label;
        this.value = value;
        this.halfWidth = halfWidth;
        this.padding = new boolean[4];
    }

    /**
     * The value is empty, so bind hides the value view and the row shows the label alone, followed
     * by a bottom margin.
     */
    public LogbookTextDetailItem(String label) {
        this(label, "", false);
        padding[3] = true;
    }

    public LogbookTextDetailItem(int labelRSID, String value) {
        this(TranslationManager.getString(labelRSID), value, false);
        padding[3] = true;
    }

    /**
     * Unlike the two-argument resource constructor, this one leaves the bottom margin off.
     */
    public LogbookTextDetailItem(int labelRSID, String value, boolean halfWidth) {
        this(TranslationManager.getString(labelRSID), value, halfWidth);
    }

    /**
     * Clears all four flags, including the bottom flag preset by some constructors. It takes
     * effect at the next bind.
     */
    public void removeMargin() {
        padding[0] = false;
        padding[1] = false;
        padding[2] = false;
        padding[3] = false;
    }

    public boolean isHalfWidth() {
        return halfWidth;
    }

    public static class TextDetailItemViewHolder extends MPostRecyclerViewAdapter.ViewHolder<LogbookTextDetailItem> {

        private final TextView labelText;
        private final TextView valueText;
        private final int cardPadding;

        public TextDetailItemViewHolder(View itemView) {
            super(itemView);

            this.labelText = itemView.findViewById(R.id.label_text);
            this.valueText = itemView.findViewById(R.id.value_text);
            // One dp converted to pixels, used for every side whose flag is set.
            this.cardPadding = (int) Tools.Android.pxFromDp(1, getContext());
        }

        @Override
        public void bind(LogbookTextDetailItem item) {
            labelText.setText(item.label);

            valueText.setText(item.value);
            valueText.setVisibility(Tools.Strings.isEmpty(item.value) ? View.GONE : View.VISIBLE);

            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) getView().getLayoutParams();
            // Each side gets cardPadding when its flag is true and 0 when false. A row built with
            // the label-only constructor gets a margin on the bottom side only.
            params.setMargins(item.padding[0] ? cardPadding : 0,
                    item.padding[1] ? cardPadding : 0,
                    item.padding[2] ? cardPadding : 0,
                    item.padding[3] ? cardPadding : 0);
        }
    }
}
