/*
 * Applies the missions screen's live-data updates to that screen, one mode per instance. A mission
 * list fills the adapter and toggles the empty view, a mission occurrence id opens that
 * occurrence's task screen for result, and any other mode sets progress visibility.
 */
package app.ui.callbacks;

import android.content.Intent;
import android.view.View;

import androidx.lifecycle.Observer;

import com.nortedor.mpost.ui2.mission.frm_mission_tasks;
import com.nortedor.mpost.ui2.mission.frm_missions;

import java.util.List;

public final class MissionsObserver
implements Observer {
    public final int mode;
    public final frm_missions activity;

    public MissionsObserver(frm_missions activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    public final void onChanged(Object object) {
        switch (this.mode) {
            case 0: {
                List list = (List)object;
                activity.missionAdapter.setItems(list);
                // The empty view shows only when the list has no items.
                activity.emptyView.setVisibility(list.size() <= 0 ? View.VISIBLE : View.GONE);
                return;
            }
            case 1: {
                String occurrenceId = (String)object;
                activity.getClass();
                Intent intent = new Intent(activity, frm_mission_tasks.class);
                intent.putExtra("mission_occurrence_id", occurrenceId);
                // Started for result, so the missions screen regains control with request code 1
                // when the task screen finishes.
                activity.startActivityForResult(intent, 1);
                return;
            }
            default: {
                Boolean visible = (Boolean)object;
                activity.progressView.setVisibility(visible.booleanValue() ? View.VISIBLE : View.GONE);
                return;
            }
        }
    }
}
