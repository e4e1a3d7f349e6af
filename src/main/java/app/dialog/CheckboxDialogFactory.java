/*
 * Builds a cancelable alert dialog with a single checkbox for a yes/no answer. The OK button
 * passes the inflated view to DialogClickListener kind 0, which reads the box back, stores the
 * answer and refreshes the host screen.
 */
package app.dialog;

import app.listeners.StatusBarActivity;
import app.model2.Answer;
import app.model2.EventState;
import app.model2.EventSubForm;
import app.model2.FormItem;

import app.sync.TranslationManager;

import app.ids.StringIds;

import app.util.StringUtils;

import com.nortedor.mpost.R;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;

public final class CheckboxDialogFactory extends DialogFactory {

    @Override
    public final Dialog createDialog() {
        Context context = this.context;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(true);
        builder.setTitle(template.getTitle());
        LayoutInflater factory = LayoutInflater.from(context);
        View view = factory.inflate(R.layout.menu_item_dialog_checkbox, null);
        CheckBox checkbox = (CheckBox) view.findViewById(R.id.checkbox);
        final Answer item = this.item;
        // An answer with empty text counts as unanswered, so the box starts clear whatever isYes
        // would return.
        boolean nonEmpty = !StringUtils.isEmpty(item.getText());
        boolean checked = false;
        if(nonEmpty) {
            checked = item.isYes();
        }
        checkbox.setChecked(checked);
        builder.setView(view);
        String okLabel = TranslationManager.getTranslation(StringIds.mpost_ok);
        // Kind 0 selects the checkbox branch of DialogClickListener, and the view is passed so
        // that branch can find the same checkbox by its id.
        DialogClickListener listener = new DialogClickListener(this, 0, view);
        builder.setPositiveButton(okLabel, listener);
        return builder.create();
    }

    public CheckboxDialogFactory(Context context, StatusBarActivity host, EventState store, EventSubForm bucket, FormItem template, Answer item) {
        super(context, host, store, bucket, template, item);
    }
}
