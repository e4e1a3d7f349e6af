/*
 * Builds a cancelable list dialog, titled with the visit name, whose rows are the captions of the
 * visit's custom fields; clicks go to an ActionClickListener built with code 10 and this object.
 */
package app.listeners;

import app.db.CursorAccessors;
import app.model4.VisitCustomFieldItem;

import android.app.AlertDialog;
import android.app.Dialog;

import app.dialog.ActionClickListener;
import app.model2.FieldResponse;
import app.model2.VisitContext;

import com.nortedor.mpost.ui2.frm_visitor_checkout;

import java.util.List;

public final class ItemPickerDialog extends CursorAccessors {

    public frm_visitor_checkout activity;
    public VisitContext model;

    @Override
    public final Dialog createDialog(FieldResponse fieldResponse) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setCancelable(true);
        builder.setTitle(model.visit.name);

        List<VisitCustomFieldItem> items = model.getCustomFields();
        // Captions are copied in list order, so row i of the dialog matches items.get(i); an empty
        // list gives a dialog with no rows.
        CharSequence[] itemNames = new CharSequence[items.size()];
        for (int i = 0; i < items.size(); i++) {
            itemNames[i] = items.get(i).caption;
        }

        builder.setItems(itemNames, new ActionClickListener(10, this));
        return builder.create();
    }
}
