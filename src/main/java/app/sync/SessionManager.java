/*
 * Manages the one active work session, which is kept as a row in the Session table and cached in
 * the static currentSession. A login reply stores the user and credentials, then startSession
 * tears down any previous session and creates a new row whose flags come from which reference
 * tables hold rows. It then empties the per-session tables and queues server load actions through
 * MPostHelper.requestUpload. getSession loads the stored row lazily, only once, behind the
 * initialized flag, and rebuilds push-to-talk state from it. Most methods go through getSession
 * and are synchronized on the class, and refreshAssignment compares the session with the USER_ID
 * and GUARDROOM_ID preferences to decide whether to clear it.
 */
package app.sync;

import android.content.Context;

import app.alarm.ValviRoTimer;
import app.audio.PushToTalkManager;
import app.bus.MPostHelper;
import app.db.DatabaseManager;
import app.model2.ContactModel;
import app.model2.Container;
import app.model3.ChannelEntry;
import app.model4.ActionLog;
import app.model4.Activity2;
import app.model4.ApplicationUser;
import app.model4.Audit;
import app.model4.AuditChangeRecord;
import app.model4.AuditNonCompliance;
import app.model4.AuditNonComplianceAction;
import app.model4.AssignedAutoOpenedEvent;
import app.model4.AssignedOpenEvent;
import app.model4.BreakBucketOccurrence;
import app.model4.BunchEventRecord;
import app.model4.BunchRecord;
import app.model4.CenterOfOperation;
import app.model4.DomainOfExpertise;
import app.model4.DueReportRule;
import app.model4.EventFilled;
import app.model4.FleetVehicleReport;
import app.model4.FleetVehicleReportTemplate;
import app.model4.Language;
import app.model4.Lock;
import app.model4.Mail;
import app.model4.MailRecipient;
import app.model4.MailUser;
import app.model4.MissionOccurrence;
import app.model4.MissionTaskOccurrence;
import app.model4.GuardroomMaterial;
import app.model4.ParkingViolationRule;
import app.model4.PersonAdded;
import app.model4.PlannedVisit;
import app.model4.PttChannel;
import app.model4.Session;
import app.model4.ShiftInfo;
import app.model4.Trip;
import app.model4.TripContract;
import app.model4.TripContractKey;
import app.model4.TripJob;
import app.model4.TripMaterial;
import app.model4.TrainingReminder;
import app.model4.TrainingReminderToAck;
import app.model4.StripRecord;
import app.model4.UserRightCache;
import app.model4.UserSchedule;
import app.model4.Visit;
import app.model4.VisitAdded;
import app.model4.VisitAddedIdentifier;
import app.model4.VisitIdentifier;
import app.model4.VisitType;
import app.sync2.MissingIdSync;
import app.sync2.TranslationSync;
import app.util.PreferenceStore;
import app.util.ServiceLocator;
import app.util.StringUtils;
import app.util.TrackingService;
import app.util.DataStore;
import location.gps.GpsManager;

import com.nortedor.mpost.queued.action.AssignUserQAE;
import com.nortedor.mpost.queued.action.InitializeSessionCampaignsQAE;
import com.nortedor.mpost.queued.action.LoadSessionAcknowledgedPostOrdersQAE;
import com.nortedor.mpost.queued.action.LoadSessionAssignedOpenEventQAE;
import com.nortedor.mpost.queued.action.LoadSessionBunchEventsQAE;
import com.nortedor.mpost.queued.action.LoadSessionFieldChecksQAE;
import com.nortedor.mpost.queued.action.LoadSessionLWPTimerQAE;
import com.nortedor.mpost.queued.action.LoadSessionLocksQAE;
import com.nortedor.mpost.queued.action.LoadSessionMailableUsersQAE;
import com.nortedor.mpost.queued.action.LoadSessionMessagesQAE;
import com.nortedor.mpost.queued.action.LoadSessionParkingVehiclesQAE;
import com.nortedor.mpost.queued.action.LoadSessionPersonsQAE;
import com.nortedor.mpost.queued.action.LoadSessionRightsQAE;
import com.nortedor.mpost.queued.action.LoadSessionScheduledEventsQAE;
import com.nortedor.mpost.queued.action.LoadSessionShiftQAE;
import com.nortedor.mpost.queued.action.LoadSessionTripQAE;
import com.nortedor.mpost.queued.action.LoadSessionUserChangeSiteTagsQAE;
import com.nortedor.mpost.queued.action.LoadSessionUserTrainingDataQAE;
import com.nortedor.mpost.queued.action.LoadSessionVisitorsQAE;
import com.nortedor.mpost.queued.action.SetTimerProtectionStateQAE;
import com.nortedor.mpost.queued.action.SynchronizeGuardroomMaterialsQAE;
import com.nortedor.mpost.queued.action.SynchronizeSessionPttChannelsQAE;
import com.nortedor.mpost.queued.action.SynchronizeTrainingSessionsQAE;
import com.nortedor.mpost.queued.action.UnassignUserQAE;
import com.nortedor.mpost.service.SynchronizationService;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

/**
 * Holds only static state and methods, so every caller shares the single cached session below.
 */
public final class SessionManager {
    /**
     * Cached session, or null when there is none; getSession's first load assigns it, startSession
     * replaces it, and clearSession sets it to null. restoreSessionState reads it directly instead
     * of going through getSession.
     */
    public static Session currentSession;
    /**
     * Set to true after the first database load in getSession and never set back to false in this
     * class, so later calls return currentSession without querying, even when it is null.
     */
    public static boolean initialized = false;

    /**
     * Returns at once on a null reply or a non-zero status. Otherwise it stores the user, login,
     * password hash and token, and only when a guardroom id is known does it start a session and
     * queue a report tag from the matching Login DueReportRule.
     */
    public static void onLoginResponse(final DataStore.Shipment shipment) {
        if (shipment == null || shipment.status != 0) return;

        PreferenceStore store = ServiceLocator.preferences;
        Context ctx = AppBootstrap.appContext;
        // The language row is made present before the locale is applied; ensureCampaignLoaded may
        // fetch it and start a translation sync.
        ensureCampaignLoaded(ctx, shipment.languageId);
        TranslationManager.applyLocaleCode(ctx, shipment.languageId);
        String affiliationId = shipment.affiliationId;
        // The affiliation id is wrapped in a one-element set so MissingIdSync can fetch that
        // referenced record.
        if (!StringUtils.isNullOrEmpty(affiliationId)) {
            HashSet<String> missingIds = new HashSet<String>();
            missingIds.add(affiliationId);
            MissingIdSync.syncMissingIds(ctx, missingIds);
        }
        ApplicationUser newUser = new ApplicationUser();
        newUser.key = shipment.userId;
        newUser.login = shipment.login;
        newUser.firstname = shipment.firstname;
        newUser.lastname = shipment.lastname;
        newUser.roleId = shipment.roleId;
        newUser.languageId = shipment.languageId;
        newUser.affiliationId = StringUtils.nullIfEmpty(shipment.affiliationId);
        // The delete runs before the save so the new row replaces any stored row for the same user
        // rather than merging with it.
        DatabaseManager.deleteRecord(ctx, newUser);
        DatabaseManager.save(ctx, newUser, true);
        AppBootstrap.userSession = new ContactModel(newUser);
        String login = shipment.login;
        // A null login is stored as an empty string, and any other login is lowercased with the
        // device's default locale, so "Guard1" is stored as "guard1".
        store.putStringValue(ctx, "AUTHENTICATED_LOGIN", (login == null ? "" : login).toLowerCase(Locale.getDefault()));
        // Only the result of StringUtils.hashPassword on the reply's password is kept in
        // preferences.
        store.putStringValue(ctx, "AUTHENTICATED_PASSWORDHASH", StringUtils.hashPassword(shipment.passwordBag));
        store.putStringValue(ctx, "AUTHENTICATION_TOKEN", shipment.authToken);
        String newGuardroomId = AppBootstrap.getGuardroomId();
        // Without a guardroom id no session is started and no due report is queued, but the user
        // row and credentials saved above remain.
        if (StringUtils.isNullOrEmpty(newGuardroomId)) return;

        // When the password's last change date is known the warning is computed locally; otherwise the flag
        // sent by the server is used. The value becomes the session's forcedChangePassword.
        boolean dueWarning = (shipment.stateDate != null) ? PasswordPolicy.isExpiryWarningDue(shipment) : shipment.active;
        // The user code becomes the parenthesised suffix of the push-to-talk display name built in
        // startSession.
        String userCode = MPostHelper.findUserCode(shipment.affiliationId);
        startSession(shipment.userId, shipment.firstname, shipment.lastname, userCode, newGuardroomId, dueWarning);
        // The role-specific rule takes precedence: for role R it first looks for Trigger=Login,
        // Rule=Role, ObjectID=R. It falls back to Rule=Everyone when the role is empty or no role
        // rule exists.
        DueReportRule devRule = null;
        String roleId = shipment.roleId;
        if (!StringUtils.isNullOrEmpty(roleId)) {
            devRule = DatabaseManager.queryOneWith(AppBootstrap.appContext, DueReportRule.class, "Trigger=? AND Rule=? AND ObjectID=?", new String[] { "Login", "Role", roleId }, null);
        }
        if (devRule == null) {
            devRule = DatabaseManager.queryOneWith(AppBootstrap.appContext, DueReportRule.class, "Trigger=? AND Rule=?", new String[] { "Login", "Everyone" }, null);
        }
        if (devRule != null) {
            // addPendingSync adds the report tag to the session just created by startSession and
            // persists it.
            addPendingSync(devRule.report);
        }
    }

    /**
     * Synchronized on the class, so it cannot interleave with the other synchronized methods here.
     * clearSession(false) runs first, so the old timer and push-to-talk state are torn down before
     * currentSession is replaced. The new row is inserted before the tables are emptied and the
     * load actions that carry its id are queued.
     */
    public static synchronized void startSession(String userId, String firstName, String lastName,  String contact, String guardroomId, boolean forcedChangePassword) {
        Context ctx = AppBootstrap.appContext;
        PreferenceStore store = ServiceLocator.preferences;
        // Resets the push-to-talk button preference to false for the new session.
        store.putBooleanValue(ctx, "PTT_BUTTON_SHOWN", false);
        clearSession(false);
        Session newSession = new Session();
        currentSession = newSession;
        // The session id is generated on the device; every queued load action carries this id.
        newSession.id = StringUtils.generateId();
        newSession.userId = userId;
        newSession.guardroomId = guardroomId;
        newSession.startDate = StringUtils.currentTimestamp(ctx);
        // Each feature flag is true when its table holds at least one row; isArchived (audit tree
        // loaded) starts false.
        newSession.isClosed = DatabaseManager.countRecords(ctx, ParkingViolationRule.class, null, null) > 0;
        newSession.isMuted = DatabaseManager.countRecords(ctx, VisitType.class, null, null) > 0;
        newSession.isPrivate = DatabaseManager.countRecords(ctx, BunchRecord.class, null, null) > 0;
        // isHidden carries the password-change warning computed in onLoginResponse.
        newSession.isHidden = forcedChangePassword;
        newSession.isPinned = DatabaseManager.countRecords(ctx, CenterOfOperation.class, null, null) > 0 && DatabaseManager.countRecords(ctx, DomainOfExpertise.class, null, null) > 0;
        newSession.isArchived = false;
        newSession.isDeleted = DatabaseManager.countRecords(ctx, Activity2.class, null, null) > 0;
        newSession.isSubmitted = DatabaseManager.countRecords(ctx, Lock.class, null, null) > 0;
        // Needs a GuardroomMaterial row and a Strip row whose Type is 'Material'.
        newSession.isCancelled = DatabaseManager.queryOneWith(ctx, GuardroomMaterial.class, null, null, null) != null && DatabaseManager.queryOneWith(ctx, StripRecord.class, "Type='Material'", null, null) != null;
        // The row must exist before the loads below are queued, because getSession and
        // getSessionForUser find the session by reading this table.
        newSession.insertFromContext(ctx);
        // Clears the shift data and its cache, then reloads the rights cached for this user, or
        // grants the default rights when no cache row exists.
        clearSyncTables(ctx);
        resetLocalSettings(ctx, userId);
        DatabaseManager.deleteWhere(ctx, StripRecord.class, "Type='SetControllerGuardroom'", null);
        DatabaseManager.deleteAll(ctx, "ScheduledEvent");
        // Instructions are kept but all are marked as no longer new.
        DatabaseManager.execute(ctx, "UPDATE Instruction SET IsNew=0");
        DatabaseManager.deleteAllOf(ctx, AssignedOpenEvent.class);
        DatabaseManager.deleteAllOf(ctx, AssignedAutoOpenedEvent.class);
        DatabaseManager.deleteAllOf(ctx, TrainingReminder.class);
        DatabaseManager.deleteAllOf(ctx, TrainingReminderToAck.class);
        clearSessionTables(ctx);
        DatabaseManager.deleteAllOf(ctx, Mail.class);
        DatabaseManager.deleteAllOf(ctx, MailRecipient.class);
        DatabaseManager.deleteAllOf(ctx, MailUser.class);
        DatabaseManager.deleteAll(ctx, "TrainingSessionContent");
        DatabaseManager.deleteAll(ctx, "TrainingSession");
        DatabaseManager.deleteAllOf(ctx, PersonAdded.class);
        DatabaseManager.deleteAllOf(ctx, BunchEventRecord.class);
        DatabaseManager.deleteAllOf(ctx, PlannedVisit.class);
        DatabaseManager.deleteAllOf(ctx, Visit.class);
        DatabaseManager.deleteAllOf(ctx, VisitIdentifier.class);
        DatabaseManager.deleteAllOf(ctx, VisitAdded.class);
        DatabaseManager.deleteAllOf(ctx, VisitAddedIdentifier.class);
        DatabaseManager.deleteAllOf(ctx, Audit.class);
        DatabaseManager.deleteAllOf(ctx, AuditChangeRecord.class);
        DatabaseManager.deleteAllOf(ctx, AuditNonCompliance.class);
        DatabaseManager.deleteAllOf(ctx, AuditNonComplianceAction.class);
        DatabaseManager.deleteAllOf(ctx, PttChannel.class);
        // The in-memory channel list is cleared as well as the PttChannel rows, so push-to-talk
        // shows no channels from the previous session.
        PushToTalkManager.setChannels(null);
        DatabaseManager.deleteAllOf(ctx, ActionLog.class);
        DatabaseManager.deleteAllOf(ctx, UserSchedule.class);
        DatabaseManager.deleteAllOf(ctx, EventFilled.class);
        DatabaseManager.deleteAllOf(ctx, MissionOccurrence.class);
        DatabaseManager.deleteAllOf(ctx, MissionTaskOccurrence.class);
        // Loads are queued only after every session table is emptied and the new row is stored.
        queueSessionLoads(ctx, newSession);
        GpsManager.startTracking(ctx, true);
        JobNotifications.updateAssignedEventsNotification(true);
        JobNotifications.updateAlarmNotification(true);
        // The display name becomes the push-to-talk host, with the user code as its suffix.
        String displayName = buildDisplayName(firstName, lastName, contact);
        PushToTalkManager.getInstance().host = displayName;
    }

    /**
     * Queues an AssignUserQAE for the session's user, followed by one load or synchronize action
     * per session data set, each tagged with the session id. The shift load also carries the
     * session's timeoutSeconds counter. startSession calls it once the new session row is stored.
     */
    public static void queueSessionLoads(Context ctx, Session newSession) {
        String userName = newSession.userId;
        // The current timestamp string is turned into an int with StringUtils.toInt and sent as
        // the assign action's timestamp.
        int timeoutSeconds = StringUtils.toInt(StringUtils.currentTimestamp(ctx));
        AssignUserQAE assignAction = new AssignUserQAE(0);
        assignAction.userId = userName;
        assignAction.timestamp = timeoutSeconds;
        MPostHelper.requestUpload(assignAction);
        String sessionId = newSession.id;
        int seq = newSession.timeoutSeconds;
        MPostHelper.requestUpload(new LoadSessionShiftQAE(sessionId, seq));
        MPostHelper.requestUpload(new LoadSessionLWPTimerQAE(sessionId));
        MPostHelper.requestUpload(new LoadSessionRightsQAE(sessionId));
        MPostHelper.requestUpload(new SynchronizeGuardroomMaterialsQAE(sessionId));
        MPostHelper.requestUpload(new LoadSessionUserChangeSiteTagsQAE(sessionId));
        MPostHelper.requestUpload(new SynchronizeSessionPttChannelsQAE(sessionId));
        MPostHelper.requestUpload(new LoadSessionScheduledEventsQAE(sessionId));
        MPostHelper.requestUpload(new LoadSessionAcknowledgedPostOrdersQAE(sessionId));
        MPostHelper.requestUpload(new LoadSessionAssignedOpenEventQAE(sessionId));
        MPostHelper.requestUpload(new LoadSessionUserTrainingDataQAE(sessionId));
        MPostHelper.requestUpload(new LoadSessionFieldChecksQAE(sessionId));
        MPostHelper.requestUpload(new SynchronizeTrainingSessionsQAE(sessionId));
        MPostHelper.requestUpload(new LoadSessionTripQAE(sessionId));
        MPostHelper.requestUpload(new LoadSessionMailableUsersQAE(sessionId));
        MPostHelper.requestUpload(new LoadSessionMessagesQAE(sessionId));
        MPostHelper.requestUpload(new LoadSessionParkingVehiclesQAE(sessionId));
        MPostHelper.requestUpload(new LoadSessionPersonsQAE(sessionId));
        MPostHelper.requestUpload(new LoadSessionBunchEventsQAE(sessionId));
        MPostHelper.requestUpload(new LoadSessionLocksQAE(sessionId));
        MPostHelper.requestUpload(new InitializeSessionCampaignsQAE(sessionId));
        MPostHelper.requestUpload(new LoadSessionVisitorsQAE(sessionId));
    }

    /**
     * Rebuilds push-to-talk state from a stored session and does nothing for null. The channel
     * joined is session.note, or deviceId when note is null or empty.
     */
    public static void restoreSessionState(Context ctx, Session session) {
        if (session == null) return;
        String userName = session.userId;
        String userContact = session.note;
        if (StringUtils.isNullOrEmpty(userContact)) {
            userContact = session.deviceId;
        }
        // The member list starts with every channel id from MPostHelper.getSimpleList. The joined
        // id is added only when it is absent, so it is never listed twice.
        ArrayList<ChannelEntry> channels = MPostHelper.getSimpleList();
        ArrayList<String> channelMembers = new ArrayList<String>();
        for (ChannelEntry channel : channels) {
            channelMembers.add(channel.id);
        }
        String channelName;
        if (!StringUtils.isNullOrEmpty(userContact)) {
            PttChannel ptt = new PttChannel();
            // The channel name comes from the stored PttChannel with that id, or is the id itself
            // when no row is found; for example, id "C7" with no row joins under the name "C7".
            channelName = ptt.loadByStringId(ctx, userContact) ? ptt.channelName : userContact;
            if (!channelMembers.contains(userContact)) {
                channelMembers.add(userContact);
            }
        } else {
            channelName = userContact;
        }
        // When no ApplicationUser row exists, userName stays the raw user id and becomes the host
        // as it is.
        ApplicationUser sessionUser = DatabaseManager.findById(ctx, ApplicationUser.class, session.userId);
        if (sessionUser != null) {
            String userCode = MPostHelper.findUserCode(sessionUser.affiliationId);
            userName = buildDisplayName(sessionUser.firstname, sessionUser.lastname, userCode);
        }
        PushToTalkManager.getInstance().host = userName;
        String host = session.pinCode;
        // Token and user id are read from currentSession rather than the parameter; getSession
        // assigns currentSession before calling this method, so both name the same row on that
        // path.
        String user = currentSession.token;
        String agency = currentSession.userId;
        PushToTalkManager pttManager = PushToTalkManager.getInstance();
        // The manager holds the display name in host, the PTT client id in user, the access key
        // in token and the user id in key; it connects only once user and token are set.
        pttManager.user = host;
        pttManager.token = user;
        pttManager.key = agency;
        // initAudio runs only after user, token and key are assigned.
        pttManager.initAudio();
        PushToTalkManager.joinChannel(userContact, channelName, false);
        // Members and channels are set after the join, from the lists built above.
        PushToTalkManager.setMembers(channelMembers);
        PushToTalkManager.setChannels(channels);
    }

    /**
     * Replaces the in-memory rights: they are cleared first, then filled from this user's
     * UserRightCache row. When no such row exists, exactly three fixed default rights are granted
     * instead.
     */
    public static void resetLocalSettings(Context ctx, String userId) {
        FormSyncHelper.clearRights();
        UserRightCache cached = new UserRightCache();
        if (cached.loadByStringId(ctx, userId)) {
            for (String right : cached.rights) {
                FormSyncHelper.addRight(right);
            }
        } else {
            FormSyncHelper.addRight("USE_GPS_ON_TRACKIN");
            FormSyncHelper.addRight("EVENT_NOT-CLOSE-EVENT-INCIDENT");
            FormSyncHelper.addRight("INSTRUCTION_CONSULTATION_OWN_LANGUAGE");
        }
    }

    /**
     * Joins first and last name with a space, in last-first order when persistentConfig has
     * PTT_REVERSE_NAME. A non-empty suffix is added in parentheses, so "Ana", "Ruiz", "G12" give
     * "Ana Ruiz (G12)", or "Ruiz Ana (G12)" when reversed.
     */
    public static String buildDisplayName(String firstName, String lastName, String suffix) {
        String base = ServiceLocator.persistentConfig.hasKey(AppBootstrap.appContext, "PTT_REVERSE_NAME")
                ? StringUtils.join(lastName, firstName, " ")
                : StringUtils.join(firstName, lastName, " ");
        return !StringUtils.isNullOrEmpty(suffix) ? base + " (" + suffix + ")" : base;
    }

    /**
     * Makes sure a Language row exists for the id, and returns early on a null context or an empty
     * id. When the row is missing, it fetches that single id from syncInfo, inserts the first
     * result whose code equals it, then runs TranslationSync. When the row already exists it does
     * nothing, and no translation sync runs.
     */
    public static void ensureCampaignLoaded(Context ctx, String campaignId) {
        if (ctx == null || StringUtils.isNullOrEmpty(campaignId)) return;

        if (!new Language().loadByStringId(ctx, campaignId)) {
            if (!StringUtils.isNullOrEmpty(campaignId)) {
                Language campaign = new Language();
                if (!campaign.loadByStringId(ctx, campaignId)) {
                    ArrayList<String> targetIds = new ArrayList<String>();
                    targetIds.add(campaignId);
                    // A null result ends the method without inserting a row or syncing
                    // translations.
                    List<DataStore.Contact> found = ServiceLocator.syncInfo.fetchLanguages(targetIds);
                    if (found == null) return;

                    boolean matched = false;
                    for (DataStore.Contact match : found) {
                        // The comparison is exact and case-sensitive: a result coded "FR" does not
                        // match a request for "fr".
                        if (campaignId.equals(match.code)) {
                            campaign.recordId = match.code;
                            campaign.languageName = match.name;
                            campaign.regionName = match.region;
                            campaign.insertFromContext(ctx);
                            matched = true;
                            break;
                        }
                    }
                    // Nothing matching came back: the translations are not synchronized
                    if (!matched) return;
                }
            }
            // Reached only after a new Language row was inserted above.
            TranslationSync.syncTranslations(ctx);
        }
    }

    /**
     * Deletes every Session row and the cached session, resets any secondary timer, then resets
     * GPS tracking, notifications and push-to-talk. With logout true it also queues an unassign
     * for the previous session's user, clears rights and deletes the logged-in user's row.
     */
    public static synchronized void clearSession(boolean logout) {
        Context ctx = AppBootstrap.appContext;
        // Read before the table delete and the nulling below, after which no session could be
        // found for the unassign action.
        Session logoutSession = logout ? getSession() : null;
        DatabaseManager.deleteAll(ctx, "Session");
        currentSession = null;
        TrackingService tracker = ServiceLocator.trackingService;
        TrackingService.SyncSink timerHandler = tracker.getSecondaryTimer();
        if (timerHandler != null) {
            // The timestamp is taken before tracker.reset and sent with the protection-state
            // action.
            int timeoutSeconds = StringUtils.toInt(StringUtils.currentTimestamp(ctx));
            tracker.reset();
            // The handler must be a ValviRoTimer; any other type throws ClassCastException
            // here. Its protection state is queued as 0 together with the current timestamp.
            ValviRoTimer timer = (ValviRoTimer) timerHandler;
            String timerId = timer.getTag();
            final SetTimerProtectionStateQAE advice = new SetTimerProtectionStateQAE(timerId, 0, null, timeoutSeconds);
            MPostHelper.requestUpload(advice);
        }
        // Only a logout removes the user; startSession and refreshAssignment pass false and keep
        // AppBootstrap.userSession.
        if (logout) {
            if (logoutSession != null) {
                String userId = logoutSession.userId;
                int timestampSec = StringUtils.toInt(StringUtils.currentTimestamp(ctx));
                final UnassignUserQAE unassignAction = new UnassignUserQAE(0);
                unassignAction.userId = userId;
                unassignAction.timestamp = timestampSec;
                // Queued only when a session existed at logout; rights and the user row are
                // cleared either way.
                MPostHelper.requestUpload(unassignAction);
            }
            FormSyncHelper.clearRights();
            // The broadcast follows the clearing so receivers read the emptied rights set.
            StringUtils.sendBroadcast(ctx, "Broadcast.RIGHTS_CHANGE", null);
            ContactModel userSession = AppBootstrap.userSession;
            if (userSession != null) {
                DatabaseManager.deleteRecord(ctx, userSession.entity);
                AppBootstrap.userSession = null;
            }
        }
        // GPS tracking and the notifications are restarted here, while no session exists.
        GpsManager.startTracking(ctx, true);
        JobNotifications.updateAssignedEventsNotification(true);
        JobNotifications.updateAlarmNotification(true);
        // Every push-to-talk field is set to null, and initAudio runs with them empty, before
        // members and channels are cleared.
        PushToTalkManager.getInstance().host = null;
        PushToTalkManager.joinChannel(null, null, false);
        PushToTalkManager pttManager = PushToTalkManager.getInstance();
        pttManager.user = null;
        pttManager.token = null;
        pttManager.key = null;
        pttManager.initAudio();
        PushToTalkManager.setMembers(null);
        PushToTalkManager.setChannels(null);
    }

    /**
     * Empties the trip and fleet vehicle report tables; used by both startSession and
     * reloadSession.
     */
    public static void clearSessionTables(Context ctx) {
        DatabaseManager.deleteAllOf(ctx, Trip.class);
        DatabaseManager.deleteAllOf(ctx, TripContract.class);
        DatabaseManager.deleteAllOf(ctx, TripContractKey.class);
        DatabaseManager.deleteAllOf(ctx, TripMaterial.class);
        DatabaseManager.deleteAllOf(ctx, TripJob.class);
        DatabaseManager.deleteAllOf(ctx, FleetVehicleReport.class);
        DatabaseManager.deleteAllOf(ctx, FleetVehicleReportTemplate.class);
    }

    /**
     * The ShiftInfo delete and the ShiftManager cache reset run together under the ShiftManager
     * class lock, so code holding that lock sees both or neither. BreakBucketOccurrence rows are
     * deleted outside the lock.
     */
    public static void clearSyncTables(Context ctx) {
        synchronized (ShiftManager.class) {
            DatabaseManager.deleteAllOf(ctx, ShiftInfo.class);
            ShiftManager.currentShift = null;
            ShiftManager.cacheLoaded = false;
        }
        DatabaseManager.deleteAllOf(ctx, BreakBucketOccurrence.class);
    }

    /**
     * Adds a tag to the session's tags container and persists the session. A null or empty tag, or
     * no session, leaves everything unchanged; a missing container is created first.
     */
    public synchronized static void addPendingSync(String tag) {
        if (StringUtils.isNullOrEmpty(tag)) return;

        Session session = getSession();
        if (session == null) return;

        Container container = session.tags;
        if (container == null) {
            container = new Container();
        }
        if (!StringUtils.isNullOrEmpty(tag)) {
            container.items.add(tag);
        }
        session.tags = container;
        session.updateFromContext(AppBootstrap.appContext);
    }

    /**
     * Increments the session's timeoutSeconds counter, persists it and returns the new value, or
     * -1 when there is no session. For example, a stored 4 becomes 5 and 5 is returned;
     * synchronization keeps concurrent callers here from getting the same value.
     */
    public synchronized static int nextSequence() {
        Session session = getSession();
        if (session == null) return -1;

        int next = session.timeoutSeconds + 1;
        session.timeoutSeconds = next;
        session.updateFromContext(AppBootstrap.appContext);
        return next;
    }

    /**
     * Resets the existing session in place and keeps its id. It clears the status flags, sets the
     * counter to 0, recomputes the table-derived flags, empties the session tables and queues the
     * loads again. Unlike startSession it queues no assign action, resets no rights, and keeps
     * training and PttChannel rows; it also skips the guardroom-material, field-check and
     * training-session loads.
     */
    public synchronized static void reloadSession(Context ctx) {
        Session current = getSession();
        if (current == null) return;

        String sessionId = current.id;
        current.isActive = false;
        current.isLocked = false;
        current.isPaused = false;
        current.isVerified = false;
        current.isReady = false;
        current.isSynced = false;
        current.isClosed = DatabaseManager.countRecords(ctx, ParkingViolationRule.class, null, null) > 0;
        current.isMuted = DatabaseManager.countRecords(ctx, VisitType.class, null, null) > 0;
        current.isPrivate = DatabaseManager.countRecords(ctx, BunchRecord.class, null, null) > 0;
        // Resets the counter that nextSequence increments, so numbering starts again from 1.
        current.timeoutSeconds = 0;
        current.isPinned =
                DatabaseManager.countRecords(ctx, CenterOfOperation.class, null, null) > 0
                        && DatabaseManager.countRecords(ctx, DomainOfExpertise.class, null, null) > 0;
        current.isArchived = false;
        boolean timekeepingEnabled = DatabaseManager.countRecords(ctx, Activity2.class, null, null) > 0;
        current.isDeleted = timekeepingEnabled;
        boolean locksEnabled = DatabaseManager.countRecords(ctx, Lock.class, null, null) > 0;
        current.isSubmitted = locksEnabled;
        current.isApproved = false;
        current.isCancelled = DatabaseManager.queryOneWith(ctx, GuardroomMaterial.class, null, null, null) != null && DatabaseManager.queryOneWith(ctx, StripRecord.class, "Type='Material'", null, null) != null;
        // Flags are saved before the tables are emptied and the loads queued, as in startSession.
        current.updateFromContext(ctx);
        clearSyncTables(ctx);
        DatabaseManager.deleteWhere(ctx, StripRecord.class, "Type='SetControllerGuardroom'", null);
        DatabaseManager.deleteAll(ctx, "ScheduledEvent");
        DatabaseManager.execute(ctx, "UPDATE Instruction SET IsNew=0");
        DatabaseManager.deleteAllOf(ctx, AssignedOpenEvent.class);
        DatabaseManager.deleteAllOf(ctx, AssignedAutoOpenedEvent.class);
        clearSessionTables(ctx);
        DatabaseManager.deleteAllOf(ctx, Mail.class);
        DatabaseManager.deleteAllOf(ctx, MailRecipient.class);
        DatabaseManager.deleteAllOf(ctx, MailUser.class);
        DatabaseManager.deleteAllOf(ctx, PersonAdded.class);
        DatabaseManager.deleteAllOf(ctx, BunchEventRecord.class);
        DatabaseManager.deleteAllOf(ctx, PlannedVisit.class);
        DatabaseManager.deleteAllOf(ctx, Visit.class);
        DatabaseManager.deleteAllOf(ctx, VisitIdentifier.class);
        DatabaseManager.deleteAllOf(ctx, VisitAdded.class);
        DatabaseManager.deleteAllOf(ctx, VisitAddedIdentifier.class);
        DatabaseManager.deleteAllOf(ctx, Audit.class);
        DatabaseManager.deleteAllOf(ctx, AuditChangeRecord.class);
        DatabaseManager.deleteAllOf(ctx, AuditNonCompliance.class);
        DatabaseManager.deleteAllOf(ctx, AuditNonComplianceAction.class);
        DatabaseManager.deleteAllOf(ctx, ActionLog.class);
        DatabaseManager.deleteAllOf(ctx, UserSchedule.class);
        DatabaseManager.deleteAllOf(ctx, EventFilled.class);
        DatabaseManager.deleteAllOf(ctx, MissionOccurrence.class);
        DatabaseManager.deleteAllOf(ctx, MissionTaskOccurrence.class);
        // Holds the 0 assigned above, so the shift load is queued with 0.
        final int timeoutSeconds = current.timeoutSeconds;
        // Push-to-talk channels are queued first here, while startSession queues them after the
        // guardroom materials.
        MPostHelper.requestUpload(new SynchronizeSessionPttChannelsQAE(sessionId));
        MPostHelper.requestUpload(new LoadSessionShiftQAE(sessionId, timeoutSeconds));
        MPostHelper.requestUpload(new LoadSessionLWPTimerQAE(sessionId));
        MPostHelper.requestUpload(new LoadSessionRightsQAE(sessionId));
        MPostHelper.requestUpload(new LoadSessionUserChangeSiteTagsQAE(sessionId));
        MPostHelper.requestUpload(new LoadSessionScheduledEventsQAE(sessionId));
        MPostHelper.requestUpload(new LoadSessionAcknowledgedPostOrdersQAE(sessionId));
        MPostHelper.requestUpload(new LoadSessionAssignedOpenEventQAE(sessionId));
        MPostHelper.requestUpload(new LoadSessionUserTrainingDataQAE(sessionId));
        MPostHelper.requestUpload(new LoadSessionTripQAE(sessionId));
        MPostHelper.requestUpload(new LoadSessionMailableUsersQAE(sessionId));
        MPostHelper.requestUpload(new LoadSessionMessagesQAE(sessionId));
        MPostHelper.requestUpload(new LoadSessionParkingVehiclesQAE(sessionId));
        MPostHelper.requestUpload(new LoadSessionPersonsQAE(sessionId));
        MPostHelper.requestUpload(new LoadSessionBunchEventsQAE(sessionId));
        MPostHelper.requestUpload(new LoadSessionLocksQAE(sessionId));
        MPostHelper.requestUpload(new InitializeSessionCampaignsQAE(sessionId));
        MPostHelper.requestUpload(new LoadSessionVisitorsQAE(sessionId));
    }

    /**
     * Compares the session with the stored USER_ID and GUARDROOM_ID preferences. A mismatch clears
     * the session and broadcasts ASSIGNMENT_CHANGED, but only when no assign or unassign action is
     * waiting to upload. When there is no session, it only broadcasts, and only when the app's
     * guardroom id differs from the stored one.
     */
    public synchronized static void refreshAssignment(Context ctx) {
        boolean differentUser = false;
        Session current = getSession();
        if (current != null) {
            PreferenceStore store = ServiceLocator.preferences;
            String userID = store.readString(ctx, "USER_ID");
            String guardroomId = store.readString(ctx, "GUARDROOM_ID");
            String sessionUserId = current.userId;
            String sessionGuardroomId = current.guardroomId;
            // Null session ids count as empty strings, so a null preference always counts as a
            // mismatch; session user "u1" against preference "u2" also sets the flag.
            differentUser |= !(sessionUserId == null ? "" : sessionUserId).equals(userID);
            differentUser |= !(sessionGuardroomId == null ? "" : sessionGuardroomId).equals(guardroomId);
        } else {
            PreferenceStore store = ServiceLocator.preferences;
            String guardroomId = store.readString(ctx, "GUARDROOM_ID");
            String appGuardroomId = AppBootstrap.getGuardroomId();
            if (!(appGuardroomId == null ? "" : appGuardroomId).equals(guardroomId)) {
                // Counts assign/unassign actions still waiting to be uploaded
                String unassignCnt = "SELECT count(*) FROM SynchronizedObject so\n" +
                        "INNER JOIN Base64BufferObject bbo ON so.ObjectId = bbo.Id\n" +
                        "WHERE bbo.Type IN ('.UnassignUserQAE', '.AssignUserQAE')";
                // A non-zero count means an assignment change is still waiting to upload, so the
                // broadcast is held back until a later call.
                boolean syncInProgress = DatabaseManager.queryIntWith(AppBootstrap.appContext, unassignCnt, null) != 0;
                if (!syncInProgress) {
                    StringUtils.sendBroadcast(ctx, "Broadcast.ASSIGNMENT_CHANGED", null);
                }
            }
        }
        if (differentUser) {
            // Counts assign/unassign actions still waiting to be uploaded
            String unassignCnt = "SELECT count(*) FROM SynchronizedObject so\n" +
                    "INNER JOIN Base64BufferObject bbo ON so.ObjectId = bbo.Id\n" +
                    "WHERE bbo.Type IN ('.UnassignUserQAE', '.AssignUserQAE')";
            // The same pending check protects an active session: it is not cleared while an
            // assignment change is still waiting to upload.
            boolean syncInProgress = DatabaseManager.queryIntWith(AppBootstrap.appContext, unassignCnt, null) != 0;
            if (!syncInProgress) {
                clearSession(false);
                StringUtils.sendBroadcast(ctx, "Broadcast.ASSIGNMENT_CHANGED", null);
                // Push-to-talk and timers are released only when the caller passes the
                // SynchronizationService itself as its context.
                if (ctx instanceof SynchronizationService) {
                    ((SynchronizationService) ctx).pttEnabled = false;
                    PushToTalkManager.getInstance().setContext(null);
                    ((SynchronizationService) ctx).releaseTimers();
                }
            }
        }
    }

    /**
     * Returns the id of the session from getSession, or null when there is none.
     */
    public static String getSessionId() {
        Session current = getSession();
        return (current != null) ? current.id : null;
    }

    /**
     * Returns the current session only when its id equals sessionId, with a null id compared as
     * empty; session "S1" asked for "S2" gives null. With no session it returns null for any id.
     */
    public synchronized static Session getSessionForUser(String sessionId) {
        Session session = getSession();
        if (session != null) {
            String currentId = session.id;
            if (!(currentId == null ? "" : currentId).equals(sessionId)) {
                return null;
            }
        }
        return session;
    }

    /**
     * On the first call it loads one Session row, marks the cache initialized and rebuilds
     * push-to-talk state; later calls return the cache without querying.
     */
    public synchronized static Session getSession() {
        if (!initialized) {
            Context ctx = AppBootstrap.appContext;
            currentSession = DatabaseManager.queryOneWith(ctx, Session.class, null, null, null);
            initialized = true;
            // Runs after currentSession is assigned, because restoreSessionState reads
            // currentSession for the token and user id.
            restoreSessionState(ctx, currentSession);
        }
        return currentSession;
    }

    /**
     * Returns the session's user id, or null when there is no session.
     */
    public static String getUserId() {
        Session current = getSession();
        return (current != null) ? current.userId : null;
    }
}
