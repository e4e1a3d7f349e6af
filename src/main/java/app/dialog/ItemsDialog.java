/*
 * Shows the form item's options as a plain tap list. A tap runs ActionClickListener action 0 with
 * this dialog as data, and that action looks the option up again by position and applies it to the
 * answer.
 */
package app.dialog;

import app.listeners.StatusBarActivity;
import app.model2.Answer;
import app.model2.EventState;
import app.model2.EventSubForm;
import app.model2.FormItem;
import app.model2.Labeled;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

import java.util.List;

/**
 * Dialog listing the form item's options; a picked option is handled by ActionClickListener.
 */
public final class ItemsDialog extends DialogFactory {

    public ItemsDialog(Context context, StatusBarActivity dialogHost, EventState store, EventSubForm bucket, FormItem template, Answer item) {
        super(context, dialogHost, store, bucket, template, item);
    }

    @Override
    public Dialog createDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setCancelable(true);
        builder.setTitle(template.getTitle());

        // The order of this list fixes the position the click handler receives, so a list of two
        // options gives positions 0 and 1.
        final List<Labeled> options = template.getOptions(store);

        CharSequence[] alertChoices = new CharSequence[options.size()];

        for (int i = 0; i < options.size(); i++) {
            Labeled option = options.get(i);
            alertChoices[i] = option.getValue();
        }

        // Action id 0 is the case that casts data to ItemsDialog, so the id and this argument must
        // stay paired.
        builder.setItems(alertChoices, new ActionClickListener(0,this));

        return builder.create();
    }
}
