/*
 * Models one option in a multi-select list and binds it to a checked text row; a tap flips both
 * the model's selection and the check mark. The selection lives in the model, so a recycled row
 * shows it again on bind.
 */
package com.nortedor.mpost.ui2.campaign.listitem;

import android.view.View;
import android.widget.CheckedTextView;

import com.nortedor.mpost.R;
import com.nortedor.mpost.ui2.listitem.listitemadapter.ListItem;
import com.nortedor.mpost.ui2.listitem.listitemadapter.ListItemAdapter3;

public class MultiSelectorItem extends ListItem {

    private final String id;
    private final String name;
    private boolean selected;
    private final boolean enabled;

    public MultiSelectorItem(String id, String name, boolean selected, boolean enabled) {
        this.id = id;
        this.name = name;
        this.selected = selected;
        this.enabled = enabled;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean toggleSelected() {
        setSelected(!selected);
        return selected;
    }

    @Override
    public MultiSelectorViewHolder getViewHolder(View view) {
        return new MultiSelectorViewHolder(view);
    }

    @Override
    public int getLayoutResource() {
        return 0;
    }

    public static class MultiSelectorViewHolder extends ListItemAdapter3.ViewHolder<MultiSelectorItem> {

        private final CheckedTextView checkBoxText;

        public MultiSelectorViewHolder(View view) {
            super(view);
            this.checkBoxText = view.findViewById(R.id.selector_checked_textview);
        }

        @Override
        public void bind(MultiSelectorItem model) {
            checkBoxText.setText(model.getName());
            checkBoxText.setChecked(model.isSelected());
            // A disabled view does not trigger its click listener on Android, so a disabled option
            // cannot be toggled from the row.
            getView().setEnabled(model.isEnabled());
            getView().setOnClickListener(v -> {
                // The model is toggled first and the check mark is then read back from it, so the
                // view always shows the state the model holds.
                model.toggleSelected();
                checkBoxText.setChecked(model.isSelected());
            });
        }

    }
}
