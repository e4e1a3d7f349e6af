package app.ui.callbacks;

import android.content.Intent;

import androidx.lifecycle.Observer;

import com.nortedor.mpost.ui2.mission.frm_mission_tasks;
import com.nortedor.mpost.ui2.mission.frm_missions;

import java.util.List;

/**
 * Mode 0 receives the mission list, mode 1 a mission occurrence id to open, and any other mode a
 * Boolean for the progress view.
 */
public final class MissionsObserver
implements Observer {
    public final int mode;
    public final frm_missions activity;

    public MissionsObserver(frm_missions frm_missions2, int n) {
        this.mode = n;
        this.activity = frm_missions2;
    }

    public final void onChanged(Object object) {
        // 8 is View.GONE, and the 0 used below is View.VISIBLE.
        int n = 8;
        frm_missions frm_missions2 = this.activity;
        switch (this.mode) {
            case 0: {
                List list = (List)object;
                frm_missions2.missionAdapter.setItems(list);
                frm_missions2.emptyView.setVisibility(list.size() <= 0 ? 0 : n);
                return;
            }
            case 1: {
                String string2 = (String)object;
                int n2 = frm_missions.NO_RESULT;
                frm_missions2.getClass();
                Intent intent = new Intent(frm_missions2, frm_mission_tasks.class);
                // The id is passed under "mission_occurrence_id", and the screen opens for a
                // result with request code 1.
                intent.putExtra("mission_occurrence_id", string2);
                frm_missions2.startActivityForResult(intent, 1);
                return;
            }
            default: {
                Boolean visible = (Boolean)object;
                // A null Boolean throws NullPointerException when unboxed.
                frm_missions2.progressView.setVisibility(visible.booleanValue() ? 0 : n);
                return;
            }
        }
    }
}
