/*
 * Holds the application-wide state of the mobile client in static fields: the application context,
 * the signed-in user, the current guardroom, a cached version name and a shared java.util.logging
 * logger. initApplicationContext is meant to run first: it registers providers in Repository,
 * replaces the trace handler, pushes configuration values into the GPS, BLE, push-to-talk and
 * lone-worker managers, and runs version-based migrations. Several later methods read
 * m_applicationContext and return early or report failure while it is still null. The guardroom
 * methods fill m_guardroom from the MobileGuard server, from persistent storage or from the stored
 * session, and synchronizeSiteData then pulls site data through a fixed chain of steps that stops
 * at the first failure. The remaining helpers shrink bitmaps, cancel notifications, suspend trip
 * jobs and block actions during an enforced break.
 */
package com.nortedor.mpost.business;

import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.sqlite.db.SupportSQLiteDatabase;

import com.nortedor.valviro.ValviRoManager;
import com.nortedor.mobileguard.MobileGuardManager;
import com.nortedor.mpost.ApplicationManager;
import com.nortedor.mpost.PatrolManager;
import com.nortedor.mpost.R;
import com.nortedor.mpost.business.dom.ApplicationUserBSE;
import com.nortedor.mpost.business.dom.CourseBSE;
import com.nortedor.mpost.business.dom.EventBSE;
import com.nortedor.mpost.business.dom.GuardroomBSE;
import com.nortedor.mpost.business.dom.LWAccelerometerCalibrationBSE;
import com.nortedor.mpost.business.dom.RoundIncidentBSE;
import com.nortedor.mpost.dataaccess.DataContext;
import com.nortedor.mpost.dataaccess.dom.ApplicationUserDAE;
import com.nortedor.mpost.dataaccess.dom.CourseDAE;
import com.nortedor.mpost.dataaccess.dom.EventDAE;
import com.nortedor.mpost.dataaccess.dom.GuardroomDAE;
import com.nortedor.mpost.dataaccess.dom.RoundIncidentDAE;
import com.nortedor.mpost.dataaccess.dom.SessionDAE;
import com.nortedor.mpost.dataaccess.dom.ShiftInfoDAE;
import com.nortedor.mpost.dataaccess.dom.TripJobDAE;
import com.nortedor.mpost.entry.PanicBroadcastActivity;
import com.nortedor.mpost.gps.GPSManager;
import com.nortedor.mpost.queued.action.SetTripJobStatusQAE;
import com.nortedor.mpost.queued.action.TraceQAE;
import com.nortedor.mpost.remote.Remote;
import com.nortedor.mpost.remote.rest.MGRestManager;
import com.nortedor.mpost.service.Upload;
import com.nortedor.pushtotalk.PushToTalkManager;
import com.nortedor.shared.BroadcastManager;
import com.nortedor.shared.ConfigurationManager;
import com.nortedor.shared.IValviRoManager;
import com.nortedor.shared.IMobileGuardManager;
import com.nortedor.shared.IPersistentStorage;
import com.nortedor.shared.ITraceHandler;
import com.nortedor.shared.Repository;
import com.nortedor.shared.SecurePersistentStorage;
import com.nortedor.shared.Tools;
import com.nortedor.shared.empty.EmptyTraceHandler;
import com.nortedor.shared.object.ButtonIntentSettingSOE;

import java.io.File;
import java.util.Date;
import java.util.List;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Used only through static members, so every field is process-wide and keeps its value across
 * activities until it is reassigned or the process ends.
 */
public final class ApplicationServer {
    /**
     * Fixed bounds handed to Tools.Bitmaps.shrink by applySignatureSizeLimits; unlike the picture
     * and canvas limits they are not swapped for portrait images.
     */
    private static final int MAX_SIGNATURE_WIDTH = 560;
    private static final int MAX_SIGNATURE_HEIGTH = 240;

    /**
     * Canvas bounds for landscape or square images; applyImageCanvasSizeLimits swaps them for
     * portrait images, giving 480 wide by 640 high.
     */
    private static final int MAX_IMAGECANVAS_WIDTH = 640;
    private static final int MAX_IMAGECANVAS_HEIGTH = 480;

    /**
     * Square visitor bounds exposed to other classes; nothing in this class reads them.
     */
    public static final int MAX_VISITOR_WIDTH = 640;
    public static final int MAX_VISITOR_HEIGHT = 640;

    /**
     * Created lazily by getLogger; the welcome flag is set to true when the logger is created and
     * cleared once the version line has been logged.
     */
    private static Logger m_logger;
    private static boolean m_loggerWelcomeString;

    /**
     * Assigned only in initApplicationContext, always to the application-level context, so it
     * never holds an activity.
     */
    private static Context m_applicationContext;
    /**
     * Current guardroom and user; null until a login, restore or registration path assigns them.
     */
    private static GuardroomBSE m_guardroom;
    private static ApplicationUserBSE m_user;
    /**
     * Cached result of getVersionName, including an empty string cached after a failed lookup.
     */
    private static String m_versionName;

    /**
     * Bundle keys used by saveInstanceState and restoreSavedInstanceState; only the IDs are saved
     * and the objects are reloaded from BusinessContext.
     */
    private static final String KEY_USERID = "ApplicationServer.KEY_USERID";
    private static final String KEY_GUARDROOMID = "ApplicationServer.KEY_GUARDROOMID";

    public static Context getApplicationContext() {
        return m_applicationContext;
    }

    /**
     * Resolves the version name once and caches it; later calls return the cached value without
     * touching the package manager.
     */
    public static String getVersionName(){
        // Already cached ?
        if(m_versionName!=null){
            return m_versionName;
        }

        // Context yet unavailable ?
        if(m_applicationContext==null){
            // Not cached on this path, so a call made after initApplicationContext still performs
            // the real lookup.
            return "";
        }

        // Retrieve and cache value
        try{
            // Reads versionName of this application's own package; any exception, such as the
            // package not being found, leaves an empty string cached for the rest of the process.
            PackageInfo info = m_applicationContext.getPackageManager().getPackageInfo(m_applicationContext.getPackageName(), PackageManager.GET_META_DATA);
            m_versionName = info.versionName;
        }catch(Exception ex){
            m_versionName = "";
        }

        return m_versionName;
    }

    /**
     * Re-reads TraceActivated on every call, so switching the setting takes effect on the next
     * call: the level becomes ALL when active and OFF otherwise.
     */
    public static Logger getLogger(){
        // See if the logger should be active
        boolean traceActivated = Repository.getConfigurationManager().getBoolean(m_applicationContext, "TraceActivated");

        if(m_logger==null) {
            // Logger.getLogger returns the same named logger on each call; the welcome flag is set
            // only when this field is first filled.
            m_logger = Logger.getLogger("com.nortedor.mPost");
            m_loggerWelcomeString = true;
        }

        // Update it's status
        if(traceActivated){
            m_logger.setLevel(Level.ALL);
        }else{
            m_logger.setLevel(Level.OFF);
        }

        // Associate to an actual log file
        if(traceActivated && m_logger.getHandlers().length==0 && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
            try{
                // Get the external storage directory
                File path = Environment.getExternalStorageDirectory();
                if(path.canWrite()){
                    File logFile = new File(path, "mPost.log");
                    // The second argument true makes the handler append to mPost.log in the
                    // external storage root; any failure, such as missing write access, leaves the
                    // logger without file output.
                    FileHandler handler = new FileHandler(Uri.fromFile(logFile).getPath(), true);
                    m_logger.addHandler(handler);
                }
            }catch(Exception ex){
                // Do nothing
            }
        }

        // Should write a welcome string ?
        if(traceActivated && m_loggerWelcomeString){
            try{
                m_logger.fine("Application version : " + getVersionName());
                m_loggerWelcomeString = false;
            }catch(Exception ex){
                // Do nothing
            }
        }

        // Returns the logger
        return m_logger;
    }

    public static GuardroomBSE getGuardroom(){
        return m_guardroom;
    }

    public static String getGuardroomID(){
        // Returns null while no guardroom is selected.
        return ((m_guardroom!=null)? m_guardroom.getStringID() : null);
    }

    public static void setUser(ApplicationUserBSE user){
        m_user = user;
    }

    public static ApplicationUserBSE getUser() {
        return m_user;
    }

    public static String getUserId(){
        // Returns null while no user is set; GetGuardrooms passes this value straight to the
        // remote lookup.
        return ((m_user!=null)? m_user.getStringID() : null);
    }

    /**
     * Must run before the other members that use Repository or the stored context; each call
     * re-registers all providers with new instances where the code creates them.
     */
    public static void initApplicationContext(Context context){
        // Store the context
        m_applicationContext = context.getApplicationContext();

        // Set providers in the repository
        Repository.setPersistentManager(new SecurePersistentStorage("secure.mpost"));
        Repository.setConfigurationManager(new ConfigurationManager("mPost_preferences"));
        Repository.setApplicationManager(ApplicationManager.getInstance());
        Repository.setPatrolManager(PatrolManager.getInstance(context));
        Repository.setMobileGuardManager(MobileGuardManager.getInstance());
        Repository.setValviRoManager(ValviRoManager.getInstance());
        Repository.setTranslationManager(TranslationManager.getInstance());
        Repository.setDeviceIDProvider(new DeviceIDProvider());
        Repository.setRestManager(new MGRestManager());
        Repository.setCipher("SADLIDCipher", new SADLIDCipher());
        Repository.setFeatureUseManager(new FeatureUseManager());
        Repository.setBLEManager(app.util.ServiceLocator.config);

        // Initialize the trace handler and apply parameters
        initTraceHandler();
        applyParametersToManagers(m_applicationContext);

        // Start the lone worker manager
        Repository.getValviRoManager().start();

        // Enable or disable the alternative application launcher
        setAlternativeAppLauncherEnable();

        // Restore hard coded parameters
        restoreHardParameters(context);

        // Restore the last used language
        TranslationManager.restoreLastUsedLocale(m_applicationContext);

        // Check software updates
        checkSoftwareUpdates(context);

        // Detach the log file handlers
        for (int i = getLogger().getHandlers().length - 1; i >= 0; --i) {
            Handler handler = m_logger.getHandlers()[i];
            m_logger.removeHandler(handler);
            handler.close();
        }
    }

    /**
     * Messages buffered by the EmptyTraceHandler before startup are queued as TraceQAE actions in
     * the order it returns them, then a new TraceHandler takes over; if any other handler is
     * installed it is simply replaced.
     */
    private static void initTraceHandler() {
        final ITraceHandler currentTraceHandler = Repository.getTraceHandler();
        if (currentTraceHandler instanceof EmptyTraceHandler) {
            final List<String> traceMessageStrings = ((EmptyTraceHandler) currentTraceHandler).removeStoredMessages();
            for (final String message : traceMessageStrings) {
                ActionQueue.enqueueAction(new TraceQAE(message));
            }
        }
        Repository.setTraceHandler(new TraceHandler());
    }

    /**
     * A null argument changes nothing; otherwise tracing and database upload are always reset to
     * false and the names are always overwritten.
     */
    public static void setApplicationParameters(Context context, ApplicationParameters parameters){
        // Check arguments
        if (parameters == null) {
            return;
        }

        // Apply default parameters
        ConfigurationManager configManager = Repository.getConfigurationManager();
        configManager.setBoolean(context, "TraceActivated", false);
        configManager.setBoolean(context, "CanUploadDatabase", false);
        configManager.setString(context, "AppName", parameters.AppName);
        configManager.setString(context, "WebSiteAppName", parameters.WebSiteName);

        IPersistentStorage persistent = Repository.getPersistentManager();
        // Resource IDs go to persistent storage; applyLogo later reads LOGORESOURCEID as its
        // fallback image.
        persistent.setInt(context, "ICONRESOURCEID", parameters.IconResourceId);
        persistent.setInt(context, "LOGORESOURCEID", parameters.LogoResourceId);

        // Server defaults are written only while ServerHost is empty, such as on a first run, so
        // host values already stored are kept on later calls.
        if (Tools.Strings.isEmpty(configManager.getString(context, "ServerHost"))){
            configManager.setString(context, "ServerHost", parameters.DefaultHostName);
            configManager.setString(context, "ServerBase", parameters.DefaultBaseUri);
            configManager.setBoolean(context, "ShowDashboardButtons", true);

            configManager.setString(context, "MobileGuardServerHost", parameters.DefaultMGSHostName);
            configManager.setInt(context, "MobileGuardServerPort", parameters.DefaultMGSPort);
            configManager.setInt(context, "MobileGuardPlatform", parameters.DefaultMGSPlatform);

            configManager.setString(context, "PushToTalkServerHost", parameters.DefaultPTTHostName);
            configManager.setInt(context, "PushToTalkServerPort", parameters.DefaultPTTPort);

            configManager.setString(context, "AWSVideoBucket", parameters.DefaultAWSVideoBucket);
            configManager.setString(context, "AwsInstructionsBucket", parameters.DefaultAWSInstructionBucket);
            configManager.setString(context, "AwsRegion", parameters.DefaultAWSRegion);
        }
    }

    /**
     * Reads each setting from the configuration manager and hands it to the matching manager; call
     * again after settings change so the managers pick up the new values.
     */
    public static void applyParametersToManagers(Context context){
        // Collect
        ConfigurationManager parameterManager = Repository.getConfigurationManager();

        // GPS
        Repository.getGPSManager().setLocationUpdateMinTime(context, (parameterManager.getInt(context, "GPS_FREQUENCY", 1) * 1000L));

        // BLE
        Repository.getBLEManager().setScanDurationMillis(parameterManager.getInt(context, "BLE_SCAN_DURATION"));
        Repository.getBLEManager().setInterleaveMillis(parameterManager.getInt(context, "BLE_INTERLEAVE"));
        Repository.getBLEManager().setRetentionMillis(parameterManager.getInt(context, "BLE_RETENTION"));

        // PushToTalk
        PushToTalkManager.setPlaybackGain(parameterManager.getFloat(context, "PushToTalkDecoderGain"));
        // Hardware button intents are stored as a single configuration string and parsed into
        // setting objects for the push-to-talk manager.
        PushToTalkManager.setHardwareButtonIntents(ButtonIntentSettingSOE.parseFromConfigString(parameterManager.getString(context, "PTT_BUTTON_INTENTS")));
        PushToTalkManager.setInputMode(parameterManager.getInt(context, "PushToTalkInputMode"));
        PushToTalkManager.setLastTalkerDelay(parameterManager.getInt(context, "PushToTalkLastTalkerDelay"));

        // Lone Worker
        IValviRoManager lwMgr = Repository.getValviRoManager();
        lwMgr.setShouldUseAudioTimerReminder(parameterManager.getBoolean(context, "ENABLE_VALVIRO_TIMER_ON_SHIFT"));
        lwMgr.setAutoTimerRenewDelaySeconds(parameterManager.getInt(context, "LWP_AUTO_TIMER_RENEW_DELAY"));
        lwMgr.setCanKeepScreenOn(parameterManager.getBoolean(context, "LWP_CAN_KEEP_SCREEN_ON"));
        lwMgr.setHardwareButtonIntents(ButtonIntentSettingSOE.parseFromConfigString(parameterManager.getString(context, "LWP_PANIC_BUTTON_INTENTS")));

        // If the stored calibration does not deserialize to an object, null is passed, which
        // clears any calibration on the lone worker manager.
        LWAccelerometerCalibrationBSE bseCalibration = LWAccelerometerCalibrationBSE.deserializeFromString(parameterManager.getString(context, "ACCELEROMETER_CALIBRATION"));
        lwMgr.setAccelerometerCalibration(bseCalibration != null ? bseCalibration.toLWAccelerationCalibration() : null);

        // Reset the password requirements
        PasswordPolicyManager.invalidate();

        // Update GPS capture according to settings
        GPSManager.checkStartRequired(context);
    }

    /**
     * Records which package installed the application; a null or whitespace-only installer name is
     * stored as "NONE".
     */
    private static void restoreHardParameters(Context context) {
        final String packageName = Tools.Strings.emptyIfNull(context.getPackageName());
        final String installerPackageNameRaw = Tools.Strings.emptyIfNull(context.getPackageManager().getInstallerPackageName(packageName)).trim();
        final String installerPackageName = Tools.Strings.isEmpty(installerPackageNameRaw) ? "NONE" : installerPackageNameRaw;

        Repository.getConfigurationManager().setString(context, "INSTALLER", installerPackageName);
    }

    /**
     * Detects changes in the database layout version and in the application version code since the
     * previous start and applies the matching one-time steps.
     */
    private static void checkSoftwareUpdates(Context context){
        IPersistentStorage persistent = Repository.getPersistentManager();

        // Changing the database version forces a resynchronization
        int databaseVersion_new = 103;
        int databaseVersion_old = persistent.getInt(context, "DATABASE_VERSION_LAST");
        if (databaseVersion_old != databaseVersion_new) {
            persistent.setLong(context, "LAST_SYNC_DATE", 0);
            persistent.setString(context, "LAST_SYNC_GUARDROOMID","");
            persistent.setInt(context, "DATABASE_VERSION_LAST", databaseVersion_new);
        }

        // Migration operations
        int versionNumber_new = Tools.Android.getPackageInfoVersionCode(context);
        int versionNumber_old = persistent.getInt(context, "SOFTWARE_VERSION");
        if (versionNumber_old != versionNumber_new) {
            persistent.setInt(context, "SOFTWARE_VERSION", versionNumber_new);

            // Each step runs when the previous version code is below its threshold: a stored 150
            // runs only the Course reset, while a stored 100 runs both steps.
            if (versionNumber_old < 122){
                FileManager.copyFromLegacyWorkDirectory(context);
                FileManager.removeLegacyWorkDirectory(context);
            }

            if (versionNumber_old < 162) {
                String sqlQuery = "UPDATE Course SET StateDate = NULL";
                DataContext.ExecuteSQLStatement(context, sqlQuery);
            }
        }
    }

    /**
     * Returns the device model reported by the platform.
     */
    public static String getDeviceName() {
        return Build.MODEL;
    }

    /**
     * A null bundle is ignored; each field is filled only while it is still null and the saved ID
     * is not empty, so objects already in memory take precedence over the bundle.
     */
    public static void restoreSavedInstanceState(Bundle savedInstanceState) {
        // Guard
        if (savedInstanceState == null) {
            return;
        }

        // Collect the user
        String userId = savedInstanceState.getString(KEY_USERID);
        if (m_user == null && !Tools.Strings.isEmpty(userId)) {
            m_user = BusinessContext.getObject(ApplicationUserBSE.class, userId);
        }

        // Collect the guardroom
        String guardroomId = savedInstanceState.getString(KEY_GUARDROOMID);
        if (m_guardroom == null && !Tools.Strings.isEmpty(guardroomId)) {
            m_guardroom = BusinessContext.getObject(GuardroomBSE.class, guardroomId);
        }
    }

    /**
     * Only non-null objects are saved, as their IDs, so the restore side sees no key for a missing
     * user or guardroom.
     */
    public static void saveInstanceState(Bundle savedInstanceState) {
        if (m_user != null) {
            savedInstanceState.putString(KEY_USERID, m_user.getStringID());
        }
        if (m_guardroom != null) {
            savedInstanceState.putString(KEY_GUARDROOMID, m_guardroom.getStringID());
        }
    }

    /**
     * Push-to-talk counts as active only when the PTT_ENABLED setting is on, a session exists and
     * that session carries a non-empty push-to-talk client ID.
     */
    public static boolean isPttActive(Context context) {
        boolean isPttEnabledSetting = Repository.getConfigurationManager().getBoolean(context, "PTT_ENABLED");
        if (!isPttEnabledSetting) {
            return false;
        }

        SessionDAE currentSession = SessionManager.getSession();
        if (currentSession == null) {
            return false;
        }

        String mobileGuardPttClientId = currentSession.getPttClientID();
        return !Tools.Strings.isEmpty(mobileGuardPttClientId);
    }

    /**
     * The local guardroom table and m_guardroom are cleared before the remote call, so if
     * GetDeviceAssignment throws or returns null the device is left with no guardroom; exceptions
     * reach the caller.
     */
    public static boolean GetGuardroomFromDeviceMG(){
        // Delete locally created guardroom
        DataContext.Delete(m_applicationContext, "Guardroom");
        m_guardroom = null;

        // Retrieve device assignment (can throw exceptions)
        IMobileGuardManager.GetDeviceAssignmentResult assignments = Repository.getMobileGuardManager().GetDeviceAssignment();

        // Apply results
        boolean bSuccess = false;
        // Success means only that an assignment came back; the four stored values are overwritten
        // even when they are empty, and a guardroom is created only when its ID is not empty.
        if(assignments!=null){
            bSuccess = true;

            // Write in IPersistentStorage
            IPersistentStorage persistent = Repository.getPersistentManager();
            persistent.setString(m_applicationContext, "DEVICE_NAME", assignments.DeviceName);
            persistent.setString(m_applicationContext, "SITE_ID", assignments.SiteID);
            persistent.setString(m_applicationContext, "GUARDROOM_ID", assignments.GuardroomID);
            persistent.setString(m_applicationContext, "USER_ID", assignments.UserID);

            // Save the guardroom if existing
            if (!Tools.Strings.isEmpty(assignments.GuardroomID)) {
                GuardroomDAE guardroomDAO = new GuardroomDAE();
                guardroomDAO.setId(assignments.GuardroomID);
                guardroomDAO.setName(assignments.GuardroomName);

                DataContext.SaveObject(getApplicationContext(), guardroomDAO, true);

                // Store reference to business object
                m_guardroom = new GuardroomBSE(guardroomDAO);
            }
        }

        // Finish
        return bSuccess;
    }

    /**
     * Succeeds only when a guardroom ID is stored, exactly one guardroom exists locally and its ID
     * matches the stored one; with zero or several local guardrooms it returns false and
     * m_guardroom is left unchanged.
     */
    public static boolean GetOffLineGuardroom() {
        boolean result = false;

        IPersistentStorage persistent = Repository.getPersistentManager();

        String guardroomId = persistent.getString(m_applicationContext, "GUARDROOM_ID");
        if (Tools.Strings.isEmpty(guardroomId)) {
            return result;
        }

        List<GuardroomBSE> guardroom = DOMServices.Guardroom.getGuardrooms();
        if (guardroom.size() != 1) {
            return result;
        }

        if (guardroomId.equals(guardroom.get(0).getStringID())) {
            result = true;
            m_guardroom = guardroom.get(0);
        }

        return result;
    }

    /**
     * Both the user and the guardroom of the session must load; if either is missing neither field
     * is changed and false is returned.
     */
    public static boolean restoreContextFromSession() {
        // Collect the SessionDAE
        SessionDAE sessionDAE = SessionManager.getSession();
        if (sessionDAE == null) {
            return false;
        }

        // Collect useful objects
        ApplicationUserBSE user = BusinessContext.getObject(ApplicationUserBSE.class, ApplicationUserDAE.class, sessionDAE.getUserID());
        GuardroomBSE guardroom = BusinessContext.getObject(GuardroomBSE.class, GuardroomDAE.class, sessionDAE.getGuardroomID());
        if (user == null || guardroom == null) {
            return false;
        }

        // Apply the objects to their roles
        m_user = user;
        m_guardroom = guardroom;

        // Success
        return true;
    }

    /**
     * Reloads the guardrooms assigned to the current user; when the remote list is null the local
     * table is kept, otherwise it is replaced by the list, and an empty list leaves it empty.
     * m_guardroom is not touched.
     */
    public static boolean GetGuardrooms(){
        // Good state ?
        if(m_applicationContext==null){
            return false;
        }

        // Retrieve guardrooms assigned to user
        List<IMobileGuardManager.GuardroomMGE> assignedGuardrooms = Repository.getMobileGuardManager().getAssignedGuardrooms(getUserId());
        if(assignedGuardrooms==null){
            return false;
        }

        // Delete local guardrooms
        DataContext.Delete(m_applicationContext, "Guardroom");

        // Save guardrooms in DB
        for(IMobileGuardManager.GuardroomMGE guardroomMGE :assignedGuardrooms){
            GuardroomDAE guardroomDAO = new GuardroomDAE(guardroomMGE.Id);
            guardroomDAO.setName(guardroomMGE.Name);
            DataContext.SaveObject(m_applicationContext, guardroomDAO, true); // Save now
        }

        // Finished
        return true;
    }

    /**
     * Registers the device with the server using the stored credentials; on success the local
     * guardroom table is emptied before the new guardroom is saved, so it ends up as the only row,
     * and the zeroed LAST_SYNC_DATE forces a full sync.
     */
    public static boolean RegisterDeviceToGuardroom(GuardroomBSE guardroom, String deviceName){
        // Check arguments
        if(guardroom==null || m_applicationContext==null){
            return false;
        }

        // Retrieve credentials
        IPersistentStorage persistent = Repository.getPersistentManager();
        String authToken = persistent.getString(m_applicationContext, "AUTHENTICATION_TOKEN");
        String authLogin = persistent.getString(m_applicationContext, "AUTHENTICATED_LOGIN");
        String authPass = persistent.getString(m_applicationContext, "AUTHENTICATED_PASSWORDHASH");
        String guardroomId = guardroom.getStringID();

        // Do the registration
        boolean result = Repository.getMobileGuardManager().addDeviceToGuardroom(authToken,authLogin,authPass,guardroomId, deviceName);
        if(result){
            // Store the guardroom locally
            persistent.setString(ApplicationServer.m_applicationContext, "GUARDROOM_ID", guardroomId);
            DataContext.Delete(m_applicationContext, "Guardroom");
            guardroom.Save(true);
            ApplicationServer.m_guardroom = guardroom;

            // Force re-synchronization with the guardroom
            persistent.setLong(m_applicationContext, "LAST_SYNC_DATE", 0);
        }

        // Finish.
        return result;
    }

    /**
     * Sends a pending registration request with the same stored credentials, but unlike
     * RegisterDeviceToGuardroom it changes no local state and returns the server result as is.
     */
    public static boolean AddPendingRegistrationRequest(GuardroomBSE guardroom, String deviceName) {
        // Check arguments
        if (guardroom == null || m_applicationContext == null) {
            return false;
        }

        // Retrieve credentials
        IPersistentStorage persistent = Repository.getPersistentManager();
        String authToken = persistent.getString(m_applicationContext, "AUTHENTICATION_TOKEN");
        String authLogin = persistent.getString(m_applicationContext, "AUTHENTICATED_LOGIN");
        String authPass = persistent.getString(m_applicationContext, "AUTHENTICATED_PASSWORDHASH");
        String guardroomId = guardroom.getStringID();

        // Do the registration
        return Repository.getMobileGuardManager().addPendingRegistrationRequest(authToken, authLogin, authPass, guardroomId, deviceName);
    }

    /**
     * Zeroes the usage counts of events, round incidents and courses, then copies the server
     * counts onto the local objects; it returns true only when the server returned a statistics
     * object, and any exception while loading is logged as a warning and gives false.
     */
    private static boolean loadStatistics(){
        Context context = getApplicationContext();

        // Reset usage counts
        final SupportSQLiteDatabase database = DataContext.getDatabase(context);
        database.beginTransaction();
        try {
            try {
                DataContext.ExecuteSQLStatement(context, "update Event set LastUsageCount = 0");
                DataContext.ExecuteSQLStatement(context, "update RoundIncident set LastUsageCount = 0");
                DataContext.ExecuteSQLStatement(context, "update Course set LastUsageCount = 0");
            }catch(Exception ex){
                // Do nothing, a failed reset does not prevent loading the statistics
            }
            database.setTransactionSuccessful();
        } finally{
            database.endTransaction();
        }

        // Load usage statistics
        boolean result = false;
        try
        {
            IMobileGuardManager.GetStatisticsResult statistics = Repository.getMobileGuardManager().getStatistics();
            if(statistics != null){
                // Each of the three lists may be absent; entries whose object is not in the local
                // database or whose count is null are skipped.
                if (statistics.EventStatistics != null) {
                    for (Tools.Types.KeyValuePair<String, Integer> pair : statistics.EventStatistics) {
                        EventBSE bseEvent = BusinessContext.getObject(EventBSE.class, EventDAE.class, pair.getKey());
                        if (bseEvent != null && pair.getValue() != null) {
                            bseEvent.setLastUsageCount(pair.getValue());
                            bseEvent.Save();
                        }
                    }
                }

                if (statistics.DARStatistics != null) {
                    for (Tools.Types.KeyValuePair<String, Integer> pair : statistics.DARStatistics) {
                        RoundIncidentBSE bseReport = BusinessContext.getObject(RoundIncidentBSE.class, RoundIncidentDAE.class, pair.getKey());
                        if (bseReport != null && pair.getValue() != null) {
                            bseReport.setLastUsageCount(pair.getValue());
                            bseReport.Save();
                        }
                    }
                }

                if (statistics.TourStatistics != null) {
                    for (Tools.Types.KeyValuePair<String, Integer> pair : statistics.TourStatistics) {
                        CourseBSE bseCourse = BusinessContext.getObject(CourseBSE.class, CourseDAE.class, pair.getKey());
                        if (bseCourse != null && pair.getValue() != null) {
                            bseCourse.setLastUsageCount(pair.getValue());
                            bseCourse.Save();
                        }
                    }
                }

                result = true;
            }
        }catch(Exception ex){
            getLogger().warning(ex.toString());
        }

        // Finish
        return result;
    }

    /**
     * Runs the site synchronization steps in a fixed order, each starting only when all before it
     * succeeded, and returns the result of the last step run; the sync date is taken before any
     * step, so a success records the start time.
     */
    public static boolean synchronizeSiteData(){
        // Collect
        Context context = m_applicationContext;
        IPersistentStorage persist = Repository.getPersistentManager();
        String guardroomId = persist.getString(context, "GUARDROOM_ID");
        long syncDate = Tools.Dates.getServerNow(context).getTime();

        // Check state
        boolean result = (context != null);

        // Should reset site-based synchronization ?
        if (result) {
            boolean shouldResetSiteSync = true;
            // Site-based sync dates are reset when no guardroom was recorded for the last sync or
            // it differs from the current one: last "A" and current "B" resets all seven dates to
            // 0.
            String lastSyncGuardroomId = persist.getString(context, "LAST_SYNC_GUARDROOMID");
            if (!Tools.Strings.isEmpty(lastSyncGuardroomId) && lastSyncGuardroomId.equals(guardroomId)) {
                shouldResetSiteSync = false;
            }

            if (shouldResetSiteSync) {
                persist.setInt(context, "LAST_PARKING_VEHICLE_SYNC_DATE", 0);
                persist.setInt(context, "LAST_PARKING_VIOLATION_SYNC_DATE", 0);
                persist.setInt(context, "LAST_PERSON_SYNC_DATE", 0);
                persist.setInt(context, "LAST_COMPANYUSER_SYNC_DATE", 0);
                persist.setInt(context, "LAST_VISITORTAG_SYNC_DATE", 0);
                persist.setInt(context, "LAST_VISITPERMISSION_SYNC_DATE", 0);
                persist.setInt(context, "LAST_CAMPAIGNELEMENT_SYNC_DATE", 0);
            }
            // Zeroed before the remote steps, so a run that stops part way leaves LAST_SYNC_DATE
            // at 0 rather than the previous success time.
            persist.setLong(context, "LAST_SYNC_DATE", 0);

            // Affiliations
            result = Remote.Affiliation.synchronize(context);
        }

        // Roles
        if (result) {
            result = Remote.Role.synchronize(context);
        }

        // Company users
        if (result) {
            result = Remote.CompanyUser.synchronize(context);
        }

        // Assignable users
        if (result) {
            result = Remote.AssignableUser.synchronize(context);
        }

        // Languages
        if (result) {
            result = Remote.Language.loadMissings(context);
        }

        // Translations
        if (result) {
            result = Remote.Translation.synchronize(context);
            if (result) {
                // Reapplies the saved locale so the translations just downloaded take effect.
                TranslationManager.restoreLastUsedLocale(context);
            }
        }

        // GDPR Policy
        if (result) {
            result = Remote.GdprPolicy.synchronize(context);
        }

        // Round incidents
        if (result) {
            result = Remote.RoundIncident.synchronize(context);
        }

        // Instructions
        if (result) {
            result = Remote.Instruction.synchronize(context);
        }

        // Non compliance
        if (result) {
            result = Remote.NonComplianceTopic.synchronize(context);
        }

        // List of values
        if (result) {
            result = Remote.CustomList.synchronize(context);
        }

        // Events
        if (result) {
            result = Remote.Event.synchronize(context);
        }

        // Tours
        if (result) {
            result = Remote.Course.synchronize(context);
        }

        // Visit types
        if (result) {
            result = Remote.VisitType.synchronize(context);
        }

        // Bunches
        if (result) {
            result = BunchManager.Bunch.synchronize(context);
        }

        // Locks
        if (result) {
            result = Remote.Lock.synchronize(context);
        }

        // Persons
        if (result) {
            result = PersonManager.synchronize(context, true);
        }

        // Visitor Tags
        if (result) {
            result = VisitorManager.VisitorTag.synchronize(context);
        }

        // Permissions
        if (result) {
            result = VisitorManager.VisitPermission.synchronize(context);
        }

        // Vehicles and parking
        if (result) {
            result = Remote.Parking.synchronize(context);
        }

        // Audit features
        if (result) {
            result = Remote.AuditFeature.synchronize(context);
        }

        // Material features
        if (result) {
            result = Remote.GuardroomMaterial.synchronize(context);
        }

        // Break features
        if (result) {
            result = Remote.BreakFeature.synchronize(context);
        }

        // Fleet management
        if (result) {
            result = Remote.FleetVehicle.synchronize(context);
        }

        // The site tags from the server
        if (result) {
            result = Remote.SiteTag.synchronize(context);
        }

        // The field check lists
        if (result) {
            result = Remote.FieldCheckList.synchronize(context);
        }

        // The activity info
        if (result) {
            result = Remote.ActivityInfo.synchronize(context);
        }

        // The campaigns features
        if (result) {
            result = Remote.CampaignFeature.synchronize(context);
        }

        // The mission features
        if (result) {
            result = Remote.MissionFeature.synchronize(context);
        }

        // The map info
        if (result) {
            result = Remote.MapInfo.synchronize(context);
        }

        // The due report rules
        if (result) {
            result = Remote.DueReportRule.synchronize(context);
        }

        // The settings
        if (result) {
            result = Remote.DeviceSettings.synchronize(context);
        }

        // The Lone Worker Settings
        if (result) {
            result = Remote.DeviceSettings.synchronizeLWP(context);
        }

        // Certified messages
        if(result){
            result = Remote.CertifiedMessage.loadCertifiedMessages(context);
        }

        // Usage statistics
        if(result){
            result = loadStatistics();
        }

        // Load site files
        if (result) {
            // Only the mandatory site files decide the result; the optional files are fetched
            // whatever happens and their outcome is ignored.
            result = FileManager.ensureMandatorySiteFiles(context);
            FileManager.pokeFacultativeSiteFiles(context);
        }

        // Generate the keys, if required
        if (result) {
            // The chain also fails when the badge keys are not ready.
            result = LocalKeyManager.areBadgeKeysReady(context);
        }

        // Reset last synchronization date (if the synchronization just occured successfully, update the date)
        if (result) {
            // With no guardroom ID the sync date stays 0 even after a successful run; the
            // guardroom recorded here is what the next run compares against.
            persist.setLong(context, "LAST_SYNC_DATE", Tools.Strings.isEmpty(guardroomId) ? 0 : syncDate);
            persist.setString(context, "LAST_SYNC_GUARDROOMID", guardroomId);

            FileManager.cleanSiteDirectory(context);
        }

        // Finish
        return result;
    }

    /**
     * When nothing is pending it returns true at once, clearing user data and work files if asked;
     * otherwise it uploads and clears only after a successful upload, and an exception gives false
     * with the data kept.
     */
    public static boolean flushSynchronizedObject(boolean clearUserData){
        Context context = ApplicationServer.getApplicationContext();
        boolean result = false;

        // Let's check if there is a DAE to upload
        if (!DOMServices.SynchronizedObject.getExists()) {
            if (clearUserData){
                // Reset the user's database
                DataContext.clearDatabaseUser(context);

                // Clear files
                FileManager.cleanWorkDirectory(context);
            }
            return true;
        }

        // Synchronize data
        try{
            result = Upload.tryUpload();

            if(result && clearUserData){
                // Reset the user's database
                DataContext.clearDatabaseUser(context);

                // Clear files
                FileManager.cleanWorkDirectory(context);
            }
        }catch(Exception ex){
            // Do nothing
        }

        // Finished
        return result;
    }

    /**
     * Cancels the three patrol notifications, whose IDs come from the shared NotificationManager
     * by name; does nothing before the context is set or when the system service is unavailable.
     */
    public static void clearNotifications(){
        Context context = m_applicationContext;
        if(context == null){
            return;
        }

        NotificationManager notifyMgr = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notifyMgr != null) {
            notifyMgr.cancel(com.nortedor.shared.NotificationManager.getId("com.nortedor.mpost.PatrolManager.NEW_FIELDCHECK"));
            notifyMgr.cancel(com.nortedor.shared.NotificationManager.getId("com.nortedor.mpost.PatrolManager.ASSIGNEDOPENEVENT"));
            notifyMgr.cancel(com.nortedor.shared.NotificationManager.getId("com.nortedor.mpost.PatrolManager.ALARMTRIPJOB"));
        }
    }

    /**
     * A null bitmap gives null; otherwise the configured limits are swapped for portrait images
     * and square images count as wide. With a setting of 1600 by 1200 and a 3000 by 4000 photo,
     * the bounds passed are 1200 wide and 1600 high.
     */
    public static Bitmap applyPictureSizeLimits(Bitmap bitmap){
        Bitmap resizedBitmap = null;

        if(bitmap != null){
            //Configuration manager
            int maxPictureWidth = SettingsManager.getMaxPictureWidth(ApplicationServer.getApplicationContext());
            int maxPictureHeight = SettingsManager.getMaxPictureHeight(ApplicationServer.getApplicationContext());

            // Check the picture constraints
            int originalWidth = bitmap.getWidth();
            int originalHeight = bitmap.getHeight();
            boolean isWidePicture = (originalWidth >= originalHeight);

            // Resize if required
            resizedBitmap = Tools.Bitmaps.shrink(bitmap, (isWidePicture) ? maxPictureWidth : maxPictureHeight,
                    (isWidePicture) ? maxPictureHeight : maxPictureWidth);
        }

        return resizedBitmap;
    }

    /**
     * Uses the fixed signature bounds in every orientation; the bitmap, null or not, goes straight
     * to Tools.Bitmaps.shrink.
     */
    public static Bitmap applySignatureSizeLimits(Bitmap bitmap){
        return Tools.Bitmaps.shrink(bitmap, MAX_SIGNATURE_WIDTH, MAX_SIGNATURE_HEIGTH);
    }

    /**
     * Same orientation rule as applyPictureSizeLimits but with the fixed canvas bounds: 640 by 480
     * for landscape or square, 480 by 640 for portrait.
     */
    public static Bitmap applyImageCanvasSizeLimits(Bitmap bitmap){
        Bitmap resizedBitmap = null;

        if(bitmap != null){
            // Check the picture constraints
            int originalWidth = bitmap.getWidth();
            int originalHeight = bitmap.getHeight();
            boolean isWidePicture = (originalWidth >= originalHeight);

            // Resize if required
            resizedBitmap = Tools.Bitmaps.shrink(bitmap, (isWidePicture) ? MAX_IMAGECANVAS_WIDTH : MAX_IMAGECANVAS_HEIGTH,
                    (isWidePicture) ? MAX_IMAGECANVAS_HEIGTH : MAX_IMAGECANVAS_WIDTH);
        }

        return resizedBitmap;
    }

    /**
     * Suspends every trip job other than the given one whose status is 1, 2 or 3, saves each, and
     * queues one status action per job with a shared server timestamp so the server receives the
     * change.
     */
    public static void suspendTripJob(long tripJobDAElid){
        Context context = ApplicationServer.getApplicationContext();
        // Other trip jobs in status 1, 2 or 3 get suspended (status 4)
        String[] args = new String[]{String.valueOf(tripJobDAElid), String.valueOf(1), String.valueOf(2), String.valueOf(3)};
        List<TripJobDAE> tripJobsDAE = DataContext.findAll(context, TripJobDAE.class, "(Id <> ?) AND Status IN (?, ?, ?)", args, null);

        // Returns before the broadcast when no job matches, so TRIP_CHANGE is sent only when at
        // least one job changed.
        if(tripJobsDAE == null || tripJobsDAE.isEmpty()){
            return;
        }

        Date now = Tools.Dates.getServerNow(ApplicationServer.getApplicationContext());

        for(TripJobDAE tripJobDAE :tripJobsDAE){
            tripJobDAE.setStatus(4);
            tripJobDAE.update(ApplicationServer.getApplicationContext());

            // Synchronize the action
            ActionQueue.enqueueAction(new SetTripJobStatusQAE(
                    tripJobDAE.getId(),
                    tripJobDAE.getDoneOccurrenceCount(),
                    tripJobDAE.getStatus(),
                    now, null, null
            ));
        }

        BroadcastManager.send(ApplicationServer.getApplicationContext(), "Broadcast.TRIP_CHANGE");
    }

    /**
     * The PanicBroadcastActivity component is enabled only while ENABLE_SOS_APP_LAUNCHER is on and
     * disabled otherwise; DONT_KILL_APP keeps the running process alive, and any failure is
     * swallowed.
     */
    public static void setAlternativeAppLauncherEnable(){
        // Guard
        Context context = m_applicationContext;
        if(context == null){
            return;
        }

        try{
            // Set enable or disable state depending on preferences
            PackageManager pm = context.getPackageManager();
            int state = PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
            if(Repository.getConfigurationManager().getBoolean(context, "ENABLE_SOS_APP_LAUNCHER")){
                state = PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
            }

            // Set the component state
            pm.setComponentEnabledSetting(new ComponentName(context, PanicBroadcastActivity.class), state, PackageManager.DONT_KILL_APP);
        }catch(Exception ex){
            // Do nothing.
        }
    }

    /**
     * Uses the site picture named by the file part of the stored LOGO_URL; when there is no URL or
     * no such picture, it falls back to the resource ID saved by setApplicationParameters.
     */
    public static void applyLogo(Context context, ImageView logo) {
        final String savedLogoUrl = Repository.getConfigurationManager().getString(context, "LOGO_URL");

        Bitmap bitmap = null;
        if (!Tools.Strings.isEmpty(savedLogoUrl)) {
            final String logoFilename = Tools.URLs.getUriFilename(savedLogoUrl);
            bitmap = FileManager.getSitePicture(context, logoFilename);
        }

        if (bitmap != null) {
            logo.setImageBitmap(bitmap);
        } else {
            IPersistentStorage persistentStorage = Repository.getPersistentManager();
            final int defaultLogo = persistentStorage.getInt(context, "LOGORESOURCEID");
            logo.setImageResource(defaultLogo);
        }
    }

    /**
     * The check applies only when both ENFORCE_BREAKS and BREAK_ENABLED are on; the action is
     * blocked, with a short toast, only when the shift is known to be in a break, and an unknown
     * break status allows it.
     */
    public static boolean checkBreakEnforcementActionAllowed(Context context) {
        ConfigurationManager configurationManager = Repository.getConfigurationManager();
        final boolean breakIsEnforced =
                configurationManager.getBoolean(context, "ENFORCE_BREAKS") &&
                        configurationManager.getBoolean(context, "BREAK_ENABLED");

        if (breakIsEnforced) {
            final ShiftInfoDAE shiftInfo = ShiftManager.getShiftInfo(context);
            final boolean isInBreak = shiftInfo != null && shiftInfo.isBreakStatusKnown() && shiftInfo.isInBreak();

            if (isInBreak) {
                Toast.makeText(context, TranslationManager.getString(R.string.mpost_menu_cannot_dothat_in_break), Toast.LENGTH_SHORT).show();
            }

            return !isInBreak;
        }

        return true;
    }

    /**
     * Plain holder filled by the caller and read only by setApplicationParameters; the Default
     * values there are written only while no server host is configured yet.
     */
    public static class ApplicationParameters
    {
        public int IconResourceId;
        public int LogoResourceId;

        public String AppName;
        public String WebSiteName;

        public String DefaultHostName;
        public String DefaultBaseUri;
        public String DefaultMGSHostName;
        public int DefaultMGSPort;
        public int DefaultMGSPlatform;
        public String DefaultPTTHostName;
        public int DefaultPTTPort;
        public String DefaultAWSVideoBucket;
        public String DefaultAWSInstructionBucket;
        public String DefaultAWSRegion;
    }

}
