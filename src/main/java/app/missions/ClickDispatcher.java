/*
 * Handles clicks for many screens through one OnClickListener, picking the action by an integer
 * kind given at construction and casting the stored target to the type that kind expects. Most
 * kinds only run a Runnable held by a list item, or call one method on an activity or widget
 * helper. Others build records, insert them locally and queue an upload through MPostHelper before
 * finishing the activity. This covers lock installation, lock removal, urgent-timer reset and
 * visitor checkout. Several kinds read the clicked view's tag to learn which row was hit. Any kind
 * outside 0 to 28 reaches the default branch, which applies a logbook's event-type filter.
 */
package app.missions;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.alarm.ValviRoTimer;
import app.bus.MPostHelper;
import app.campaign.ui.SearchPanel;
import app.items.CampaignItem;
import app.items.ImageCard;
import app.items.ImagePreview;
import app.items.MultiTextRow;
import app.items.TextRow;
import app.items.ToggleRow;
import app.listitems.CheckableItem;
import app.listitems.LogbookItem;
import app.list.ActionItem;
import app.listeners.StatusBarActivity;
import app.logbook3.EventTypeAdapter;
import app.model2.ContainerState;
import app.model2.FieldResponse;
import app.model2.ItemList;
import app.model2.ListItem;
import app.model2.SectionEntry;
import app.model2.VisitContext;
import app.model2.VisitTypeItem;
import app.model4.LockInstallationAdded;
import app.model4.LockInstallationLevel;
import app.model4.Visit;
import app.model4.VisitAdded;
import app.util.ServiceLocator;
import app.util.StringUtils;
import app.util.TrackingService;

import textinput.ClearableInput;
import textinput.TapTracker;
import textinput.TogglePasswordHandler;

import ble.scan.BeaconRecord;

import app.logbook3.LogbookCallback;

import com.google.android.material.datepicker.MaterialDatePicker;
import com.nortedor.mpost.queued.action.LockInstallQAE;
import com.nortedor.mpost.queued.action.LockRemoveQAE;
import com.nortedor.mpost.queued.action.SetTimerProtectionStateQAE;
import com.nortedor.mpost.queued.action.VisitorCheckOutQAE;
import com.nortedor.mpost.ui2.barcode.frm_barcode;
import com.nortedor.mpost.ui2.frm_add_tour;
import com.nortedor.mpost.ui2.frm_assign_to_guardroom;
import com.nortedor.mpost.ui2.frm_bunch_return;
import com.nortedor.mpost.ui2.frm_event_start;
import com.nortedor.mpost.ui2.frm_ibeacon_select;
import com.nortedor.mpost.ui2.frm_lock_install;
import com.nortedor.mpost.ui2.frm_lock_remove;
import com.nortedor.mpost.ui2.frm_lwp_start_timer;
import com.nortedor.mpost.ui2.frm_lwp_urgent_timer;
import com.nortedor.mpost.ui2.frm_pending_events;
import com.nortedor.mpost.ui2.frm_register_pending;
import com.nortedor.mpost.ui2.frm_register_pending_add;
import com.nortedor.mpost.ui2.frm_trip_job;
import com.nortedor.mpost.ui2.frm_visitor_checkin_key;
import com.nortedor.mpost.ui2.frm_visitor_checkout;
import com.nortedor.mpost.ui2.logbook.frm_logbook;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;

public final class ClickDispatcher implements View.OnClickListener {
    // Selects which kind of target this listener serves.
    public final int kind;
    /**
     * Its runtime type must match the kind, or the cast in onClick throws ClassCastException.
     */
    public final Object target;
    public ClickDispatcher(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }
    @Override
    public final void onClick(View v) {
        // Only case 20 may assign this. Leaving it null there removes any transformation, so the
        // text shows unmasked.
        PasswordTransformationMethod transformationMethod = null;
        switch (kind) {
            // MissionItem's view holder passes kind 0 and ScheduleItem's passes kind 1; both just
            // run the row's stored action.
            case 0:
                ((MissionItem) target).action.run();
                return;
            case 1:
                ((ScheduleItem) target).action.run();
                return;
            case 2:
                ((ActionItem) target).action.run();
                return;
            case 3:
                ((Runnable) target).run();
                return;
            case 4:
                MaterialDatePicker picker = (MaterialDatePicker) target;
                // The picker's header toggle switches its input mode between calendar and text.
                picker.requireView().findViewById(com.google.android.material.R.id.mtrl_picker_header_toggle).performClick();
                return;
            case 5:
                com.nortedor.mpost.ui2.frm_add_tour.TourStopAdapter tourStopAdapter = (com.nortedor.mpost.ui2.frm_add_tour.TourStopAdapter) target;
                // The row tag must be a TourStop, and the adapter's owner and its stop list must
                // exist. Otherwise the click is ignored. A stop tagged with position 3 is passed
                // on as index 2.
                Object tag = v.getTag();
                if ((tag instanceof com.nortedor.mpost.ui2.frm_add_tour.TourStop) && tourStopAdapter.owner != null && tourStopAdapter.owner.stopList != null) {
                    tourStopAdapter.onItemClicked(((com.nortedor.mpost.ui2.frm_add_tour.TourStop) tag).position - 1);
                    return;
                }
                return;
            case 6:
                ((frm_assign_to_guardroom) target).startAssignment(true);
                return;
            case 7:
                frm_ibeacon_select beaconSelect = (frm_ibeacon_select) target;
                // ListView returns -1 when nothing is checked. The bounds check therefore drops
                // that case as well as stale positions.
                int checkedItemPosition = beaconSelect.beaconList.getCheckedItemPosition();
                if (checkedItemPosition >= 0 && checkedItemPosition < beaconSelect.adapter.getCount()) {
                    BeaconRecord beacon = (BeaconRecord) beaconSelect.adapter.getItem(checkedItemPosition);
                    if (beacon != null) {
                        Intent resultIntent = new Intent();
                        resultIntent.putExtra("BleDeviceId", beacon.deviceId);
                        // The caller reads the chosen device from the "BleDeviceId" extra.
                        beaconSelect.setResult(Activity.RESULT_OK, resultIntent);
                        beaconSelect.finish();
                    }
                }
                return;
            case 8:
                frm_lock_install lockInstall = (frm_lock_install) target;
                ContainerState containerState = lockInstall.container;
                // Proceeds only when a container exists and its item list is not yet complete;
                // otherwise the click does nothing.
                if (containerState != null ? !containerState.items.isComplete() : false) {
                    // One date is taken and used for both the local record and the queued upload.
                    Date installDate = StringUtils.currentDate(lockInstall);
                    ItemList itemList = lockInstall.container.items;
                    LockInstallationAdded lockInstallationAdded = new LockInstallationAdded();
                    lockInstallationAdded.lockId = lockInstall.container.host.recordId;
                    lockInstallationAdded.stateDate = installDate;
                    lockInstallationAdded.installed = true;
                    lockInstallationAdded.comment = lockInstall.container.title;
                    Long levelId = null;
                    if (itemList != null) {
                        // Walk the level chain, creating missing levels under the previous one.
                        for (int level = 0; level < 5; level++) {
                            // Example: level 0 has code 10, level 1 has code 20, level 2 has no
                            // code and level 3 is unset. Level 2 is inserted with parent 20, its
                            // row id becomes levelId, and the walk stops at level 3.
                            ListItem item = itemList.getItem(level);
                            if (item.isUnset()) {
                                break;
                            }
                            Long code = item.code;
                            if (code != null) {
                                levelId = code;
                            } else {
                                LockInstallationLevel lockInstallationLevel = new LockInstallationLevel();
                                lockInstallationLevel.name = item.label;
                                lockInstallationLevel.parentId = levelId;
                                lockInstallationLevel.insertFromContext(lockInstall);
                                long levelRowId = lockInstallationLevel.rowId;
                                // A negative row id is treated as a failed insert. levelId becomes
                                // null, so a following new level gets no parent.
                                if (levelRowId < 0) {
                                    levelId = null;
                                } else {
                                    levelId = levelRowId;
                                }
                            }
                        }
                    }
                    // Holds the deepest level reached. It is null when the first item is unset or
                    // the list is null.
                    lockInstallationAdded.lockInstallationLevelId = levelId;
                    // Inserting first gives the record its rowId, which the queued action carries
                    // as pendingRowId.
                    lockInstallationAdded.insertFromContext(lockInstall);
                    ContainerState savedState = lockInstall.container;
                    String lockId = savedState.host.recordId;
                    String title = savedState.title;
                    // All five levels are described for the upload, whatever depth the walk above
                    // reached.
                    String level1 = lockInstall.describe(itemList.getItem(0));
                    String level2 = lockInstall.describe(itemList.getItem(1));
                    String level3 = lockInstall.describe(itemList.getItem(2));
                    String level4 = lockInstall.describe(itemList.getItem(3));
                    String level5 = lockInstall.describe(itemList.getItem(4));
                    long installRowId = lockInstallationAdded.rowId;
                    LockInstallQAE lockInstallQAE = new LockInstallQAE(0);
                    lockInstallQAE.lockId = lockId;
                    lockInstallQAE.lockDate = installDate;
                    lockInstallQAE.comment = title;
                    lockInstallQAE.level1 = level1;
                    lockInstallQAE.level2 = level2;
                    lockInstallQAE.level3 = level3;
                    lockInstallQAE.level4 = level4;
                    lockInstallQAE.level5 = level5;
                    lockInstallQAE.pendingRowId = installRowId;
                    // The upload is queued before the screen closes, so the install is recorded
                    // even though the activity goes away.
                    MPostHelper.requestUpload(lockInstallQAE);
                    lockInstall.finish();
                    return;
                }
                return;
            case 9:
                frm_lock_install.LocationAdapter locationAdapter = (frm_lock_install.LocationAdapter) target;
                Object levelTag = v.getTag();
                // Only rows tagged with a ListItem open the location dialog for that level; other
                // tags are ignored.
                if (levelTag instanceof ListItem) {
                    ListItem clickedItem = (ListItem) levelTag;
                    frm_lock_install.showLocationDialog(locationAdapter.activity, clickedItem);
                    return;
                }
                return;
            case 10:
                frm_lock_remove lockRemove = (frm_lock_remove) target;
                Date removeDate = StringUtils.currentDate(lockRemove);
                // A removal is stored with the same record type as an install. It has installed
                // set to false and no comment or level.
                LockInstallationAdded lockRemoval = new LockInstallationAdded();
                lockRemoval.lockId = lockRemove.lockRecord.provider.recordId;
                lockRemoval.stateDate = removeDate;
                lockRemoval.installed = false;
                lockRemoval.insertFromContext(lockRemove);
                String removedLockId = lockRemove.lockRecord.provider.recordId;
                // Read after the insert, so the queued removal points at the stored row.
                long removalRowId = lockRemoval.rowId;
                LockRemoveQAE lockRemoveQAE = new LockRemoveQAE(0);
                lockRemoveQAE.lockId = removedLockId;
                lockRemoveQAE.lockDate = removeDate;
                lockRemoveQAE.pendingRowId = removalRowId;
                MPostHelper.requestUpload(lockRemoveQAE);
                lockRemove.finish();
                return;
            case 11:
                ((frm_lwp_start_timer) target).finish();
                return;
            case 12:
                StatusBarActivity urgentTimer = (frm_lwp_urgent_timer) target;
                TrackingService trackingService = ServiceLocator.trackingService;
                // The protection-state upload is only sent when a tertiary timer exists. The
                // activity finishes in either case.
                TrackingService.SyncSink syncSink = trackingService.getTertiaryTimer();
                if (syncSink != null) {
                    // The time is taken from the current date before the tracking state is reset.
                    int minutes = StringUtils.toMinutes(StringUtils.currentDate(urgentTimer));
                    trackingService.resetState();
                    // The sink must be a ValviRoTimer, or the cast throws.
                    String timerId = ((ValviRoTimer) syncSink).getTimerId();
                    MPostHelper.requestUpload(new SetTimerProtectionStateQAE(timerId, 0, null, minutes));
                }
                urgentTimer.finish();
                return;
            case 13:
                frm_pending_events pendingEvents = (frm_pending_events) target;
                // State 0 loads the events. Any other state opens the currently selected event.
                if (pendingEvents.state == 0) {
                    pendingEvents.loadEvents();
                    return;
                } else {
                    pendingEvents.openEvent(pendingEvents.selectedEvent);
                    return;
                }
            case 14:
                frm_register_pending registerPending = (frm_register_pending) target;
                Intent addIntent = new Intent(registerPending, frm_register_pending_add.class);
                // The pending registration is passed as bytes under "PendingRegistration". This
                // screen then finishes, so back does not return to it.
                addIntent.putExtra("PendingRegistration", registerPending.pendingRegistration.toBytes());
                registerPending.startActivity(addIntent);
                registerPending.finish();
                return;
            case 15:
                com.nortedor.mpost.ui2.frm_trip_job.JobAdapter jobAdapter = (com.nortedor.mpost.ui2.frm_trip_job.JobAdapter) target;
                Object jobTag = v.getTag();
                // Only a SectionEntry tag with a loaded trip job starts the event screen, passing
                // the entry id and the trip job id as extras.
                if (jobTag instanceof SectionEntry) {
                    SectionEntry sectionEntry = (SectionEntry) jobTag;
                    frm_trip_job tripJobActivity = jobAdapter.owner;
                    if (tripJobActivity.tripJob != null) {
                        Intent eventIntent = new Intent(tripJobActivity, frm_event_start.class);
                        eventIntent.putExtra("EventId", sectionEntry.getId());
                        eventIntent.putExtra("TripJobID", tripJobActivity.tripJob.id);
                        tripJobActivity.startActivity(eventIntent);
                        return;
                    }
                    return;
                }
                return;
            case 16:
                StatusBarActivity checkinKey = (frm_visitor_checkin_key) target;
                Intent scanIntent = new Intent(checkinKey, frm_barcode.class);
                scanIntent.putExtra("ScanQrCodeTfID", true);
                // The scan result comes back to this activity with request code 1.
                checkinKey.startActivityForResult(scanIntent, 1);
                return;
            case 17:
                frm_visitor_checkout visitorCheckout = (frm_visitor_checkout) target;
                com.nortedor.mpost.ui2.frm_visitor_checkout.CheckoutState checkoutState = visitorCheckout.state;
                VisitAdded visitAdded = checkoutState.visit;
                // Uses the visit already in state. Otherwise it builds one from the server visit
                // details and inserts it. If both are missing, the click does nothing.
                if (visitAdded == null) {
                    Visit visitDetails = checkoutState.visitDetails;
                    if (visitDetails != null) {
                        visitAdded = new VisitAdded();
                        visitAdded.visitTypeId = visitDetails.visitTypeId;
                        visitAdded.startDate = visitDetails.startDate;
                        visitAdded.direction = visitDetails.direction;
                        visitAdded.visitorId = visitDetails.visitorId;
                        // The employee id is stored as the record's external id.
                        visitAdded.externalId = visitDetails.employeeId;
                        visitAdded.customFieldValue = visitDetails.customFieldValue;
                        visitAdded.serverId = visitDetails.id;
                        visitAdded.insertFromContext(visitorCheckout);
                    }
                }
                if (visitAdded != null) {
                    visitAdded.endDate = StringUtils.currentDate(visitorCheckout);
                    visitAdded.comment = visitorCheckout.state.note;
                    // Only visit types named "Custom" add data; a null type name becomes "" and is
                    // skipped. For each sub-form, a response stored in pictures under that
                    // sub-form's visit id is appended to areaMapElements.
                    Iterator it = ((ArrayList) visitorCheckout.state.visitSession.getVisitTypes()).iterator();
                    while (it.hasNext()) {
                        VisitTypeItem visitTypeItem = (VisitTypeItem) it.next();
                        String name = visitTypeItem.visitType.type;
                        if (name == null) {
                            name = "";
                        }
                        if (name.equals("Custom")) {
                            Iterator it2 = ((ArrayList) visitTypeItem.getSubForms()).iterator();
                            while (it2.hasNext()) {
                                VisitContext visitContext = (VisitContext) it2.next();
                                com.nortedor.mpost.ui2.frm_visitor_checkout.CheckoutState checkoutState2 = visitorCheckout.state;
                                String fieldId = visitContext.visit.id;
                                FieldResponse fieldResponse = (FieldResponse) checkoutState2.pictures.get(fieldId);
                                if (fieldResponse != null) {
                                    visitAdded.areaMapElements.add(fieldResponse);
                                }
                            }
                        }
                    }
                    // An update rather than an insert, since the record either came from state or
                    // was inserted above.
                    visitAdded.updateFromContext(visitorCheckout);
                    long visitRowId = visitAdded.rowId;
                    MPostHelper.requestUpload(new VisitorCheckOutQAE(visitRowId));
                    // The checked keys become bunch ids. When at least one is checked, the
                    // bunch-return screen opens with AutoCheckout set, before this screen
                    // finishes.
                    String[] bunchIds = (String[]) visitorCheckout.adapter.checkedKeys.toArray(new String[0]);
                    if (bunchIds.length > 0) {
                        Intent bunchIntent = new Intent(visitorCheckout, frm_bunch_return.class);
                        bunchIntent.putExtra("BunchIDs", bunchIds);
                        bunchIntent.putExtra("AutoCheckout", true);
                        visitorCheckout.startActivity(bunchIntent);
                    }
                    visitorCheckout.finish();
                    return;
                }
                return;
            case 18:
                ClearableInput clearableInput = (ClearableInput) target;
                EditText editText = clearableInput.editText;
                // Without an edit text nothing happens, not even the state refresh.
                if (editText != null) {
                    Editable text = editText.getText();
                    if (text != null) {
                        // Clears the existing Editable in place instead of setting a new text
                        // object.
                        text.clear();
                    }
                    clearableInput.refreshState();
                }
                return;
            case 19:
                ((TapTracker) target).onTap();
                return;
            case 20:
                TogglePasswordHandler togglePasswordHandler = (TogglePasswordHandler) target;
                TextView textView = togglePasswordHandler.textView;
                if (textView != null) {
                    // The cursor end is captured before the switch and restored afterwards, but
                    // only when it was not -1, which means no selection.
                    int selectionEnd = textView.getSelectionEnd();
                    TextView textView2 = togglePasswordHandler.textView;
                    TextView textView3;
                    // Masked text gets unmasked (null method), unmasked text gets masked.
                    if (textView2 == null || !(textView2.getTransformationMethod() instanceof PasswordTransformationMethod)) {
                        textView3 = togglePasswordHandler.textView;
                        transformationMethod = PasswordTransformationMethod.getInstance();
                    } else {
                        textView3 = togglePasswordHandler.textView;
                    }
                    textView3.setTransformationMethod(transformationMethod);
                    if (selectionEnd >= 0) {
                        togglePasswordHandler.textView.setSelection(selectionEnd);
                    }
                    // Refreshes the handler after the mode change, so it reads the new masked or
                    // unmasked state.
                    togglePasswordHandler.refreshState();
                    return;
                }
                return;
            case 21:
                ((CampaignItem) target).callback.run();
                return;
            case 22:
                ((ImageCard) target).onClick.run();
                return;
            case 23:
                ((ImagePreview) target).onTap.run();
                return;
            case 24:
                ((ToggleRow) target).onClick.run();
                return;
            case 25:
                ((TextRow) target).onClick.run();
                return;
            case 26:
                ((MultiTextRow) target).onClick.run();
                return;
            case 27:
                ((SearchPanel) target).root.setVisibility(View.GONE);
                return;
            case 28:
                ((LogbookItem) target).onClick.run();
                return;
            default:
                // Collects the labels of checked event types. Duplicate labels collapse into one
                // entry. The adapter's listener must be a LogbookCallback.
                EventTypeAdapter eventTypeAdapter = (EventTypeAdapter) target;
                HashSet<String> selectedTypes = new HashSet<>();
                for (CheckableItem checkableItem : eventTypeAdapter.items) {
                    if (checkableItem.checked) {
                        selectedTypes.add(checkableItem.text);
                    }
                }
                frm_logbook logbook = ((LogbookCallback) eventTypeAdapter.listener).logbook;
                // The sheet is hidden, loading is shown and the list is scrolled to the top before
                // the new filter is set. An empty set is passed when nothing is checked.
                logbook.bottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
                logbook.setLoading(true);
                logbook.logRecyclerView.scrollToPosition(0);
                logbook.logbookViewModel.setEventTypes(selectedTypes);
                return;
        }
    }
}
