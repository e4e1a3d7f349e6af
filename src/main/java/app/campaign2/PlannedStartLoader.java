/*
 * For one campaign, finds the first CampaignOccurrence in descending PlannedStartDate order whose
 * Status is not Planned, and writes that occurrence's id into the owning loader's plannedStart
 * live data.
 */
package app.campaign2;

import app.db.DatabaseManager;
import app.model4.Campaign;
import app.model4.CampaignOccurrence;
import app.sync.AppBootstrap;

import android.content.Context;

import androidx.lifecycle.MutableLiveData;

public final class PlannedStartLoader implements Runnable {
    public final CampaignDetailViewModel.CampaignDetailLoader owner;
    public final Campaign occurrence;

    public PlannedStartLoader(CampaignDetailViewModel.CampaignDetailLoader owner, Campaign occurrence) {
        this.owner = owner;
        this.occurrence = occurrence;
    }

    @Override
    public final void run() {
        Context context = AppBootstrap.appContext;
        String occurrenceId = occurrence.recordId;
        String[] args = new String[]{occurrenceId, "Planned"};
        // The campaign's recordId is used as the FK_Campaign value, and ordering by
        // PlannedStartDate descending makes the returned row the one with the latest planned
        // start.
        CampaignOccurrence latest = DatabaseManager.queryOneWith(context, CampaignOccurrence.class, "FK_Campaign=? AND Status <> ?", args, "PlannedStartDate DESC");
        // Nothing is written when no row matches or the row's id is empty, so plannedStart keeps
        // its previous value.
        if (latest != null && !latest.id.isEmpty()) {
            MutableLiveData<String> plannedStartDate = owner.plannedStart;
            String date = latest.id;
            // setValue must be called on the main thread, so run() has to be invoked there.
            plannedStartDate.setValue(date);
        }
    }
}
