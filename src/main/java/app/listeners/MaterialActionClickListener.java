/*
 * Button handler for the material menu screen. Mode 0 closes the screen, and mode 1 checks the
 * material out by queuing a start-use upload. Mode 2 checks it in by queuing an end-use upload,
 * and any other mode opens event selection for the material. The check-out and check-in paths read
 * the user from the current session and the material and occurrence from the screen's saved
 * extras. They then record the time against the mission occurrence and finish the screen.
 */
package app.listeners;

import android.content.Intent;
import android.os.BaseBundle;
import android.view.View;

import app.bus.MPostHelper;
import app.model4.MissionTaskOccurrence;
import app.model4.Session;
import app.sync.MissionAlerts;
import app.sync.SessionManager;
import app.util.StringUtils;

import com.nortedor.mpost.queued.action.EndMaterialUseQAE;
import com.nortedor.mpost.queued.action.StartMaterialUseQAE;
import com.nortedor.mpost.ui2.frm_event_select;
import com.nortedor.mpost.ui2.frm_material_menu;

import java.util.Date;

public final class MaterialActionClickListener implements View.OnClickListener {
    public final int mode;
    public final frm_material_menu owner;

    public MaterialActionClickListener(frm_material_menu owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        // It starts as null, so with no session it stays null when it reaches the guard below.
        String employeeId = null;
        String materialId;
        String materialName;
        Date now;
        frm_material_menu frm_material_menu = this.owner;
        switch (this.mode) {
            case 0:
                frm_material_menu.closeScreen();
                return;
            case 1:
                Session checkOutSession = SessionManager.getSession();
                if (checkOutSession != null) {
                    employeeId = checkOutSession.userId;
                }
                // The material comes from the saved extras, so the screen must have stored
                // "MaterialID" there before any click.
                materialId = frm_material_menu.savedExtras.getString("MaterialID");
                now = StringUtils.currentDate(frm_material_menu);
                // Without both a user and a material nothing is queued or recorded, and the screen
                // stays open.
                if (! StringUtils.isEmpty(employeeId) && ! StringUtils.isEmpty(materialId)) {
                    String occurrenceId = frm_material_menu.savedExtras.getString("MissionTaskOccurrenceID");
                    // An occurrence id passed in the extras wins. Only when it is empty is an
                    // active "EquipmentCheckOut" task for this material looked up, and with none
                    // found the upload carries a null occurrence.
                    if (StringUtils.isEmpty(occurrenceId)) {
                        MissionTaskOccurrence activeMissionTasks = MissionAlerts.findActiveMissionTasks(frm_material_menu, "EquipmentCheckOut", materialId);
                        occurrenceId = activeMissionTasks != null ? activeMissionTasks.id : null;
                    }
                    // The minutes field carries the current time converted by toMinutes.
                    int minutes = StringUtils.toMinutes(now);
                    // The operation is filled in field by field and then handed to requestUpload,
                    // so it is queued rather than sent inline.
                    StartMaterialUseQAE operation = new StartMaterialUseQAE(0);
                    operation.employeeId = employeeId;
                    operation.materialId = materialId;
                    operation.minutes = minutes;
                    operation.taskOccurrenceId = occurrenceId;
                    MPostHelper.requestUpload(operation);
                    // The same `now` that produced minutes is recorded, so the queued action and
                    // the mission record share one timestamp.
                    MissionAlerts.recordRealStart(frm_material_menu, occurrenceId, now);
                    // The screen finishes only on success, after both the upload request and the
                    // record are done.
                    frm_material_menu.finish();
                    return;
                }
                return;
            case 2:
                Session checkInSession = SessionManager.getSession();
                if (checkInSession != null) {
                    employeeId = checkInSession.userId;
                }
                materialId = frm_material_menu.savedExtras.getString("MaterialID");
                now = StringUtils.currentDate(frm_material_menu);
                if (! StringUtils.isEmpty(employeeId) && ! StringUtils.isEmpty(materialId)) {
                    String occurrenceId = frm_material_menu.savedExtras.getString("MissionTaskOccurrenceID");
                    if (StringUtils.isEmpty(occurrenceId)) {
                        // It mirrors check-out but looks up the "EquipmentCheckIn" task type, and
                        // the user goes into userId rather than employeeId.
                        MissionTaskOccurrence activeMissionTasks = MissionAlerts.findActiveMissionTasks(frm_material_menu, "EquipmentCheckIn", materialId);
                        occurrenceId = activeMissionTasks != null ? activeMissionTasks.id : null;
                    }
                    int minutes = StringUtils.toMinutes(now);
                    EndMaterialUseQAE endMaterialUseQAE = new EndMaterialUseQAE(0);
                    endMaterialUseQAE.userId = employeeId;
                    endMaterialUseQAE.materialId = materialId;
                    endMaterialUseQAE.minutes = minutes;
                    endMaterialUseQAE.taskOccurrenceId = occurrenceId;
                    MPostHelper.requestUpload(endMaterialUseQAE);
                    // The check-in path also calls recordRealStart with the current time for the
                    // occurrence.
                    MissionAlerts.recordRealStart(frm_material_menu, occurrenceId, now);
                    frm_material_menu.finish();
                    return;
                }
                return;
            default:
                // This path needs no session: it forwards the material id and name, and either may
                // be null if missing from the extras.
                BaseBundle extras = frm_material_menu.savedExtras;
                materialId = extras.getString("MaterialID");
                materialName = extras.getString("MaterialName");
                Intent intent = new Intent(frm_material_menu, frm_event_select.class);
                intent.putExtra("MaterialID", materialId);
                intent.putExtra("MaterialName", materialName);
                frm_material_menu.startActivity(intent);
                // The menu finishes right after the event screen starts, so going back skips this
                // menu.
                frm_material_menu.finish();
                return;
        }
    }
}
