/*
 * Handles clicks inside the check-in visit list by actionId: adding materials or a tag by starting
 * other screens for a result, or removing a material, the tag or a bunch entry from the adapter's
 * visit. Removal buttons carry their item in the view tag, and each removal that changes the visit
 * rebuilds the list rows.
 */
package app.listeners;

import android.content.Intent;
import android.view.View;

import app.ids.StringIds;
import app.model2.CustomFieldRecord;
import app.model2.DatabaseHelper;
import app.model2.NameRecord;
import app.sync.TranslationManager;

import com.nortedor.mpost.ui2.frm_tag_scan;
import com.nortedor.mpost.ui2.frm_visitor_checkin;
import com.nortedor.mpost.ui2.frm_visitor_checkin_material;

public final class VisitorCheckinItemClickListener implements View.OnClickListener {
    public final com.nortedor.mpost.ui2.frm_visitor_checkin.VisitListAdapter owner;
    public final int actionId;

    public VisitorCheckinItemClickListener(com.nortedor.mpost.ui2.frm_visitor_checkin.VisitListAdapter owner, int actionId) {
        this.actionId = actionId;
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        com.nortedor.mpost.ui2.frm_visitor_checkin.VisitListAdapter adapter = owner;
        switch (actionId) {
            case 0: {
                // Results return to the adapter's owning activity, with request code 5 for
                // materials and 6 for the tag scan.
                StatusBarActivity activity = adapter.owner;
                Intent intent = new Intent(activity, frm_visitor_checkin_material.class);
                activity.startActivityForResult(intent, 5);
                return;
            }
            case 1: {
                Object tag = view.getTag();
                // The material is removed by equality; a tag of another type, or one that is no
                // longer in the list, leaves the rows untouched.
                if (tag instanceof CustomFieldRecord && adapter.visit.materials.remove(tag)) {
                    adapter.rebuildRows();
                }
                return;
            }
            case 2: {
                StatusBarActivity activity = adapter.owner;
                Intent intent = new Intent(activity, frm_tag_scan.class);
                intent.putExtra("frm_tag_scan.TITLE", TranslationManager.getTranslation(StringIds.mpost_visitor_checkin_tag_title));
                intent.putExtra("frm_tag_scan.SUMMARY", TranslationManager.getTranslation(StringIds.mpost_visitor_checkin_tag_summary));
                activity.startActivityForResult(intent, 6);
                return;
            }
            case 3: {
                // The view tag only has to be a NameRecord; the visit's single tagInfo is cleared
                // whatever record it holds.
                if (view.getTag() instanceof NameRecord && adapter.visit.tagInfo != null) {
                    adapter.visit.tagInfo = null;
                    adapter.rebuildRows();
                }
                return;
            }
            default: {
                Object tag = view.getTag();
                if (tag instanceof DatabaseHelper && adapter.visit.bunches != null) {
                    adapter.visit.bunches.entries.remove(tag);
                    // An emptied bunch list sets bunches to null, which matches the null check
                    // above, so later clicks treat the bunches as absent.
                    if (adapter.visit.bunches.entries.isEmpty()) {
                        adapter.visit.bunches = null;
                    }
                    adapter.rebuildRows();
                }
            }
        }
    }
}
