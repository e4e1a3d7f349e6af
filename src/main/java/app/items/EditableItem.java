/*
 * Editable key-value row with three visual modes: collapsed, expanded with an edit button, and
 * editing with a text field and buttons. bind restores the mode from the item's editing and
 * expanded flags and attaches one EditActionListener per control with action codes 0 to 3, and
 * those listeners mutate the item and call setEditMode or setExpanded on this holder. The item's
 * value is the saved text; onChange is told of each save and liveValue receives the key when a row
 * expands.
 */
package app.items;

import androidx.core.content.ContextCompat;
import app.util.StringUtils;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.lifecycle.MutableLiveData;

import com.nortedor.mpost.ui2.listitem.listitemadapter.ListItem;
import com.nortedor.mpost.ui2.listitem.listitemadapter.ListItemAdapter3;
import com.nortedor.mpost.ui2.campaign.tools.UIUtils;
import common.ValueCallback;

public final class EditableItem extends ListItem {

    @Override
    public final int getLayoutResource() {
        return 2131427666;
    }

    @Override
    public final ListItemAdapter3.ViewHolder getViewHolder(View view) {
        return new EditableViewHolder(view);
    }

    public static final class EditableViewHolder extends ListItemAdapter3.ViewHolder {

        public final View buttonBar;
        public final View cancelButton;
        public final View editButton;
        public final EditText editField;
        public final View frameView;
        public final TextView labelView;
        public final View rowView;
        public final View saveButton;
        public final View secondaryBar;
        public final TextView valueView;

        public final int editingTextColor;
        public final int idleTextColor;

        public EditableViewHolder(View view) {
            super(view);
            labelView = view.findViewById(2131231489);
            editButton = view.findViewById(2131231153);
            rowView = view.findViewById(2131232251);
            valueView = view.findViewById(2131232505);
            editField = view.findViewById(2131232502);
            cancelButton = view.findViewById(2131230938);
            saveButton = view.findViewById(2131232086);
            frameView = view.findViewById(2131231090);
            buttonBar = view.findViewById(2131232085);
            secondaryBar = view.findViewById(2131230921);

            // Two label colors: the first for expanded or editing rows, the second for idle ones.
            editingTextColor = ContextCompat.getColor(itemView.getContext(), 2131034262);
            idleTextColor = ContextCompat.getColor(itemView.getContext(), 2131034979);
        }

        @Override
        public final void bind(Object object) {
            EditableItem item = (EditableItem) object;
            labelView.setText(item.label);
            // setExpanded runs after setEditMode, so where both change the same view its choice
            // wins; setExpanded(false) itself calls setEditMode(false).
            setEditMode(item.editing);
            setExpanded(item.expanded);

            // Action 3 matches no explicit case in EditActionListener and so runs its cancel
            // branch.
            EditActionListener rowClick = new EditActionListener(this, item, 0);
            itemView.setOnClickListener(rowClick);
            EditActionListener editClick = new EditActionListener(this, item, 1);
            editButton.setOnClickListener(editClick);
            EditActionListener saveClick = new EditActionListener(this, item, 2);
            saveButton.setOnClickListener(saveClick);
            EditActionListener cancelClick = new EditActionListener(this, item, 3);
            cancelButton.setOnClickListener(cancelClick);

            // Value text is copied into the views only when a change callback exists.
            if (item.onChange != null) {
                editField.setText(item.value);
                valueView.setText(item.value);
            }
            // Background drawable: a non-blank value picks one drawable, otherwise enabled picks
            // between the other two; the save action repeats this choice.
            boolean hasText = !StringUtils.isBlank(item.value);
            Drawable drawable = ContextCompat.getDrawable(itemView.getContext(), hasText
                    ? 2131165334
                    : (item.enabled ? 2131165337 : 2131165335));
            rowView.setBackground(drawable);
        }

        /**
         * Toggles between the text field with its button bars and keyboard, and the read-only
         * value view; the edit button is hidden in both modes, so only setExpanded(true) shows it.
         */
        public final void setEditMode(boolean editing) {
            if (editing) {
                frameView.setBackgroundResource(2131165742);
                labelView.setTextColor(editingTextColor);
                valueView.setVisibility(View.GONE);
                editField.setVisibility(View.VISIBLE);
                buttonBar.setVisibility(View.VISIBLE);
                secondaryBar.setVisibility(View.VISIBLE);
                editButton.setVisibility(View.GONE);
                UIUtils.showKeyboard(itemView.getContext(), editField);
            } else {
                frameView.setBackgroundResource(2131165740);
                labelView.setTextColor(idleTextColor);
                valueView.setVisibility(View.VISIBLE);
                editField.setVisibility(View.GONE);
                buttonBar.setVisibility(View.GONE);
                secondaryBar.setVisibility(View.GONE);
                editButton.setVisibility(View.GONE);
                // Leaving edit mode drops the field's focus and hides the keyboard.
                editField.clearFocus();
                UIUtils.hideKeyboard(itemView.getContext(), itemView);
            }
        }

        /**
         * Expanding styles the frame and label like edit mode but leaves the value view and field
         * as they are; collapsing always leaves edit mode too.
         */
        public final void setExpanded(boolean expanded) {
            if (expanded) {
                frameView.setBackgroundResource(2131165742);
                labelView.setTextColor(editingTextColor);
                editButton.setVisibility(View.VISIBLE);
                secondaryBar.setVisibility(View.VISIBLE);
            } else {
                setEditMode(false);
                editButton.setVisibility(View.GONE);
            }
        }
    }

    public EditableItem(String key, String label, String value, ValueCallback<String> onChange, MutableLiveData<String> liveValue) {
        this.key = key;
        this.label = label;
        this.value = value;
        this.onChange = onChange;
        this.liveValue = liveValue;
        // enabled is fixed to true here, so the disabled background is never chosen for items
        // built by this constructor.
        enabled = true;
        expanded = false;
    }

    public boolean editing;
    public final boolean enabled;
    public boolean expanded;
    public final ValueCallback<String> onChange;
    public final MutableLiveData<String> liveValue;
    public final String key;
    public final String label;
    public String value;
}
