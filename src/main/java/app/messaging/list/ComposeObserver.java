/*
 * Applies view-model updates to the compose screen. kind fixes which update it handles and the
 * type data is cast to: body text, recipient items, a toast message, the message being replied to,
 * or subject text. Data of another type than its kind expects throws ClassCastException.
 */
package app.messaging.list;

import android.view.View;
import android.widget.Toast;

import androidx.lifecycle.Observer;

import app.ids.StringIds;

import app.messages.AttachmentsViewModel;

import app.model2.MailFolder;

import app.model4.Mail;

import app.sync.TranslationManager;

import com.nortedor.mpost.ui2.messaging.frm_messages_compose;

import java.util.List;

import ui.list.ActionItem;

public final class ComposeObserver implements Observer {
    public final int kind;
    public final frm_messages_compose screen;

    public ComposeObserver(frm_messages_compose s, int k) {
        this.kind = k;
        this.screen = s;
    }

    @Override
    public final void onChanged(Object data) {
        switch (kind) {
            case 0:
                String bodyText = (String) data;
                screen.bodyEdit.setText(bodyText);
                return;
            case 1:
                List<ActionItem> people = (List<ActionItem>) data;
                screen.recipientsPanel.renderItems(people);
                return;
            case 2:
                String msg = (String) data;
                Toast.makeText(screen, msg, Toast.LENGTH_LONG).show();
                return;
            case 3:
                MailFolder folder = (MailFolder) data;
                // A reply target shows its summary row and copies its importance into the view
                // model, which restyles the screen. It also fills the subject with a translated
                // reply prefix built from the original subject and moves focus to the body. A null
                // target hides the row.
                if (folder != null) {
                    screen.loadingPanel.bind(screen, folder, false);
                    screen.loadingRow.setVisibility(View.VISIBLE);
                    AttachmentsViewModel vm = screen.viewModel;
                    Mail src = folder.source;
                    vm.isLoading = src.important;
                    screen.applyImportantStyle(vm.isLoading);
                    String prefix = TranslationManager.getFormattedTranslation(
                            StringIds.mpost_messages_reply_prefix, src.subject
                    );
                    screen.subjectEdit.setText(prefix);
                    screen.bodyEdit.requestFocus();
                } else {
                    screen.loadingRow.setVisibility(View.GONE);
                }
                return;
            default:
                String msgText = (String) data;
                screen.subjectEdit.setText(msgText);
        }
    }
}
