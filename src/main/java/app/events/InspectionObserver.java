/*
 * Reacts to inspection lookups. Kind 0 either shows a choice list when several items match or goes
 * straight to the element's event. Any other kind shows an error message and closes the screen.
 */
package app.events;

import android.view.View;
import android.widget.Toast;

import androidx.lifecycle.Observer;

import com.nortedor.mpost.ui2.campaign.frm_inspection;

import java.util.List;

public final class InspectionObserver implements Observer {

    public final int           kind;
    public final frm_inspection screen;

    public InspectionObserver(frm_inspection activity, int kind) {
        this.kind = kind;
        this.screen = activity;
    }

    @Override // Observer
    public final void onChanged(Object obj) {
        frm_inspection frm_inspection = this.screen;
        switch (this.kind) {
            case 0:
                List list = (List) obj;
                // A null list, an empty list and a single match all open the event directly. Only
                // more than one match shows the list: 3 matches show it, 1 match does not.
                if (list == null) {
                    frm_inspection.hideListViews();
                    frm_inspection.openEventForElement();
                } else if (list.size() > 1) {
                    frm_inspection.hidePromptViews();
                    frm_inspection.errorPanel.setVisibility(View.GONE);
                    frm_inspection.submitButton.setVisibility(View.GONE);
                    frm_inspection.resultsAdapter.setItems(list);
                    frm_inspection.resultsList.setVisibility(View.VISIBLE);
                    frm_inspection.cancelButton.setVisibility(View.VISIBLE);
                } else {
                    frm_inspection.hideListViews();
                    frm_inspection.openEventForElement();
                }
                // The inspection panel is hidden after either branch.
                frm_inspection.inspectionPanel.setVisibility(View.GONE);
                return;
            default:
                String message = (String) obj;
                frm_inspection.getClass();
                // The message is shown long, then the screen closes.
                Toast.makeText(frm_inspection, message, Toast.LENGTH_LONG).show();
                frm_inspection.finish();
                return;
        }
    }
}
