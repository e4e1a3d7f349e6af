/*
 * Builds a cancelable text entry dialog from the itembox_text_entry2 layout, prefilled with the
 * answer's current text. The OK button hands the inflated view to DialogClickListener with code 2;
 * there is no cancel button, so the back key is the other way out.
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
 * Text entry dialog using the second entry layout; the OK button hands the entry view to DialogClickListener.
 */
public final class SecondTextInputDialog extends DialogFactory {

    public SecondTextInputDialog(Context context, StatusBarActivity dialogHost, EventState store,
                                 EventSubForm bucket, FormItem template, Answer item) {
        super(context, dialogHost, store, bucket, template, item);
    }

    @Override
    public Dialog createDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setCancelable(true);
        builder.setTitle(template.getTitle());

        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with no parent because the AlertDialog supplies the container once setView is
        // called.
        final View textEntryView = inflater.inflate(R.layout.itembox_text_entry2, null, false);
        final EditText userValue = (EditText) textEntryView.findViewById(R.id.itembox_text);

        // Prefilling lets the user edit the stored value; for a null text, TextView shows an empty
        // field.
        userValue.setText(item.getText());
        builder.setView(textEntryView);
        // Code 2 marks this layout; TextInputDialog passes 1 and ThirdTextInputDialog passes 3 to
        // the same listener.
        builder.setPositiveButton(TranslationManager.getTranslation(StringIds.mpost_ok), new DialogClickListener(this,2,textEntryView));
        return builder.create();
    }
}
