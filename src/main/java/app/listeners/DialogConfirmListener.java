/*
 * Handles the confirm click of several dialogs, choosing behavior by kind and casting owner, input
 * and data to the types that kind needs. Kind 0 stores a token on a Repository row, kind 1
 * retitles a ContainerState, and kind 2 acknowledges a TrainingReminderToAck and queues an upload.
 * Any other kind records the current session on a TrainingReminder. The branches cast without
 * checks, so a caller that passes the wrong types for a kind gets a ClassCastException.
 */
package app.listeners;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import com.nortedor.mpost.queued.action.AcknowledgeTrainingRemindersQAE;
import com.nortedor.mpost.ui2.frm_bunch_return;
import com.nortedor.mpost.ui2.frm_lock_install;
import com.nortedor.mpost.ui2.frm_menu;

import app.bus.MPostHelper;
import app.model2.ContainerState;
import app.model2.Repository;
import app.model4.TrainingReminder;
import app.model4.TrainingReminderToAck;
import app.sync.AppBootstrap;
import app.sync.SessionManager;
import app.view.ViewInflater;
import app.util.StringUtils;

import java.util.ArrayList;
import java.util.Date;

public final class DialogConfirmListener implements DialogInterface.OnClickListener {
  public final StatusBarActivity owner;
  public final Object input;
  public final Object data;
  public final int kind;

  public DialogConfirmListener(StatusBarActivity owner, Object input, Object data, int kind) {
    this.kind = kind;
    this.owner = owner;
    this.input = input;
    this.data = data;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    StatusBarActivity owner = this.owner;
    Object input = this.input;
    Object data = this.data;
    switch (kind) {
      case 0: {
        frm_bunch_return screen = (frm_bunch_return) owner;
        EditText tokenField = (EditText) input;
        // Surrounding spaces are trimmed before the token is stored, so an input of " A1 " is
        // saved as "A1".
        String token = tokenField.getText().toString().trim();
        Repository repository = (Repository) data;
        repository.token = token;
        screen.refreshRows(false);
        dialog.dismiss();
        break;
      }
      case 1: {
        frm_lock_install screen = (frm_lock_install) owner;
        EditText textBox = (EditText) input;
        String text = ViewInflater.readText(textBox);
        ContainerState state = (ContainerState) data;
        state.title = text;
        screen.adapter.notifyDataSetChanged();
        // The empty view is shown only while a container exists and its items are not complete; a
        // null container hides it.
        screen.emptyView.setVisibility(screen.container != null &&
          !screen.container.items.isComplete() ? View.VISIBLE : View.GONE);
        dialog.dismiss();
        break;
      }
      case 2: {
        final frm_menu screen = (frm_menu) owner;
        TrainingReminderToAck reminder = (TrainingReminderToAck) input;
        final String recordId = reminder.recordId;
        if (!StringUtils.isBlank(recordId)) {
          final Context context = AppBootstrap.appContext;
          final TrainingReminderToAck stored = new TrainingReminderToAck();
          // The reminder is acknowledged only when a stored record with this id still exists. The
          // upload carries the user id, the current date and this single id, and the local record
          // is deleted after the upload is queued.
          if (stored.loadByStringId(context, recordId)) {
            String sessionKey = SessionManager.getUserId();
            Date ackedDate = StringUtils.getCurrentDate(context);

            AcknowledgeTrainingRemindersQAE act = new AcknowledgeTrainingRemindersQAE(0);
            act.reminderIds = new ArrayList<String>();
            act.sessionKey = sessionKey;
            if (!StringUtils.isBlank(recordId)) act.reminderIds.add(recordId);
            act.acknowledgedDate = ackedDate;

            MPostHelper.requestUpload(act);
            stored.deleteFromContext(context);
          }
        }
        // This list is redrawn whether or not an acknowledgement was queued, even for a blank id.
        screen.showAssignedTrainings((ArrayList<TrainingReminderToAck>) data);
        break;
      }
      default: {
        final frm_menu screen = (frm_menu) owner;
        TrainingReminder reminder = (TrainingReminder) input;
        final String recordId = reminder.recordId;
        if (!StringUtils.isBlank(recordId)) {
          final Context context = AppBootstrap.appContext;
          final TrainingReminder stored = new TrainingReminder();
          if (stored.loadByStringId(context, recordId)) {
            String sessionId = SessionManager.getSessionId();
            // A null session id counts as empty. A stored null id differs from every session id,
            // an empty one included. The record is written only when the stored value changes.
            if (sessionId == null) sessionId = "";

            if (!sessionId.equals(stored.shownSessionId)) {
              stored.shownSessionId = sessionId;
              stored.updateFromContext(context);
            }
          }
        }
        // As with kind 2, the reminder list from data is shown even when the id was blank or no
        // record was found.
        screen.showTrainingReminders((ArrayList<TrainingReminder>) data);
        break;
      }
    }
  }
}
