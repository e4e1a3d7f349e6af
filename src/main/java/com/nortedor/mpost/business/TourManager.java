/*
 * Keeps the single active tour (a round over a course) in static state and turns NFC, BLE,
 * scanned-code and GPS detections into saved checkpoint records. getCurrentTour loads the started
 * round once per process, rebuilds the strips still expected and any pending timed checkpoint from
 * the checkpoints already saved, and registers NFC, BLE and GPS listeners that match the course's
 * strip technologies; startTour and endCurrentTour set up and tear down the same state. Tag
 * detections go through handle_checkPoint and GPS fixes through GpsChangeReceiver, and both end in
 * onCheckpointDiscovered, which runs the time-at-position timer, saves the checkpoint, queues its
 * upload and broadcasts it. The static fields are changed only from code that holds the class
 * lock, either as static synchronized methods or through the explicit lock in the GPS listener.
 */
package com.nortedor.mpost.business;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.widget.Toast;

import com.nortedor.mpost.LegacyTools;
import com.nortedor.mpost.R;
import com.nortedor.mpost.business.dom.CheckpointTimerBSE;
import com.nortedor.mpost.business.dom.CourseBSE;
import com.nortedor.mpost.business.dom.EventBSE;
import com.nortedor.mpost.business.dom.RoundBSE;
import com.nortedor.mpost.business.dom.RoundIncidentBSE;
import com.nortedor.mpost.business.dom.RoundIncidentOccurrenceBSE;
import com.nortedor.mpost.business.dom.StripBSE;
import com.nortedor.mpost.business.dom.StripCheckedBSE;
import com.nortedor.mpost.dataaccess.DataContext;
import com.nortedor.mpost.dataaccess.dom.MissionTaskOccurrenceDAE;
import com.nortedor.mpost.dataaccess.dom.RoundDAE;
import com.nortedor.mpost.dataaccess.dom.StripDAE;
import com.nortedor.mpost.gps.GPSManager;
import com.nortedor.mpost.nfc.NFCManager;
import com.nortedor.mpost.queued.action.EndRoundQAE;
import com.nortedor.mpost.queued.action.NotifyTourProgressChangeQAE;
import com.nortedor.mpost.queued.action.SendTourCheckpointQAE;
import com.nortedor.mpost.queued.action.SendTourCheckpointReportQAE;
import com.nortedor.mpost.queued.action.StartRoundQAE;
import com.nortedor.shared.BroadcastManager;
import com.nortedor.shared.ConfigurationManager;
import com.nortedor.shared.IGPSManager;
import com.nortedor.shared.Repository;
import com.nortedor.shared.Tools.Dates;
import com.nortedor.shared.Tools.Strings;
import com.nortedor.shared.ble.BLEDevice;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Static-only holder of the tour state; the private constructor keeps it from being instantiated.
 */
public final class TourManager {

    /**
     * Values a caller can pass as incompleteReason to endCurrentTour, which writes the given
     * Integer to the round record as it is.
     */
    public final static int INCOMPLETE_REASON_MISSING_OR_DEFECTIVE_TAG = 0;
    public final static int INCOMPLETE_REASON_AREA_OR_TAG_INACCESSIBLE = 1;
    public final static int INCOMPLETE_REASON_STARTED_TOUR_IN_ERROR = 2;
    public final static int INCOMPLETE_REASON_TEST_TRAINING = 3;
    public final static int INCOMPLETE_REASON_CALL_OUT_ON_EMERGENCY = 4;
    public final static int INCOMPLETE_REASON_OTHER = 5;
    public final static int INCOMPLETE_REASON_OTHER_JUSTIFIED = 6;
    /**
     * Broadcast actions sent through BroadcastManager, each paired with an EXTRA_ key for the
     * string id it carries; BROADCAST_TOUR_ENDED and BROADCAST_TOUR_UNKNOWNTAG are sent with no
     * extras, and BROADCAST_TOUR_STRIPCHECKED is also sent without one when a timer is dropped on
     * GPS exit.
     */
    public final static String BROADCAST_TOUR_STRIPCHECKED = "TourManager.BROADCAST_TOUR_STRIPCHECKED";
    public final static String EXTRA_STRIPCHECKED_ID = "TourManager.EXTRA_STRIPCHECKED_ID";
    public final static String BROADCAST_TOUR_ROUNDINCIDENT = "TourManager.BROADCAST_TOUR_ROUNDINCIDENT";
    public final static String EXTRA_ROUNDINCIDENT_ID = "TourManager.EXTRA_ROUNDINCIDENT_ID";
    public final static String BROADCAST_TOUR_EVENT = "TourManager.BROADCAST_TOUR_EVENT";
    public final static String EXTRA_EVENT_ID = "TourManager.EXTRA_EVENT_ID";
    public final static String BROADCAST_TOUR_ENDED = "TourManager.BROADCAST_TOUR_ENDED";
    public final static String BROADCAST_TOUR_UNKNOWNTAG = "TourManager.BROADCAST_TOUR_UNKNOWNTAG";
    /**
     * Each receiver field is non-null only while its listener is registered; the register methods
     * skip creation when it is set, so repeated calls do not register twice.
     */
    private static NfcTagDiscoveredReceiver m_nfcTagDiscoveredReceiver;
    private static BLEScanReceiver m_bleScanReceiver;
    private static GpsChangeReceiver m_gpsChangeReceiver;
    private static RoundBSE m_currentTour;
    /**
     * Set once the lazy load in getCurrentTour has run, even when it found no tour, so after
     * loading a null m_currentTour means there is no tour rather than that it was not looked up.
     */
    private static boolean m_currentTourLoaded;
    /**
     * Course strips not yet confirmed by a checkpoint, or null when there is no tour; findExpected
     * matches scans against this list and onCheckpointDiscovered removes a strip once a type 1
     * checkpoint confirms it.
     */
    private static List<StripDAE> m_expectedTourTags;
    /**
     * The saved checkpoint of type 5 whose time-at-position timer is running, or null; while it is
     * set, other tag scans are rejected until it expires, and onCheckpointDiscovered replaces it,
     * deletes it or leaves it in place.
     */
    private static StripCheckedBSE m_timedCheckpoint;


    private TourManager() {
    }


    // MAIN LOGIC

    public static synchronized RoundBSE getCurrentTour() {
        // The load runs only once; without a session the round stays null, the expected list and
        // timer then come out null as well, and the flag is still set.
        if (m_currentTourLoaded == false) {
            if (SessionManager.getSession() != null) {
                m_currentTour = DOMServices.Round.getStarted();
            }
            // Rebuilds in-memory progress from the round's saved checkpoints, so a tour reloaded
            // after a restart does not expect strips already checked and still knows about a
            // pending timer.
            m_expectedTourTags = initExpectedTourTags(m_currentTour);
            m_timedCheckpoint = initTimedCheckpoint(m_currentTour);
            if (m_currentTour != null) {
                registerNfcTagDiscoveredReceiver();
                // Each listener is registered only when the course uses that technology; NFC is
                // registered for any current tour.
                if (shouldListenBLEDevices(m_currentTour.getCourse())) {
                    registerBleScanReceiver();
                }
                if (shouldListenGpsChanges(m_currentTour.getCourse())) {
                    registerGpsChangeReceiver(m_currentTour);
                }
                if (shouldPrepareTimerSound(m_currentTour.getCourse())) {
                    SoundManager.prepareForTourWithTimer(ApplicationServer.getApplicationContext());
                }
            }
            m_currentTourLoaded = true;
        }

        return m_currentTour;
    }

    /**
     * Returns true only when the given server id matches the server id of the local current round,
     * found by loading its RoundDAE through the local string id; an empty argument, no current
     * tour or an unknown record gives false.
     */
    public static synchronized boolean onServerTourEnded(String tourServerID) {
        if (Strings.isEmpty(tourServerID) == false) {
            Context context = ApplicationServer.getApplicationContext();
            RoundBSE currentTour = getCurrentTour();
            String currentTourStringId = (currentTour != null) ? currentTour.getStringID() : null;
            RoundDAE currentTourDAE = (Strings.isEmpty(currentTourStringId) == false) ? DataContext.FindObjectById(context, RoundDAE.class, currentTourStringId) : null;
            String currentTourServerId = (currentTourDAE != null) ? currentTourDAE.getServerId() : null;
            if (tourServerID.equals(currentTourServerId) == true) {
                // The on-hold marker is cleared first so the persisted key does not keep naming a
                // round that is about to end.
                if (isOnHold(currentTour)) {
                    Repository.getPersistentManager().setString(context, "ON_HOLD_TOUR_ID", null);
                }
                // Passing nulls stores no incomplete reason or justification and lets
                // endCurrentTour look up the awaiting mission occurrence itself.
                TourManager.endCurrentTour(null, null, null);
                BroadcastManager.send(context, BROADCAST_TOUR_ENDED);
                return true;
            }
        }

        return false;
    }

    /**
     * Returns null and changes nothing unless tours are enabled in configuration, a context and
     * course exist, a user is logged in and no tour is already current.
     */
    public static synchronized RoundBSE startTour(CourseBSE course, String occurrenceID) {
        RoundBSE tour = null;
        Context context = ApplicationServer.getApplicationContext();
        String userID = SessionManager.getUserID();

        boolean tourEnabled = Repository.getConfigurationManager().getBoolean(context, "TOUR_ENABLED");
        // getCurrentTour here also runs the lazy load, so a round already marked started in
        // storage blocks a new one.
        if (tourEnabled && context != null && course != null && getCurrentTour() == null && Strings.isEmpty(userID) == false) {
            Date date = Dates.getServerNow(context);

            tour = new RoundBSE(course, date);
            tour.Save();

            // The start is queued with the user, the given occurrence and the running trip job
            // occurrence; the round itself is saved locally before that.
            ActionQueue.enqueueAction(new StartRoundQAE(tour.getStringID(), userID, occurrenceID, DOMServices.Trip.getRunningTripJobOccurrence()));

            m_currentTour = tour;
            // A fresh round has no checkpoints, so every course strip is expected and no timer can
            // be pending.
            m_expectedTourTags = new ArrayList<>(m_currentTour.getCourse().getStrips());
            m_timedCheckpoint = null;
            registerNfcTagDiscoveredReceiver();
            if (shouldListenBLEDevices(course)) {
                registerBleScanReceiver();

                // initial population
                List<BLEDevice> devices = Repository.getBLEManager().nearbyDevices();
                for (BLEDevice device : devices) {
                    handle_bleDeviceScan(device.getAddress());
                }
            }
            if (shouldListenGpsChanges(m_currentTour.getCourse())) {
                registerGpsChangeReceiver(m_currentTour);
            }
            if (shouldPrepareTimerSound(m_currentTour.getCourse())) {
                SoundManager.prepareForTourWithTimer(context);
            }
        }

        return tour;
    }

    /**
     * Does nothing when no tour is current. Listeners and in-memory state are cleared before the
     * record is updated, and because the loaded flag stays set, later calls to getCurrentTour
     * return null instead of reloading.
     */
    public static synchronized void endCurrentTour(Integer incompleteReason, String justifyReason, String occurrenceID) {
        RoundBSE round = getCurrentTour();
        if (round != null) {
            Context context = ApplicationServer.getApplicationContext();

            unregisterNfcTagDiscoveredReceiver();
            unregisterBleScanReceiver();
            unregisterGpsChangeReceiver();
            m_currentTour = null;
            m_expectedTourTags = null;
            m_timedCheckpoint = null;

            Date endDate = Dates.getServerNow(context);
            String roundStringID = round.getStringID();
            if (Strings.isEmpty(roundStringID) == false) {
                // The per-round lock from LockManager guards the load, change and save of the
                // RoundDAE; release is in finally so a failure while saving does not keep the
                // round locked.
                Object roundLock = LockManager.acquire("Round", roundStringID);
                try {
                    synchronized (roundLock) {
                        RoundDAE roundDAE = DataContext.FindObjectById(context, RoundDAE.class, roundStringID);
                        if (roundDAE != null) {
                            roundDAE.setEndDate(endDate);
                            roundDAE.setIsEnded(true);
                            roundDAE.setIncompleteReason(incompleteReason);
                            roundDAE.setJustifyReason(justifyReason);
                            DataContext.SaveObject(context, roundDAE);
                        }
                    }
                } finally {
                    LockManager.release("Round", roundStringID);
                }
            }

            // Without an explicit occurrence, the awaiting mission task occurrence of type Tour
            // for this course is used, or null when there is none.
            if (Strings.isEmpty(occurrenceID)) {
                MissionTaskOccurrenceDAE occurrenceDAE = MissionManager.getAwaitingTaskOccurrenceForTypeAndObjectID(context, "Tour", round.getCourse().getStringID());
                occurrenceID = (occurrenceDAE != null) ? occurrenceDAE.getId() : null;
            }

            ActionQueue.enqueueAction(new EndRoundQAE(round.getStringID(), SessionManager.getUserID(), occurrenceID));

            // The mission task is completed with the same end date that was written to the round.
            MissionManager.onMissionTaskCompleted(context, occurrenceID, endDate);

            CourseBSE course = round.getCourse();
            if (course != null) {
                // Usage count goes up by one per ended round, for example 4 becomes 5, and the
                // statistics broadcast follows the save.
                course.setLastUsageCount(course.getLastUsageCount() + 1);
                course.Save();

                BroadcastManager.send(context, "Broadcast.STATISTICS_UPDATED");
            }

            ScheduledEventManager.performNotifications(context);
        }
    }

    /**
     * Records an incident occurrence as a checkpoint of type 3 with no tag reference and no strip,
     * using the incident's name as its text; it is saved and broadcast but not queued for sending
     * here. Without a current tour, an occurrence or a context, nothing happens.
     */
    public static synchronized void handle_darEntry(RoundIncidentOccurrenceBSE rio) {
        RoundBSE tour = getCurrentTour();
        Context context = ApplicationServer.getApplicationContext();
        if (tour != null && rio != null && context != null) {
            String measurement = rio.getRoundIncident().getName();
            StripCheckedBSE sc = new StripCheckedBSE(null, null, Dates.getServerNow(context), 3, measurement);
            sc.setRound(tour);
            sc.setRank(tour.getNextStripCheckedRank());
            sc.Save();
            // Invalidated after saving so later reads of the round's checkpoints include this one.
            tour.invalidateStripCheckedsCache();

            Bundle bundle = new Bundle();
            bundle.putString(EXTRA_STRIPCHECKED_ID, sc.getStringID());
            BroadcastManager.send(context, BROADCAST_TOUR_STRIPCHECKED, bundle);
        }
    }

    /**
     * Returns a new list, so callers can change it without touching the shared state. A strip with
     * a running timer stays in the expected list, because only type 1 checkpoints remove strips,
     * and it is taken out here; for example, expected A, B, C with a timer on B gives A, C.
     * Returns an empty list when there is no tour.
     */
    public static synchronized List<StripDAE> getRemainingExpectedStrips() {
        List<StripDAE> strips = new ArrayList<StripDAE>();
        if (m_expectedTourTags != null) {
            strips.addAll(m_expectedTourTags);

            if (m_timedCheckpoint != null) {
                StripDAE timedStrip = m_timedCheckpoint.getStrip();
                if (timedStrip != null) {
                    String timedStripId = timedStrip.getId();
                    for (int i = 0; i < strips.size(); i ++) {
                        StripDAE strip = strips.get(i);
                        if (strip.getId().equals(timedStripId)) {
                            strips.remove(i);
                            break;
                        }
                    }
                }
            }
        }
        return strips;
    }

    /**
     * A round is on hold when its string id equals the id stored under ON_HOLD_TOUR_ID; a null
     * round or an empty stored value gives false.
     */
    public static boolean isOnHold(RoundBSE round) {
        if (round != null) {
            Context context = ApplicationServer.getApplicationContext();
            String tourIdOnHold = Repository.getPersistentManager().getString(context, "ON_HOLD_TOUR_ID");
            if (Strings.isEmpty(tourIdOnHold) == false) {
                String tourId = round.getStringID();
                return tourIdOnHold.equals(tourId);
            }
        }

        return false;
    }

    /**
     * Stores this round's id as the one on hold and queues a progress change with the flag true;
     * scans and GPS fixes for it are ignored while the id matches.
     */
    public static void suspendTour(RoundBSE round) {
        if (round != null) {
            Context context = ApplicationServer.getApplicationContext();
            Repository.getPersistentManager().setString(context, "ON_HOLD_TOUR_ID", round.getStringID());
            ActionQueue.enqueueAction(new NotifyTourProgressChangeQAE(round.getStringID(), Dates.getServerNow(context), true));
        }
    }

    /**
     * Any stored id is cleared, whichever round it names, and the resume notice with the flag
     * false is queued only when an id was stored.
     */
    public static void resumeTour(RoundBSE round) {
        if (round != null) {
            Context context = ApplicationServer.getApplicationContext();
            String tourIdOnHold = Repository.getPersistentManager().getString(context, "ON_HOLD_TOUR_ID");
            if (Strings.isEmpty(tourIdOnHold) == false) {
                Repository.getPersistentManager().setString(context, "ON_HOLD_TOUR_ID", null);
                ActionQueue.enqueueAction(new NotifyTourProgressChangeQAE(round.getStringID(), Dates.getServerNow(context), false));
            }
        }
    }

    /**
     * Entry point for tags found outside the receivers; tagType values such as "BARCODE_1D" and
     * "QRCODE-UNSIGNED" change how an unmatched code is handled in handle_checkPoint.
     */
    public static void handleTagDiscovered(String tagID, String tagType) {
        handle_checkPoint(tagID, tagType);
    }

    /**
     * Both checks call getCurrentTour, so they may also run the lazy load and register listeners.
     */
    public static boolean shouldEnableBluetooth() {
        RoundBSE round = getCurrentTour();
        return (round != null) ? shouldListenBLEDevices(round.getCourse()) : false;
    }

    public static boolean shouldEnableNfc() {
        RoundBSE round = getCurrentTour();
        return (round != null) ? shouldListenNfcTags(round.getCourse()) : false;
    }


    // BLE, NFC AND GPS HELPERS

    private static StripCheckedBSE initTimedCheckpoint(RoundBSE round) {
        if (round != null) {
            List<StripCheckedBSE> checkPoints = round.getStripCheckeds();
            for (StripCheckedBSE checkPoint : checkPoints) {
                if (checkPoint.getType() == 5) {
                    return checkPoint;
                }
            }
        }

        return null;
    }

    /**
     * Starts from all course strips and removes one entry per saved checkpoint of any type other
     * than 5 that has a strip, matched by id. For example, course A, B, C with checkpoints A (type
     * 1) and B (type 5) leaves B, C.
     */
    private static List<StripDAE> initExpectedTourTags(RoundBSE round) {
        List<StripDAE> strips = null;
        if (round != null) {
            strips = new ArrayList<StripDAE>(round.getCourse().getStrips());
            List<StripCheckedBSE> checkPoints = round.getStripCheckeds();
            for (StripCheckedBSE checkPoint : checkPoints) {
                if (checkPoint.getType() != 5) {
                    StripDAE strip = checkPoint.getStrip();
                    if (strip != null) {
                        // Only the first entry with a matching id is removed, so a strip listed
                        // twice in the course needs two checkpoints to leave the list.
                        for (int i = 0; i < strips.size(); i ++) {
                            StripDAE existingStrip = strips.get(i);
                            if (existingStrip.getId().equals(strip.getId())) {
                                strips.remove(i);
                                break;
                            }
                        }
                    }
                }
            }
        }

        return strips;
    }

    /**
     * The device address is turned into a tag id so a BLE strip can be matched by reference like
     * any other tag.
     */
    private static void handle_bleDeviceScan(String deviceAddress) {
        String tagID = LegacyTools.bleDeviceAddressToTagID(deviceAddress);
        handle_checkPoint(tagID, "BLE");
    }

    private static void handle_nfcTagDiscovered(String tagID) {
        handle_checkPoint(tagID, "NFC");
    }

    /**
     * Classifies a scan and passes it to onCheckpointDiscovered. Scans are ignored with an empty
     * tag id, no context, no tour, or a tour on hold.
     */
    private static synchronized void handle_checkPoint(String tagID, String tagType) {
        Context context = ApplicationServer.getApplicationContext();
        RoundBSE tour = getCurrentTour();
        if (Strings.isEmpty(tagID) == false && context != null && tour != null && isOnHold(tour) == false) {
            tagType = Strings.emptyIfNull(tagType);
            boolean ble = tagType.equals("BLE");
            boolean barcode1D = tagType.equals("BARCODE_1D");
            boolean barcode2D = tagType.equals("QRCODE-UNSIGNED");
            boolean scannedCode = barcode1D || barcode2D;

            // Only tags that are neither BLE nor scanned codes can produce an unknown-tag
            // checkpoint; an unmatched BLE device or code keeps type 0, which
            // onCheckpointDiscovered does not record when there is no location.
            boolean stripCheckedByTag = !ble && !scannedCode;
            // When AcceptReversedTagID is on, the alternate form from NFCManager is matched as
            // well; BLE ids never use it.
            boolean includeReversedTag = Repository.getConfigurationManager().getBoolean(context, "AcceptReversedTagID") && !ble;
            String reversedTagID = (includeReversedTag) ? NFCManager.alternateStripReference(tagID) : null;
            int checkPointType = 0;
            String errorMessage = null;
            StripDAE strip = findExpected(tagID, reversedTagID);
            if (strip != null) {
                checkPointType = 1;
            } else {
                // A strip that is not expected is looked up in the course first and then through
                // DOMServices by reference.
                strip = findUnexpected(tour.getCourse(), tagID, reversedTagID);
                if (strip != null) {
                    String stripType = Strings.emptyIfNull(strip.getType());
                    // A known course strip that is not expected gives type 2 with the strip's name
                    // as text; when it belongs to another course the strip is dropped, so the
                    // checkpoint is saved without one.
                    if (stripType.equals("CourseStrip")) {
                        checkPointType = 2;
                        errorMessage = strip.getName();
                        String currentCourseID = tour.getCourse().getStringID();
                        String newCourseID = strip.getObjectID();
                        if (currentCourseID.equals(newCourseID) == false) {
                            strip = null;
                        }
                    } else if (stripType.equals("IncidentStrip")) {
                        StripBSE stripBSE = new StripBSE(strip);
                        RoundIncidentBSE incident = stripBSE.getRoundIncident();
                        if (incident != null) {
                            Bundle bundle = new Bundle();
                            bundle.putString(EXTRA_ROUNDINCIDENT_ID, incident.getStringID());
                            BroadcastManager.send(context, BROADCAST_TOUR_ROUNDINCIDENT, bundle);
                        }
                    } else if (stripType.equals("EventStrip")) {
                        EventBSE event = DOMServices.Event.getStartableEventById(strip.getObjectID());
                        if (event != null) {
                            Bundle bundle = new Bundle();
                            bundle.putString(EXTRA_EVENT_ID, event.getStringID());
                            BroadcastManager.send(context, BROADCAST_TOUR_EVENT, bundle);
                        }
                    }
                } else if (stripCheckedByTag) {
                    // Type 4 records an unknown NFC-style tag under the raw tag id, with a
                    // translated message.
                    checkPointType = 4;
                    errorMessage = TranslationManager.getString(R.string.mpost_course_main_unknown_tag);
                } else if (scannedCode) {
                    BroadcastManager.send(context, BROADCAST_TOUR_UNKNOWNTAG);
                }
            }

            Date serverNow = Dates.getServerNow(context);
            onCheckpointDiscovered(checkPointType, strip, serverNow, tagID, tagType, errorMessage, null);
        }
    }

    /**
     * Returns true when it saved a checkpoint or deleted a timer after a GPS exit, and false
     * otherwise. A non-null location marks the call as coming from GPS; tag scans pass null.
     */
    private static boolean onCheckpointDiscovered(int checkPointType, StripDAE strip, Date scanDate, String tagID, String tagType, String errorMessage, Location location) {
        Context context = ApplicationServer.getApplicationContext();
        RoundBSE tour = getCurrentTour();
        boolean gpsCheckpoint = location != null;
        if (context == null || tour == null) {

        } else if (checkPointType == 0) {
            // gps scan
            if (m_timedCheckpoint == null) {

            } else if (gpsCheckpoint == false) {

            } else {
                strip = m_timedCheckpoint.getStrip();
                if (strip == null) {

                } else if (strip.getGpsLocation() == null) {

                } else if (strip.getRadius() == null) {

                } else if (locationInGpsStripRadius(location, strip, true) == false) {
                    // For example, with a radius of 20 m and a margin of 5 m, a fix 26 m away
                    // deletes the timer while one 24 m away leaves it.
                    m_timedCheckpoint.Delete();
                    m_timedCheckpoint = null;
                    if (context != null) {
                        BroadcastManager.send(context, BROADCAST_TOUR_STRIPCHECKED);
                        SoundManager.playWrong(context);
                    }

                    return true;
                } else {

                }
            }
        } else {
            // tag or gps scan
            StripCheckedBSE checkPoint = null;
            IGPSManager.GPSCoordinates checkPointLocation = null;
            if (m_timedCheckpoint != null) {
                // The scan date decides expiry, so a timer counts as expired only after its
                // waiting time has passed.
                if (isTimerExpired(m_timedCheckpoint.getTimer(), scanDate)) {
                    // A scan of the same strip as the timer after expiry turns the timer into the
                    // real checkpoint instead of creating a new one.
                    boolean replaceTimer = (strip != null && Strings.emptyIfNull(strip.getId()).equals(m_timedCheckpoint.getStrip().getId()));
                    if (replaceTimer) {
                        // replace timer with real checkpoint
                        checkPoint = BusinessContext.getObject(StripCheckedBSE.class, m_timedCheckpoint.getStringID());
                        checkPoint.setType(1);
                        checkPoint.setFirstScanDate(m_timedCheckpoint.getDate());
                        checkPointLocation = checkPoint.getGpsLocation();
                        m_timedCheckpoint = null;
                        checkPointType = 6;
                    } else if (gpsCheckpoint == false) {
                        // timer expired so delete it
                        m_timedCheckpoint.Delete();
                        m_timedCheckpoint = null;
                    } else if (isTimerGracePeriodExpired(m_timedCheckpoint.getTimer(), scanDate)) {
                        // gps grace period expired so delete timer
                        m_timedCheckpoint.Delete();
                        m_timedCheckpoint = null;
                    } else {
                        // timer expired but within grace period so ignore gps scan
                        return false;
                    }
                } else if (gpsCheckpoint == false) {
                    // A tag scan while the timer is still running is rejected with a sound and a
                    // toast, and nothing is saved.
                    SoundManager.playWrong(context);
                    Toast.makeText(context, TranslationManager.getString(R.string.mpost_course_main_timer_pending), Toast.LENGTH_LONG).show();
                    // timer still pending
                    return false;
                } else {
                    // A GPS fix while the timer runs is ignored unless it falls outside the timed
                    // strip's radius plus margin; then the timer is deleted and this fix is
                    // recorded below.
                    StripDAE timedStrip = m_timedCheckpoint.getStrip();
                    if (timedStrip == null) {
                        return false;
                    } else if (timedStrip.getGpsLocation() == null) {
                        return false;
                    } else if (timedStrip.getRadius() == null) {
                        return false;
                    } else if (locationInGpsStripRadius(location, timedStrip, true)) {
                        // not out of timer radius yet so ignore gps scan
                        return false;
                    } else {
                        // out of radius anyway so delete timer
                        m_timedCheckpoint.Delete();
                        m_timedCheckpoint = null;
                    }
                }
            }

            // create checkpoint
            CheckpointTimerBSE timer = null;
            // A new record is built only when no timer was turned into this checkpoint.
            if (checkPoint == null) {
                if (checkPointType == 1 && strip != null) {
                    Integer timeAtPositionSeconds = strip.getTimeAtPositionSeconds();
                    if (timeAtPositionSeconds != null && timeAtPositionSeconds > 0) {
                        // For example, 30 seconds at position gives 30 * 1000 + 500 = 30500 ms, so
                        // the timer ends 30.5 s after the scan date.
                        long delayMilliseconds = 1000 * (long) (timeAtPositionSeconds) + 500;
                        long waitingLocalTime = scanDate.getTime() + delayMilliseconds;
                        Date waitingServerTime = new Date(waitingLocalTime);
                        timer = new CheckpointTimerBSE(waitingServerTime);
                        // The checkpoint becomes a pending timer of type 5 instead of a confirmed
                        // type 1, so its strip stays expected.
                        checkPointType = 5;
                    }
                }

                // Tag scans on a known strip store the strip's own reference and technology; GPS
                // checkpoints and tags with no strip store the raw tag id and type, which are null
                // for GPS.
                String baseRef = (gpsCheckpoint == false && strip != null) ? strip.getReference() : tagID;
                String baseType = (gpsCheckpoint == false && strip != null) ? strip.getTechnology() : tagType;
                checkPoint = new StripCheckedBSE(baseRef, baseType, scanDate, checkPointType, errorMessage);
                checkPoint.setRound(tour);
                checkPoint.setStrip(strip);
            }

            // populate checkpoint from discoverd values
            if (gpsCheckpoint) {
                // A GPS-sourced checkpoint takes the fix itself as its position, with the scan
                // date as fix time.
                checkPointLocation = new IGPSManager.GPSCoordinates(location.getLatitude(), location.getLongitude(), null, scanDate);
            }
            // Otherwise, when the course tracks positions, the last accurate fix no older than the
            // configured delay is used; with a delay of 15, fixes taken more than 15000 ms before
            // the scan are not used.
            if (checkPointLocation == null && tour.getCourse().getTrackGpsPositions()) {
                long maxGpsTimeDelay = (long) Repository.getConfigurationManager().getInt(context, "ACCEPTABLE_STRIPCHECKED_GPS_TIME_DELAY") * 1000;
                Date oldestServerTime = new Date(scanDate.getTime() - maxGpsTimeDelay);
                checkPointLocation = GPSManager.getLastAccurateCoordinates(oldestServerTime);
            }
            SoundManager.playTagScan(context);
            // The date is set to the scan date even on a replaced timer, whose first scan date
            // keeps the start of the wait.
            checkPoint.setDate(scanDate);
            checkPoint.setRank(tour.getNextStripCheckedRank());
            checkPoint.setGpsLocation(checkPointLocation);
            checkPoint.setTimer(timer);
            checkPoint.Save();
            tour.invalidateStripCheckedsCache();

            // A timer is not sent while it runs; it becomes the shared pending timer and is sent
            // only after it is turned into a type 1 checkpoint.
            if (checkPoint.getType() != 5) {
                ActionQueue.enqueueAction(new SendTourCheckpointQAE(checkPoint.getStringID()));
            } else {
                m_timedCheckpoint = checkPoint;
            }

            // Only a timer turned into a checkpoint is checked for a picture, video or comment to
            // send as a report.
            if (checkPointType == 6 && hasReport(checkPoint)) {
                ActionQueue.enqueueAction(new SendTourCheckpointReportQAE(checkPoint.getStringID()));
            }

            // A confirmed strip leaves the expected list; if the strip names an event to fill,
            // that event id is broadcast with the checkpoint id.
            if (checkPoint.getType() == 1 && strip != null) {
                m_expectedTourTags.remove(strip);
                String toFillEventID = strip.getToFillEventID();
                if (Strings.isEmpty(toFillEventID) == false) {
                    Bundle bundle = new Bundle();
                    bundle.putString(TourManager.EXTRA_EVENT_ID, toFillEventID);
                    bundle.putString(EXTRA_STRIPCHECKED_ID, checkPoint.getStringID());
                    BroadcastManager.send(context, TourManager.BROADCAST_TOUR_EVENT, bundle);
                }
            }

            Bundle bundle = new Bundle();
            bundle.putString(EXTRA_STRIPCHECKED_ID, checkPoint.getStringID());
            BroadcastManager.send(context, BROADCAST_TOUR_STRIPCHECKED, bundle);

            return true;
        }

        return false;
    }

    /**
     * A null checkpoint has no report; otherwise any non-empty picture data, a video file or a
     * non-empty comment counts as one.
     */
    private static boolean hasReport(final StripCheckedBSE checkPoint) {
        if (checkPoint == null) {

            return false;
        } else {
            boolean hasPicture = !Strings.isEmpty(checkPoint.getPictureFile().getData());
            boolean hasVideo = (checkPoint.getVideoFile() != null);
            boolean hasComment = !Strings.isEmpty(checkPoint.getComment());

            return hasPicture || hasVideo || hasComment;
        }
    }

    /**
     * A missing timer or waiting time counts as expired; otherwise expiry needs the waiting time
     * to be strictly before now, so at the exact waiting time it is not yet expired. A null
     * serverNow falls back to the current server time.
     */
    private static boolean isTimerExpired(CheckpointTimerBSE timer, Date serverNow) {
        if (timer == null) {
            return true;
        } else {
            Date waitingServerTime = timer.getWaitingServerTime();
            if (waitingServerTime == null) {
                return true;
            } else {
                Date now = serverNow != null ? serverNow : Dates.getServerNow(ApplicationServer.getApplicationContext());
                return waitingServerTime.before(now);
            }
        }
    }

    /**
     * Adds the TOUR_TIMER_GRACE_PERIOD_DELAY setting, in seconds, to the waiting time; with a
     * timer ending at time T and a setting of 10, GPS fixes are ignored until T + 10000 ms has
     * passed.
     */
    private static boolean isTimerGracePeriodExpired(CheckpointTimerBSE timer, Date serverNow) {
        if (timer == null) {
            return true;
        } else {
            Date waitingServerTime = timer.getWaitingServerTime();
            if (waitingServerTime == null) {
                return true;
            } else {
                Context context = ApplicationServer.getApplicationContext();
                long gpsTimeDelay = (long) Repository.getConfigurationManager().getInt(context, "TOUR_TIMER_GRACE_PERIOD_DELAY") * 1000;
                long gpsWaitingServerTimeMilliseconds = waitingServerTime.getTime() + gpsTimeDelay;
                Date gpsWaitingServerTime = new Date(gpsWaitingServerTimeMilliseconds);
                Date now = serverNow != null ? serverNow : Dates.getServerNow(context);
                return gpsWaitingServerTime.before(now);
            }
        }
    }

    /**
     * Returns the first expected strip whose non-empty reference equals the tag id or its reversed
     * form; an empty reference never matches, so a null reversedTagID cannot match.
     */
    private static StripDAE findExpected(String tagID, String reversedTagID) {
        if (m_expectedTourTags != null) {
            for (StripDAE strip : m_expectedTourTags) {
                String reference = Strings.emptyIfNull(strip.getReference());
                if (Strings.isEmpty(reference) == false) {
                    if ((reference.equals(tagID) || reference.equals(reversedTagID))) {
                        return strip;
                    }
                }
            }
        }

        return null;
    }

    /**
     * A timer whose checkpoint has no reference, such as one started from GPS, is checked first
     * against its strip's radius, then the expected strips in list order; the first strip in range
     * wins.
     */
    private static StripDAE findExpected(Location location) {
        if (location == null) {

            return null;
        } else {
            if (m_timedCheckpoint != null && Strings.isEmpty(m_timedCheckpoint.getReference())) {
                StripDAE strip = m_timedCheckpoint.getStrip();
                if (locationInGpsStripRadius(location, strip)) {

                    return strip;
                }
            }

            if (m_expectedTourTags != null) {
                for (StripDAE strip : m_expectedTourTags) {
                    if (locationInGpsStripRadius(location, strip)) {
                        return strip;
                    }
                }
            }

            return null;
        }
    }

    private static boolean locationInGpsStripRadius(Location location, StripDAE strip) {
        return locationInGpsStripRadius(location, strip, false);
    }

    /**
     * Any missing location, strip, strip position or radius gives false. For timer exit the
     * TOUR_TIMER_GPS_RADIUS_MARGIN setting is added to the radius, so a 20 m radius with a margin
     * of 5 becomes 25 m. Location.distanceBetween gives the distance in meters, and a point
     * exactly on the radius counts as inside.
     */
    private static boolean locationInGpsStripRadius(Location location, StripDAE strip, boolean forTimerExit) {
        if (location == null) {

            return false;
        } else {
            if (strip == null) {

                return false;
            } else {
                IGPSManager.GPSCoordinates stripLocation = strip.getGpsLocation();
                if (stripLocation == null) {

                    return false;
                } else {
                    Double stripRadius = strip.getRadius();
                    if (stripRadius == null) {

                        return false;
                    } else {
                        if (forTimerExit) {
                            Context context = ApplicationServer.getApplicationContext();
                            int timerMargin = Repository.getConfigurationManager().getInt(context, "TOUR_TIMER_GPS_RADIUS_MARGIN");
                            stripRadius += timerMargin;
                        }

                        float[] distance = new float[1];
                        Location.distanceBetween(stripLocation.getLatitude(), stripLocation.getLongitude(), location.getLatitude(), location.getLongitude(), distance);

                        return (distance[0] <= stripRadius);
                    }
                }
            }
        }
    }

    /**
     * Course strips are searched first by the tag id or its reversed form; only when none match is
     * the global lookup by reference tried, first with the tag id and then with the reversed one.
     */
    private static StripDAE findUnexpected(CourseBSE course, String tagID, String reversedTagID) {
        StripDAE unexpected = null;

        if (course != null) {
            List<StripDAE> strips = course.getStrips();
            for (StripDAE strip : strips) {
                String reference = Strings.emptyIfNull(strip.getReference());
                if (Strings.isEmpty(reference) == false) {
                    if ((reference.equals(tagID) || reference.equals(reversedTagID))) {
                        unexpected = strip;
                        break;
                    }
                }
            }
        }

        if (unexpected == null) {
            unexpected = DOMServices.Strip.findByReference(tagID);
            if (unexpected == null) {
                unexpected = DOMServices.Strip.findByReference(reversedTagID);
            }
        }

        return unexpected;
    }

    /**
     * Unlike the tag search, a GPS search looks only at the course's strips, and the first strip
     * in range wins.
     */
    private static StripDAE findUnexpected(CourseBSE course, Location location) {
        if (course == null || location == null) {

            return null;
        } else {
            List<StripDAE> strips = course.getStrips();
            for (StripDAE strip : strips) {
                if (locationInGpsStripRadius(location, strip)) {
                    return strip;
                }
            }

            return null;
        }
    }

    /**
     * BLE is used only when the device supports it and at least one course strip uses BLE
     * technology.
     */
    private static boolean shouldListenBLEDevices(CourseBSE course) {
        if (course == null) {

            return false;
        } else {
            if (Repository.getBLEManager().isBleCapable(ApplicationServer.getApplicationContext()) == false) {

                return false;
            } else {
                List<StripDAE> strips = course.getStrips();
                for (StripDAE strip : strips) {
                    String technology = strip.getTechnology();
                    if ("BLE".equals(technology)) {
                        return true;
                    }
                }
                return false;
            }
        }
    }

    /**
     * The timer sound is prepared only when some strip has a positive time at position, the only
     * case where timers are created.
     */
    private static boolean shouldPrepareTimerSound(CourseBSE course) {
        if (course == null) {

            return false;
        } else {
            List<StripDAE> strips = course.getStrips();
            for (StripDAE strip : strips) {
                Integer seconds = strip.getTimeAtPositionSeconds();
                if (seconds != null && seconds > 0) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * NFC matters only when an NFC adapter exists and some course strip uses NFC technology.
     */
    private static boolean shouldListenNfcTags(CourseBSE course) {
        if (course == null) {

            return false;
        } else {
            boolean nfcEnabled = NFCManager.isNFCAdapterExists(ApplicationServer.getApplicationContext());
            if (nfcEnabled == false) {

                return false;
            } else {
                List<StripDAE> strips = course.getStrips();
                for (StripDAE strip : strips) {
                    String technology = strip.getTechnology();
                    if ("NFC".equals(technology)) {
                        return true;
                    }
                }
                return false;
            }
        }
    }

    /**
     * GPS is needed when the course has a positive tracking interval or any strip uses GPS
     * technology.
     */
    private static boolean shouldListenGpsChanges(CourseBSE course) {
        if (course == null) {

            return false;
        } else {
            Integer courseTrackingSeconds = course.getGpsTrackingInterval();
            if (courseTrackingSeconds != null && course.getGpsTrackingInterval() > 0) {

                return true;
            } else {
                List<StripDAE> strips = course.getStrips();
                for (StripDAE strip : strips) {
                    String technology = strip.getTechnology();
                    if ("GPS".equals(technology)) {
                        return true;
                    }
                }
                return false;
            }
        }
    }

    /**
     * The listener is built with the round so it can restore its last tracking time or last
     * GPS-checked strip from saved checkpoints.
     */
    private static void registerGpsChangeReceiver(RoundBSE round) {
        if (m_gpsChangeReceiver == null) {
            Context context = ApplicationServer.getApplicationContext();
            if (context != null) {
                m_gpsChangeReceiver = new GpsChangeReceiver(round);
                Repository.getGPSManager().registerListener(context, m_gpsChangeReceiver);
            }
        }
    }

    private static void unregisterGpsChangeReceiver() {
        if (m_gpsChangeReceiver != null) {
            Repository.getGPSManager().unregisterListener(m_gpsChangeReceiver);
            m_gpsChangeReceiver = null;
        }
    }

    /**
     * NFC tag ids come in through the app-wide "Broadcast.TAG_DISCOVERED" action rather than from
     * the NFC manager directly.
     */
    private static void registerNfcTagDiscoveredReceiver() {
        if (m_nfcTagDiscoveredReceiver == null) {
            Context context = ApplicationServer.getApplicationContext();
            if (context != null) {
                m_nfcTagDiscoveredReceiver = new NfcTagDiscoveredReceiver();
                BroadcastManager.registerReceiver(context, "Broadcast.TAG_DISCOVERED", m_nfcTagDiscoveredReceiver);
            }
        }
    }

    private static void unregisterNfcTagDiscoveredReceiver() {
        if (m_nfcTagDiscoveredReceiver != null) {
            Context context = ApplicationServer.getApplicationContext();
            BroadcastManager.unregisterReceiver(context, m_nfcTagDiscoveredReceiver);
            m_nfcTagDiscoveredReceiver = null;
        }
    }

    private static void registerBleScanReceiver() {
        if (m_bleScanReceiver == null) {
            Context context = ApplicationServer.getApplicationContext();
            if (context != null) {
                m_bleScanReceiver = new BLEScanReceiver();
                Repository.getBLEManager().registerReceiver(context, m_bleScanReceiver);
            }
        }
    }

    private static void unregisterBleScanReceiver() {
        if (m_bleScanReceiver != null) {
            Context context = ApplicationServer.getApplicationContext();
            Repository.getBLEManager().unregisterReceiver(context, m_bleScanReceiver);
            m_bleScanReceiver = null;
        }
    }

    /**
     * Reads the tag id extra from the app-wide tag broadcast and always handles it as an NFC tag.
     */
    private static class NfcTagDiscoveredReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String actionName = "Broadcast.TAG_DISCOVERED";
            if (BroadcastManager.isIntentAction(intent, actionName)) {
                String tagID = intent.getStringExtra("NFCManager.ExtraTagId");
                handle_nfcTagDiscovered(tagID);
            }
        }
    }

    /**
     * Handles each device scan broadcast by the BLE manager as a BLE tag, using the scanned
     * address.
     */
    private static class BLEScanReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String actionName = "IBleManager.DEVICE_SCANNED";
            if (BroadcastManager.isIntentAction(intent, actionName)) {
                String deviceAddress = intent.getStringExtra("DEVICE_ADDRESS");
                handle_bleDeviceScan(deviceAddress);
            }
        }
    }

    /**
     * Works in one of two modes fixed at construction: with a positive course tracking interval it
     * records a position checkpoint at that interval, and otherwise it matches fixes against GPS
     * strip radii.
     */
    private static class GpsChangeReceiver implements IGPSManager.GPSLocationListener {

        /**
         * Zero means strip matching; for example, an interval of 60 seconds gives 60,000,000,000
         * ns.
         */
        private final long m_gpsTrackingIntervalNanos;
        /**
         * Server time of the last tracking checkpoint in nanoseconds, used only in interval mode.
         */
        private long m_lastGpsTrackingTimeNanos;
        /**
         * The strip last recorded from GPS, used only in strip mode to avoid recording the same
         * strip again while the device stays inside its radius.
         */
        private StripDAE m_lastGpsCheckedStrip;

        GpsChangeReceiver(RoundBSE round) {
            CourseBSE course = (round != null) ? round.getCourse() : null;
            Integer courseTrackingSeconds = (course != null) ? course.getGpsTrackingInterval() : null;
            // The long factor keeps the multiplication from overflowing int for intervals over
            // about two seconds.
            m_gpsTrackingIntervalNanos = (courseTrackingSeconds != null) ? courseTrackingSeconds * (long) (1000000000) : 0;
            if (m_gpsTrackingIntervalNanos > 0) {
                m_lastGpsTrackingTimeNanos = getLastGpsTrackingTimeNanos(round);
            } else {
                m_lastGpsCheckedStrip = getLastGpsCheckedStrip(round);
            }
        }

        /**
         * Walks checkpoints from the last one back and returns the first fix time found, converted
         * from milliseconds to nanoseconds; 0 when none is found, so the first accurate fix is
         * recorded at once.
         */
        private static long getLastGpsTrackingTimeNanos(RoundBSE round) {
            List<StripCheckedBSE> stripCheckeds = (round != null) ? round.getStripCheckeds() : null;
            if (stripCheckeds != null) {
                for (int i = stripCheckeds.size() - 1; i >= 0; i --) {
                    StripCheckedBSE stripChecked = stripCheckeds.get(i);
                    IGPSManager.GPSCoordinates coordinates = stripChecked.getGpsLocation();
                    Date coordinatesFixDate = (coordinates != null) ? coordinates.getFixTime() : null;
                    if (coordinatesFixDate != null) {
                        return coordinatesFixDate.getTime() * (long) 1000000;
                    }
                }
            }

            return 0;
        }

        /**
         * Returns the strip of the most recent checkpoint that has both a position and a strip, or
         * null.
         */
        private static StripDAE getLastGpsCheckedStrip(RoundBSE round) {
            List<StripCheckedBSE> stripCheckeds = (round != null) ? round.getStripCheckeds() : null;
            if (stripCheckeds != null) {
                for (int i = stripCheckeds.size() - 1; i >= 0; i --) {
                    StripCheckedBSE stripChecked = stripCheckeds.get(i);
                    if ((stripChecked.getGpsLocation() != null) && (stripChecked.getStrip() != null)) {
                        return stripChecked.getStrip();
                    }
                }
            }

            return null;
        }

        @Override
        public void onLocationChanged(Location location) {
            // Locks on the class, the same lock the static synchronized methods use, because this
            // callback reads and changes the shared tour state.
            synchronized (TourManager.class) {
            Context context = ApplicationServer.getApplicationContext();
            RoundBSE tour = getCurrentTour();
            if (context != null && location != null && tour != null && isOnHold(tour) == false) {
                ConfigurationManager config = Repository.getConfigurationManager();
                float accuracy = location.getAccuracy();
                // Fixes whose reported accuracy is at or above GPS_ACCURACY_MAX are dropped in
                // both modes.
                if (accuracy >= config.getInt(context, "GPS_ACCURACY_MAX")) {
                    return;
                }

                Date serverNow = Dates.getServerNow(context);
                if (m_gpsTrackingIntervalNanos > 0) {
                    long currentTimeNanos = serverNow.getTime() * (long) 1000000;
                    // For example, with a 60 s interval and the last record 59 s ago nothing
                    // happens; at 60 s a type 1 checkpoint with no strip and the translated GPS
                    // text is saved, queued and broadcast.
                    if (currentTimeNanos - m_lastGpsTrackingTimeNanos >= m_gpsTrackingIntervalNanos) {
                        String errorMessage = null;
                        SoundManager.playTagScan(context);
                        errorMessage = TranslationManager.getString(R.string.mpost_tour_roundentry_gps);
                        StripCheckedBSE stripChecked = new StripCheckedBSE(null, null, serverNow, 1, errorMessage);
                        stripChecked.setRound(tour);
                        stripChecked.setRank(tour.getNextStripCheckedRank());
                        IGPSManager.GPSCoordinates checkPointLocation = new IGPSManager.GPSCoordinates(location.getLatitude(), location.getLongitude(), null, serverNow);
                        stripChecked.setGpsLocation(checkPointLocation);
                        stripChecked.Save();
                        tour.invalidateStripCheckedsCache();
                        ActionQueue.enqueueAction(new SendTourCheckpointQAE(stripChecked.getStringID()));

                        Bundle bundle = new Bundle();
                        bundle.putString(TourManager.EXTRA_STRIPCHECKED_ID, stripChecked.getStringID());
                        BroadcastManager.send(context, TourManager.BROADCAST_TOUR_STRIPCHECKED, bundle);

                        m_lastGpsTrackingTimeNanos = currentTimeNanos;
                    }
                } else {

                    // While the fix stays inside the last GPS-checked strip, it is ignored unless
                    // a timer is running on that same strip, so the timer's expiry and exit checks
                    // can still run.
                    if (locationInGpsStripRadius(location, m_lastGpsCheckedStrip)) {
                        if (m_timedCheckpoint == null) {

                            return;
                        } else {
                            StripDAE strip = m_timedCheckpoint.getStrip();
                            if (strip == null) {

                                return;
                            } else {
                                String stripID = Strings.emptyIfNull(strip.getId());
                                if (stripID.equals(m_lastGpsCheckedStrip.getId()) == false) {

                                    return;
                                } else {

                                }
                            }
                        }
                    }
                    // Expected strips give type 1, other course strips type 2, and no match gives
                    // type 0, which only affects a running timer.
                    StripDAE strip = findExpected(location);
                    int checkPointType = 0;
                    if (strip != null) {
                        checkPointType = 1;
                    } else {
                        strip = findUnexpected(tour.getCourse(), location);
                        checkPointType = (strip != null) ? 2 : 0;
                    }

                    if (onCheckpointDiscovered(checkPointType, strip, serverNow, null, null, null, location)) {
                        // The strip is remembered only when something was recorded or a timer was
                        // deleted; after a timer exit with type 0 it becomes null, so the next
                        // strip entered is matched again.
                        m_lastGpsCheckedStrip = strip;
                    }
                }
            }
            }
        }

        /**
         * Turning the GPS provider on or off has no effect on the tour.
         */
        @Override
        public void onGpsProviderChanged(boolean enable) {
        }
    }
}
