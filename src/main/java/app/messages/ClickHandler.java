/*
 * Serves as one click listener for many list rows and screens, where the action code given at
 * construction decides what target and extra are cast to and what the click does. Most actions
 * flip a flag on a row model, then redraw the row or flip a LiveData boolean so observers rebuild
 * the list. Others open an order screen, pick a filter or run a snackbar action. A target or extra
 * of the wrong type for its action fails with a ClassCastException at click time.
 */
package app.messages;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.google.android.material.snackbar.Snackbar;
import com.nortedor.mpost.R;
import com.nortedor.mpost.ui2.campaign.frm_element_details;
import com.nortedor.mpost.ui2.frm_order_show;
import com.nortedor.mpost.ui2.messaging.frm_messages;
import com.nortedor.mpost.ui2.messaging.frm_messages_search;
import com.nortedor.widget.FilterIndicator;

import app.schedule.item.ScheduleEntryItem;

import app.items.CampaignItem;
import app.items.CampaignItem.CampaignViewHolder;

import app.items.CheckItem.CheckItemHolder;

import app.items.ToggleRow;
import app.items.ToggleRow.ToggleRowHolder;

import ui.list.CheckItem;
import ui.list.MessageItem;

import app.listitems.CheckableItem;
import app.listitems.CheckableItem.CheckableViewHolder;

import app.campaign.ui.FilterItem;
import app.campaign.ui.FilterItem.FilterViewHolder;

import androidx.core.content.ContextCompat;

import app.util.Pair;

public final class ClickHandler implements View.OnClickListener {

    /**
     * Selects the branch in onClick; any code not listed there falls to the message search branch.
     */
    public final int action;
    public final Object target;
    public final Object extra;

    public ClickHandler(Object target, int action, Object extra) {
        this.action = action;
        this.target = target;
        this.extra = extra;
    }

    @Override
    public final void onClick(View v) {

        Object extraValue = extra;
        Object targetValue = target;

        switch (action) {
            case 0: {
                RecipientsViewModel outer = (RecipientsViewModel) targetValue;
                CheckItem item = (CheckItem) extraValue;
                item.checked = false;
                // Flipping the flag gives observers a new value on each click to rebuild the list
                // from. The flag must already hold a value, since a null would fail on unboxing.
                outer.flag.setValue(!(outer.flag.getValue()).booleanValue());
                break;
            }
            case 1: {
                ScheduleEntryItem.ScheduleEntryHolder outer = (ScheduleEntryItem.ScheduleEntryHolder) targetValue;
                ScheduleEntryItem item = (ScheduleEntryItem) extraValue;
                item.expanded = !item.expanded;
                // Rebinding the holder with the same item redraws it in its new expanded or
                // collapsed state.
                outer.bind(item);
                break;
            }
            // Runs the wrapped listener first, then dismisses the snackbar.
            case 2: {
                Snackbar snackbar = (Snackbar) targetValue;
                View.OnClickListener listener = (View.OnClickListener) extraValue;
                listener.onClick(v);
                snackbar.dismiss();
                break;
            }
            case 3: {
                frm_element_details host = (frm_element_details) targetValue;
                Pair element = (Pair) extraValue;
                // The pair's first element is taken as the instruction id and passed to the order
                // screen under the InstructionId extra.
                String instructionId = (String) element.first;
                Intent intent = new Intent(host, frm_order_show.class);
                intent.putExtra("InstructionId", instructionId);
                host.startActivity(intent);
                break;
            }
            // state.selected doubles as the open flag for the row: an open row shows its checks and
            // the open folder icon.
            case 4: {
                CampaignItem.CampaignViewHolder row = (CampaignViewHolder) targetValue;
                CampaignItem item = (CampaignItem) extraValue;
                CampaignItem.ItemState state = item.state;
                if (state.selected) {
                    state.selected = false;
                    row.checkContainer.setVisibility(View.GONE);
                    Drawable folderIcon = ContextCompat.getDrawable(row.itemView.getContext(), R.drawable.ic_folder);
                    row.iconImage.setImageDrawable(folderIcon);
                    row.onCollapsed();
                } else {
                    state.selected = true;
                    row.checkContainer.setVisibility(View.VISIBLE);
                    Drawable folderOpenIcon = ContextCompat.getDrawable(row.itemView.getContext(), R.drawable.ic_folder_open);
                    row.iconImage.setImageDrawable(folderOpenIcon);
                    row.onExpanded();
                }
                break;
            }
            case 5: {
                CheckItemHolder row = (CheckItemHolder) targetValue;
                app.items.CheckItem checkItem = (app.items.CheckItem) extraValue;
                // The model flag is flipped first and the check view is set from it, so view and
                // model stay in step.
                checkItem.checked = !checkItem.checked;
                row.checkView.setChecked(checkItem.checked);
                break;
            }
            case 7: {
                FilterViewHolder holder = (FilterViewHolder) targetValue;
                FilterIndicator indicator = (FilterIndicator) v;
                // A click on the indicator that is already active does nothing, so the listener is
                // never told about a filter that is already in force.
                if (!indicator.active) {
                    int viewId = v.getId();
                    // FILTER_ALL is kept when the clicked view's id matches none of the green,
                    // yellow or red indicators, which covers the all indicator.
                    FilterItem.FilterState newState = FilterItem.FilterState.FILTER_ALL;
                    if (holder.greenIndicator.getId() == viewId) {
                        newState = FilterItem.FilterState.FILTER_GREEN;
                    } else if (holder.yellowIndicator.getId() == viewId) {
                        newState = FilterItem.FilterState.FILTER_YELLOW;
                    } else if (holder.redIndicator.getId() == viewId) {
                        newState = FilterItem.FilterState.FILTER_RED;
                    }
                    // All four indicators are cleared before the clicked one is set, leaving
                    // exactly one active. The new state is stored on the filter item and then
                    // passed to the holder's listener.
                    holder.allIndicator.setActive(false);
                    holder.greenIndicator.setActive(false);
                    holder.yellowIndicator.setActive(false);
                    holder.redIndicator.setActive(false);
                    indicator.setActive(true);
                    FilterItem filterItem = (FilterItem) extra;
                    filterItem.setState(newState);
                    holder.listener.onFilterSelected(newState);
                }
                break;
            }
            case 6: {
                ToggleRow.ToggleRowHolder holder = (ToggleRowHolder) targetValue;
                ToggleRow toggleRow = (ToggleRow) extraValue;
                toggleRow.selected = !toggleRow.selected;
                // Selected rows get the rose divider, the dim title colour and visible action and
                // background views; unselected rows reverse all four.
                if (toggleRow.selected) {
                    holder.divider.setBackgroundResource(R.color.rose);
                    holder.titleView.setTextColor(holder.dimColor);
                    holder.actionView.setVisibility(View.VISIBLE);
                    holder.bgView.setVisibility(View.VISIBLE);
                } else {
                    holder.divider.setBackgroundResource(R.color.offWhite);
                    holder.titleView.setTextColor(holder.accentColor);
                    holder.actionView.setVisibility(View.GONE);
                    holder.bgView.setVisibility(View.GONE);
                }
                break;
            }
            case 8: {
                CheckableViewHolder holder = (CheckableViewHolder) targetValue;
                CheckableItem item = (CheckableItem) extraValue;
                // Uses the same toggle pattern as action 5, for checkable rows.
                item.checked = !item.checked;
                holder.label.setChecked(item.checked);
                break;
            }
            case 9: {
                frm_messages activity = (frm_messages) targetValue;
                MessagesViewModel viewModel = activity.viewModel;
                MessageItem item = (MessageItem) extraValue;
                // Deselects the message and flips the activity view model's filterToggle with
                // postValue so observers of the message list rebuild. filterToggle must hold a
                // value.
                item.selected = false;
                viewModel.filterToggle.postValue(!(viewModel.filterToggle.getValue()).booleanValue());
                break;
            }
            default: {
                // Any other action code lands here and is treated as a click in the message search
                // screen, with the same deselect-and-flip step as action 9.
                frm_messages_search activity = (frm_messages_search) targetValue;
                MessagesViewModel viewModel = activity.viewModel;
                MessageItem item = (MessageItem) extraValue;
                item.selected = false;
                viewModel.filterToggle.postValue(!(viewModel.filterToggle.getValue()).booleanValue());
                break;
            }
        }
    }
}
