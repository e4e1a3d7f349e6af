/*
 * Routes text edits from several search and input screens to the right handler. The handler is
 * chosen by the mode fixed at construction, and the stored activity is cast to the matching screen
 * type. afterTextChanged handles the skip-reason input and the campaign screens, while
 * onTextChanged handles the timekeeping, message and recipient searches; every mode reacts in
 * exactly one of the two callbacks. The recipient search writes its matches into a separate
 * filtered live data instead of replacing the full item list.
 */
package app.ui.callbacks;

import app.util.StringUtils;
import app.messages.RecipientsViewModel;
import com.nortedor.mpost.ui2.recyclerview.ListItem;
import app.listeners.StatusBarActivity;
import ui.list.CheckItem;

import android.text.Editable;
import android.text.TextWatcher;

import androidx.lifecycle.MutableLiveData;

import com.nortedor.mpost.ui2.campaign.frm_campaign;
import com.nortedor.mpost.ui2.campaign.frm_campaign_details;
import com.nortedor.mpost.ui2.messaging.frm_messages_search;
import com.nortedor.mpost.ui2.messaging.frm_messages_select_recipients;
import com.nortedor.mpost.ui2.mission.frm_mission_skip_reason;
import com.nortedor.mpost.ui2.timekeeping.frm_timekeeping_activity_search;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public final class SearchTextWatcher
implements TextWatcher {
    public final int mode;
    /**
     * Must be the screen type the mode expects, or the casts in the callbacks throw
     * ClassCastException.
     */
    public final StatusBarActivity target;

    public SearchTextWatcher(StatusBarActivity target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    public final void afterTextChanged(Editable editable) {
        switch (this.mode) {
            default:
                return;
            case 3: {
                ((frm_campaign_details)this.target).refreshList();
                return;
            }
            case 2: {
                ((frm_campaign)this.target).applyFilter();
                return;
            }
            case 1: {
                return;
            }
            case 0: 
        }
        // In mode 0 confirm is enabled when no reason is required or at least one character is
        // typed; a required reason with empty text disables it.
        frm_mission_skip_reason skipReason = (frm_mission_skip_reason)this.target;
        skipReason.confirmButton.setEnabled(!skipReason.reasonRequired || editable.toString().length() > 0);
    }

    public final void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        String text;
        switch (this.mode) {
            case 0: {
                return;
            }
            case 1: {
                text = charSequence.toString();
                ((frm_timekeeping_activity_search)this.target).viewModel.search(text);
                return;
            }
            case 4: {
                text = charSequence.toString();
                ((frm_messages_search)this.target).viewModel.search(text);
            }
            case 3: 
            case 2: {
                return;
            }
            default: 
        }
        // Any mode other than 0 to 4 reaches the recipient filter here.
        RecipientsViewModel recipientsViewModel = ((frm_messages_select_recipients)this.target).viewModel;
        text = charSequence.toString();
        MutableLiveData<List<ListItem>> items = recipientsViewModel.items;
        if (text != null && !text.isEmpty()) {
            // Ends are trimmed and runs of spaces collapse before normalizing, so "  ann   lee "
            // becomes "ann lee" before it is passed to normalize.
            String query = StringUtils.normalize(text.trim().replaceAll(" +", " "));
            MutableLiveData filtered = recipientsViewModel.filtered;
            List<ListItem> list = items.getValue();
            ArrayList arrayList;
            // A null or empty source list publishes null as the filtered value, not an empty list.
            if (list != null && !list.isEmpty()) {
                arrayList = new ArrayList<>(list.size());
                for (ListItem listItem : list) {
                    // Only check items can match; any other list item is left out of the filtered
                    // result.
                    if (listItem instanceof CheckItem) {
                        // case-insensitive match on either the label or the key
                        Pattern pattern = Pattern.compile(Pattern.quote(query), Pattern.CASE_INSENSITIVE);
                        CheckItem checkItem = (CheckItem)listItem;
                        if (!pattern.matcher(StringUtils.normalize(checkItem.label)).find()
                                && !Pattern.compile(Pattern.quote(query), Pattern.CASE_INSENSITIVE).matcher(checkItem.key).find()) {
                            continue;
                        }
                        arrayList.add(listItem);
                    }
                }
            } else {
                arrayList = null;
            }
            filtered.setValue(arrayList);
        } else {
            // Clearing the search republishes the full items and flips the flag, giving observers
            // two change signals.
            items.setValue(items.getValue());
            MutableLiveData<Boolean> flag = recipientsViewModel.flag;
            flag.setValue(!flag.getValue().booleanValue());
        }
    }
}
