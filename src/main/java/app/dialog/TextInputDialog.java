/*
 * Builds a cancelable text entry dialog from the itembox_text_entry layout, prefilled with the
 * answer's current text. Pressing OK passes the whole inflated view to DialogClickListener with
 * code 1, so the listener can find the field in that view.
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
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.nortedor.mpost.R;

/**
 * Text entry dialog; the OK button hands the entry view to DialogClickListener.
 */
public final class TextInputDialog extends DialogFactory {

    public TextInputDialog(Context context, StatusBarActivity dialogHost, EventState store,
                           EventSubForm bucket, FormItem template, Answer item) {
        super(context, dialogHost, store, bucket, template, item);
    }

    @Override
    public Dialog createDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setCancelable(true);
        builder.setTitle(template.getTitle());

        LayoutInflater inflater = LayoutInflater.from(context);
        // A null parent is used because the dialog, not this code, places the view.
        final View textEntryView = inflater.inflate(R.layout.itembox_text_entry, null, false);
        final EditText userValue = (EditText) textEntryView.findViewById(R.id.itembox_text);

        // The field starts with the stored answer text, or empty when that text is null.
        userValue.setText(item.getText());
        builder.setView(textEntryView);
        // Code 1 identifies this dialog among the three text entry variants that share
        // DialogClickListener.
        builder.setPositiveButton(TranslationManager.getTranslation(StringIds.mpost_ok), new DialogClickListener(this,1,textEntryView));
        return builder.create();
    }

}
