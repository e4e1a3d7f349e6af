/*
 * Finishes or hands back a bunch checkout, depending on the action code it was built with. Action
 * 0 stops early if any selected bunch is not closed or the screen reports the checkout incomplete.
 * Otherwise it scales the bitmap held in checkoutData.settings, then does one of two things. In
 * return-only mode it sends the serialized checkoutData back to the caller. In normal mode it may
 * insert a new person row, writes one event per bunch, may record mission task starts and queues
 * the uploads. It edits checkoutData in place (device.version, each entry's label and subtitle)
 * before passing the whole object to the upload request. Any other action opens taker selection.
 */
package app.listeners;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;
import android.view.View;

import com.nortedor.mpost.queued.action.AddPersonQAE;
import com.nortedor.mpost.queued.action.BunchesCheckoutQAE;
import com.nortedor.mpost.ui2.frm_bunch_checkout;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import app.bus.MPostHelper;
import app.model2.CachedBitmap;
import app.model2.DatabaseHelper;
import app.model2.DeviceRecord;
import app.model4.BunchEventRecord;
import app.model4.MissionTaskOccurrence;
import app.model4.Person;
import app.model4.PersonAdded;
import app.sync.BunchSyncer;
import app.sync.MissionAlerts;
import app.util.BitmapUtils;
import app.util.StringUtils;

public final class BunchCheckoutListener implements android.view.View.OnClickListener {
  /**
   * 0 runs the checkout; any other value opens taker selection.
   */
  public final int action;
  public final frm_bunch_checkout activity;

  public BunchCheckoutListener(frm_bunch_checkout activity, int action) {
    this.action = action;
    this.activity = activity;
  }

  @Override
  public final void onClick(View view) {
    switch (action) {
      case 0:
      {
            // A single entry for which BunchSyncer.isBunchClosed is false closes the screen and
            // aborts the whole checkout, so nothing is stored, returned or uploaded.
            Iterator<DatabaseHelper> itr = activity.checkoutData.entries.iterator();
            while (itr.hasNext()) {
                DatabaseHelper bunch = itr.next();

                if (!BunchSyncer.isBunchClosed(bunch.dbName)) {
                    activity.finish();
                    return;
                }
            }

            // Leaves the screen open with nothing saved; the click can be repeated once the screen
            // reports the checkout complete.
            if (!activity.isCheckoutComplete()) {
                return;
            }

            CachedBitmap bmp = activity.checkoutData.settings;
            if (bmp != null && bmp.hasImageData()) {
                // The bitmap is replaced in place, so both toBytes and the upload request below
                // see the 560x240-bounded version.
                bmp.setBitmap(BitmapUtils.scaleToFit(bmp.getBitmap(), 560, 240));
            }

            // In return-only mode nothing is stored. Only the Base64 checkout data goes back under
            // "BunchesCheckout", and it is null when there are no bytes.
            if (activity.returnObjectOnly) {
                String serializedValue = null;
                Intent intent = new Intent();

                // Serialization runs after scaling, so the returned bytes carry the scaled image.
                byte[] signatureBytes = activity.checkoutData.toBytes();
                if (signatureBytes != null && signatureBytes.length > 0) {
                    serializedValue = Base64.encodeToString(signatureBytes, Base64.DEFAULT);
                }

                intent.putExtra("BunchesCheckout", serializedValue);
                activity.setResult(Activity.RESULT_OK, intent);
            } else  {
                DeviceRecord taker = activity.checkoutData.device;

                if (taker != null) {
                    // A person row is added only when the taker is linked to neither a person nor
                    // a user. Inside this branch linkedSource is null, so type comes from
                    // taker.order and isRecurrentVisitor from taker.enabled.
                    if (taker.linkedSource == null && taker.template == null) {
                        PersonAdded person = new PersonAdded();
                        person.type = (taker.linkedSource != null) ? ((Person) taker.linkedSource.source).type : taker.order;
                        person.firstname = taker.getLocalTitle();
                        person.lastname = taker.getLocalSubtitle();
                        person.company = taker.getName();
                        person.isRecurrentVisitor = (taker.linkedSource != null) ? ((Person) taker.linkedSource.source).isRecurrentVisitor : taker.enabled;
                        person.insertFromContext(activity);

                        // The new row id is kept in taker.version so every event written below
                        // carries it as takerPersonAddedId.
                        taker.version = person.rowId;

                        MPostHelper.requestUpload(new AddPersonQAE(person.rowId, null));
                    }

                    // An id passed in the launching extras is used for every bunch; when it is
                    // blank, each bunch gets its own lookup below.
                    String _missionTaskOccurrenceId = activity.savedExtras.getString("MissionTaskOccurrenceID");

                    // One timestamp is shared by every event, every mission start and the upload
                    // request, so they all record the same moment.
                    Date checkoutDate = StringUtils.getCurDate(activity);
                    for (DatabaseHelper q : (ArrayList<DatabaseHelper>) activity.checkoutData.entries) {
                        BunchEventRecord event = new BunchEventRecord();
                        event.bunchId = q.dbName;
                        // Blank person or user ids are trimmed to null, so an event records only
                        // the taker identifiers that are actually present.
                        event.takerPersonId = StringUtils.trimToNull(taker.linkedSource != null ? ((Person) taker.linkedSource.source).id : null);
                        event.takerUserId = StringUtils.trimToNull(taker.template != null ? taker.template.id : null);
                        event.takerPersonAddedId = taker.version;
                        // The flag is set per row by BunchCheckoutTagListener; an entry left null
                        // counts as not a long loan.
                        event.longLoan = q.enabled != null ? q.enabled : false;
                        event.startDate = checkoutDate;
                        event.locallyCreated = true;
                        event.eventId = StringUtils.newId();
                        event.insertFromContext(activity);

                        // The new event id is written back onto the entry before checkoutData goes
                        // to the upload request.
                        q.label = event.eventId;

                        String missionTaskIdToCheckOut = _missionTaskOccurrenceId;
                        if (StringUtils.isBlank(_missionTaskOccurrenceId)) {
                            // Looks for an active "KeyCheckOut" task for this bunch; when none is
                            // found, the id stays null and no start is recorded.
                            MissionTaskOccurrence activeTask = MissionAlerts.findActiveMissionTasks(activity, "KeyCheckOut", q.dbName);
                            missionTaskIdToCheckOut = activeTask != null ? activeTask.id : null;
                        }

                        if (!StringUtils.isBlank(missionTaskIdToCheckOut)) {
                            MissionAlerts.recordRealStart(activity, missionTaskIdToCheckOut, checkoutDate);
                            // The subtitle keeps the id of the task whose start was recorded, or
                            // stays unchanged when none was.
                            q.subtitle = missionTaskIdToCheckOut;
                        }
                    }

                    // Queued once per checkout, after all events exist and every entry has been
                    // updated.
                    MPostHelper.requestUpload(new BunchesCheckoutQAE(activity.checkoutData, checkoutDate));
                }
            }
            // Reached in both modes; in return-only mode setResult has already been called.
            activity.finish();
          return;
      }
      default:
      {
          activity.openTakerSelection();
          return;
      }
    }
  }
}
