/*
 * A list row for a section header that the user can tap. The row shows a title and an arrow that
 * points down when the section is collapsed and up when it is expanded. A tap runs the callback
 * given to the constructor and nothing else, so the owner must call setSectionCollapsed and rebind
 * the row for the arrow to change. The nested view holder reads the fields directly each time it
 * binds.
 */
package com.nortedor.mpost.ui2.recyclerview;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.nortedor.mpost.R;

public class CollapsibleSectionHeader implements ListItem {

    private final String header;
    /**
     * This field is not final so the owner can flip it after a tap; the item itself never changes
     * it.
     */
    private boolean sectionCollapsed;

    private final Runnable onItemClick;

    public CollapsibleSectionHeader(String header, boolean sectionCollapsed, Runnable onItemClick) {
        this.header = header;
        this.sectionCollapsed = sectionCollapsed;
        this.onItemClick = onItemClick;
    }

    public void setSectionCollapsed(boolean sectionCollapsed) {
        this.sectionCollapsed = sectionCollapsed;
    }

    public String getHeader() {
        return header;
    }

    public boolean isSectionCollapsed() {
        return sectionCollapsed;
    }


    public static class CollapsibleSectionHeaderViewHolder extends MPostRecyclerViewAdapter.ViewHolder<CollapsibleSectionHeader> {
        private TextView headerText;
        private View arrowIcon;

        public CollapsibleSectionHeaderViewHolder(View view) {
            super(view);
            headerText = view.findViewById(R.id.section_textview);
            arrowIcon = view.findViewById(R.id.listitem_expand_imageview);
        }

        /**
         * This runs on every bind, and recycled holders are rebound to other headers. So the text,
         * the click listener and the arrow are all set again here, which replaces whatever the
         * last bound header left behind.
         */
        @Override
        public void bind(CollapsibleSectionHeader header) {
            headerText.setText(header.header);
            getView().setOnClickListener((view)-> header.onItemClick.run());

            // Set arrow icon background.
            Drawable drawable = ContextCompat.getDrawable(getContext(), header.sectionCollapsed ? R.drawable.arrow_down_dark : R.drawable.arrow_up_dark);
            arrowIcon.setBackground(drawable);
        }
    }
}
