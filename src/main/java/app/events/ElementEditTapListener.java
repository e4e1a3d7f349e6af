/*
 * Handles two unrelated taps chosen by kind, with target, value and extra cast to different types
 * per kind. Kind 0 accepts a scanned QR code on the element edit screen: it stores the code text
 * on the toggle row being edited, reports the code and its extra string through the row's
 * callback, hides the QR container and shows a toast. Any other kind toggles a message's star,
 * queues the new state for sync and flips the factory's expanded flag.
 */
package app.events;

import app.model2.MailFolder;

import app.items.ToggleRow;

import app.chat.ui.ChatItemFactory;

import app.sync.FormSyncHelper;

import app.ids.StringIds;

import ui.list.MessageItem;

import app.util.Pair;

import android.view.View;
import android.widget.Toast;

import androidx.lifecycle.MutableLiveData;

import com.nortedor.mpost.ui2.campaign.frm_element_edit;

import java.util.List;

import com.nortedor.mpost.ui2.listitem.listitemadapter.ListItem;

import app.campaign2.ElementEditViewModel;

public final class ElementEditTapListener implements View.OnClickListener {
    /**
     * For kind 0, target is the edit screen, and value and extra must be Strings. For other kinds,
     * target is a ChatItemFactory, value a MessageItem and extra a MailFolder.
     */
    public final Object extra;
    public final int    kind;
    public final Object target;
    public final Object value;

    public ElementEditTapListener(Object target, Object value, Object extra, int kind) {
        this.kind = kind;
        this.target = target;
        this.value = value;
        this.extra = extra;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                final frm_element_edit frm_element_edit = (frm_element_edit) this.target;
                frm_element_edit.attributeAdapter.notifyDataSetChanged();
                ElementEditViewModel elementEditViewModel = frm_element_edit.editViewModel;
                List<ListItem> rows = elementEditViewModel.itemsLive.getValue();
                if (rows != null) {
                    // The row at the sizeLive index must be a ToggleRow, or the cast throws.
                    ToggleRow toggleRow = (ToggleRow) rows.get(elementEditViewModel.sizeLive.getValue().intValue());
                    toggleRow.text = (String) this.value;
                    toggleRow.callback.accept(new Pair<>((String) this.value, (String) this.extra));
                }
                frm_element_edit.qrCodeContainer.setVisibility(View.GONE);
                Toast.makeText(frm_element_edit, StringIds.mpost_campaign_element_edit_qrcode_accepted, Toast.LENGTH_LONG).show();
                return;
            default:
                ChatItemFactory chatItemFactory = (ChatItemFactory) this.target;
                MessageItem messageItem = (MessageItem) this.value;
                MailFolder mailFolder = (MailFolder) this.extra;
                chatItemFactory.getClass();
                messageItem.starred = !messageItem.starred;
                // The star update is queued with the new value, after the flip.
                FormSyncHelper.queueStarUpdate(mailFolder, messageItem.starred);
                MutableLiveData<Boolean> expanded = chatItemFactory.expanded;
                // postValue applies the change later on the main thread, so until then getValue
                // still returns the old flag.
                expanded.postValue(!expanded.getValue().booleanValue());
                return;
        }
    }
}
