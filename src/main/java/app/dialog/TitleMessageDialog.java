/*
 * Builds a cancelable AlertDialog with no buttons that shows the form item's title twice, once as
 * the title and once as the message.
 */
package app.dialog;

import app.listeners.StatusBarActivity;
import app.model2.Answer;
import app.model2.EventState;
import app.model2.EventSubForm;
import app.model2.FormItem;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

/**
 * Cancelable dialog that shows the form item's title as both title and message.
 */
public final class TitleMessageDialog extends DialogFactory {

    public TitleMessageDialog(Context context, StatusBarActivity dialogHost, EventState store, EventSubForm bucket, FormItem template, Answer item) {
        super(context, dialogHost, store, bucket, template, item);
    }

    @Override
    public Dialog createDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setCancelable(true);
        builder.setTitle(template.getTitle());
        // The same title string is reused as the body, so a long title shows in full below a title
        // bar that may cut it short.
        builder.setMessage(template.getTitle());
        return builder.create();
    }
}
