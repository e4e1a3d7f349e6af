/*
 * Click handler for an EditableItem row, where the action code chosen at bind time selects the
 * behavior: 0 toggles expansion, 1 enters edit mode, 2 saves the edited text, and any other code
 * cancels. Each branch updates both the item's flags and the holder's views so a later rebind
 * matches the screen.
 */
package app.items;

import androidx.core.content.ContextCompat;
import app.view.ViewInflater;
import app.util.StringUtils;

import android.graphics.drawable.Drawable;
import android.view.View;

public final class EditActionListener implements View.OnClickListener {

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0: {
                // Toggles the expanded state unless editing; expanding publishes this item's key
                if (!item.editing) {
                    // The compound assignment flips expanded and tests the new value: false
                    // becomes true and the key is published to liveValue.
                    if (item.expanded ^= true) {
                        item.liveValue.setValue(item.key);
                    } else {
                        item.editing = false;
                    }
                    holder.setExpanded(item.expanded);
                }
                break;
            }
            case 1: {
                holder.setEditMode(true);
                holder.editField.setText(item.value);
                item.editing = true;
                break;
            }
            case 2: {
                holder.setEditMode(false);
                String value = ViewInflater.textOf(holder.editField);
                holder.valueView.setText(value);
                item.value = value;
                // onChange is called unconditionally, so it must be non-null whenever a save
                // button can be clicked.
                item.onChange.accept(value);
                item.editing = false;
                item.expanded = false;
                holder.editField.setText("");
                boolean hasText = !StringUtils.isBlank(value);
                Drawable drawable = ContextCompat.getDrawable(holder.itemView.getContext(), hasText
                        ? 2131165334
                        : (item.enabled ? 2131165337 : 2131165335));
                holder.rowView.setBackground(drawable);
                break;
            }
            default: {
                holder.setEditMode(false);
                // Cancel discards the field text and leaves item.value as it was.
                holder.editField.setText("");
                item.editing = false;
                item.expanded = false;
                break;
            }
        }
    }

    public final EditableItem item;
    public final EditableItem.EditableViewHolder holder;
    public final int action;

    public EditActionListener(EditableItem.EditableViewHolder holder, EditableItem item, int action) {
        this.action = action;
        this.holder = holder;
        this.item = item;
    }
}
