/*
 * Confirm handler for a comment dialog. It copies the trimmed editor text into a material's notes,
 * marks the material checked only when that text differs from the current notes, and then
 * dismisses the dialog.
 */
package com.nortedor.mpost.ui2;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import com.nortedor.mpost.R;

public final class CommentConfirmClickListener implements DialogInterface.OnClickListener {

    public final View dialogView;
    public final com.nortedor.mpost.ui2.frm_shift.Material state;

    public CommentConfirmClickListener(View view, com.nortedor.mpost.ui2.frm_shift.Material s) {
        dialogView = view;
        state = s;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        final View dialogView = this.dialogView;
        String actualValue = ((EditText)dialogView.findViewById(R.id.form_event_edit_text)).getText().toString();
        // Trimming turns whitespace-only input into an empty string before it is compared with the
        // stored notes.
        actualValue = (actualValue != null? actualValue: "").trim();
        com.nortedor.mpost.ui2.frm_shift.Material state = this.state;
        // Confirming unchanged text leaves checked as it was, so simply pressing OK does not flag
        // the material.
        if (!actualValue.equals(state.notes)) {
            state.notes = actualValue;
            state.checked = true;
        }
        dialog.dismiss();
    }
}
