/*
 * Builds the choice dialog for a visit being checked out. The title is the visit's name, and both
 * buttons use the same listener class, which receives this object and a mode: 0 for the positive
 * button and 1 for the negative one.
 */
package app.listeners;

import android.app.AlertDialog;
import android.app.Dialog;

import com.nortedor.mpost.ui2.frm_visitor_checkout;

import app.db.CursorAccessors;
import app.ids.StringIds;
import app.model2.FieldResponse;
import app.model2.VisitContext;

public final class CheckoutAlertDialog extends CursorAccessors {
    public frm_visitor_checkout activity;
    public VisitContext visit;

    @Override // CursorAccessors
    public final Dialog createDialog(FieldResponse fieldResponse) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
        builder.setCancelable(true);
        builder.setTitle(this.visit.visit.name);
        // Mode 0 removes the visit's entry. Mode 1 records a GPS position instead.
        builder.setPositiveButton(app.sync.TranslationManager.getTranslation(StringIds.mpost_upper_unset), new CheckoutDialogClickListener(this, 0));
        builder.setNegativeButton(app.sync.TranslationManager.getTranslation(StringIds.mpost_upper_set), new CheckoutDialogClickListener(this, 1));
        return builder.create();
    }
}
