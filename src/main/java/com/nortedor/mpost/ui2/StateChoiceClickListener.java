/*
 * Handles a pick from a material's state list. When the state changes, it stores the new state on
 * the material, marks it checked and refreshes the adapter; for Bad, Absent or OutOfOrder it also
 * opens a second dialog for a comment. The comment dialog is prefilled with the material's notes
 * and confirmed through CommentConfirmClickListener, which writes the notes back to the same
 * material object. The choice dialog is dismissed in every case.
 */
package com.nortedor.mpost.ui2;

import app.listeners.StatusBarActivity;
import app.sync.TranslationManager;

import app.ids.StringIds;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.nortedor.mpost.R;

public final class StateChoiceClickListener implements DialogInterface.OnClickListener {

    public final com.nortedor.mpost.ui2.frm_shift.MaterialAdapter adapter;
    public final com.nortedor.mpost.ui2.frm_shift.MaterialAdapter.StateAdapter choices;
    public final com.nortedor.mpost.ui2.frm_shift.Material state;
    public final StatusBarActivity context;

    public StateChoiceClickListener(com.nortedor.mpost.ui2.frm_shift.MaterialAdapter a, com.nortedor.mpost.ui2.frm_shift.MaterialAdapter.StateAdapter o, com.nortedor.mpost.ui2.frm_shift.Material t, StatusBarActivity c) {
        adapter = a;
        choices = o;
        state = t;
        context = c;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which indexes the state adapter's list. A null entry becomes an empty string so that the
        // equals calls below cannot throw.
        String newValue = (String) choices.states.get(which);
        if (newValue == null) newValue = "";
        com.nortedor.mpost.ui2.frm_shift.MaterialAdapter adapter = this.adapter;
        com.nortedor.mpost.ui2.frm_shift.Material state = this.state;

        // The comparison is exact and case-sensitive, so only these three spellings open the
        // comment dialog.
        boolean selectedBad = newValue.equals("Bad") || newValue.equals("Absent") || newValue.equals("OutOfOrder");

        boolean isSameValue = newValue.equals(state.state);
        // Picking the current state again leaves checked and the list untouched.
        if (!isSameValue) {
            state.state = newValue;
            state.checked = true;
            adapter.notifyDataSetChanged();
        }

        // For these states the comment dialog opens even when the state did not change, so an
        // existing note can be edited.
        if (selectedBad) {
            // open comment dialog
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
            dialogBuilder.setCancelable(true);
            dialogBuilder.setTitle(TranslationManager.getTranslation(StringIds.mpost_guardroommaterial_state_comment));
            // set dialog view
            LayoutInflater inflater = LayoutInflater.from(context);
            View dialogView = inflater.inflate(R.layout.form_event_comment_panel, null);
            EditText commentView = (EditText)dialogView.findViewById(R.id.form_event_edit_text);
            // The editor is prefilled with the current notes; null notes show as empty text.
            commentView.setText(state.notes);
            dialogBuilder.setView(dialogView);
            // add confirm button
            DialogInterface.OnClickListener buttonListener = new CommentConfirmClickListener(dialogView, state);
            dialogBuilder.setPositiveButton(TranslationManager.getTranslation(StringIds.mpost_ok), buttonListener);
            // show dialog
            AlertDialog commentDialog = dialogBuilder.create();
            commentDialog.show();
        }

        // The choice dialog is dismissed in the same click, after the comment dialog has been
        // shown.
        dialog.dismiss();
    }
}
