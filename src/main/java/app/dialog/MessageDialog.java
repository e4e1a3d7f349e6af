/*
 * Builds a cancelable AlertDialog with no buttons whose body text is the form item's title.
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
 * Cancelable dialog that shows the form item's title as its message.
 */
public final class MessageDialog extends DialogFactory {

    public MessageDialog(Context context, StatusBarActivity dialogHost, EventState store, EventSubForm bucket, FormItem template, Answer item) {
        super(context, dialogHost, store, bucket, template, item);
    }

    @Override
    public Dialog createDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setCancelable(true);
        // The title goes in as the message, and no title bar is set; the back key closes the
        // dialog because it is cancelable.
        builder.setMessage(template.getTitle());
        return builder.create();
    }
}
