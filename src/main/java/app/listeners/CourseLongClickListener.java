/*
 * Long-click handler with two uses, picked by the action code: 0 serves the course screen's
 * assistance button, and any other value serves a strip list row. The assistance path hides the
 * panel, plays the screen's sound if one is loaded and idle, queues a call-me request carrying the
 * last known location for upload, and shows a confirmation toast. The row path shows a yes/no
 * dialog that offers to force a tag read for an entry that has no strip or whose strip has
 * sequence 5. The target is typed Object because it holds a frm_course_main for action 0 and a
 * StripAdapter otherwise.
 */
package app.listeners;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Toast;

import app.bus.MPostHelper;
import app.dialog.ActionClickListener;
import app.ids.StringIds;
import app.model2.ActionKind;
import app.model2.InspectionItem;
import app.model4.StripRecord;
import app.sync.QueuedAction;
import app.ui.callbacks.DialogDismissListener;
import app.util.StringUtils;

import com.nortedor.mpost.queued.action.RequestCallMeQAE;
import com.nortedor.mpost.queued.action.SendPanicQAE;
import com.nortedor.mpost.ui2.frm_course_main;

public final class CourseLongClickListener implements View.OnLongClickListener {

    private final int action;
    /**
     * Cast according to the action code, so passing the wrong kind of object for the code throws
     * ClassCastException.
     */
    private final Object target;

    public CourseLongClickListener(int action, Object screen) {
        this.action = action;
        this.target = screen;
    }

    @Override
    public boolean onLongClick(View view) {
        // Returned to Android, where true marks the long press as handled; it stays false when the
        // row path shows no dialog.
        boolean stat = false;
        switch (action) {
            case 0:
                // request assistance button
                frm_course_main b = (frm_course_main) target;
                b.hidePanel(true);

                // soundboard
                if ((b.mediaPlayer != null) && !b.mediaPlayer.isPlaying()) {
                    // Started only when it is not already playing, so a sound that is already
                    // playing is not started again.
                    b.mediaPlayer.start();
                }

                // generate event
                QueuedAction callback = null;

                // The kind is fixed to CallMe, so a call-me request stamped with the server's
                // time is built.
                ActionKind actionId = ActionKind.CallMe;
                switch (actionId) {
                    case Panic:
                        // formatLocation packs the last known location into an int before it is
                        // put into the queued action.
                        int here = StringUtils.formatLocation(StringUtils.getLastLocation(b));
                        callback = new SendPanicQAE(here);
                        break;

                    case CallMe:
                        int there = StringUtils.formatLocation(StringUtils.getLastLocation(b));
                        callback = new RequestCallMeQAE(there);
                        break;

                    default:
                        break;
                }

                // callback stays null only when the kind matches no case; nothing is queued then,
                // but the confirmation toast still shows.
                if (callback != null) {
                    MPostHelper.requestUpload(callback);
                }

                // confirmation
                int msgId = StringIds.mpost_course_main_event_callback;
                String msg = app.sync.TranslationManager.getTranslation(msgId);
                Toast.makeText(b, msg, Toast.LENGTH_LONG).show();
                stat = true;
                break;

            default:
                // forced strip/gate tag reading
                com.nortedor.mpost.ui2.StripAdapter adapter = (com.nortedor.mpost.ui2.StripAdapter) target;
                com.nortedor.mpost.ui2.StripAdapter.BaseRowHolder holder = (com.nortedor.mpost.ui2.StripAdapter.BaseRowHolder) view.getTag();
                com.nortedor.mpost.ui2.StripAdapter.ListEntry entry = holder.entry;
                InspectionItem stripInfo = entry.strip;
                // Rows whose strip exists and has a sequence other than 5 get no dialog, and the
                // method returns false for them.
                if ((stripInfo == null) || (stripInfo.getSequence() == 5)) {
                    AlertDialog.Builder yesno = new AlertDialog.Builder(adapter.activity);
                    yesno.setCancelable(true);
                    yesno.setTitle(app.sync.TranslationManager.getTranslation(StringIds.mpost_menu_course_read_tag_title));

                    String queryRaw = app.sync.TranslationManager.getTranslation(StringIds.mpost_menu_course_read_tag_message);
                    // entry.incident must not be null here, because its extraOne field fills the
                    // placeholder in the translated message.
                    StripRecord strip = entry.incident;
                    String query = String.format(queryRaw, strip.extraOne);
                    yesno.setMessage(query);

                    int trueString = StringIds.mpost_yes;
                    // Yes hands the incident record to ActionClickListener with code 5; No goes to
                    // DialogDismissListener with code 10.
                    yesno.setPositiveButton(app.sync.TranslationManager.getTranslation(trueString), new ActionClickListener(5, strip));

                    int falseString = StringIds.mpost_no;
                    yesno.setNegativeButton(app.sync.TranslationManager.getTranslation(falseString), new DialogDismissListener(10));

                    AlertDialog dialog = yesno.create();
                    dialog.show();
                    stat = true;
                }
                break;
        }

        return stat;
    }

}
