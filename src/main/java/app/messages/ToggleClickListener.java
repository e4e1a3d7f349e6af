/*
 * Handles clicks on recipient check rows: kind 0 toggles the row's checked state and any other
 * kind clears it. Both then flip the task's toggle LiveData so observers get a new value, and that
 * LiveData must already hold a value.
 */
package app.messages;

import android.view.View;

import ui.list.CheckItem;

public final class ToggleClickListener implements View.OnClickListener {

    public final int kind;
    public final RecipientsViewModel.LoadRecipientsTask holder;
    public final CheckItem item;

    public ToggleClickListener(RecipientsViewModel.LoadRecipientsTask holder, CheckItem item, int kind) {
        this.kind = kind;
        this.holder = holder;
        this.item = item;
    }

    @Override
    public final void onClick(View v) {
        switch (kind) {
            case 0: {
                item.checked = !item.checked;
                holder.toggle.setValue(!(holder.toggle.getValue()).booleanValue());

                break;
            }
            default: {
                item.checked = false;
                holder.toggle.setValue(!(holder.toggle.getValue()).booleanValue());

                break;
            }
        }
    }
}
