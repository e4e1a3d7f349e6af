/*
 * Routes clicks from the logbook's event-type and guardroom sheets and from the recipient picker
 * to one of several behaviours, chosen by an int action code. The target field holds whatever
 * object that behaviour acts on. RecipientHolder.bind creates codes 1 and 2. Each code casts
 * target to a fixed type, so a listener built with a mismatched pair fails with ClassCastException
 * on click. Code 1 hands a guardroom choice to the logbook view model, code 4 clears the picker's
 * checks, and the default returns the picker's choice to its caller.
 */
package app.logbook3;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import android.app.Activity;
import app.messages.ClickHandler;
import app.messages.RecipientsViewModel;

import app.logbook2.LogBookViewModel;


import app.sync.AppBootstrap;
import app.sync.FormSyncHelper;

import android.content.Intent;
import android.view.View;

import com.nortedor.mpost.ui2.logbook.frm_logbook;
import com.nortedor.mpost.ui2.messaging.frm_messages_select_recipients;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import ui.list.CheckItem;

public final class ActionClickListener implements View.OnClickListener {
    /**
     * Fixed at construction; it picks the branch in onClick and so decides which type target must
     * be.
     */
    public final int action;
    /**
     * The object the branch acts on: a SheetHolder for 0, a RecipientSelection for 1, a
     * RecipientHolder for 2, and the picker screen for every other code.
     */
    public final Object target;

    public ActionClickListener(int action, Object target) {
        this.action = action;
        this.target = target;
    }

    @Override
    public void onClick(View view) {
        Object value;
        switch (this.action) {
            case 0:
                EventTypeAdapter.SheetHolder sheetHolder = (EventTypeAdapter.SheetHolder) this.target;
                // Case 0 hides the event-type sheet.
                sheetHolder.setState(BottomSheetBehavior.STATE_HIDDEN);
                break;
            case 1:
                RecipientSelection selection = (RecipientSelection) this.target;
                RecipientSelection.Listener selectionListener = selection.listener;
                String guardroomId = selection.guardroomId;
                // The selection's listener must be a LogbookCallback, whose logbook field gives
                // the fragment that owns both the top sheet and the log list.
                frm_logbook fragment = ((LogbookCallback) selectionListener).logbook;
                // The top sheet is hidden, and the list is shown as loading and scrolled to its
                // first row, before the view model learns of the new guardroom.
                fragment.topSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
                fragment.setLoading(true);
                fragment.logRecyclerView.scrollToPosition(0);
                LogBookViewModel viewModel = fragment.logbookViewModel;
                viewModel.getClass();
                // The chosen guardroom id is posted under "GuardroomID" before setEventTypes runs
                // with the current event types.
                FormSyncHelper.postToSecureService(AppBootstrap.appContext, "GuardroomID", guardroomId);
                viewModel.setEventTypes(viewModel.searchState.eventTypes);
                break;
            case 2:
                ((RecipientSelection.RecipientHolder) this.target).setState(BottomSheetBehavior.STATE_HIDDEN);
                break;
            case 4:
                // The recipient picker's Clear unchecks each checked entry as its chip's remove does.
                RecipientsViewModel clearViewModel = ((frm_messages_select_recipients) this.target).viewModel;
                // Only CheckItem entries whose checked flag is set are passed on; every other
                // entry is skipped.
                for (Object item : clearViewModel.items.getValue()) {
                    if (item instanceof CheckItem && ((CheckItem) item).checked) {
                        new ClickHandler(clearViewModel, 0, item).onClick(view);
                    }
                }
                break;
            default:
                // Any action other than 0, 1, 2 or 4 lands here. It finishes the recipient picker
                // with result -1 (RESULT_OK) and two key arrays.
                frm_messages_select_recipients activity = (frm_messages_select_recipients) this.target;
                activity.getClass();
                Intent intent = new Intent();
                RecipientsViewModel toViewModel = activity.viewModel;
                toViewModel.getClass();
                // The to list keeps entries that are checked but not enabled, while the cc pass
                // below keeps entries that are checked and enabled. Example: A checked and
                // disabled, B checked and enabled, C unchecked gives to [A] and cc [B].
                ArrayList toRecipients = new ArrayList();
                value = toViewModel.items.getValue();
                if (value != null) {
                    Iterator toIterator = ((List) value).iterator();

                    while (toIterator.hasNext()) {
                        Object toItem = toIterator.next();
                        if (toItem instanceof CheckItem) {
                            CheckItem toCheckItem = (CheckItem) toItem;
                            if (toCheckItem.checked && !toCheckItem.enabled) {
                                toRecipients.add(toCheckItem.key);
                            }
                        }
                    }
                }

                // An empty to list is sent as a null extra, so a caller reading
                // selected_to_recipients_key gets null rather than an empty array.
                if (!toRecipients.isEmpty()) {
                    value = toRecipients.toArray(new String[0]);
                } else {
                    value = null;
                }

                intent.putExtra("selected_to_recipients_key", (String[]) value);
                RecipientsViewModel ccViewModel = activity.viewModel;
                ccViewModel.getClass();
                ArrayList ccRecipients = new ArrayList();
                List ccItems = ccViewModel.items.getValue();
                if (ccItems != null) {
                    Iterator iterator = ccItems.iterator();

                    while (iterator.hasNext()) {
                        Object item = iterator.next();
                        if (item instanceof CheckItem) {
                            CheckItem ccCheckItem = (CheckItem) item;
                            if (ccCheckItem.checked && ccCheckItem.enabled) {
                                ccRecipients.add(ccCheckItem.key);
                            }
                        }
                    }
                }

                // Unlike the to extra, cc is always an array: it is empty when nothing matched or
                // when the items value is null.
                intent.putExtra("selected_cc_recipients_key", (String[]) ccRecipients.toArray(new String[0]));
                // The result is set before finish so that it reaches the screen that started the
                // picker.
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
        }

    }
}
