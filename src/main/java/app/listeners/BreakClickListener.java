/*
 * Handles clicks on the break screen, where the action fixed at construction chooses the outcome.
 * Actions 0 to 2 open the activity's popup, start a break from the selected list entry, or end the
 * current break with the activity's stored justification. Starting and ending both report
 * RESULT_OK and close the screen. Any other action value opens a memo dialog for the justification
 * instead.
 */
package app.listeners;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import app.dialog.DialogClickListener;
import app.ids.StringIds;
import app.model4.BreakBucketOccurrence;
import app.model4.BreakTemplate;
import app.sync.BreakManager;
import app.sync.TranslationManager;

import com.nortedor.mpost.R;
import com.nortedor.mpost.ui2.frm_break;

public final class BreakClickListener implements View.OnClickListener {

    public final int action;

    public final frm_break breakActivity;

    public BreakClickListener(frm_break activity, int action) {
        this.action = action;
        this.breakActivity = activity;
    }

    @Override
    public final void onClick(final View v) {
        frm_break activity = breakActivity;
        switch (action) {
            case 0:
                activity.onPopupClick(v);
                break;
            case 1: {
                com.nortedor.mpost.ui2.frm_break.BreakListAdapter adapter = activity.adapter;
                // The template id stays null when there is no adapter, or when the selection is
                // neither a BreakTemplate nor a BreakBucketOccurrence; an occurrence contributes
                // its breakTemplateId, not its own id.
                String breakTemplateId = null;
                if (adapter != null) {
                    Object selected = adapter.selectedItem;
                    if (selected instanceof BreakTemplate) {
                        breakTemplateId = ((BreakTemplate) selected).id;
                    } else if (selected instanceof BreakBucketOccurrence) {
                        breakTemplateId = ((BreakBucketOccurrence) selected).breakTemplateId;
                    }
                }

                // startBreak gets null as its first argument, plus the resolved template id, which
                // may itself be null.
                BreakManager.startBreak(null, breakTemplateId);
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
            }
            break;
            case 2:
                BreakManager.endBreak(activity.discrepancyJustification);
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
                break;
            default:
                // Any action other than 0, 1 or 2, for example 3, lands here; the dialog is
                // cancelable and does not finish the activity.
                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(activity);
                builder.setCancelable(true);
                builder.setTitle(TranslationManager.getTranslation(StringIds.mpost_break_unmet_mandatory_duration_reason));
                View view = LayoutInflater.from(activity).inflate(R.layout.control_meemo, null);
                EditText editText = view.findViewById(R.id.dateinputbox);
                // The memo box is prefilled with the current justification, and the OK listener
                // receives the whole inflated view rather than only the EditText.
                String meemo = activity.discrepancyJustification;
                editText.setText(meemo);
                builder.setView(view);
                builder.setPositiveButton(TranslationManager.getTranslation(StringIds.mpost_ok), new DialogClickListener(activity, 10, view));
                builder.create().show();
        }


    }
}
