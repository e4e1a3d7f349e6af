/*
 * Runs one of many small deferred actions through a single Runnable type: the constructor stores a
 * target, an integer kind and an argument, and run() uses kind to pick a case that casts target
 * and argument to the types that case expects. Cases include delivering a font, pushing values
 * into LiveData holders, setting a media-button callback, broadcasting a scanned beacon, opening
 * the mission tasks screen, running work under a releaser, running a Callable off the main thread
 * with its result posted back, and updating a recipient radio list.
 */
package app.dispatch;

import app.async.ResultRunnable;
import app.audio.PushToTalkManager;
import ble.scan.BeaconRecord;
import ble.scan.BleScanSettings;
import app.campaign.ui.CampaignRepository;
import app.campaign2.CampaignListViewModel;
import app.db.CursorAccessors;
import app.listeners.StatusBarActivity;
import app.listitems.RadioItem;
import app.location.LocationTracker;
import app.logbook2.LogBookViewModel;
import app.logbook3.RecipientSelection;
import app.mission.MissionListViewModel.MissionListLoader;
import app.model4.CampaignCategory;
import app.model4.CampaignHierarchyNode;
import app.model4.CampaignOccurrence;
import app.model4.LogbookEventLog;
import app.model4.LogbookGuardroom;
import app.model4.MissionOccurrence;
import app.tasks.TaskGuard.Releaser;
import app.campaign.ui.ChoiceItem;
import app.util.StringUtils;

import androidx.core.content.res.ResourcesCompat;

import android.content.Intent;
import android.graphics.Typeface;
import android.location.Location;
import android.media.session.MediaSession;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.MutableLiveData;

import com.nortedor.mpost.ui2.frm_menu;
import com.nortedor.mpost.ui2.mission.frm_mission_tasks;

import java.util.Iterator;
import java.util.concurrent.Callable;

public final class DispatchRunnable implements Runnable {
    /**
     * Values 0 to 14 each have their own case; any other value falls to the default case, which
     * casts target to RecipientSelection, so a wrong pairing of kind and objects surfaces as a
     * ClassCastException in run().
     */
    public final int kind;
    public final Object target;
    public final Object argument;

    /**
     * Parameter order is target, kind, argument, which is not the order ValueRunnable uses.
     */
    public DispatchRunnable(Object target, int kind, Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override // java.lang.Runnable
    public final void run() {
        Object argument = this.argument;
        Object target = this.target;
        switch (kind) {
            case 0:
                ((ResourcesCompat.FontCallback) target).onFontRetrieved((Typeface) argument);
                return;
            case 1:
                MissionListLoader missionListLoader = (MissionListLoader) target;
                MissionOccurrence mission = (MissionOccurrence) argument;
                // getClass() on a null reference throws NullPointerException, so a null loader
                // fails here before any LiveData is touched.
                missionListLoader.getClass();
                // LiveData.setValue must be called on the main thread, so this case and cases 11
                // to 13 are only valid when run() executes there; the postValue cases can run on
                // any thread.
                missionListLoader.titleSource.setValue(mission.id);
                return;
            case 2:
                PushToTalkManager pushToTalkManager = (PushToTalkManager) target;
                PushToTalkManager.MediaButtonCallback mediaButtonCallback = (PushToTalkManager.MediaButtonCallback) argument;
                MediaSession mediaSession = pushToTalkManager.mediaSession;
                // With no media session yet, the callback is dropped rather than stored for later.
                if (mediaSession != null) {
                    mediaSession.setCallback(mediaButtonCallback);
                }
                return;
            case 3:
                BleScanSettings bleScanSettings = (BleScanSettings) target;
                bleScanSettings.getClass();
                Bundle bundle = new Bundle();
                BeaconRecord beaconRecord = (BeaconRecord) argument;
                // A BeaconRecord is flattened into four extras; for example, rssi -70 becomes
                // SCAN_RSSI = -70 in the broadcast bundle.
                bundle.putString("DEVICE_ID", beaconRecord.deviceId);
                bundle.putString("DEVICE_NAME", beaconRecord.name);
                bundle.putString("DEVICE_ADDRESS", beaconRecord.address);
                bundle.putInt("SCAN_RSSI", beaconRecord.rssi);
                StringUtils.broadcast(bleScanSettings.appContext, "IBleManager.DEVICE_SCANNED", bundle);
                return;
            case 4:
                ((LocationTracker) target).callback.onLocationChanged((Location) argument);
                return;
            case 5:
                com.nortedor.mpost.ui2.frm_menu.DashboardAdapter dashboardAdapter = (com.nortedor.mpost.ui2.frm_menu.DashboardAdapter) target;
                MissionOccurrence missionOccurrence = (MissionOccurrence) argument;
                dashboardAdapter.getClass();
                StatusBarActivity statusBarActivity = dashboardAdapter.activity;
                statusBarActivity.getClass();
                // A null mission means nothing is opened; only a non-null mission starts
                // frm_mission_tasks with its id as the extra.
                if (missionOccurrence != null) {
                    Intent intent = new Intent(statusBarActivity, frm_mission_tasks.class);
                    intent.putExtra("mission_occurrence_id", missionOccurrence.id);
                    statusBarActivity.startActivity(intent);
                    return;
                }
                return;
            case 6:
                Runnable prepared = (Runnable) argument;
                Releaser releaser = (Releaser) target;
                releaser.getClass();
                // The finally block releases the guard whether prepared.run() returns or throws;
                // an exception still propagates to whoever runs this after release.
                try {
                    prepared.run();
                    return;
                } finally {
                    releaser.release();
                }
            case 7:
                Callable callable = (Callable) target;
                CursorAccessors callback = (CursorAccessors) argument;
                // The Handler is bound to the main looper, so a successful result is delivered on
                // the main thread while the Callable itself runs on whatever thread calls run().
                Handler handler = new Handler(Looper.getMainLooper());
                try {
                    Object result = callable.call();
                    // ResultRunnable is built with kind 1 and carries the result to the callback
                    // on the main thread.
                    handler.post(new ResultRunnable(callback, result, 1));
                    return;
                } catch (Exception e) {
                    // On failure the callbacks are called directly on the current thread, not
                    // posted: onException first, then onComplete.
                    e.printStackTrace();
                    callback.onException(e);
                    callback.onComplete();
                    return;
                }
            case 8:
                ((MutableLiveData) target).postValue("zone");
                ((MutableLiveData) argument).postValue(1);
                return;
            case 9:
                ((MutableLiveData) target).postValue((String) argument);
                return;
            case 10:
                CampaignListViewModel.CampaignItemsLoader campaignItemsLoader = (CampaignListViewModel.CampaignItemsLoader) target;
                CampaignOccurrence campaignOccurrence = (CampaignOccurrence) argument;
                campaignItemsLoader.getClass();
                // postValue queues the campaign id for delivery on the main thread, unlike case 1,
                // which sets the mission id immediately.
                campaignItemsLoader.messages.postValue(campaignOccurrence.id);
                return;
            case 11:
                CampaignRepository.ActiveLoader activeLoader = (CampaignRepository.ActiveLoader) target;
                CampaignCategory campaignCategory = (CampaignCategory) argument;
                activeLoader.getClass();
                // Each of cases 11 to 13 wraps an id and a name in a ChoiceItem and sets it
                // synchronously on its loader's LiveData.
                ChoiceItem nameKey = new ChoiceItem(campaignCategory.recordId, campaignCategory.name);
                activeLoader.activeLive.setValue(nameKey);
                return;
            case 12:
                CampaignRepository.ChildrenLoader childrenLoader = (CampaignRepository.ChildrenLoader) target;
                CampaignHierarchyNode campaignHierarchyNode = (CampaignHierarchyNode) argument;
                childrenLoader.getClass();
                ChoiceItem childKey = new ChoiceItem(campaignHierarchyNode.id, campaignHierarchyNode.name);
                childrenLoader.childrenLive.setValue(childKey);
                return;
            case 13:
                CampaignRepository.CampaignHierarchyLoader campaignHierarchyLoader = (CampaignRepository.CampaignHierarchyLoader) target;
                CampaignHierarchyNode campaignHierarchyNode2 = (CampaignHierarchyNode) argument;
                campaignHierarchyLoader.getClass();
                ChoiceItem hierarchyKey = new ChoiceItem(campaignHierarchyNode2.id, campaignHierarchyNode2.name);
                campaignHierarchyLoader.campaignLive.setValue(hierarchyKey);
                return;
            case 14:
                ((LogBookViewModel) target).messageLiveData.postValue(((LogbookEventLog) argument).logId);
                return;
            default:
                RecipientSelection recipientSelection = (RecipientSelection) target;
                LogbookGuardroom item = (LogbookGuardroom) argument;
                // Choosing the guardroom that is already selected does nothing, not even onDone;
                // the current guardroomId must be non-null for equals to be called.
                if (!recipientSelection.guardroomId.equals(item.guardroomId)) {
                    String guardroomId = item.guardroomId;
                    recipientSelection.guardroomId = guardroomId;
                    Iterator<RadioItem> it = recipientSelection.items.iterator();
                    while (it.hasNext()) {
                        RadioItem next = it.next();
                        // Each item is checked only if its key equals the new id; for example,
                        // with keys A, B, C and new id B, only B ends up checked, and an id
                        // matching no key leaves every item unchecked.
                        next.checked = next.key.equals(guardroomId);
                    }
                    // onDone runs only after the id and every item's checked flag have been
                    // updated.
                    recipientSelection.onDone.run();
                    return;
                }
                return;
        }
    }
}
