/*
 * Shows a list dialog of the visit's custom field captions and stores the id of the tapped entry
 * as the field response. The click handler indexes a fresh getCustomFields result with which, so
 * it relies on that list matching the one used for the labels. The activity and item fields must
 * be set before createDialog runs.
 */
package com.nortedor.mpost.ui2;

import app.model2.VisitContext;
import app.model2.FieldResponse;

import app.model4.VisitCustomFieldItem;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

import java.util.List;

public final class ListChoiceDialogFactory extends DialogFactory {

    public frm_visitor_checkin activity;
    public VisitContext item;

    @Override
    public Dialog createDialog(FieldResponse value) {
        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
        dialogBuilder.setCancelable(true);
        dialogBuilder.setTitle(item.visit.name);
        List<VisitCustomFieldItem> items = item.getCustomFields();
        CharSequence[] l = new CharSequence[items.size()];
        // Captions are added in list order, so the index of the tapped label is the index of its
        // entry.
        for (int i = 0; i < items.size(); i++) {
            l[i] = items.get(i).caption;
        }
        dialogBuilder.setItems(l, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the position of the tapped caption in the array above.
                VisitCustomFieldItem selected = item.getCustomFields().get(which);

                activity.putCustomValue(new FieldResponse(item.visit.id, selected.id));

                // close dialog
                dialog.dismiss();
            }
        });
        return dialogBuilder.create();
    }
}
