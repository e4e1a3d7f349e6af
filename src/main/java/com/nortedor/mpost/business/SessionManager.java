/*
 * Keeps one persisted guard session in memory, loads it from local storage on first use, and
 * mirrors it into the push-to-talk service settings. startSession (after a successful
 * authentication) and restoreSession (for an already stored user) both go through openSession.
 * openSession closes any earlier session, inserts a new session row whose feature flags come from
 * reference-table row counts, clears the per-session local tables and enqueues actions that reload
 * them from the server. resetSessionAfterSiteDataSynchronization recomputes the flags and repeats
 * the wipe and reload on the existing session. checkShouldCloseSession closes the session when the
 * stored user or guardroom no longer matches it.
 */
package com.nortedor.mpost.business;

import android.content.Context;

import com.nortedor.mpost.business.dom.ApplicationUserBSE;
import com.nortedor.mpost.business.dom.DueReportQueueBSE;
import com.nortedor.mpost.dataaccess.DataContext;
import com.nortedor.mpost.dataaccess.dom.ActionLogDAE;
import com.nortedor.mpost.dataaccess.dom.ActivityDAE;
import com.nortedor.mpost.dataaccess.dom.ApplicationUserDAE;
import com.nortedor.mpost.dataaccess.dom.AssignedAutoOpenedEventDAE;
import com.nortedor.mpost.dataaccess.dom.AssignedOpenEventDAE;
import com.nortedor.mpost.dataaccess.dom.AuditChangeRecordDAE;
import com.nortedor.mpost.dataaccess.dom.AuditDAE;
import com.nortedor.mpost.dataaccess.dom.AuditNonComplianceActionDAE;
import com.nortedor.mpost.dataaccess.dom.AuditNonComplianceDAE;
import com.nortedor.mpost.dataaccess.dom.BreakBucketOccurrenceDAE;
import com.nortedor.mpost.dataaccess.dom.BunchDAE;
import com.nortedor.mpost.dataaccess.dom.BunchEventDAE;
import com.nortedor.mpost.dataaccess.dom.CenterOfOperationDAE;
import com.nortedor.mpost.dataaccess.dom.DomainOfExpertiseDAE;
import com.nortedor.mpost.dataaccess.dom.DueReportRuleDAE;
import com.nortedor.mpost.dataaccess.dom.EventFilledDAE;
import com.nortedor.mpost.dataaccess.dom.FleetVehicleReportDAE;
import com.nortedor.mpost.dataaccess.dom.FleetVehicleReportTemplateDAE;
import com.nortedor.mpost.dataaccess.dom.LanguageDAE;
import com.nortedor.mpost.dataaccess.dom.LockDAE;
import com.nortedor.mpost.dataaccess.dom.MailDAE;
import com.nortedor.mpost.dataaccess.dom.MailRecipientDAE;
import com.nortedor.mpost.dataaccess.dom.MailUserDAE;
import com.nortedor.mpost.dataaccess.dom.MissionOccurrenceDAE;
import com.nortedor.mpost.dataaccess.dom.MissionTaskOccurrenceDAE;
import com.nortedor.mpost.dataaccess.dom.ParkingViolationRuleDAE;
import com.nortedor.mpost.dataaccess.dom.PersonAddedDAE;
import com.nortedor.mpost.dataaccess.dom.PlannedVisitDAE;
import com.nortedor.mpost.dataaccess.dom.PttChannelDAE;
import com.nortedor.mpost.dataaccess.dom.SessionDAE;
import com.nortedor.mpost.dataaccess.dom.StripDAE;
import com.nortedor.mpost.dataaccess.dom.TrainingReminderDAE;
import com.nortedor.mpost.dataaccess.dom.TrainingReminderToAckDAE;
import com.nortedor.mpost.dataaccess.dom.TripContractDAE;
import com.nortedor.mpost.dataaccess.dom.TripContractKeyDAE;
import com.nortedor.mpost.dataaccess.dom.TripDAE;
import com.nortedor.mpost.dataaccess.dom.TripJobDAE;
import com.nortedor.mpost.dataaccess.dom.TripMaterialDAE;
import com.nortedor.mpost.dataaccess.dom.UserRightCacheDAE;
import com.nortedor.mpost.dataaccess.dom.UserScheduleDAE;
import com.nortedor.mpost.dataaccess.dom.VisitAddedDAE;
import com.nortedor.mpost.dataaccess.dom.VisitAddedIdentifierDAE;
import com.nortedor.mpost.dataaccess.dom.VisitDAE;
import com.nortedor.mpost.dataaccess.dom.VisitIdentifierDAE;
import com.nortedor.mpost.dataaccess.dom.VisitTypeDAE;
import com.nortedor.mpost.gps.GPSManager;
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
import com.nortedor.mpost.remote.Remote;
import com.nortedor.mpost.service.SynchronizationService;
import com.nortedor.pushtotalk.PushToTalkManager;
import com.nortedor.pushtotalk.dom.PttAvailableChannelPTE;
import com.nortedor.shared.BroadcastManager;
import com.nortedor.shared.IValviRoManager;
import com.nortedor.shared.IMobileGuardManager;
import com.nortedor.shared.IPersistentStorage;
import com.nortedor.shared.Repository;
import com.nortedor.shared.Tools;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Only static members and a private constructor, so it is never instantiated. Most methods that
 * read or change the session are static synchronized, so they hold the class lock and run one at a
 * time with the lazy load in getSession.
 */
public final class SessionManager {

    //region Fields
    //--------------------------------------------------------------------------------------------

    private static SessionDAE m_session;
    /**
     * Set to true after the first load attempt even when no row was found, so a missing session is
     * cached as null and not queried again. closeSession nulls m_session without resetting this
     * flag, so getSession keeps returning null until openSession assigns a new session.
     */
    private static boolean    m_sessionLoaded;

    //endregion

    //region Session Accessors
    //--------------------------------------------------------------------------------------------

    public static synchronized SessionDAE getSession() {
        // The database is read at most once per process; later calls only return m_session.
        if (!m_sessionLoaded) {
            Context context = ApplicationServer.getApplicationContext();
            // Takes the first session row. openSession deletes the whole Session table through
            // closeSession before it inserts, so normally no more than one row exists.
            m_session = DataContext.findFirst(context, SessionDAE.class);

            // m_session is already assigned at this point, which restorePushToTalk needs because
            // it reads the access key and user ID from m_session directly.
            m_sessionLoaded = true;
            // Push-to-talk settings are rebuilt from the stored session only on this first load,
            // not on every call.
            restorePushToTalk(context, m_session);
        }
        return m_session;
    }

    /**
     * Returns the current session only when its ID equals sessionID; otherwise returns null. For
     * example, current ID "A" and requested "B" gives null, and no session also gives null.
     */
    public static synchronized SessionDAE getSession(String sessionID) {
        SessionDAE session = getSession();

        if (session != null) {
            // The stored ID goes through Tools.Strings.emptyIfNull before equals, so a session
            // without an ID does not cause a call on null.
            if (!Tools.Strings.emptyIfNull(session.getId())
                    .equals(sessionID)) {
                session = null;
            }
        }

        return session;
    }

    /**
     * Returns null when no session is open, so callers must handle a missing ID.
     */
    public static String getSessionID() {
        SessionDAE session = getSession();
        return (session != null ? session.getId() : null);
    }

    /**
     * Like getSessionID, returns null rather than failing when there is no session.
     */
    public static String getUserID() {
        SessionDAE session = getSession();
        return (session != null ? session.getUserID() : null);
    }

    //endregion

    //region Due Report Accessors
    //--------------------------------------------------------------------------------------------

    public static synchronized void addDueReportID(String reportID) {
        // Empty or null report IDs are ignored, and nothing is queued when no session is open.
        if (!Tools.Strings.isEmpty(reportID)) {
            SessionDAE session = getSession();
            if (session != null) {
                DueReportQueueBSE queue = session.getDueReportQueue();
                // The queue is created on first use, assigned back to the session and saved with
                // update, so the added ID is persisted with the session row.
                if (queue == null) {
                    queue = new DueReportQueueBSE();
                }
                queue.add(reportID);
                session.setDueReportQueue(queue);
                session.update(ApplicationServer.getApplicationContext());
            }
        }
    }

    /**
     * Returns null when there is no session, no queue, or nothing left to pull.
     */
    public static synchronized String pullDueReportID() {
        String reportID = null;
        SessionDAE session = getSession();
        if (session != null) {
            DueReportQueueBSE queue = session.getDueReportQueue();
            if (queue != null) {
                reportID = queue.pull();
                // The row is written back only when an ID was actually removed, so pulling from an
                // empty queue causes no database write.
                if (!Tools.Strings.isEmpty(reportID)) {
                    session.update(ApplicationServer.getApplicationContext());
                }
            }
        }
        return reportID;
    }

    //endregion

    //region Shift Indexing
    //--------------------------------------------------------------------------------------------

    static synchronized int getNextShiftSyncIndex() {
        // Each call increments the stored index and persists it before returning, so two calls
        // never return the same value for one session. For example, stored 0 returns 1 and leaves
        // 1 stored. Without a session it returns -1 and changes nothing.
        SessionDAE session = getSession();
        int resultIndex = -1;
        if (session != null) {
            int currentIndex = session.getShiftSyncIndex();
            resultIndex = currentIndex + 1;
            session.setShiftSyncIndex(resultIndex);
            session.update(ApplicationServer.getApplicationContext());
        }
        return resultIndex;
    }

    //endregion

    //region Open & Close Session
    //--------------------------------------------------------------------------------------------

    private SessionManager() {
    }

    /**
     * Reopens a session for a user already saved on the device, without a new authentication. It
     * always passes isPasswordChangeRequired false and assignUser true. A null appUser does
     * nothing.
     */
    public static void restoreSession(ApplicationUserBSE appUser) {
        if (appUser != null) {
            Context context = ApplicationServer.getApplicationContext();
            // Translations for the user's language are fetched before TranslationManager switches
            // to that language.
            ensureUserLanguageTranslations(context, appUser.getLanguageId());
            TranslationManager.useLanguage(context, appUser.getLanguageId());
            // The affiliation is loaded first so that the name lookup on the next line can find
            // it.
            Remote.Affiliation.ensureLoaded(context, appUser.getAffiliationID());
            String affiliationName = DOMServices.Affiliation.getName(appUser.getAffiliationID());

            String guardRoomID = ApplicationServer.getGuardroomID();
            openSession(appUser.getStringID(),
                    appUser.getFirstname(), appUser.getLastname(), affiliationName,
                    guardRoomID, false, true);
        }
    }

    /**
     * With unassignUser false (as openSession and checkShouldCloseSession call it), only local
     * session state is dropped. With true, it also queues an unassignment, clears rights and
     * deletes the stored application user.
     */
    public static synchronized void closeSession(boolean unassignUser) {
        Context context = ApplicationServer.getApplicationContext();
        // keep the session so the unassignment can still be sent after deletion
        SessionDAE session = (unassignUser ? getSession() : null);

        // Deletes every session row, then nulls the cached session so later getSession calls
        // return null without a reload.
        DataContext.Delete(context, "Session");
        m_session = null;

        // Runs in both modes, so a running safety timer is stopped and reported before the session
        // is gone.
        removeSafetyTimer(context);

        if (unassignUser) {
            if (session != null) {
                // The unassignment carries the user ID and the current server time in POSIX
                // seconds taken from the session captured above.
                ActionQueue.enqueueAction(new UnassignUserQAE(session.getUserID(),
                        Tools.Dates.getPosix(Tools.Dates.getServerNow(context))));
            }

            // Rights are cleared before the broadcast so that receivers see the empty rights set.
            Rights.clear();
            BroadcastManager.send(context, "Broadcast.RIGHTS_CHANGE");

            ApplicationUserBSE appUser = ApplicationServer.getUser();
            if (appUser != null) {
                // Removes the stored user row and the in-memory user, so restoreSession has no
                // user to work with afterwards.
                DataContext.DeleteObject(context, appUser.getInnerObject());
                ApplicationServer.setUser(null);
            }
        }

        // GPS and the notification checks are re-evaluated now that no session exists.
        GPSManager.checkStartRequired(context);

        NotifyManager.checkForAssignedOpenEvent(true);
        NotifyManager.checkForAlarmTripJob(true);

        // Every push-to-talk setting is reset: display name, channel, credentials, followed
        // channels and available channels. No earlier user's identity stays in the service.
        PushToTalkManager.setServiceDisplayName(null);
        PushToTalkManager.setServiceChannel(null, null);
        PushToTalkManager.setServiceCredentials(null, null, null);
        PushToTalkManager.setServiceFollowedChannelIDs(null);
        PushToTalkManager.setServiceAvailableChannels(null);
    }

    /**
     * Does nothing when no safety timer is running. Otherwise it stops the timer locally and
     * queues a protection-state action with 0 and the current server time, so the server is told
     * about the stop.
     */
    private static void removeSafetyTimer(Context context) {
        IValviRoManager valviRo = Repository.getValviRoManager();
        IValviRoManager.ILWPTimer safetyTimer = valviRo.getCurrentSafetyTimer();
        if (safetyTimer != null) {
            int intDate = Tools.Dates.getPosix(Tools.Dates.getServerNow(context));

            valviRo.stopSafetyTimer();
            ActionQueue.enqueueAction(new SetTimerProtectionStateQAE(safetyTimer.getType(), 0, null, intDate));
        }
    }

    /**
     * Skipped when the context is null or the language ID is empty. A remote request is made only
     * when the language row is not found locally, and translations are synchronized only when
     * ensureLanguage returns true.
     */
    private static void ensureUserLanguageTranslations(Context context, String languageID) {
        if (context != null && !Tools.Strings.isEmpty(languageID)) {
            LanguageDAE language = new LanguageDAE();
            if (!language.load(context, languageID)) {
                if (Remote.Language.ensureLanguage(context, languageID)) {
                    Remote.Translation.synchronize(context);
                }
            }
        }
    }

    /**
     * Only a non-null result with ResultCode 0 is processed; any other code leaves the stored user
     * and session unchanged.
     */
    public static void startSession(IMobileGuardManager.AuthenticateResult result) {
        if (result != null && result.ResultCode == 0) {
            IPersistentStorage storage = Repository.getPersistentManager();
            Context context = ApplicationServer.getApplicationContext();
            ensureUserLanguageTranslations(context, result.UserLanguageID);
            TranslationManager.useLanguage(context, result.UserLanguageID);
            Remote.Affiliation.ensureLoaded(context, result.UserAffiliationID);

            ApplicationUserDAE appUser = new ApplicationUserDAE();
            appUser.setId(result.UserID);
            appUser.setLogin(result.UserLogin);
            appUser.setFirstname(result.UserFirstname);
            appUser.setLastname(result.UserLastname);
            appUser.setRoleID(result.UserRoleID);
            appUser.setLanguageID(result.UserLanguageID);
            appUser.setAffiliationID(result.UserAffiliationID);

            // Deleting before saving replaces any stored user row with the same ID instead of
            // adding a duplicate.
            DataContext.DeleteObject(context, appUser);
            DataContext.SaveObject(context, appUser, true);
            // The in-memory user is set before openSession, which formats the display name from
            // these values.
            ApplicationServer.setUser(new ApplicationUserBSE(appUser));

            // Storing authentication details
            String login = Tools.Strings.emptyIfNull(result.UserLogin).toLowerCase(Locale.getDefault());
            // The password hash is stored Base64-encoded. The login saved next to it was
            // lowercased with the default locale just above.
            String passwordHash = Tools.Converts.toB64(result.UserPasswordHash);
            String authToken = result.AuthenticationToken;
            storage.setString(context, "AUTHENTICATED_LOGIN", login);
            storage.setString(context, "AUTHENTICATED_PASSWORDHASH", passwordHash);
            storage.setString(context, "AUTHENTICATION_TOKEN", authToken);

            // Without a guardroom ID the user and credentials are still stored, but no session is
            // opened and no login due report is queued.
            String guardroomID = ApplicationServer.getGuardroomID();
            if (!Tools.Strings.isEmpty(guardroomID)) {
                boolean isPasswordChangeRequired = result.PasswordMustBeChanged;
                // When the server sends a last-changed date, PasswordPolicyManager decides whether
                // to warn, replacing the PasswordMustBeChanged flag.
                if (result.PasswordLastChanged != null) {
                    isPasswordChangeRequired = PasswordPolicyManager.shouldBeWarnedAtLogin(result);
                }
                String affiliationName = DOMServices.Affiliation.getName(result.UserAffiliationID);

                openSession(result.UserID,
                        result.UserFirstname, result.UserLastname, affiliationName,
                        guardroomID, isPasswordChangeRequired, true);
                // Called after openSession because addDueReportID only queues a report when a
                // session exists.
                addOnLoginDueReports(result.UserRoleID);
            }
        }
    }

    /**
     * Order matters: closeSession first, then the new row is inserted, local tables are wiped, and
     * load actions are queued. The queued loads therefore fill freshly emptied tables for the new
     * session ID.
     */
    private static synchronized void openSession(String userID, String firstname, String lastname,
                                                 String affiliationName,
                                                 String guardroomID, boolean isPasswordChangeRequired, boolean assignUser) {
        Context context = ApplicationServer.getApplicationContext();

        IPersistentStorage storage = Repository.getPersistentManager();
        // Sets the push-to-talk button flag to false for the new session.
        storage.setBoolean(context, "PTT_BUTTON_SHOWN", false); // Hide Ptt Button

        // Passes false, so no unassignment is sent for the previous session; old session rows and
        // push-to-talk settings are cleared.
        closeSession(false);

        SessionDAE session = new SessionDAE();
        // The cache is pointed at the new object before insert, so getSession during the steps
        // below returns this session.
        m_session = session;
        session.setId(Tools.Strings.newGUID());
        session.setUserID(userID);
        session.setGuardroomID(guardroomID);
        session.setStartDate(Tools.Dates.getServerNow(context));
        // Each feature flag is true only when its reference table has at least one row; for
        // example, zero parking violation rules disables parking.
        session.setParkingEnabled(DataContext.getRowCount(context, ParkingViolationRuleDAE.class) > 0);
        session.setVisitorEnabled(DataContext.getRowCount(context, VisitTypeDAE.class) > 0);
        session.setBunchEnabled(DataContext.getRowCount(context, BunchDAE.class) > 0);
        session.setPasswordShouldBeChanged(isPasswordChangeRequired);
        session.setAuditEnabled(getAuditEnabled(context));
        // Audits start as not loaded even when auditing is enabled, so they are loaded again for
        // this session.
        session.setAuditsLoaded(false);
        session.setTimekeepingEnabled(DataContext.getRowCount(context, ActivityDAE.class) > 0);
        session.setLockFeatureEnabled(DataContext.getRowCount(context, LockDAE.class) > 0);
        session.insert(context);

        // Rights and ptt channels are also reset here, unlike in
        // resetSessionAfterSiteDataSynchronization.
        initiateDefaultUserShift(context);
        initiateDefaultRights(context, userID);
        initiateDefaultUserSiteTags(context);
        initiateDefaultScheduledEvents(context);
        initiateDefaultAcknowledgedPostOrders(context);
        initiateDefaultAssignedOpenEvents(context);
        initiateDefaultUserTrainingData(context);
        initiateDefaultTrip(context);
        initiateDefaultMessageDatas(context);
        initiateDefaultTrainingSessions(context);
        initiateDefaultPersons(context);
        initiateDefaultBunchEvents(context);
        initiateDefaultVisitors(context);
        initiateDefaultAudits(context);
        initiateDefaultPttChannels(context);
        initiateDefaultActionLogs(context);
        initiateDefaultUserSchedules(context);
        initiateDefaultEventFilled(context);
        initiateDefaultMissionOccurrences(context);
        // Queues the assignment (when assignUser is true) and the server loads for the new session
        // ID.
        initiateOpenSessionActions(context, session, assignUser);

        GPSManager.checkStartRequired(context);
        NotifyManager.checkForAssignedOpenEvent(true);
        NotifyManager.checkForAlarmTripJob(true);

        // Only the display name is set here; credentials, channel and channel lists stay as
        // closeSession cleared them.
        String pttDisplayName = formatPttDisplayName(firstname, lastname, affiliationName);
        PushToTalkManager.setServiceDisplayName(pttDisplayName);
    }

    /**
     * Compares the open session with the user and guardroom IDs in persistent storage and closes
     * the session when either differs.
     */
    public static synchronized void checkShouldCloseSession(Context context) {
        SessionDAE session = getSession();
        if (session != null) {
            IPersistentStorage storage = Repository.getPersistentManager();
            String storedUserID = storage.getString(context, "USER_ID");
            String storedGuardroomID = storage.getString(context, "GUARDROOM_ID");
            boolean shouldCloseSession = false;
            // A null session value counts as empty. Because String.equals returns false for null,
            // a missing stored value also counts as a mismatch. For example, session user "U1" and
            // stored "U2" sets the flag.
            shouldCloseSession |= !Tools.Strings.emptyIfNull(session.getUserID())
                    .equals(storedUserID);
            shouldCloseSession |= !Tools.Strings.emptyIfNull(session.getGuardroomID())
                    .equals(storedGuardroomID);

            if (shouldCloseSession) {
                // The session is closed only when no assign actions are pending; otherwise nothing
                // happens and a later call checks again.
                int asgnCount = ActionQueue.getAssignActionCount();
                if (asgnCount == 0) {
                    closeSession(false);
                    BroadcastManager.send(context, "Broadcast.ASSIGNMENT_CHANGED");
                    // The push-to-talk and ValviRo services are stopped only when the caller's
                    // context is the SynchronizationService itself.
                    if (context instanceof SynchronizationService) {
                        SynchronizationService service = (SynchronizationService) context;
                        service.stopPushToTalkService();
                        service.stopValviRoService();
                    }
                }
            }
        } else {
            // With no session there is nothing to close. The assignment-changed broadcast is sent
            // only when the guardroom differs from storage and no assign actions are pending.
            IPersistentStorage storage = Repository.getPersistentManager();

            String storedGuardroomID = storage.getString(context, "GUARDROOM_ID");

            String currentGuardroomID = Tools.Strings.emptyIfNull(ApplicationServer.getGuardroomID());

            if (!currentGuardroomID.equals(storedGuardroomID)) {
                int asgnCount = ActionQueue.getAssignActionCount();
                if (asgnCount == 0) {
                    BroadcastManager.send(context, "Broadcast.ASSIGNMENT_CHANGED");
                }
            }
        }
    }

    /**
     * Keeps the same session ID and user, but clears loaded flags and per-session tables and
     * queues the loads again after site data changes. Does nothing without a session.
     */
    public static synchronized void resetSessionAfterSiteDataSynchronization(Context context) {
        SessionDAE session = getSession();
        if (session != null) {
            String sessionID = session.getId();

            // Clearing these loaded flags marks the related data as not yet loaded for the current
            // session.
            session.setIsScheduledEventsLoaded(false);
            session.setIsPostOrdersLoaded(false);
            session.setIsMessagesLoaded(false);

            session.setIsVisitorsLoaded(false);
            session.setIsBunchEventsLoaded(false);
            session.setCampaignInitialized(false);

            // Feature flags are recomputed because the synchronized site data may have added or
            // emptied the reference tables.
            session.setParkingEnabled(DataContext.getRowCount(context, ParkingViolationRuleDAE.class) > 0);
            session.setVisitorEnabled(DataContext.getRowCount(context, VisitTypeDAE.class) > 0);
            session.setBunchEnabled(DataContext.getRowCount(context, BunchDAE.class) > 0);
            // The index restarts at 0, and LoadSessionShiftQAE below is given this 0.
            session.setShiftSyncIndex(0);
            session.setAuditEnabled(getAuditEnabled(context));
            session.setAuditsLoaded(false);
            session.setTimekeepingEnabled(DataContext.getRowCount(context, ActivityDAE.class) > 0);
            session.setLockFeatureEnabled(DataContext.getRowCount(context, LockDAE.class) > 0);
            session.setLockFeatureInitialized(false);
            session.update(context);

            // Unlike openSession, rights, user training data, training sessions and ptt channel
            // tables are not wiped here.
            initiateDefaultUserShift(context);
            initiateDefaultUserSiteTags(context);
            initiateDefaultScheduledEvents(context);
            initiateDefaultAcknowledgedPostOrders(context);
            initiateDefaultAssignedOpenEvents(context);
            initiateDefaultTrip(context);
            initiateDefaultMessageDatas(context);
            initiateDefaultPersons(context);
            initiateDefaultBunchEvents(context);
            initiateDefaultVisitors(context);
            initiateDefaultAudits(context);
            initiateDefaultActionLogs(context);
            initiateDefaultUserSchedules(context);
            initiateDefaultEventFilled(context);
            initiateDefaultMissionOccurrences(context);

            // No AssignUserQAE is queued, because the user stays assigned. Guardroom materials,
            // field checks and training sessions are not queued either, and the ptt channel sync
            // comes first.
            ActionQueue.enqueueAction(new SynchronizeSessionPttChannelsQAE(sessionID));
            ActionQueue.enqueueAction(new LoadSessionShiftQAE(sessionID, session.getShiftSyncIndex()));
            ActionQueue.enqueueAction(new LoadSessionLWPTimerQAE(sessionID));
            ActionQueue.enqueueAction(new LoadSessionRightsQAE(sessionID));
            ActionQueue.enqueueAction(new LoadSessionUserChangeSiteTagsQAE(sessionID));
            ActionQueue.enqueueAction(new LoadSessionScheduledEventsQAE(sessionID));
            ActionQueue.enqueueAction(new LoadSessionAcknowledgedPostOrdersQAE(sessionID));
            ActionQueue.enqueueAction(new LoadSessionAssignedOpenEventQAE(sessionID));
            ActionQueue.enqueueAction(new LoadSessionUserTrainingDataQAE(sessionID));
            ActionQueue.enqueueAction(new LoadSessionTripQAE(sessionID));
            ActionQueue.enqueueAction(new LoadSessionMailableUsersQAE(sessionID));
            ActionQueue.enqueueAction(new LoadSessionMessagesQAE(sessionID));
            ActionQueue.enqueueAction(new LoadSessionParkingVehiclesQAE(sessionID));
            ActionQueue.enqueueAction(new LoadSessionPersonsQAE(sessionID));
            ActionQueue.enqueueAction(new LoadSessionBunchEventsQAE(sessionID));
            ActionQueue.enqueueAction(new LoadSessionLocksQAE(sessionID));
            ActionQueue.enqueueAction(new InitializeSessionCampaignsQAE(sessionID));
            ActionQueue.enqueueAction(new LoadSessionVisitorsQAE(sessionID));
        }
    }

    /**
     * Looks for a login rule for the user's role and falls back to the "Everyone" login rule. At
     * most one report ID is queued. For example, a role with no matching rule, or an empty role,
     * uses the Everyone rule.
     */
    private static void addOnLoginDueReports(String roleID) {
        DueReportRuleDAE rule = null;
        if (!Tools.Strings.isEmpty(roleID)) {
            Context context = ApplicationServer.getApplicationContext();
            String where = "Trigger=? AND Rule=? AND ObjectID=?";
            String[] params = { "Login", "Role", roleID };
            // findFirst returns one rule, so when several rules match the role only one of them is
            // used.
            rule = DataContext.findFirst(context, DueReportRuleDAE.class, where, params, null);
        }

        if (rule == null) {
            Context context = ApplicationServer.getApplicationContext();
            String where = "Trigger=? AND Rule=?";
            String[] params = { "Login", "Everyone" };
            rule = DataContext.findFirst(context, DueReportRuleDAE.class, where, params, null);
        }

        if (rule != null) {
            addDueReportID(rule.getReportID());
        }
    }

    //endregion

    //region Push To Talk Start
    //--------------------------------------------------------------------------------------------

    private static String formatPttDisplayName(String firstname, String lastname, String affiliationName) {
        // The PTT_REVERSE_NAME setting decides whether the last name comes first.
        Context context = ApplicationServer.getApplicationContext();
        boolean swapName = Repository.getConfigurationManager().getBoolean(context, "PTT_REVERSE_NAME");

        String displayName;
        if (swapName) {
            displayName = Tools.Strings.combine(lastname, firstname, " ");
        } else {
            displayName = Tools.Strings.combine(firstname, lastname, " ");
        }

        // The affiliation is appended only when it is non-empty; for example, "North" appends "
        // (North)" to the name.
        if (!Tools.Strings.isEmpty(affiliationName)) {
            displayName += " (" + affiliationName + ")";
        }
        return displayName;
    }

    /**
     * Auditing is enabled only when both centers of operation and domains of expertise have at
     * least one row; if either table is empty, it is disabled.
     */
    private static boolean getAuditEnabled(Context context) {
        return (DataContext.getRowCount(context, CenterOfOperationDAE.class) > 0
                && DataContext.getRowCount(context, DomainOfExpertiseDAE.class) > 0);
    }

    /**
     * Rebuilds the push-to-talk service state from a session loaded from storage. The display name
     * defaults to the user ID, and the channel name defaults to the channel ID when no channel row
     * is found.
     */
    private static void restorePushToTalk(Context context, SessionDAE session) {
        if (session != null) {
            String displayName = session.getUserID();
            String currentChannelID = session.getPttChannelID();
            String currentChannelName = currentChannelID;

            List<PttAvailableChannelPTE> availableChannels = DOMServices.PttChannel.getPttAvailableChannels();
            List<String> followedIds = getPttChannelIDs(availableChannels);

            if (!Tools.Strings.isEmpty(currentChannelID)) {
                PttChannelDAE channelDae = new PttChannelDAE();
                if (channelDae.load(context, currentChannelID)) {
                    currentChannelName = channelDae.getName();
                }
                // The current channel is always added to the followed IDs even when it is missing
                // from the available list, without adding it twice.
                if (!followedIds.contains(currentChannelID)) {
                    followedIds.add(currentChannelID);
                }
            }

            // When the user row exists, a formatted name with affiliation replaces the plain user
            // ID as display name.
            ApplicationUserDAE dbUser = DataContext.FindObjectById(context, ApplicationUserDAE.class, session.getUserID());
            if (dbUser != null) {
                String affiliationName = DOMServices.Affiliation.getName(dbUser.getAffiliationID());
                displayName = formatPttDisplayName(dbUser.getFirstname(), dbUser.getLastname(), affiliationName);
            }

            PushToTalkManager.setServiceDisplayName(displayName);
            PushToTalkManager.setServiceCredentials(session.getPttClientID(),
                    m_session.getPttAccessKey(), m_session.getUserID());
            PushToTalkManager.setServiceChannel(currentChannelID, currentChannelName);
            PushToTalkManager.setServiceFollowedChannelIDs(followedIds);
            PushToTalkManager.setServiceAvailableChannels(availableChannels);
        }
    }

    /**
     * A null channel list gives an empty mutable list, so restorePushToTalk can still add the
     * current channel to it.
     */
    private static List<String> getPttChannelIDs(List<PttAvailableChannelPTE> channels) {
        List<String> result = new ArrayList<>();
        if (channels != null) {
            for (PttAvailableChannelPTE channel : channels) {
                result.add(channel.Id);
            }
        }
        return result;
    }

    //endregion

    //region Default Data Init
    //--------------------------------------------------------------------------------------------

    private static void initiateDefaultUserShift(Context context) {
        // Resets shift info and deletes all break bucket occurrences.
        ShiftManager.resetShiftInfo(context);

        DataContext.deleteTable(context, BreakBucketOccurrenceDAE.class);
    }

    /**
     * Rights come from the cached row for this user when one loads. Otherwise three built-in
     * rights are granted until LoadSessionRightsQAE runs.
     */
    private static void initiateDefaultRights(Context context, String userID) {
        Rights.clear();

        UserRightCacheDAE cache = new UserRightCacheDAE();
        if (cache.load(context, userID)) {
            for (String strKey : cache.getRights()) {
                Rights.put(strKey, true);
            }
        } else {
            Rights.put("USE_GPS_ON_TRACKIN", true);
            Rights.put("EVENT_NOT-CLOSE-EVENT-INCIDENT", true);
            Rights.put("INSTRUCTION_CONSULTATION_OWN_LANGUAGE", true);
        }
    }

    /**
     * Only strips of type SetControllerGuardroom are deleted; other strip rows are kept.
     */
    private static void initiateDefaultUserSiteTags(Context context) {
        String where = "Type='SetControllerGuardroom'";
        DataContext.deleteTable(context, StripDAE.class, where, null);
    }

    /**
     * Removes all scheduled events so that they can be loaded again for the session.
     */
    private static void initiateDefaultScheduledEvents(Context context) {
        DataContext.Delete(context, "ScheduledEvent");
    }

    /**
     * Post orders are kept but all are marked as not new, instead of being deleted.
     */
    private static void initiateDefaultAcknowledgedPostOrders(Context context) {
        DataContext.ExecuteSQLStatement(context, "UPDATE Instruction SET IsNew=0");
    }

    /**
     * Clears both assigned open events and auto-opened events.
     */
    private static void initiateDefaultAssignedOpenEvents(Context context) {
        DataContext.deleteTable(context, AssignedOpenEventDAE.class);
        DataContext.deleteTable(context, AssignedAutoOpenedEventDAE.class);
    }

    /**
     * Clears training reminders and the reminders waiting for acknowledgement.
     */
    private static void initiateDefaultUserTrainingData(Context context) {
        DataContext.deleteTable(context, TrainingReminderDAE.class);
        DataContext.deleteTable(context, TrainingReminderToAckDAE.class);
    }

    /**
     * Clears mails, their recipients and mailable users together.
     */
    private static void initiateDefaultMessageDatas(Context context) {
        DataContext.deleteTable(context, MailDAE.class);
        DataContext.deleteTable(context, MailRecipientDAE.class);
        DataContext.deleteTable(context, MailUserDAE.class);
    }

    /**
     * Session content is deleted before the sessions it belongs to.
     */
    private static void initiateDefaultTrainingSessions(Context context) {
        DataContext.Delete(context, "TrainingSessionContent");
        DataContext.Delete(context, "TrainingSession");
    }

    /**
     * Clears trips and everything attached to them, including fleet vehicle reports and their
     * templates.
     */
    private static void initiateDefaultTrip(Context context) {
        DataContext.deleteTable(context, TripDAE.class);
        DataContext.deleteTable(context, TripContractDAE.class);
        DataContext.deleteTable(context, TripContractKeyDAE.class);
        DataContext.deleteTable(context, TripMaterialDAE.class);
        DataContext.deleteTable(context, TripJobDAE.class);
        DataContext.deleteTable(context, FleetVehicleReportDAE.class);
        DataContext.deleteTable(context, FleetVehicleReportTemplateDAE.class);
    }

    /**
     * Deletes all added persons.
     */
    private static void initiateDefaultPersons(Context context) {
        DataContext.deleteTable(context, PersonAddedDAE.class);
    }

    /**
     * Deletes all bunch events.
     */
    private static void initiateDefaultBunchEvents(Context context) {
        DataContext.deleteTable(context, BunchEventDAE.class);
    }

    /**
     * Deletes planned visits, visits, added visits and their identifier tables.
     */
    private static void initiateDefaultVisitors(Context context) {
        DataContext.deleteTable(context, PlannedVisitDAE.class);
        DataContext.deleteTable(context, VisitDAE.class);
        DataContext.deleteTable(context, VisitIdentifierDAE.class);
        DataContext.deleteTable(context, VisitAddedDAE.class);
        DataContext.deleteTable(context, VisitAddedIdentifierDAE.class);
    }

    /**
     * Deletes audits together with change records, non-compliances and their actions.
     */
    private static void initiateDefaultAudits(Context context){
        DataContext.deleteTable(context, AuditDAE.class);
        DataContext.deleteTable(context, AuditChangeRecordDAE.class);
        DataContext.deleteTable(context, AuditNonComplianceDAE.class);
        DataContext.deleteTable(context, AuditNonComplianceActionDAE.class);
    }

    /**
     * Also clears the service's available channel list, so it matches the emptied table.
     */
    private static void initiateDefaultPttChannels(Context context) {
        DataContext.deleteTable(context, PttChannelDAE.class);
        PushToTalkManager.setServiceAvailableChannels(null);
    }

    /**
     * Deletes all action logs.
     */
    private static void initiateDefaultActionLogs(Context context) {
        DataContext.deleteTable(context, ActionLogDAE.class);
    }

    /**
     * Deletes all user schedules.
     */
    private static void initiateDefaultUserSchedules(Context context) {
        DataContext.deleteTable(context, UserScheduleDAE.class);
    }

    /**
     * Deletes all filled events.
     */
    private static void initiateDefaultEventFilled(Context context) {
        DataContext.deleteTable(context, EventFilledDAE.class);
    }

    /**
     * Deletes mission occurrences and their task occurrences.
     */
    private static void initiateDefaultMissionOccurrences(Context context) {
        DataContext.deleteTable(context, MissionOccurrenceDAE.class);
        DataContext.deleteTable(context, MissionTaskOccurrenceDAE.class);
    }

    /**
     * When assignUser is true, AssignUserQAE is queued before the loads, using the current server
     * time in POSIX seconds. Each load action carries the new session ID, and the shift load gets
     * the session's current sync index.
     */
    private static void initiateOpenSessionActions(Context context, SessionDAE session, boolean assignUser) {
        if (assignUser) {
            ActionQueue.enqueueAction(new AssignUserQAE(session.getUserID(),
                    Tools.Dates.getPosix(Tools.Dates.getServerNow(context))));
        }

        String sessionID = session.getId();

        ActionQueue.enqueueAction(new LoadSessionShiftQAE(sessionID, session.getShiftSyncIndex()));
        ActionQueue.enqueueAction(new LoadSessionLWPTimerQAE(sessionID));
        ActionQueue.enqueueAction(new LoadSessionRightsQAE(sessionID));
        ActionQueue.enqueueAction(new SynchronizeGuardroomMaterialsQAE(sessionID));
        ActionQueue.enqueueAction(new LoadSessionUserChangeSiteTagsQAE(sessionID));
        ActionQueue.enqueueAction(new SynchronizeSessionPttChannelsQAE(sessionID));
        ActionQueue.enqueueAction(new LoadSessionScheduledEventsQAE(sessionID));
        ActionQueue.enqueueAction(new LoadSessionAcknowledgedPostOrdersQAE(sessionID));
        ActionQueue.enqueueAction(new LoadSessionAssignedOpenEventQAE(sessionID));
        ActionQueue.enqueueAction(new LoadSessionUserTrainingDataQAE(sessionID));
        ActionQueue.enqueueAction(new LoadSessionFieldChecksQAE(sessionID));
        ActionQueue.enqueueAction(new SynchronizeTrainingSessionsQAE(sessionID));
        ActionQueue.enqueueAction(new LoadSessionTripQAE(sessionID));
        ActionQueue.enqueueAction(new LoadSessionMailableUsersQAE(sessionID));
        ActionQueue.enqueueAction(new LoadSessionMessagesQAE(sessionID));
        ActionQueue.enqueueAction(new LoadSessionParkingVehiclesQAE(sessionID));
        ActionQueue.enqueueAction(new LoadSessionPersonsQAE(sessionID));
        ActionQueue.enqueueAction(new LoadSessionBunchEventsQAE(sessionID));
        ActionQueue.enqueueAction(new LoadSessionLocksQAE(sessionID));
        ActionQueue.enqueueAction(new InitializeSessionCampaignsQAE(sessionID));
        ActionQueue.enqueueAction(new LoadSessionVisitorsQAE(sessionID));
    }

    //endregion
}
