/*
 * Builds a text entry dialog for a visit field. Pressing OK stores the typed text as the field
 * response, or removes the value when the text is blank. The editor starts with the current
 * response's text, or empty when there is none, and the activity and item fields must be set
 * before createDialog runs.
 */
package com.nortedor.mpost.ui2;

import app.sync.TranslationManager;

import app.model2.VisitContext;
import app.model2.FieldResponse;

import app.ids.StringIds;

import app.util.StringUtils;
import app.view.ViewInflater;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.nortedor.mpost.R;

public final class TextInputDialogFactory extends DialogFactory {

    public frm_visitor_checkin activity;
    public VisitContext item;

    @Override
    public Dialog createDialog(FieldResponse value) {
        // This local copy serves the builder and inflater; the click handler reads the field again
        // through TextInputDialogFactory.this.
        final frm_visitor_checkin activity = this.activity;
        // create dialog builder
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
        dialogBuilder.setCancelable(true);
        dialogBuilder.setTitle(item.visit.name);
        // set dialog view
        LayoutInflater inflater = LayoutInflater.from(activity);
        // create dialog view
        final View dialogView = inflater.inflate(2131427382, null);
        // set initial value
        ((EditText)dialogView.findViewById(R.id.form_event_edit_text)).setText(value != null? value.text: null);
        // add view to dialog
        dialogBuilder.setView(dialogView);
        // show accept button
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // get actual value
                final String actualValue = ViewInflater.getText((EditText)dialogView.findViewById(R.id.form_event_edit_text));

                // check if is empty
                if (StringUtils.isBlank(actualValue)) frm_visitor_checkin.removeCustomValue(TextInputDialogFactory.this.activity, item);
                else /* save value */ TextInputDialogFactory.this.activity.putCustomValue(new FieldResponse(item.visit.id, actualValue));
                dialog.dismiss();
            }
        };
        dialogBuilder.setPositiveButton(TranslationManager.getTranslation(StringIds.mpost_ok), listener);
        // create dialog
        return dialogBuilder.create();
    }
}
