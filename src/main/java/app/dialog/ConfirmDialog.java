/*
 * Builds a cancelable yes/no AlertDialog for a form item and records the choice. Each button gets
 * a YesNoClickListener, which calls back setConfirmed; that method writes the flag to the answer,
 * adds the answer to the sub-form's values when it counts as new, saves it and refreshes the host
 * screen.
 */
package app.dialog;

import app.ids.StringIds;
import app.listeners.StatusBarActivity;
import app.model2.Answer;
import app.model2.EventState;
import app.model2.EventSubForm;
import app.model2.FormItem;
import app.sync.TranslationManager;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

import com.nortedor.mpost.ui2.frm_event_main;

import java.util.List;

/**
 * Yes/no question dialog; the answer is stored on the form item's answer.
 */
public final class ConfirmDialog extends DialogFactory {

    public ConfirmDialog(Context context, StatusBarActivity dialogHost, EventState store, EventSubForm bucket, FormItem template, Answer item) {
        super(context, dialogHost, store, bucket, template, item);
    }

    @Override
    public Dialog createDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setCancelable(true);
        builder.setTitle(template.getTitle());
        // Code 0 on the positive button leads to setConfirmed(true); code 1 on the negative button
        // leads to setConfirmed(false).
        builder.setPositiveButton(TranslationManager.getTranslation(StringIds.mpost_yes),new YesNoClickListener(this,0));
        builder.setNegativeButton(TranslationManager.getTranslation(StringIds.mpost_no), new YesNoClickListener(this,1));
        return builder.create();
    }
    public void setConfirmed(boolean isConfirmed) {

        Answer answer = this.item;
        answer.setYes(isConfirmed);

        String value = answer.getText();
        // The text is read after setYes; null or empty text marks the answer as not yet listed, so
        // only then is it appended to the sub-form's values, and otherwise it is just saved.
        boolean isNewRecord = (value == null ? "" : value).length() == 0;
        if (isNewRecord) {
            List<Answer> values = store.getValues(bucket);
            values.add(answer);
        }

        answer.save();
        ((frm_event_main)host).refreshViews();
    }
}
