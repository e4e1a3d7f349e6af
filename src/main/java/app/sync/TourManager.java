/*
 * Runs one tour at a time: it starts a round for a course, rebuilds it after a restart from the
 * first unended Round in the database, turns NFC, BLE, barcode and GPS input into saved
 * InspectionItem checkpoints, and ends the round. All tour state is kept in static fields that
 * loadCurrentTour fills lazily, startRound replaces and endRound clears. Raw tag reads go through
 * onTagScanned, and GPS fixes through GpsLocationListener; both resolve a StripRecord and a
 * sequence code and hand it to checkStrip. checkStrip saves the item, runs timed checks (pending
 * as sequence 5, completed as 6), queues uploads through MPostHelper.requestUpload and broadcasts
 * each change. The public synchronized methods and the GPS callback all lock on the TourManager
 * class.
 */
package app.sync;

import app.model2.AttachmentRef;
import app.model2.ChecklistEntry;
import app.model2.EventState;
import app.model2.InspectionItem;
import app.model2.RoundStrips;
import app.model2.Stamp;
import app.model2.Timestamp;

import app.model4.Course;
import app.model4.EventOccurrence;
import app.model4.MissionTaskOccurrence;
import app.model4.Round;
import app.model4.StripCheckedRecord;
import app.model4.StripRecord;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.media.SoundPool;
import android.os.Bundle;
import android.widget.Toast;

import ble.scan.BeaconRecord;
import app.bus.MPostHelper;
import app.db.DatabaseManager;
import app.ids.StringIds;
import app.util.NfcPayloadParser;
import app.util.LocationCallback;
import app.util.PrefStore;
import app.util.ServiceLocator;
import app.util.StringUtils;
import app.util.TrackPoint;
import location.gps.GpsManager;

import com.nortedor.mpost.queued.action.EndRoundQAE;
import com.nortedor.mpost.queued.action.NotifyTourProgressChangeQAE;
import com.nortedor.mpost.queued.action.SendTourCheckpointQAE;
import com.nortedor.mpost.queued.action.SendTourCheckpointReportQAE;
import com.nortedor.mpost.queued.action.StartRoundQAE;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

@SuppressWarnings({"ConstantConditions", "deprecation"})
public final class TourManager
{
    // Listeners that exist only while a tour is active, and null when none is registered.
    // loadCurrentTour and startRound create one only when its field is null. endRound unregisters
    // each one and sets its field back to null.
    public static NfcTagReceiver nfcReceiver = null;
    public static BleDeviceReceiver bleReceiver = null;
    public static GpsLocationListener gpsListener = null;

    // Actions broadcast to the UI. STRIPCHECKED is sent after every saved or cancelled check.
    // UNKNOWNTAG is sent for unmatched barcodes. EVENT and ROUNDINCIDENT are sent when a scanned
    // tag or checked strip links to an event or an incident.
    public static final String BROADCAST_TOUR_STRIPCHECKED = "TourManager.BROADCAST_TOUR_STRIPCHECKED";
    public static final String BROADCAST_TOUR_UNKNOWNTAG = "TourManager.BROADCAST_TOUR_UNKNOWNTAG";
    public static final String BROADCAST_TOUR_EVENT = "TourManager.BROADCAST_TOUR_EVENT";
    public static final String BROADCAST_TOUR_ROUNDINCIDENT = "TourManager.BROADCAST_TOUR_ROUNDINCIDENT";

    // Extras keys; each one carries a record key with the matching broadcast.
    public static final String EXTRA_EVENT_ID = "TourManager.EXTRA_EVENT_ID";
    public static final String EXTRA_ROUNDINCIDENT_ID = "TourManager.EXTRA_ROUNDINCIDENT_ID";
    public static final String EXTRA_STRIPCHECKED_ID = "TourManager.EXTRA_STRIPCHECKED_ID";

    // Preference key whose value is the record key of the tour on hold; putOnHold writes it and
    // isTourOnHold reads it.
    public static final String PREF_ON_HOLD_TOUR = "ON_HOLD_TOUR_ID";
    // Cached tour state. stripList holds the course strips not yet checked, and activeStripCheck
    // holds the saved item whose timer is still running, if any.
    public static RoundStrips currentTour = null;
    public static ArrayList stripList = null;
    public static InspectionItem activeStripCheck = null;
    // Makes loadCurrentTour query the database only once. endRound does not reset it, so after a
    // round ends loadCurrentTour returns whatever startRound later stores in currentTour.
    public static boolean initialized = false;


    // stripType values that tell onTagScanned how to treat a tag found outside the course's
    // remaining strips.
    private static final String TYPE_STRIP = "CourseStrip";
    private static final String TYPE_INCIDENT = "IncidentStrip";
    private static final String TYPE_EVENT = "EventStrip";

    // The mere presence of the reversed-tag key enables reversed matching, and TOUR_ENABLED must
    // exist before startRound does anything. The other three are read as integers: the GPS margin
    // is added to a strip radius in meters, and the grace and duplicate delays are seconds, turned
    // into milliseconds by multiplying by 1000.
    private static final String KEY_REVERSE_TAGID = "AcceptReversedTagID";
    private static final String KEY_GPS_MARGIN = "TOUR_TIMER_GPS_RADIUS_MARGIN";
    private static final String KEY_GRACE_PERIOD = "TOUR_TIMER_GRACE_PERIOD_DELAY";
    private static final String KEY_DUPLICATE_DELAY = "TOUR_TWO_SCAN_ROW_DELAY";
    private static final String KEY_TOUR_ENABLED = "TOUR_ENABLED";


    // The item's remark is treated as the key of an EventState. If it is non-empty and the form
    // loads, the form is deleted. checkStrip calls this just before it deletes a pending timed
    // check.
    public static void completeLinkedForm(InspectionItem inspectionItem)
    {
        String eventRef =
                inspectionItem != null ? inspectionItem.entity.remark : null;
        if (!StringUtils.isEmpty(eventRef))
        {
            EventState eventForm = MPostHelper.instantiateWithString(EventState.class, eventRef);
            if (eventForm != null)
            {
                eventForm.delete();
            }
        }
    }


    // Stops scanning for the current tour, marks its Round ended and queues the end action.
    // Nothing happens when loadCurrentTour finds no tour.
    public static synchronized void endRound(
            final Integer incompleteReason, final String justifyReason, String roundReason)
    {
        final Context ctx = AppBootstrap.appContext;
        RoundStrips tour = loadCurrentTour();
        if (tour != null)
        {
            // Listeners are removed first, so no NFC, BLE or GPS input reaches onTagScanned or
            // checkStrip for a tour that is being ended.
            if (nfcReceiver != null)
            {
                StringUtils.unregisterReceiver(ctx, nfcReceiver);
                nfcReceiver = null;
            }
            if (bleReceiver != null)
            {
                ServiceLocator.config.removeReceiver(AppBootstrap.appContext, bleReceiver);
                bleReceiver = null;
            }
            if (gpsListener != null)
            {
                ServiceLocator.eventBus.removeListener(gpsListener);
                gpsListener = null;
            }
            // The cache is cleared before the database update. Because initialized stays true,
            // loadCurrentTour returns null from here on instead of reloading the tour.
            currentTour = null;
            stripList = null;
            activeStripCheck = null;
            final Date endDate = StringUtils.now(ctx);
            final String roundId = tour.getRecordKey();
            if (!StringUtils.isEmpty(roundId))
            {
                // The keyed lock serializes this read-modify-save of the Round row with any other
                // holder of the same "Round" key. The finally block releases it even when the
                // lookup or the save throws.
                Object lock = KeyedMutex.acquire("Round", roundId);
                try
                {
                    synchronized (lock)
                    {
                        Round round = DatabaseManager.findById(ctx, Round.class, roundId);
                        if (round != null)
                        {
                            round.endDate = endDate;
                            round.isEnded = true;
                            round.incompleteReason = incompleteReason;
                            round.justifyReason = justifyReason;
                            DatabaseManager.save(ctx, round, false);
                        }
                    }
                }
                finally
                {
                    KeyedMutex.release("Round", roundId);
                }
            }
            // With no reason given, the id of an active "Tour" mission task for this tour's course
            // becomes the reason. If there is no such task, the reason stays null.
            if (StringUtils.isEmpty(roundReason))
            {
                MissionTaskOccurrence matchingMission =
                        MissionAlerts.findActiveMissionTasks(ctx, "Tour",
                                tour.getRound().getRecordKey());
                if (matchingMission != null)
                {
                    roundReason = matchingMission.id;
                }
                else
                {
                    roundReason = null;
                }
            }
            String endedRoundId = tour.getRecordKey();
            String employeeId = SessionManager.getUserId();
            // The end action carries the round key, the session user and the chosen mission
            // occurrence id, which may be null.
            EndRoundQAE endAction = new EndRoundQAE(0);
            endAction.roundId = endedRoundId;
            endAction.userId = employeeId;
            endAction.missionOccurrenceId = roundReason;
            MPostHelper.requestUpload(endAction);
            MissionAlerts.recordRealStart(ctx, roundReason, endDate);
            // The course's lastUsageCount is raised by one (4 becomes 5) and synced, and then the
            // statistics broadcast is sent.
            SyncedEntity round = tour.getRound();
            if (round != null)
            {
                int count = ((Course) round.entity).lastUsageCount;
                ((Course) round.entity).lastUsageCount = count + 1;
                round.sync();
                StringUtils.sendBroadcast(ctx, "Broadcast.STATISTICS_UPDATED", null);
            }
            ScheduledEventNotifier.refreshNotifications(ctx);
            // The confirm sound is unloaded, and its id is reset to 0, which every playback path
            // in this class treats as "not loaded".
            SoundPool soundPool = SoundPlayer.getSoundPool();
            int confirmSoundId = SoundPlayer.confirmSoundId;
            if (confirmSoundId != 0 && soundPool != null)
            {
                soundPool.unload(confirmSoundId);
                SoundPlayer.confirmSoundId = 0;
            }
        }
    }


    // Restores the tour at most once per process. With a session, the first Round that has
    // IsEnded=0 becomes the current tour; without a session, currentTour is left as it is. The
    // method always returns currentTour, which may be null.
    public static synchronized RoundStrips loadCurrentTour()
    {
        if (!initialized)
        {
            Context ctx;
            SoundPool soundPool;

            if (SessionManager.getSession() != null)
            {
                Round round = DatabaseManager.findFirst(AppBootstrap.appContext, Round.class,
                        "SELECT * FROM Round WHERE IsEnded=0");
                currentTour = round != null ? new RoundStrips(round) : null;
            }
            // buildStripList removes the strips whose checks are already finished, so a restart
            // resumes with only the remaining strips.
            stripList = buildStripList(currentTour);
            InspectionItem lastCheck = null;
            if (currentTour != null)
            {
                ArrayList strips = currentTour.getStrips();
                for (int ix = 0, sz = strips.size(); ix < sz; ix++)
                {
                    InspectionItem item = (InspectionItem) strips.get(ix);
                    // sequence 5: a check whose timer is still running
                    if (item.getSequence() == 5)
                    {
                        lastCheck = item;
                        break;
                    }
                }
            }
            activeStripCheck = lastCheck;
            // The listeners are registered as in startRound. The BLE receiver is added only when
            // Bluetooth is available and the course has a BLE strip. The GPS listener is added
            // when the course has a tracking interval or a GPS strip.
            if (currentTour != null)
            {
                if ((nfcReceiver == null) && ((ctx = AppBootstrap.appContext) != null))
                {
                    nfcReceiver = new NfcTagReceiver();
                    StringUtils.registerReceiver(ctx, "Broadcast.TAG_DISCOVERED",
                            nfcReceiver);
                }
                if ((hasBleStrips(currentTour.getRound())) && (bleReceiver == null) &&
                        ((ctx = AppBootstrap.appContext) != null))
                {
                    bleReceiver = new BleDeviceReceiver();
                    ServiceLocator.config.addReceiver(ctx, bleReceiver);
                }
                if ((hasGpsStrips(currentTour.getRound())) && (gpsListener == null) &&
                        ((ctx = AppBootstrap.appContext) != null))
                {
                    gpsListener = new GpsLocationListener(currentTour);
                    ServiceLocator.eventBus.addListener(ctx, gpsListener);
                }
                ctx = AppBootstrap.appContext;
                soundPool = SoundPlayer.getSoundPool();

                SoundPlayer.loadAlertSound(ctx, soundPool);
                SoundPlayer.loadConfirmSound(ctx, soundPool);
            }
            // The flag is set even when no tour is found, so later calls skip the query and return
            // null until startRound sets a tour.
            initialized = true;
        }
        return currentTour;
    }


    // Returns a new list, so callers may change it without touching stripList. The list is empty,
    // never null, when there is no tour. The strip of the pending timed check is left out, matched
    // by stripId, and only its first occurrence is removed.
    public static synchronized ArrayList<StripRecord> getRemainingStrips()
    {
        ArrayList<StripRecord> result = new ArrayList<StripRecord>();
        if (stripList != null)
        {
            result.addAll(stripList);
            InspectionItem stripCheck = activeStripCheck;
            StripRecord activeCheck = stripCheck != null ? stripCheck.getReference() : null;
            if (activeCheck != null)
            {
                for (int ix = 0; ix < result.size(); ix++)
                {
                    StripRecord r = result.get(ix);
                    if (r.stripId.equals(activeCheck.stripId))
                    {
                        result.remove(ix);
                        break;
                    }
                }
            }
        }
        return result;
    }


    // Resolves a raw tag id to a strip and a rank, then passes both to checkStrip. Empty ids are
    // ignored, and so are scans that arrive with no context, no tour, or while the tour is on
    // hold. Rank 1 means a strip that is still remaining. Rank 2 means a tag of type CourseStrip.
    // Rank 4 means an unknown NFC tag. Rank 0 means nothing to record.
    public static synchronized void onTagScanned(String tagId, String technology)
    {
        Context ctx = AppBootstrap.appContext;
        RoundStrips tour = loadCurrentTour();
        if (!StringUtils.isEmpty(tagId) && (ctx != null) && (tour != null) && !isTourOnHold(tour))
        {
            StripRecord strip = null;
            String remark = null;

            int rank = 0;
            // A null technology is treated as empty, which then counts as neither BLE nor barcode.
            if (technology == null)
            {
                technology = "";
            }
            boolean isBle = technology.equals("BLE");
            boolean isBarcode = technology.equals("BARCODE_1D") ||
                    technology.equals("QRCODE-UNSIGNED");
            // BLE device ids are never reversed. For any other technology, when the config key
            // exists, a reference equal to the id's reverseHexPairs form also matches.
            boolean acceptReversed = ServiceLocator.persistentConfig.hasKey(ctx, KEY_REVERSE_TAGID);
            final boolean reverseTagId = !isBle && acceptReversed;
            String reversedValue = reverseTagId ? NfcPayloadParser.reverseHexPairs(tagId) : null;
            List<StripRecord> strips = stripList;
            if (strips != null)
            {
                for (StripRecord item : strips)
                {
                    // Strips with a null or empty reference never match.
                    String reference = item.reference != null ? item.reference : "";
                    if (!StringUtils.isEmpty(reference) &&
                            (reference.equals(tagId) || (reverseTagId && reference.equals(reversedValue))))
                    {
                        strip = item;
                        break;
                    }
                }
            }
            if (strip != null)
            {
                rank = 1;
            }
            else
            {
                // After the remaining strips, the search falls back to every item of the course,
                // and then to user tags looked up by the raw id and by the reversed id.
                ChecklistEntry round = tour.getRound();
                strips = round != null ? round.getItems() : null;
                if (strips != null)
                {
                    for (StripRecord item : strips)
                    {
                        String reference = item.reference != null ? item.reference : "";
                        if (!StringUtils.isEmpty(reference) &&
                                (reference.equals(tagId) || (reverseTagId && reference.equals(reversedValue))))
                        {
                            strip = item;
                            break;
                        }
                    }
                }
                if (strip == null)
                {
                    strip = MPostHelper.findUserTag(tagId);
                    if (strip == null)
                    {
                        strip = MPostHelper.findUserTag(reversedValue);
                    }
                }
                // Unknown BLE and barcode reads keep rank 0 and save nothing, and only a barcode
                // read announces UNKNOWNTAG. An unknown tag of any other technology is recorded
                // with rank 4 and a translated "unknown tag" remark.
                if ((strip == null) && (isBle || isBarcode))
                {
                    if (isBarcode)
                    {
                        StringUtils.sendBroadcast(ctx, BROADCAST_TOUR_UNKNOWNTAG, null);
                    }
                    remark = null;
                }
                else if (strip == null)
                {
                    rank = 4;
                    remark = TranslationManager.getTranslation(StringIds.mpost_course_main_unknown_tag);
                }
                else
                {
                    final String stripType = strip.stripType != null ? strip.stripType : "";
                    // A CourseStrip tag gets rank 2 with its extraOne as the remark. When its
                    // objectId is not this tour's course key, the strip is dropped, and the entry
                    // is saved as rank 2 with no strip.
                    if (stripType.equals(TYPE_STRIP))
                    {
                        remark = strip.extraOne;
                        rank = 2;
                        if (!tour.getRound().getRecordKey().equals(strip.objectId))
                        {
                            strip = null;
                        }
                    }
                    else
                    {
                        // Incident and event tags, and course items of any other type, keep rank
                        // 0. For these the broadcasts sent here are the only effect, because
                        // checkStrip returns at once for rank 0 when there is no location.
                        remark = null;
                        if (stripType.equals(TYPE_INCIDENT))
                        {
                            final String incidentId = strip.objectId;
                            AttachmentRef incident =
                                    !StringUtils.isEmpty(incidentId) ? MPostHelper.instantiateWithString(
                                            AttachmentRef.class, incidentId) : null;
                            if (incident != null)
                            {
                                Bundle extras = new Bundle();
                                extras.putString(EXTRA_ROUNDINCIDENT_ID, incident.getRecordKey());
                                StringUtils.sendBroadcast(ctx, BROADCAST_TOUR_ROUNDINCIDENT, extras);
                            }
                        }
                        else if (stripType.equals(TYPE_EVENT))
                        {
                            SyncedEntity event = EventQueries.findFirstEvent(strip.objectId);
                            if (event != null)
                            {
                                Bundle extras = new Bundle();
                                extras.putString(EXTRA_EVENT_ID, event.getRecordKey());
                                StringUtils.sendBroadcast(ctx, BROADCAST_TOUR_EVENT, extras);
                            }
                        }
                    }
                }
            }
            // Each scan is stamped with the current time. The location is null, which tells
            // checkStrip this is an indoor scan rather than a GPS one.
            checkStrip(rank, strip, StringUtils.now(ctx), tagId, technology, remark, null);
        }
    }


    // Copies all items of the course and then, for each saved item whose sequence is not 5,
    // removes the first course strip with the same stripId. Strips with a pending timed check
    // therefore stay in the list. The method returns null for a null tour.
    public static ArrayList buildStripList(RoundStrips tour)
    {
        ArrayList result;
        if (tour != null)
        {
            result = new ArrayList<StripRecord>(tour.getRound().getItems());
            ArrayList items = tour.getStrips();
            for (int ix = 0, sz = items.size(); ix < sz; ix++)
            {
                InspectionItem item = (InspectionItem) items.get(ix);
                if (item.getSequence() != 5)
                {
                    StripRecord r = item.getReference();
                    if (r != null)
                    {
                        for (int jx = 0; jx < result.size(); jx++)
                        {
                            StripRecord record = (StripRecord) result.get(jx);
                            if (record.stripId.equals(r.stripId))
                            {
                                result.remove(jx);
                                break;
                            }
                        }
                    }
                }
            }
        }
        else
        {
            result = null;
        }
        return result;
    }


    // A tour is on hold when the stored value equals its getRecordKey. An empty value holds nothing.
    public static boolean isTourOnHold(RoundStrips tour)
    {
        boolean held = false;
        if (tour != null)
        {
            Context ctx = AppBootstrap.appContext;
            String holdId = ServiceLocator.preferences.readString(ctx, PREF_ON_HOLD_TOUR);
            if (!StringUtils.isEmpty(holdId))
            {
                held = holdId.equals(tour.getRecordKey());
            }
        }
        return held;
    }


    // Compares the straight-line distance in meters from the location to the strip's point with
    // the strip radius, where both distance and radius are taken from the strip's own fields. With
    // withMargin the configured margin is added first: a radius of 50 with a margin of 20 accepts
    // up to 70 m. The result is false when any input is missing, including a null strip.
    public static boolean isWithinRadius(Location location, StripRecord strip, boolean withMargin)
    {
        boolean match = false;
        if (location != null && strip != null)
        {
            TrackPoint point = strip.extraBlob;
            Double radius = strip.extraDouble;
            if (point != null && radius != null)
            {
                if (withMargin)
                {
                    Context ctx = AppBootstrap.appContext;
                    double margin = ServiceLocator.persistentConfig.readIntOrZero(ctx, KEY_GPS_MARGIN);
                    radius += margin;
                }
                float distance[] = new float[1];
                double lat = location.getLatitude();
                double lng = location.getLongitude();
                Location.distanceBetween(point.latitude, point.longitude, lat, lng, distance);
                if (distance[0] <= radius)
                {
                    match = true;
                }
            }
        }
        return match;
    }


    // Records one checkpoint. A non-null location marks GPS (outdoor) mode. The method returns
    // true only when an item was saved or a pending timed check was cancelled. Indoor rejections
    // play the confirm sound and show a "timer pending" toast.
    public static boolean checkStrip(int sequence, StripRecord strip, Date date, String tagId, String technology,
            String remark, Location location)
    {
        Context ctx = AppBootstrap.appContext;
        RoundStrips tour = loadCurrentTour();

        boolean outdoorMode = location != null;
        if (ctx == null)
        {
            return false;
        }
        if (tour == null)
        {
            return false;
        }
        // Sequence 0 comes in two forms: an outdoor fix that matched no strip, and a tag scan with
        // nothing to record. Only the outdoor form can act, and only by cancelling a pending
        // check, as the existing comment describes; the other form always returns false.
        if (sequence == 0)
        {
            // leaving the area of a pending timed check cancels it
            InspectionItem pending = activeStripCheck;
            if (pending == null)
            {
                return false;
            }
            if (!outdoorMode)
            {
                return false;
            }
            StripRecord trip = pending.getReference();
            if (trip == null)
            {
                return false;
            }
            if (trip.extraBlob == null)
            {
                return false;
            }
            if (trip.extraDouble == null)
            {
                return false;
            }
            if (!isWithinRadius(location, trip, true))
            {
                // The pending check is removed together with its linked form. The STRIPCHECKED
                // broadcast has no extras here, because no item remains to name.
                completeLinkedForm(activeStripCheck);
                activeStripCheck.delete();
                activeStripCheck = null;
                StringUtils.sendBroadcast(ctx, BROADCAST_TOUR_STRIPCHECKED, null);
                SoundPool soundPool = SoundPlayer.getSoundPool();
                int confirmSoundId = SoundPlayer.loadConfirmSound(ctx, soundPool);
                if (soundPool != null && confirmSoundId != 0)
                {
                    try
                    {
                        PrefStore config = ServiceLocator.persistentConfig;
                        int volume = config.readIntOrZero(ctx, "SOUND_VOLUME");
                        // The configured volume is clamped to the range 0 to 100 and turned into
                        // an amplitude: 40 gives 0.4f, and 150 is clamped to 100, giving 1.0f.
                        volume = volume < 0 ? 0 : volume > 100 ? 100 : volume;
                        float amp = volume / 100.0f;
                        int result = soundPool.play(confirmSoundId, amp, amp, 0, 0, 1.0f);
                        if (result == 0)
                        {
                            SoundPlayer.playingStreamId = confirmSoundId;
                        }
                    }
                    catch (Exception e)
                    {
                        // ignore
                    }
                }
                return true;
            }
            return false;
        }
        // Applies only to indoor scans with no pending check. The last saved item's firstNote is
        // compared with the strip's reference, or with the raw tag id when there is no strip.
        if ((activeStripCheck == null) && !outdoorMode)
        {
            // the same tag scanned twice in a row within the configured delay is rejected
            ArrayList stripItems = tour.getStrips();
            InspectionItem lastItem = !stripItems.isEmpty() ? (InspectionItem) stripItems.get(stripItems.size() - 1) : null;
            String chkNote = lastItem != null ? lastItem.entity.firstNote : null;
            if (!StringUtils.isEmpty(chkNote) && chkNote.equals(strip != null ? strip.reference : tagId))
            {
                Date strippedDate = lastItem.getDate();
                if ((strippedDate != null) && (date != null))
                {
                    // Both values go through Math.abs, so the order of the dates and the sign of
                    // the setting do not matter. With a setting of 10, a repeat scan 4 s later
                    // (4000 < 10000 ms) is rejected.
                    long mSec = Math.abs(date.getTime() - strippedDate.getTime());
                    long delay = Math.abs(ServiceLocator.persistentConfig.readIntOrZero(AppBootstrap.appContext, KEY_DUPLICATE_DELAY)) * 1000L;
                    if (mSec < delay)
                    {
                        SoundPool soundPool = SoundPlayer.getSoundPool();
                        int confirmSoundId = SoundPlayer.loadConfirmSound(ctx, soundPool);
                        if (soundPool != null && confirmSoundId != 0)
                        {
                            try
                            {
                                PrefStore config = ServiceLocator.persistentConfig;
                                int volume = config.readIntOrZero(ctx, "SOUND_VOLUME");
                                volume = volume < 0 ? 0 : volume > 100 ? 100 : volume;
                                float amp = volume / 100.0f;
                                int result = soundPool.play(confirmSoundId, amp, amp, 0, 0, 1.0f);
                                if (result == 0)
                                {
                                    SoundPlayer.playingStreamId = confirmSoundId;
                                }
                            }
                            catch (Exception e)
                            {
                                // ignore
                            }
                        }
                        Toast.makeText(ctx, TranslationManager.getTranslation(StringIds.mpost_course_main_timer_pending),
                                Toast.LENGTH_LONG).show();
                        return false;
                    }
                }
            }
        }
        InspectionItem inspectionItem;
        TrackPoint onSite;
        // A pending timed check exists. Its timer has ended when the status date lies before the
        // scan time, or when there is no status date at all.
        if (activeStripCheck != null)
        {
            Timestamp status = activeStripCheck.getStatus();
            Date timeout;
            boolean timerEnded;
            if ((status != null) && ((timeout = status.date) != null))
            {
                timerEnded = timeout.before(date != null ? date : StringUtils.now(AppBootstrap.appContext));
            }
            else
            {
                timerEnded = true;
            }
            if (timerEnded)
            {
                matched:
                {
                    if (strip != null)
                    {
                        String stripId = strip.stripId;
                        // Only a check of the very strip being timed completes it. The stored item
                        // is reloaded by getRecordKey, keeps its own blob and first date, and gets
                        // status 1.
                        if ((stripId == null ? "" : stripId).equals(activeStripCheck.getReference().stripId))
                        {
                            // the timed strip was checked again: complete the pending check
                            inspectionItem = MPostHelper.instantiateWithString(InspectionItem.class,
                                    activeStripCheck.getRecordKey());
                            inspectionItem.entity.variant = 1;
                            Date firstDate = activeStripCheck.getDate();
                            inspectionItem.entity.timestamp = firstDate;
                            onSite = inspectionItem.entity.blob;
                            sequence = 6;
                            break matched;
                        }
                    }
                    // An outdoor fix at a different place also waits out the grace period after
                    // the timer end. For a timer ending at 12:00:00 with a grace of 30, fixes
                    // before 12:00:30 return false.
                    if (outdoorMode)
                    {
                        Timestamp graceStatus = activeStripCheck.getStatus();
                        boolean graceEnded;
                        Date timerDate;
                        if ((graceStatus != null) && ((timerDate = graceStatus.date) != null))
                        {
                            Context graceCtx = AppBootstrap.appContext;
                            long grace = ServiceLocator.persistentConfig.readIntOrZero(graceCtx, KEY_GRACE_PERIOD) * 1000L;
                            graceEnded = new Date(timerDate.getTime() + grace).before(
                                    date != null ? date : StringUtils.now(graceCtx));
                        }
                        else
                        {
                            graceEnded = true;
                        }
                        if (!graceEnded)
                        {
                            return false;
                        }
                    }
                    // Any other case with an ended timer drops the pending check and its form, and
                    // this scan then goes on to be recorded as a new entry.
                    completeLinkedForm(activeStripCheck);
                    activeStripCheck.delete();
                    inspectionItem = null;
                    onSite = null;
                }
                activeStripCheck = null;
            }
            else
            {
                // While the timer is still running, an indoor scan is rejected. An outdoor fix is
                // ignored while it stays within the strip radius plus margin; once it leaves, the
                // pending check is cancelled and the fix is recorded as a new entry.
                if (!outdoorMode)
                {
                    SoundPool soundPool = SoundPlayer.getSoundPool();
                    int confirmSoundId = SoundPlayer.loadConfirmSound(ctx, soundPool);
                    if (soundPool != null && confirmSoundId != 0)
                    {
                        try
                        {
                            PrefStore config = ServiceLocator.persistentConfig;
                            int volume = config.readIntOrZero(ctx, "SOUND_VOLUME");
                            volume = volume < 0 ? 0 : volume > 100 ? 100 : volume;
                            float amp = volume / 100.0f;
                            int result = soundPool.play(confirmSoundId, amp, amp, 0, 0, 1.0f);
                            if (result == 0)
                            {
                                SoundPlayer.playingStreamId = confirmSoundId;
                            }
                        }
                        catch (Exception e)
                        {
                            // ignore
                        }
                    }
                    Toast.makeText(ctx, TranslationManager.getTranslation(StringIds.mpost_course_main_timer_pending),
                            Toast.LENGTH_LONG).show();
                    return false;
                }
                StripRecord trip = activeStripCheck.getReference();
                if (trip == null)
                {
                    return false;
                }
                if (trip.extraBlob == null)
                {
                    return false;
                }
                if (trip.extraDouble == null)
                {
                    return false;
                }
                if (isWithinRadius(location, trip, true))
                {
                    return false;
                }
                completeLinkedForm(activeStripCheck);
                activeStripCheck.delete();
                activeStripCheck = null;
                inspectionItem = null;
                onSite = null;
            }
        }
        else
        {
            inspectionItem = null;
            onSite = null;
        }
        Timestamp timer;
        // A new item is built. A remaining strip (sequence 1) whose extraInteger is a positive
        // number of seconds starts a timed check ending that many seconds plus 500 ms later: 60
        // gives 60500 ms. The item is then saved as sequence 5. date is dereferenced here, so a
        // timed check needs a non-null date.
        if (inspectionItem == null)
        {
            if (sequence == 1)
            {
                Integer timerSeconds = strip != null ? strip.extraInteger : null;
                if ((timerSeconds != null) && (timerSeconds.intValue() > 0))
                {
                    long delay = timerSeconds.intValue() * 1000L + 500L;
                    Date timerEnd = new Date(date.getTime() + delay);
                    timer = new Timestamp();
                    timer.date = timerEnd;
                    sequence = 5;
                }
                else
                {
                    timer = null;
                }
            }
            else
            {
                timer = null;
            }
            // Indoor scans of a known strip store that strip's reference and technology. GPS fixes
            // and scans with no strip store the raw tag id and the technology they were given.
            String ref = !outdoorMode && (strip != null) ? strip.reference : tagId;
            technology = !outdoorMode && (strip != null) ? strip.technology : technology;
            inspectionItem = new InspectionItem(ref, technology, date, sequence, remark);
            inspectionItem.owner = tour;
            inspectionItem.entity.roundId = tour.getRecordKey();
            inspectionItem.reference = strip;
            inspectionItem.entity.thirdNote = strip != null ? strip.stripId : null;
        }
        else
        {
            timer = null;
        }
        if (outdoorMode)
        {
            onSite = new TrackPoint(location.getLatitude(), location.getLongitude(), null, date);
        }
        // When there is no position yet and the course tracks GPS, a fix taken no earlier than the
        // configured delay before the check is attached. A delay of 120 accepts fixes from date
        // minus 120000 ms onward. A completed timed check already carries its stored blob, so it
        // skips this lookup.
        if ((onSite == null) && tour.getRound().entity.trackGpsPositions)
        {
            long since = date.getTime() - ServiceLocator.persistentConfig.readIntOrZero(
                    ctx, "ACCEPTABLE_STRIPCHECKED_GPS_TIME_DELAY") * 1000L;
            onSite = GpsManager.getFreshFix(new Date(since));
        }
        SoundPlayer.playAlert(ctx);
        inspectionItem.entity.dateUtc = date;
        // The rank is the tour's countValid value read just before this save, and the timer (or
        // null) is stored in the location field.
        int rank = tour.countValid();
        inspectionItem.entity.rank = rank;
        inspectionItem.entity.blob = onSite;
        inspectionItem.entity.location = timer;
        inspectionItem.save();
        tour.strips = null;
        // An item whose sequence is 5 is not uploaded yet; it becomes the pending check instead.
        // Every other saved item queues a SendTourCheckpointQAE.
        if (inspectionItem.getSequence() != 5)
        {
            MPostHelper.requestUpload(new SendTourCheckpointQAE(inspectionItem.getRecordKey()));
        }
        else
        {
            activeStripCheck = inspectionItem;
        }
        if (sequence == 6)
        {
            // The report is uploaded only when there is photo-set image data, an inspection or
            // getLabel2 text.
            boolean completed = !StringUtils.isEmpty(inspectionItem.getPhotoSet().getImageData());
            boolean hasInspection = inspectionItem.getInspection() != null;
            boolean hasComment = !StringUtils.isEmpty(inspectionItem.getLabel2());
            if (completed || hasInspection || hasComment)
            {
                MPostHelper.requestUpload(
                        new SendTourCheckpointReportQAE(inspectionItem.getRecordKey()));
            }
            final String eventId = inspectionItem.entity.remark;
            if (!StringUtils.isEmpty(eventId))
            {
                final EventState state = MPostHelper.instantiateWithString(
                        EventState.class, eventId);
                if (state != null)
                {
                    // The linked event form is synced, with Close when its isClosed flag is
                    // non-zero and with Save otherwise.
                    final ItemAction action = state.entity.isClosed != 0 ?
                            ItemAction.Close : ItemAction.Save;
                    state.sync(action, false);
                }
            }
        }
        if (strip != null)
        {
            // Only a sequence 1 item removes its strip from stripList. A sequence 5 strip stays in
            // the list, and getRemainingStrips hides it while its check is pending.
            if (inspectionItem.getSequence() == 1)
            {
                stripList.remove(strip);
            }
            // A strip's extraFour event is announced together with the new item's key when the
            // item is sequence 1 or 5 and not flagged.
            boolean wasExec =
                    inspectionItem.getSequence() == 1 || inspectionItem.getSequence() == 5;
            if (wasExec && !inspectionItem.entity.flagged)
            {
                String eventId = strip.extraFour;
                if (!StringUtils.isEmpty(eventId))
                {
                    Bundle extras = new Bundle();
                    extras.putString(EXTRA_EVENT_ID, eventId);
                    extras.putString(EXTRA_STRIPCHECKED_ID, inspectionItem.getRecordKey());
                    StringUtils.sendBroadcast(ctx, BROADCAST_TOUR_EVENT, extras);
                }
            }
        }
        // Every successful path ends with this broadcast naming the saved item.
        Bundle extras = new Bundle();
        extras.putString(EXTRA_STRIPCHECKED_ID, inspectionItem.getRecordKey());
        StringUtils.sendBroadcast(ctx, BROADCAST_TOUR_STRIPCHECKED, extras);
        return true;
    }


    // True only when Bluetooth is available and at least one course item has technology "BLE". The
    // loop stops at the first match.
    public static boolean hasBleStrips(ChecklistEntry round)
    {
        boolean found = false;
        if ((round != null) && ServiceLocator.config.isBluetoothAvailable(AppBootstrap.appContext))
        {
            Iterator<StripRecord> iterator = round.getItems().iterator();
            StripRecord strip;
            while (iterator.hasNext() & !found)
            {
                strip = iterator.next();
                found = "BLE".equals(strip.technology);
            }
        }
        return found;
    }


    // True when the course has a positive GPS tracking interval, or, failing that, when at least
    // one course item has technology "GPS". A null interval counts as 0.
    public static boolean hasGpsStrips(ChecklistEntry round)
    {
        boolean found = false;
        if (round != null)
        {
            int interval = round.entity.gpsTrackingInterval != null ?
                    round.entity.gpsTrackingInterval : 0;
            if (interval > 0)
            {
                found = true;
            }
            else
            {
                Iterator<StripRecord> iterator = round.getItems().iterator();
                StripRecord strip;
                while (iterator.hasNext() & !found)
                {
                    strip = iterator.next();
                    found = "GPS".equals(strip.technology);
                }
            }
        }
        return found;
    }


    // Starts a new round only when the tour feature key exists, a context and a course are given,
    // no tour is active and a user is logged in. Otherwise it returns null and changes nothing.
    public static synchronized RoundStrips startRound(ChecklistEntry round, String userId)
    {
        Context ctx = AppBootstrap.appContext;
        String employeeId = SessionManager.getUserId();
        RoundStrips result = null;
        if ((ServiceLocator.persistentConfig.hasKey(ctx, KEY_TOUR_ENABLED)) && (ctx != null) &&
                (round != null) && (loadCurrentTour() == null) && !StringUtils.isEmpty(employeeId))
        {
            Date startDate = StringUtils.now(ctx);
            result = new RoundStrips();
            result.round = round;
            result.entity.courseId = round.getRecordKey();
            result.entity.startDate = startDate;
            result.entity.isEnded = false;
            // The new round is synced first, so its record key exists before the start action is
            // built.
            result.sync();
            String roundId = result.getRecordKey();
            Stamp shift = MPostHelper.getActiveShift();
            StartRoundQAE startAction = new StartRoundQAE(0);
            // The action keeps the local round id (its execute loads the round by it) and the
            // user who starts the round.
            startAction.roundId = roundId;
            startAction.startUserId = employeeId;
            // The userId argument goes into scheduledEventId, while the start user is always the
            // session user.
            startAction.scheduledEventId = userId;
            startAction.tripJobOccurrence = shift;
            MPostHelper.requestUpload(startAction);
            // currentTour and stripList must be set before the beacons below are replayed, because
            // onTagScanned reads both through loadCurrentTour and would otherwise drop every scan.
            currentTour = result;
            stripList = new ArrayList<StripRecord>(result.getRound().getItems());
            activeStripCheck = null;
            Context appCtx;
            if ((nfcReceiver == null) && ((appCtx = AppBootstrap.appContext) != null))
            {
                nfcReceiver = new NfcTagReceiver();
                StringUtils.registerReceiver(appCtx, "Broadcast.TAG_DISCOVERED",
                        nfcReceiver);
            }
            if (hasBleStrips(round))
            {
                if ((bleReceiver == null) && ((appCtx = AppBootstrap.appContext) != null))
                {
                    bleReceiver = new BleDeviceReceiver();
                    ServiceLocator.config.addReceiver(appCtx, bleReceiver);
                }
                // beacons already in range count as scanned
                Iterator iterator = ServiceLocator.config.getScannedDevices().iterator();
                BeaconRecord oneDevice;
                while (iterator.hasNext())
                {
                    oneDevice = (BeaconRecord) iterator.next();
                    onTagScanned(oneDevice.address, "BLE");
                }
            }
            if ((hasGpsStrips(currentTour.getRound())) && (gpsListener == null) &&
                    ((appCtx = AppBootstrap.appContext) != null))
            {
                gpsListener = new GpsLocationListener(currentTour);
                ServiceLocator.eventBus.addListener(appCtx, gpsListener);
            }
            SoundPool soundPool = SoundPlayer.getSoundPool();
            SoundPlayer.loadAlertSound(ctx, soundPool);
            SoundPlayer.loadConfirmSound(ctx, soundPool);
        }
        return result;
    }


    // Stores the tour's key as the on-hold tour, which makes onTagScanned and the GPS listener
    // ignore input for it. It then queues a progress-change action stamped with the current time
    // and the flag true.
    public static void putOnHold(RoundStrips tour)
    {
        if (tour != null)
        {
            Context ctx = AppBootstrap.appContext;
            ServiceLocator.preferences.putStringValue(ctx, PREF_ON_HOLD_TOUR,
                    tour.getRecordKey());
            MPostHelper.requestUpload(new NotifyTourProgressChangeQAE(
                    tour.getRecordKey(), StringUtils.now(ctx), true));
        }
    }


    // Forwards each tag-discovered broadcast to onTagScanned as an NFC read. A missing extra gives
    // a null id, which onTagScanned ignores.
    public static final class NfcTagReceiver extends BroadcastReceiver
    {
        @Override
        public final void onReceive(Context context, Intent intent)
        {
            if (StringUtils.isAction(intent, "Broadcast.TAG_DISCOVERED"))
            {
                String tagId = intent.getStringExtra("NFCManager.ExtraTagId");
                onTagScanned(tagId, "NFC");
            }
        }
    }

    // Forwards each scanned device id to onTagScanned as a BLE read, so the reversed-id matching
    // is never applied to it.
    public static final class BleDeviceReceiver extends BroadcastReceiver
    {
        @Override
        public final void onReceive(Context context, Intent intent)
        {
            if (StringUtils.isAction(intent, "IBleManager.DEVICE_SCANNED"))
            {
                String tagId = intent.getStringExtra("DEVICE_ID");
                onTagScanned(tagId, "BLE");
            }
        }
    }


    // Turns GPS fixes into checkpoints in one of two modes. With a positive tracking interval it
    // saves one position entry per interval. Otherwise it detects entry into strip radii and
    // passes each fix to checkStrip.
    public static final class GpsLocationListener implements LocationCallback
    {
        /**
         * intervalNSec is the course interval in nanoseconds and lastFixNSec is the time of the
         * last position entry. targetStrip is the last strip that a fix recorded or cancelled.
         */
        public final long intervalNSec;
        public long lastFixNSec;
        public StripRecord targetStrip;


        public GpsLocationListener(RoundStrips round)
        {
            ArrayList array = null;
            StripRecord lastTarget = null;
            ChecklistEntry course = round != null ? round.getRound() : null;
            Integer readingSec = course != null ? course.entity.gpsTrackingInterval : null;
            long lastFix = 0L;
            // Seconds become nanoseconds: an interval of 30 gives 30,000,000,000.
            this.intervalNSec = readingSec != null ? readingSec.longValue() * 1000000000L : 0L;
            if (intervalNSec > 0L)
            {
                if (round != null)
                {
                    array = round.getStrips();
                }
                if (array != null)
                {
                    // The newest saved item with a dated position sets lastFixNSec, with
                    // milliseconds times 1,000,000. With a 30 s interval and a last fix taken 20 s
                    // before a restart, the next entry comes about 10 s later rather than at once.
                    for (int ix = array.size() - 1; ix >= 0; ix--)
                    {
                        TrackPoint bestGuess = ((InspectionItem) array.get(ix)).entity.blob;
                        if (bestGuess != null)
                        {
                            Date bestDate = bestGuess.endTime;
                            if (bestDate != null)
                            {
                                lastFix = 1000000L * bestDate.getTime();
                                break;
                            }
                        }
                    }
                }
                lastFixNSec = lastFix;
            }
            else
            {
                // In radius mode, the strip of the newest saved item that has both a position and
                // a strip becomes the starting target.
                List strips = round != null ? round.getStrips() : null;
                if (strips != null)
                {
                    for (int ix = strips.size() - 1; ix >= 0; ix--)
                    {
                        InspectionItem oneItem = (InspectionItem) strips.get(ix);
                        if ((oneItem.entity.blob != null) && (oneItem.getReference() != null))
                        {
                            lastTarget = oneItem.getReference();
                            break;
                        }
                    }
                }
                targetStrip = lastTarget;
            }
        }


        @Override
        public final void onLocationChanged(Location location)
        {
            // The lock is the class lock used by the static synchronized methods, so a fix never
            // interleaves with a scan or with endRound.
            synchronized (TourManager.class)
            {
            Context ctx = AppBootstrap.appContext;
            RoundStrips round = TourManager.loadCurrentTour();
            if ((ctx != null) && (location != null) && (round != null) && !TourManager.isTourOnHold(round))
            {
                PrefStore config = ServiceLocator.persistentConfig;
                // Fixes whose accuracy is at least GPS_ACCURACY_MAX are dropped. When the setting
                // is 0 or missing, every fix is dropped.
                if (location.getAccuracy() >= config.readIntOrZero(ctx, "GPS_ACCURACY_MAX"))
                {
                    return;
                }
                Date fixTime = StringUtils.now(ctx);
                StripRecord strip = null;
                if (intervalNSec > 0L)
                {
                    // periodic tracking: record a position entry once per interval
                    long utcNSec = fixTime.getTime() * 1000000L;
                    // Only the current time is compared, not the fix's own timestamp. The entry is
                    // saved as sequence 1 with a translated note, no reference and the fix's
                    // position, and it is uploaded at once. The method returns after this block
                    // even when no entry was due, so periodic tracking never checks strips.
                    if ((utcNSec - lastFixNSec) >= intervalNSec)
                    {
                        SoundPlayer.playAlert(ctx);
                        String note = TranslationManager.getTranslation(StringIds.mpost_tour_roundentry_gps);
                        InspectionItem item =
                                new InspectionItem(null, null, fixTime, 1, note);
                        item.owner = round;
                        item.entity.roundId = round.getRecordKey();
                        int rank = round.countValid();
                        item.entity.rank = rank;
                        TrackPoint point =
                                new TrackPoint(location.getLatitude(), location.getLongitude(), null, fixTime);
                        item.entity.blob = point;
                        item.save();
                        round.strips = null;
                        MPostHelper.requestUpload(new SendTourCheckpointQAE(item.getRecordKey()));
                        Bundle extras = new Bundle();
                        extras.putString(EXTRA_STRIPCHECKED_ID, item.getRecordKey());
                        StringUtils.sendBroadcast(ctx, BROADCAST_TOUR_STRIPCHECKED, extras);
                        lastFixNSec = utcNSec;
                    }
                    return;
                }
                // While the fix is still inside the last target strip, the same strip is not
                // recorded again. Processing goes on only when that strip is the one whose timed
                // check is pending, so the check can still be completed.
                if (TourManager.isWithinRadius(location, targetStrip, false))
                {
                    // still at the last checked strip: go on only while its timed check is pending
                    InspectionItem activeItem = TourManager.activeStripCheck;
                    if (activeItem == null)
                    {
                        return;
                    }
                    StripRecord reference = activeItem.getReference();
                    if (reference == null)
                    {
                        return;
                    }
                    String id = reference.stripId;
                    if (!(id == null ? "" : id).equals(targetStrip.stripId))
                    {
                        return;
                    }
                }
                StripRecord candidate;
                found:
                {
                    InspectionItem activeItem = TourManager.activeStripCheck;
                    // A pending check with an empty firstNote is tried first, so being inside its
                    // strip completes it. After that, the first remaining strip within its radius
                    // is tried.
                    if ((activeItem != null) &&
                            StringUtils.isEmpty(activeItem.entity.firstNote))
                    {
                        candidate = TourManager.activeStripCheck.getReference();
                        if (TourManager.isWithinRadius(location, candidate, false))
                        {
                            break found;
                        }
                    }
                    List list = TourManager.stripList;
                    if (list != null)
                    {
                        Iterator iterator = list.iterator();
                        while (iterator.hasNext())
                        {
                            StripRecord record = (StripRecord) iterator.next();
                            if (TourManager.isWithinRadius(location, record, false))
                            {
                                candidate = record;
                                break found;
                            }
                        }
                    }
                    candidate = null;
                }
                int seq;
                if (candidate != null)
                {
                    strip = candidate;
                    seq = 1;
                }
                else
                {
                    // No remaining strip matched, so any course strip within radius is recorded as
                    // sequence 2. With no match at all, sequence 0 is passed with a null strip,
                    // which can only cancel a pending check.
                    ChecklistEntry roundEntry = round.getRound();
                    if (roundEntry != null)
                    {
                        for (StripRecord record : roundEntry.getItems())
                        {
                            if (TourManager.isWithinRadius(location, record, false))
                            {
                                strip = record;
                                break;
                            }
                        }
                    }
                    seq = strip != null ? 2 : 0;
                }
                // The target changes only when checkStrip reports success. A cancellation passes a
                // null strip, so it clears the target.
                if (TourManager.checkStrip(seq, strip, fixTime, null, null, null, location))
                {
                    targetStrip = strip;
                }
            }
            }
        }
    }
}
