/*
 * Builds the visitor checkout dialog for a numeric field: a cancelable alert titled with the visit
 * name, holding a text box prefilled from the existing response. activity and model must be set
 * before createDialog, since both are used without null checks.
 */
package app.listeners;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import app.db.CursorAccessors;
import app.dialog.DialogClickListener;
import app.ids.StringIds;
import app.model2.FieldResponse;
import app.model2.VisitContext;
import app.sync.TranslationManager;

import com.nortedor.mpost.R;
import com.nortedor.mpost.ui2.frm_visitor_checkout;

public final class EditTextDialog extends CursorAccessors {

    public frm_visitor_checkout activity;
    public VisitContext model;

    @Override
    public final Dialog createDialog(FieldResponse responseRecord) {
        frm_visitor_checkout activity = this.activity;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setCancelable(true);
        builder.setTitle(model.visit.name);
        View editView = LayoutInflater.from(activity).inflate(R.layout.control_edittext, null);
        EditText input = (EditText) editView.findViewById(R.id.dateinputbox);
        // With no response record the box gets null, which an EditText shows as empty; otherwise
        // it shows the String.valueOf form of numberValue.
        String number = responseRecord != null ? String.valueOf(responseRecord.numberValue) : null;
        input.setText(number);
        builder.setView(editView);
        // The OK listener receives this dialog object and the whole inflated view, not just the
        // EditText.
        builder.setPositiveButton(TranslationManager.getTranslation(StringIds.mpost_ok), new DialogClickListener(this, 19, editView));
        return builder.create();
    }
}
