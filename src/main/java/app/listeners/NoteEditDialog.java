/*
 * Builds the visitor checkout dialog for a note field: a cancelable alert titled with the visit
 * name, holding a memo box prefilled with the response text. activity and model must be set before
 * createDialog, since both are used without null checks.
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

public final class NoteEditDialog extends CursorAccessors {

    public frm_visitor_checkout activity;
    public VisitContext model;

    @Override
    public final Dialog createDialog(FieldResponse responseRecord) {
        final frm_visitor_checkout activity = this.activity;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setCancelable(true);
        builder.setTitle(model.visit.name);
        View noteView = LayoutInflater.from(activity).inflate(R.layout.control_meemo, null);
        EditText memo = (EditText) noteView.findViewById(R.id.dateinputbox);
        // With no response record the memo gets null, which an EditText shows as empty.
        String note = responseRecord != null ? responseRecord.text : null;
        memo.setText(note);
        builder.setView(noteView);
        // The OK listener receives this dialog object and the whole inflated view, not just the
        // memo box.
        builder.setPositiveButton(TranslationManager.getTranslation(StringIds.mpost_ok), new DialogClickListener(this, 21, noteView));
        return builder.create();
    }
}
