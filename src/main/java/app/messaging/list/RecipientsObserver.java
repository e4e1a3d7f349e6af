/*
 * Observes the recipient-selection screen's LiveData values and applies them to its views, with
 * mode naming which value is observed. A recipient list is shown and handed to the adapter, a
 * Boolean toggles the progress view, and a refresh signal redraws the adapter and then recomputes
 * whether the clear button shows. For that last step the view model's items are scanned for
 * checked CheckItems; when the adapter's first item is an ItemGroup, those checked entries also
 * replace that group's contents as ActionItems.
 */
package app.messaging.list;

import android.view.View;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.nortedor.mpost.ui2.recyclerview.ListItem;

import app.messages.ClickHandler;

import app.messages.RecipientsViewModel;

import com.nortedor.mpost.ui2.messaging.frm_messages_select_recipients;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import ui.list.ActionItem;
import ui.list.CheckItem;
import ui.list.ItemGroup;

public final class RecipientsObserver implements Observer {
      // 0 = recipients loaded
      // 1 = progress shown or hidden
      // 2 = refresh and update the clear button visibility
      // anything else = recipients loaded, then refresh

    public final frm_messages_select_recipients screen;
    public final int mode;

    public RecipientsObserver(frm_messages_select_recipients screen, int mode) {
        this.mode = mode;
        this.screen = screen;
    }

    @Override
    public final void onChanged(Object value) {
            switch (mode) {
                case 0:
                {
                    List recipientList = (List) value;
                    screen.showRecipients(recipientList);
                    screen.recipientAdapter.setItems(recipientList);
                    return;
                }
                case 1:
                {
                    Boolean inProgress = (Boolean) value;
                    // A null value fails on unboxing.
                    screen.progressView.setVisibility(inProgress ? View.VISIBLE : View.GONE);
                    return;
                }
                case 2:
                {
                    Boolean barcodeScanner = (Boolean) value;
                    screen.recipientAdapter.refresh();
                    int size = screen.recipientAdapter.items.size();
                    boolean clearRecipients;
                    // An empty adapter, or one whose first entry is not an ItemGroup, takes the
                    // else branch, which only checks whether anything is checked.
                    if (size > 0 && (screen.recipientAdapter.items.get(0) instanceof ItemGroup)) {

                        RecipientsViewModel viewModel = screen.viewModel;
                        ArrayList<ActionItem> actionItems = new ArrayList<>();
                        LiveData liveData = viewModel.items;
                        if (liveData.getValue() != null) {
                            Iterator it = ((List) liveData.getValue()).iterator();
                            while (it.hasNext()) {
                                ListItem listItem = (ListItem) it.next();
                                if (listItem instanceof CheckItem) {
                                    CheckItem checkItem = (CheckItem) listItem;
                                    if (checkItem.checked) {
                                        // Each ActionItem reuses the CheckItem's label, key and
                                        // enabled flag, and its click goes to a ClickHandler in
                                        // mode 0 holding the view model and that CheckItem.
                                        ClickHandler clickHandler = new ClickHandler(viewModel, 0, checkItem);
                                        ActionItem actionItem = new ActionItem(checkItem.label, checkItem.key, checkItem.enabled, clickHandler);
                                        actionItems.add(actionItem);
                                    }
                                }
                            }
                        }
                        ItemGroup primaryGroup = (ItemGroup) screen.recipientAdapter.items.get(0);
                        // The group's list is replaced rather than appended to, so unchecked
                        // recipients drop out of it on every pass.
                        primaryGroup.items = actionItems;
                        // The clear button follows the rebuilt group: two checked items give two
                        // ActionItems and a visible button, while none gives GONE.
                        clearRecipients = actionItems.size() > 0;
                    }
                    else{

                        RecipientsViewModel viewModel = screen.viewModel;
                        LiveData liveData = viewModel.items;
                        if (liveData.getValue() != null) {
                            Iterator it = ((List) liveData.getValue()).iterator();
                            while (true) {
                                // The loop stops at the first checked CheckItem; reaching the end
                                // without one leaves the button hidden.
                                if (!it.hasNext()) {clearRecipients = false; break;}
                                ListItem listItem = (ListItem)it.next();
                                if (listItem instanceof CheckItem && ((CheckItem) listItem).checked) {clearRecipients = true; break;}
                            }
                        }
                        else{
                            // A null items value counts as nothing selected.
                            clearRecipients = false;
                        }
                    }
                    // set visibility
                    screen.clearButton.setVisibility(clearRecipients ? View.VISIBLE : View.GONE);
                    return;
                }
                default:
                {
                    // Unlisted modes do both of mode 0's steps and then refresh the adapter as
                    // well.
                    List recipients = (List) value;
                    screen.showRecipients(recipients);
                    screen.recipientAdapter.setItems(recipients);
                    screen.recipientAdapter.refresh();
                }
            }
    }

}
