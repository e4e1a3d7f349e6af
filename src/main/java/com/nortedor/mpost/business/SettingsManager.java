/*
 * Declares the app's configuration key names and ties them to the shared ConfigurationManager that
 * Repository returns. registerSharedPreferences first declares each key's value type (boolean,
 * int, float or string). It then sets defaults: some are constants, some are read from string
 * resources, and a few are chosen from the device firmware ID and the Android API level. The
 * static readers is, isSmb, getMaxPictureWidth and getMaxPictureHeight query that same manager by
 * key, so they see what the registration and stored configuration provide. The class keeps no
 * state of its own.
 */
package com.nortedor.mpost.business;

import android.content.Context;
import android.os.Build;

import com.nortedor.mpost.R;
import com.nortedor.shared.ConfigurationManager;
import com.nortedor.shared.Repository;
import com.nortedor.shared.Tools;

/**
 * Each CFG_ constant's string value, not the constant's name, is the key handed to the
 * configuration manager. Several values differ from their constant names in wording or letter
 * case, for example the video flag and the tag-only shift key. Editing a value therefore changes
 * which stored setting is read and written.
 */
public final class SettingsManager {
    public static final String CFG_ACCEPTABLE_SYNC_DELAY = "ACCEPTABLE_SYNC_DELAY";
    public static final String CFG_VIDEO_ENABLED = "AwsVideoEnabled";
    public static final String CFG_AWS_VIDEO_BUCKET = "AWSVideoBucket";
    public static final String CFG_AWS_INSTRUCTIONS_BUCKET = "AwsInstructionsBucket";
    public static final String CFG_AWS_REGION = "AwsRegion";
    public static final String CFG_ENABLE_SOS_APP_LAUNCHER = "ENABLE_SOS_APP_LAUNCHER";
    public static final String CFG_APPNAME = "AppName";
    public static final String CFG_WEBSITE_APPNAME = "WebSiteAppName";
    public static final String CFG_SERVERHOST = "ServerHost";
    public static final String CFG_SERVERBASE = "ServerBase";
    public static final String CFG_MOBILEGUARDSERVERHOST = "MobileGuardServerHost";
    public static final String CFG_MOBILEGUARDPLATFORM = "MobileGuardPlatform";
    public static final String CFG_MOBILEGUARDSERVERPORT = "MobileGuardServerPort";
    public static final String CFG_PUSHTOTALKSERVERHOST = "PushToTalkServerHost";
    public static final String CFG_PUSHTOTALKSERVERPORT = "PushToTalkServerPort";
    public static final String CFG_PUSHTOTALKDECODERGAIN = "PushToTalkDecoderGain";
    public static final String CFG_PUSHTOTALKRECORDERSOURCE = "PushToTalkRecorderSource";
    public static final String CFG_PTT_AUTO_RELEASE_DELAY = "PushToTalkAutoReleaseDelay";
    public static final String CFG_PTT_INPUTMODE = "PushToTalkInputMode";
    public static final String CFG_PTT_LAST_TALKER_DELAY = "PushToTalkLastTalkerDelay";
    public static final String CFG_PTT_CHANNEL_SWITCH_DELAY = "PushToTalkChannelSwitchDelay";
    public static final String CFG_TRACEACTIVATED = "TraceActivated";
    public static final String CFG_SHOW_DASHBOARD_BUTTONS = "ShowDashboardButtons";
    public static final String CFG_ACCELEROMETER_CALIBRATION = "ACCELEROMETER_CALIBRATION";
    public static final String CFG_ACCEPT_REVERSED_TAGID = "AcceptReversedTagID";
    public static final String CFG_ACCEPTABLE_INCIDENT_GPS_TIME_DELAY = "ACCEPTABLE_INCIDENT_GPS_TIME_DELAY";
    public static final String CFG_ACCEPTABLE_STRIPCHECKED_GPS_TIME_DELAY = "ACCEPTABLE_STRIPCHECKED_GPS_TIME_DELAY";
    public static final String CFG_GPS_ACCURACY_MAX = "GPS_ACCURACY_MAX";
    public static final String CFG_GPS_ACCEPTANCE_DELAY = "GPS_ACCEPTANCE_DELAY";
    public static final String CFG_FAKE_ANDROID_BAR = "FAKE_ANDROID_BAR";
    public static final String CFG_GPS_FREQUENCE_MAX = "GPS_FREQUENCE_MAX";
    public static final String CFG_GPS_FREQUENCE_MIN = "GPS_FREQUENCE_MIN";
    public static final String CFG_GPS_DISTANCE_MAX = "GPS_DISTANCE_MAX";
    public static final String CFG_GPS_DISTANCE_MIN = "GPS_DISTANCE_MIN";
    public static final String CFG_GPS_FREQUENCY = "GPS_FREQUENCY";
    public static final String CFG_GPS_ENABLED = "GPS_ENABLED";
    public static final String CFG_BLE_SCAN_DURATION = "BLE_SCAN_DURATION";
    public static final String CFG_BLE_INTERLEAVE = "BLE_INTERLEAVE";
    public static final String CFG_BLE_RETENTION = "BLE_RETENTION";
    public static final String CFG_LOCK_ENABLED = "LOCK_ENABLED";
    public static final String CFG_PTT_ENABLED = "PTT_ENABLED";
    public static final String CFG_DISPLAY_BLUETOOTH_WARNING = "DISPLAY_BLUETOOTH_WARNING";
    public static final String CFG_DISPLAY_PERMISSIONS_WARNING = "DISPLAY_PERMISSIONS_WARNING";
    public static final String CFG_CLEAR_PICTURE_AFTER_CAPTURE = "CLEAR_PICTURE_AFTER_CAPTURE";
    public static final String CFG_LOGO_URL = "LOGO_URL";
    public static final String CFG_INSTALLER = "INSTALLER";
    public static final String CFG_START_SHIFT_WITH_PICTURE = "START_SHIFT_WITH_PICTURE";
    public static final String CFG_SHIFT_TAG_ONLY = "MobileStartEndShiftWithTagOnly";
    public static final String CFG_START_SHIFT_GPS_CONSTRAINT = "START_SHIFT_GPS_CONSTRAINT";
    public static final String CFG_ENFORCE_SHIFT_GPS_CONSTRAINT = "ENFORCE_SHIFT_GPS_CONSTRAINT";
    public static final String CFG_ENABLE_VALVIRO_TIMER_ON_SHIFT = "ENABLE_VALVIRO_TIMER_ON_SHIFT";
    public static final String CFG_QRCODE_ENABLED = "QRCODE_ENABLED";
    public static final String CFG_SHIFT_ENABLED = "SHIFT_ENABLED";
    public static final String CFG_BREAK_ENABLED = "BREAK_ENABLED";
    public static final String CFG_BADGECHECK_ENABLED = "BADGECHECK_ENABLED";
    public static final String CFG_TOUR_ENABLED = "TOUR_ENABLED";
    public static final String CFG_REPORT_ENABLED = "REPORT_ENABLED";
    public static final String CFG_LOGBOOK_ENABLED = "LOGBOOK_ENABLED";
    public static final String CFG_DAR_ENABLED = "DAR_ENABLED";
    public static final String CFG_POSTORDER_ENABLED = "POSTORDER_ENABLED";
    public static final String CFG_MESSAGE_ENABLED = "MESSAGE_ENABLED";
    public static final String CFG_VISITOR_ENABLED = "VISITOR_ENABLED";
    public static final String CFG_BUNCH_ENABLED = "BUNCH_ENABLED";
    public static final String CFG_MATERIAL_ENABLED = "MATERIAL_ENABLED";
    public static final String CFG_USERSCHEDULE_ENABLED = "USERSCHEDULE_ENABLED";
    public static final String CFG_IDLE_CLOSE_DELAY = "IDLE_CLOSE_DELAY";
    public static final String CFG_LWP_AUTO_TIMER_RENEW_DELAY = "LWP_AUTO_TIMER_RENEW_DELAY";
    public static final String CFG_MIN_CUSTOM_TIMER_DURATION = "MIN_CUSTOM_TIMER_DURATION";
    public static final String CFG_POLLING_DELAY = "POLLING_DELAY";
    public static final String CFG_TAG_NOTIF_SHOW_DELAY = "TAG_NOTIF_SHOW_DELAY";
    public static final String CFG_NOTIFY_ASSIGNED_OPEN_EVENTS = "NOTIFY_ASSIGNED_OPEN_EVENTS";
    public static final String CFG_MUST_COMPLY_TO_GDPR = "MUST_COMPLY_TO_GDPR";
    public static final String CFG_CAN_PUT_TOUR_ON_HOLD = "CAN_PUT_TOUR_ON_HOLD";
    public static final String CFG_CAN_DISABLE_GPS_TRACKING = "CAN_DISABLE_GPS_TRACKING";
    public static final String CFG_ENFORCE_BREAKS = "ENFORCE_BREAKS";
    public static final String CFG_ALLOW_UNSCHEDULED_FIELDCHECKS = "ALLOW_UNSCHEDULED_FIELDCHECKS";
    public static final String CFG_USE_SERVER_TIME_FOR_GPS_FIX_TIME = "USE_SERVER_TIME_FOR_GPS_FIX_TIME";
    public static final String CFG_GPS_FIX_TIME_ADJUST = "GPS_FIX_TIME_ADJUST";
    public static final String CFG_USE_AUDIT_AS_MAIN_MENU = "USE_AUDIT_AS_MAIN_MENU";
    public static final String CFG_USE_CASHI_AS_MAIN_MENU = "USE_CASHI_AS_MAIN_MENU";
    public static final String CFG_ALLOW_TAG_IN_PARKING_VIOLATION = "ALLOW_TAG_IN_PARKING_VIOLATION";
    public static final String CFG_CAN_CALIBRATE_ACCELEROMETER = "CAN_CALIBRATE_ACCELEROMETER";
    public static final String CFG_CAN_UPLOAD_DATABASE = "CanUploadDatabase";
    public static final String CFG_LWP_CAN_KEEP_SCREEN_ON = "LWP_CAN_KEEP_SCREEN_ON";
    public static final String CFG_HIDE_PTT_BUTTON = "HIDE_PTT_BUTTON";
    public static final String CFG_MAX_PICTURE_WIDTH = "MAX_PICTURE_WIDTH";
    public static final String CFG_MAX_PICTURE_HEIGHT = "MAX_PICTURE_HEIGHT";
    public static final String CFG_ENABLE_VISITOR_ACCESS_RESTRICTION = "ENABLE_VISITOR_ACCESS_RESTRICTION";
    public static final String CFG_SCREENING_RATE_PERCENT = "SCREENING_RATE_PERCENT";
    public static final String CFG_PASSWORD_POLICY = "PASSWORD_POLICY";
    public static final String CFG_PTT_REVERSE_NAME = "PTT_REVERSE_NAME";
    public static final String CFG_ALLOW_INVALID_EMAIL = "ALLOW_INVALID_EMAIL";
    public static final String CFG_ALLOW_INVALID_NUMBER = "ALLOW_INVALID_NUMBER";
    public static final String CFG_ALLOW_ALL_BARCODE_IN_TOUR = "ALLOW_ALL_BARCODE_IN_TOUR";
    public static final String CFG_USE_LEGACY_NFC = "USE_LEGACY_NFC";
    public static final String CFG_SCAN_NATIXIS_BADGES = "SCAN_NATIXIS_BADGES";
    public static final String CFG_SCAN_LOUVRE_BADGES = "SCAN_LOUVRE_BADGES";
    public static final String CFG_SOUND_VOLUME = "SOUND_VOLUME";
    public static final String CFG_LWP_PANIC_BUTTON_INTENTS = "LWP_PANIC_BUTTON_INTENTS";
    public static final String CFG_PTT_BUTTON_INTENTS = "PTT_BUTTON_INTENTS";
    public static final String CFG_ALLOW_PICTURE_FROM_GALLERY = "ALLOW_PICTURE_FROM_GALLERY";
    public static final String CFG_SIGNON_SSO_STRATEGY = "SIGNON_SSO_STRATEGY";
    public static final String CFG_ALLOW_PRINTING = "ALLOW_PRINTING";
    public static final String CFG_SHOULD_SIGN_IN_WITH_TAGS = "SHOULD_SIGN_IN_WITH_TAGS";
    public static final String CFG_END_SHIFT_REPORT_DELAY = "END_SHIFT_REPORT_DELAY";
    public static final String CFG_CHANGE_SITE_AUTOMATICALLY = "CHANGE_SITE_AUTOMATICALLY";
    public static final String CFG_GROUP_BUNCHES_ENABLED = "GROUP_BUNCHES_ENABLED";
    public static final String CFG_DISPATCH_LWP_NUMBER = "DISPATCH_LWP_NUMBER";
    public static final String CFG_START_SHIFT_NEED_LWPTEST = "START_SHIFT_NEED_LWPTEST";
    public static final String CFG_START_SHIFT_LWPTEST_DELAY = "START_SHIFT_LWPTEST_DELAY";
    public static final String CFG_EQUIPMENTCHECK_DISABLED = "EQUIPMENTCHECK_DISABLED";
    public static final String CFG_SHIFT_ONLY_GPS_TRACKING = "SHIFT_ONLY_GPS_TRACKING";
    public static final String CFG_NEED_SHIFT_FOR_ACTION = "NEED_SHIFT_FOR_ACTION";
    public static final String CFG_SHIFT_DEFAULT_DURATION = "SHIFT_DEFAULT_DURATION";
    public static final String CFG_BREAK_WARNING_DELAY = "BREAK_WARNING_DELAY";
    public static final String CFG_DISABLE_FILE_CHECK = "DISABLE_FILE_CHECK";
    public static final String CFG_HW_REQUIRE_STORAGE_PERMISSION = "HW_REQUIRE_STORAGE_PERMISSION";
    public static final String CFG_HW_BARCODE_SCANNER = "HW_BARCODE_SCANNER";
    public static final String CFG_AVOID_HW_BARCODE_SCANNER = "AVOID_HW_BARCODE_SCANNER";
    public static final String CFG_ALLOW_CAMERA_BARCODE_SCANNER_FALLBACK = "ALLOW_CAMERA_BARCODE_SCANNER_FALLBACK";
    public static final String CFG_NEARBY_LWP_ALERT_DELAY = "NEARBY_LWP_ALERT_DELAY";
    /**
     * Read as a string by isSmb and registered below as a string parameter, with no default
     * assigned in this class.
     */
    public static final String CFG_SUBSCRIPTION_LEVEL = "SUBSCRIPTION_LEVEL";
    public static final String CFG_SCAN_UNSIGNED_QRCODE_AS_IDENTIFIER = "SCAN_UNSIGNED_QRCODE_AS_IDENTIFIER";
    public static final String CFG_TOUR_TIMER_GRACE_PERIOD_DELAY = "TOUR_TIMER_GRACE_PERIOD_DELAY";
    public static final String CFG_TOUR_REPORT_AUTO_OPEN_DELAY = "TOUR_REPORT_AUTO_OPEN_DELAY";
    public static final String CFG_TOUR_TIMER_GPS_RADIUS_MARGIN = "TOUR_TIMER_GPS_RADIUS_MARGIN";

    /**
     * The private constructor blocks instantiation; every member of the class is static.
     */
    private SettingsManager() { }

    /**
     * Generic boolean reader for any key name, normally one of the CFG_ constants registered with
     * registerBoolParameter. It delegates straight to ConfigurationManager.getBoolean and keeps no
     * copy of its own.
     */
    public static boolean is(Context context, String name) {
        return Repository.getConfigurationManager().getBoolean(context, name);
    }

    /**
     * Returns true only when the subscription-level string exactly equals one of the two literal
     * level names, compared case-sensitively by String.equals. A null value is first turned into
     * an empty string, so it yields false instead of throwing. Any other level, including a name
     * in different letter case, also yields false.
     */
    public static boolean isSmb(Context context) {
        String subscriptionLevel = Tools.Strings.emptyIfNull(Repository.getConfigurationManager().getString(context, CFG_SUBSCRIPTION_LEVEL));
        return subscriptionLevel.equals("GuardTekCore") || subscriptionLevel.equals("GuardTekSMB");
    }

    /**
     * Reads the int key MAX_PICTURE_WIDTH, whose default registered below is 800; the height
     * reader that follows pairs with a default of 600.
     */
    public static int getMaxPictureWidth(Context context) {
        return Repository.getConfigurationManager().getInt(context, CFG_MAX_PICTURE_WIDTH);
    }

    public static int getMaxPictureHeight(Context context) {
        return Repository.getConfigurationManager().getInt(context, CFG_MAX_PICTURE_HEIGHT);
    }

    /**
     * Takes a Context only because several defaults are loaded from string resources. The first
     * block declares each key's value type and the second assigns defaults. Keys that are only
     * declared, such as the server hosts, app names, AWS buckets and region, receive no default
     * from this method.
     */
    public static void registerSharedPreferences(Context context) {
        ConfigurationManager manager = Repository.getConfigurationManager();

        // The register method chosen fixes each key's type. The two GPS distances, the
        // push-to-talk decoder gain and the screening rate are the only float keys. Delays, ports,
        // frequencies and BLE timings are ints.
        manager.registerIntParameter(CFG_ACCEPTABLE_INCIDENT_GPS_TIME_DELAY);
        manager.registerIntParameter(CFG_ACCEPTABLE_STRIPCHECKED_GPS_TIME_DELAY);
        manager.registerIntParameter(CFG_GPS_ACCURACY_MAX);
        manager.registerIntParameter(CFG_GPS_FIX_TIME_ADJUST);
        manager.registerIntParameter(CFG_GPS_ACCEPTANCE_DELAY);
        manager.registerIntParameter(CFG_GPS_FREQUENCE_MAX);
        manager.registerIntParameter(CFG_GPS_FREQUENCE_MIN);
        manager.registerFloatParameter(CFG_GPS_DISTANCE_MAX);
        manager.registerFloatParameter(CFG_GPS_DISTANCE_MIN);
        manager.registerIntParameter(CFG_GPS_FREQUENCY);
        manager.registerBoolParameter(CFG_GPS_ENABLED);
        manager.registerIntParameter(CFG_BLE_SCAN_DURATION);
        manager.registerIntParameter(CFG_BLE_INTERLEAVE);
        manager.registerIntParameter(CFG_BLE_RETENTION);
        manager.registerBoolParameter(CFG_PTT_ENABLED);
        manager.registerBoolParameter(CFG_CLEAR_PICTURE_AFTER_CAPTURE);
        manager.registerBoolParameter(CFG_DISPLAY_BLUETOOTH_WARNING);
        manager.registerBoolParameter(CFG_DISPLAY_PERMISSIONS_WARNING);
        manager.registerBoolParameter(CFG_TRACEACTIVATED);
        manager.registerBoolParameter(CFG_ACCEPT_REVERSED_TAGID);
        manager.registerBoolParameter(CFG_VIDEO_ENABLED);
        manager.registerBoolParameter(CFG_CAN_UPLOAD_DATABASE);
        manager.registerBoolParameter(CFG_SHIFT_TAG_ONLY);
        manager.registerBoolParameter(CFG_START_SHIFT_WITH_PICTURE);
        // The start-shift GPS constraint is stored as a string, while its enforcement flag on the
        // next line is a boolean; the string gets no default in this method.
        manager.registerStringParameter(CFG_START_SHIFT_GPS_CONSTRAINT);
        manager.registerBoolParameter(CFG_ENFORCE_SHIFT_GPS_CONSTRAINT);
        manager.registerBoolParameter(CFG_SHOW_DASHBOARD_BUTTONS);
        // Platform and port are ints, while the matching server host is a string registered
        // further down; none of the three receives a default here.
        manager.registerIntParameter(CFG_MOBILEGUARDPLATFORM);
        manager.registerIntParameter(CFG_MOBILEGUARDSERVERPORT);
        manager.registerStringParameter(CFG_APPNAME);
        manager.registerStringParameter(CFG_WEBSITE_APPNAME);
        manager.registerStringParameter(CFG_SERVERHOST);
        manager.registerStringParameter(CFG_SERVERBASE);
        manager.registerStringParameter(CFG_MOBILEGUARDSERVERHOST);
        manager.registerStringParameter(CFG_PUSHTOTALKSERVERHOST);
        manager.registerIntParameter(CFG_PUSHTOTALKSERVERPORT);
        manager.registerFloatParameter(CFG_PUSHTOTALKDECODERGAIN);
        manager.registerIntParameter(CFG_PUSHTOTALKRECORDERSOURCE);
        manager.registerIntParameter(CFG_PTT_AUTO_RELEASE_DELAY);
        manager.registerIntParameter(CFG_PTT_INPUTMODE);
        manager.registerIntParameter(CFG_PTT_LAST_TALKER_DELAY);
        manager.registerIntParameter(CFG_PTT_CHANNEL_SWITCH_DELAY);
        manager.registerStringParameter(CFG_AWS_VIDEO_BUCKET);
        manager.registerStringParameter(CFG_AWS_INSTRUCTIONS_BUCKET);
        manager.registerStringParameter(CFG_AWS_REGION);
        // Accelerometer calibration is kept as a single string value and has no default here,
        // unlike the boolean that permits calibrating.
        manager.registerStringParameter(CFG_ACCELEROMETER_CALIBRATION);
        manager.registerIntParameter(CFG_ACCEPTABLE_SYNC_DELAY);
        manager.registerBoolParameter(CFG_ENABLE_SOS_APP_LAUNCHER);
        manager.registerIntParameter(CFG_TAG_NOTIF_SHOW_DELAY);
        manager.registerBoolParameter(CFG_NOTIFY_ASSIGNED_OPEN_EVENTS);
        manager.registerIntParameter(CFG_POLLING_DELAY);
        manager.registerStringParameter(CFG_LOGO_URL);
        manager.registerStringParameter(CFG_INSTALLER);
        manager.registerBoolParameter(CFG_FAKE_ANDROID_BAR);
        manager.registerBoolParameter(CFG_ENABLE_VALVIRO_TIMER_ON_SHIFT);
        manager.registerIntParameter(CFG_IDLE_CLOSE_DELAY);
        manager.registerBoolParameter(CFG_QRCODE_ENABLED);
        manager.registerBoolParameter(CFG_SHIFT_ENABLED);
        manager.registerBoolParameter(CFG_BREAK_ENABLED);
        manager.registerBoolParameter(CFG_TOUR_ENABLED);
        manager.registerBoolParameter(CFG_REPORT_ENABLED);
        manager.registerBoolParameter(CFG_LOGBOOK_ENABLED);
        manager.registerBoolParameter(CFG_DAR_ENABLED);
        manager.registerBoolParameter(CFG_POSTORDER_ENABLED);
        manager.registerBoolParameter(CFG_MESSAGE_ENABLED);
        manager.registerBoolParameter(CFG_VISITOR_ENABLED);
        manager.registerBoolParameter(CFG_BUNCH_ENABLED);
        manager.registerBoolParameter(CFG_MATERIAL_ENABLED);
        manager.registerBoolParameter(CFG_USERSCHEDULE_ENABLED);
        manager.registerBoolParameter(CFG_BADGECHECK_ENABLED);
        manager.registerBoolParameter(CFG_LOCK_ENABLED);
        manager.registerBoolParameter(CFG_MUST_COMPLY_TO_GDPR);
        manager.registerBoolParameter(CFG_CAN_PUT_TOUR_ON_HOLD);
        manager.registerBoolParameter(CFG_CAN_DISABLE_GPS_TRACKING);
        manager.registerBoolParameter(CFG_ENFORCE_BREAKS);
        manager.registerBoolParameter(CFG_ALLOW_UNSCHEDULED_FIELDCHECKS);
        manager.registerBoolParameter(CFG_USE_SERVER_TIME_FOR_GPS_FIX_TIME);
        manager.registerBoolParameter(CFG_USE_AUDIT_AS_MAIN_MENU);
        manager.registerBoolParameter(CFG_USE_CASHI_AS_MAIN_MENU);
        manager.registerBoolParameter(CFG_ALLOW_TAG_IN_PARKING_VIOLATION);
        manager.registerBoolParameter(CFG_CAN_CALIBRATE_ACCELEROMETER);
        manager.registerBoolParameter(CFG_LWP_CAN_KEEP_SCREEN_ON);
        manager.registerBoolParameter(CFG_HIDE_PTT_BUTTON);
        manager.registerIntParameter(CFG_MAX_PICTURE_WIDTH);
        manager.registerIntParameter(CFG_MAX_PICTURE_HEIGHT);
        manager.registerBoolParameter(CFG_ENABLE_VISITOR_ACCESS_RESTRICTION);
        manager.registerFloatParameter(CFG_SCREENING_RATE_PERCENT);
        manager.registerStringParameter(CFG_PASSWORD_POLICY);
        manager.registerBoolParameter(CFG_PTT_REVERSE_NAME);
        manager.registerBoolParameter(CFG_ALLOW_INVALID_EMAIL);
        manager.registerBoolParameter(CFG_ALLOW_INVALID_NUMBER);
        manager.registerBoolParameter(CFG_ALLOW_ALL_BARCODE_IN_TOUR);
        manager.registerBoolParameter(CFG_USE_LEGACY_NFC);
        manager.registerBoolParameter(CFG_SCAN_NATIXIS_BADGES);
        manager.registerBoolParameter(CFG_SCAN_LOUVRE_BADGES);
        manager.registerIntParameter(CFG_SOUND_VOLUME);
        // Both button-intent settings are single string values with no default assigned in this
        // method.
        manager.registerStringParameter(CFG_LWP_PANIC_BUTTON_INTENTS);
        manager.registerStringParameter(CFG_PTT_BUTTON_INTENTS);
        manager.registerBoolParameter(CFG_ALLOW_PICTURE_FROM_GALLERY);
        manager.registerStringParameter(CFG_SIGNON_SSO_STRATEGY);
        manager.registerBoolParameter(CFG_ALLOW_PRINTING);
        manager.registerBoolParameter(CFG_SHOULD_SIGN_IN_WITH_TAGS);
        manager.registerIntParameter(CFG_END_SHIFT_REPORT_DELAY);
        manager.registerBoolParameter(CFG_CHANGE_SITE_AUTOMATICALLY);
        manager.registerBoolParameter(CFG_GROUP_BUNCHES_ENABLED);
        manager.registerStringParameter(CFG_DISPATCH_LWP_NUMBER);
        manager.registerBoolParameter(CFG_START_SHIFT_NEED_LWPTEST);
        manager.registerIntParameter(CFG_START_SHIFT_LWPTEST_DELAY);
        manager.registerBoolParameter(CFG_EQUIPMENTCHECK_DISABLED);
        manager.registerBoolParameter(CFG_SHIFT_ONLY_GPS_TRACKING);
        manager.registerBoolParameter(CFG_NEED_SHIFT_FOR_ACTION);
        manager.registerIntParameter(CFG_SHIFT_DEFAULT_DURATION);
        manager.registerIntParameter(CFG_BREAK_WARNING_DELAY);
        manager.registerBoolParameter(CFG_DISABLE_FILE_CHECK);
        manager.registerBoolParameter(CFG_HW_REQUIRE_STORAGE_PERMISSION);
        manager.registerBoolParameter(CFG_HW_BARCODE_SCANNER);
        manager.registerBoolParameter(CFG_AVOID_HW_BARCODE_SCANNER);
        manager.registerBoolParameter(CFG_ALLOW_CAMERA_BARCODE_SCANNER_FALLBACK);
        manager.registerIntParameter(CFG_NEARBY_LWP_ALERT_DELAY);
        // Subscription level is the string isSmb reads. It has no default, so if getString returns
        // null, isSmb's null-to-empty handling produces false.
        manager.registerStringParameter(CFG_SUBSCRIPTION_LEVEL);
        manager.registerBoolParameter(CFG_SCAN_UNSIGNED_QRCODE_AS_IDENTIFIER);
        manager.registerIntParameter(CFG_LWP_AUTO_TIMER_RENEW_DELAY);
        manager.registerIntParameter(CFG_MIN_CUSTOM_TIMER_DURATION);
        manager.registerIntParameter(CFG_TOUR_TIMER_GRACE_PERIOD_DELAY);
        manager.registerIntParameter(CFG_TOUR_REPORT_AUTO_OPEN_DELAY);
        manager.registerIntParameter(CFG_TOUR_TIMER_GPS_RADIUS_MARGIN);

        // Defaults start here. Incident GPS fixes get 60 and strip-check fixes get 180, three
        // times the incident value. The accuracy limit is taken from the gps_accuracy string
        // resource instead of a literal.
        manager.registerConfigDefault(CFG_ACCEPTABLE_INCIDENT_GPS_TIME_DELAY, 60);
        manager.registerConfigDefault(CFG_ACCEPTABLE_STRIPCHECKED_GPS_TIME_DELAY, 180);
        manager.registerConfigDefaultByResource(context, CFG_GPS_ACCURACY_MAX, R.string.gps_accuracy);

        // Some defaults depend on the device model, detected from its firmware ID
        String softwareId = Tools.Strings.emptyIfNull(Tools.Android.getFirmwareID());
        // Five flags are prefix tests. alpsKot49HRuggedUS, friggingNoEyeFingerSensorGun and wtk
        // instead require the whole ID to equal their literal. Because a null firmware ID was
        // turned into an empty string just above, all eight flags are false on an unknown firmware
        // and every device-dependent default takes its generic value.
        boolean alpsS15 = softwareId.startsWith("alps-S15-");
        // alpsS18 accepts either of two prefixes, so it covers a family of firmware IDs rather
        // than one build.
        boolean alpsS18 = softwareId.startsWith("alps-S18-") || softwareId.startsWith("S18-S18-S18-");
        // The exact ID tested here also begins with the alpsS15 prefix, so when it matches,
        // alpsS15 is true too. This matters because alpsS15 alone feeds only the keep-screen-on
        // default, while this flag feeds the clear-picture default.
        boolean alpsKot49HRuggedUS = softwareId.equals("alps-S15-f050_gps_kk-KOT49H-4.4.2");
        boolean badCat = softwareId.startsWith("BullittGroupLimited-S40-CatS40-");
        boolean stupidCat = softwareId.startsWith("BullittGroupLimited-S41-CatS41-");
        boolean friggingNoEyeFingerSensorGun = softwareId.equals("Blackview-BV5900-");
        boolean wtk = softwareId.equals("Blackview-BV6000S-");
        // c71 matches any of three prefixes that differ in spelling and letter case, since
        // startsWith is case-sensitive. It drives the storage-permission and hardware-scanner
        // defaults at the end of the method.
        boolean c71 = softwareId.startsWith("wtk-C71-c71-") || softwareId.startsWith("CHAINWAY-C71-C71-") || softwareId.startsWith("Chainway-C71-c71-");

        // The GPS fix time adjustment defaults to zero. The acceptance delay, frequency bounds,
        // distance bounds and sync delay that follow come from string resources, so their values
        // live in the resource files, not in this class.
        manager.registerConfigDefault(CFG_GPS_FIX_TIME_ADJUST, 0);
        manager.registerConfigDefaultByResource(context, CFG_GPS_ACCEPTANCE_DELAY, R.string.gps_acceptance_delay);
        manager.registerConfigDefaultByResource(context, CFG_GPS_FREQUENCE_MAX, R.string.gps_max_delay);
        manager.registerConfigDefaultByResource(context, CFG_GPS_FREQUENCE_MIN, R.string.gps_min_delay);
        manager.registerConfigDefaultByResource(context, CFG_GPS_DISTANCE_MAX, R.string.gps_max_distance);
        manager.registerConfigDefaultByResource(context, CFG_GPS_DISTANCE_MIN, R.string.gps_min_distance);
        manager.registerConfigDefaultByResource(context, CFG_ACCEPTABLE_SYNC_DELAY, R.string.acceptable_sync_delay);
        manager.registerConfigDefault(CFG_GPS_FREQUENCY, 30);
        manager.registerConfigDefault(CFG_GPS_ENABLED, true);
        // The BLE defaults are ordered scan duration 3000 < interleave 9000 < retention 24000.
        // Interleave is three times the scan duration and retention eight times it.
        manager.registerConfigDefault(CFG_BLE_SCAN_DURATION, 3000);
        manager.registerConfigDefault(CFG_BLE_INTERLEAVE, 9000);
        manager.registerConfigDefault(CFG_BLE_RETENTION, 24000);
        // The shift-start restrictions (tag only, picture, enforced GPS constraint) and the SOS
        // app launcher all default to false.
        manager.registerConfigDefault(CFG_SHIFT_TAG_ONLY, false);
        manager.registerConfigDefault(CFG_START_SHIFT_WITH_PICTURE, false);
        manager.registerConfigDefault(CFG_ENFORCE_SHIFT_GPS_CONSTRAINT, false);
        manager.registerConfigDefault(CFG_ENABLE_SOS_APP_LAUNCHER, false);
        manager.registerConfigDefault(CFG_TAG_NOTIF_SHOW_DELAY, 5);
        // Defaults to true when any of six device flags holds. Example: an ID starting with an
        // alpsS18 prefix sets alpsS18, so the default is true. An ID matching only the alpsS15
        // prefix leaves all six false, so the default is false.
        manager.registerConfigDefault(CFG_CLEAR_PICTURE_AFTER_CAPTURE, alpsKot49HRuggedUS || alpsS18 || badCat || stupidCat || friggingNoEyeFingerSensorGun || wtk);
        manager.registerConfigDefault(CFG_DISPLAY_BLUETOOTH_WARNING, true);
        manager.registerConfigDefault(CFG_DISPLAY_PERMISSIONS_WARNING, true);
        manager.registerConfigDefault(CFG_NOTIFY_ASSIGNED_OPEN_EVENTS, false);
        manager.registerConfigDefault(CFG_POLLING_DELAY, 300);
        manager.registerConfigDefault(CFG_IDLE_CLOSE_DELAY, 60);
        // Most module switches below default to true. QR codes, badge checks, putting a tour on
        // hold, disabling GPS tracking and unscheduled field checks default to false.
        manager.registerConfigDefault(CFG_QRCODE_ENABLED, false);
        manager.registerConfigDefault(CFG_SHIFT_ENABLED, true);
        manager.registerConfigDefault(CFG_BREAK_ENABLED, true);
        manager.registerConfigDefault(CFG_TOUR_ENABLED, true);
        manager.registerConfigDefault(CFG_REPORT_ENABLED, true);
        manager.registerConfigDefault(CFG_LOGBOOK_ENABLED, true);
        manager.registerConfigDefault(CFG_DAR_ENABLED, true);
        manager.registerConfigDefault(CFG_POSTORDER_ENABLED, true);
        manager.registerConfigDefault(CFG_MESSAGE_ENABLED, true);
        manager.registerConfigDefault(CFG_VISITOR_ENABLED, true);
        manager.registerConfigDefault(CFG_BUNCH_ENABLED, true);
        manager.registerConfigDefault(CFG_MATERIAL_ENABLED, true);
        manager.registerConfigDefault(CFG_USERSCHEDULE_ENABLED, true);
        manager.registerConfigDefault(CFG_BADGECHECK_ENABLED, false);
        manager.registerConfigDefault(CFG_LOCK_ENABLED, true);
        manager.registerConfigDefault(CFG_CAN_PUT_TOUR_ON_HOLD, false);
        manager.registerConfigDefault(CFG_CAN_DISABLE_GPS_TRACKING, false);
        manager.registerConfigDefault(CFG_ENFORCE_BREAKS, true);
        manager.registerConfigDefault(CFG_ALLOW_UNSCHEDULED_FIELDCHECKS, false);
        manager.registerConfigDefault(CFG_USE_SERVER_TIME_FOR_GPS_FIX_TIME, true);
        // The decoder gain is passed as a float literal to match its float registration. Recorder
        // source, input mode and the three push-to-talk delays are passed as ints.
        manager.registerConfigDefault(CFG_PUSHTOTALKDECODERGAIN, 3.00f);
        manager.registerConfigDefault(CFG_PUSHTOTALKRECORDERSOURCE, 5);
        manager.registerConfigDefault(CFG_PTT_AUTO_RELEASE_DELAY, 60);
        manager.registerConfigDefault(CFG_PTT_INPUTMODE, 0);
        manager.registerConfigDefault(CFG_PTT_LAST_TALKER_DELAY, 300);
        manager.registerConfigDefault(CFG_PTT_CHANNEL_SWITCH_DELAY, 1000);
        manager.registerConfigDefault(CFG_ALLOW_TAG_IN_PARKING_VIOLATION, true);
        manager.registerConfigDefault(CFG_CAN_CALIBRATE_ACCELEROMETER, true);
        // These are the values read back by getMaxPictureWidth and getMaxPictureHeight: 800 wide
        // by 600 high, a 4:3 ratio.
        manager.registerConfigDefault(CFG_MAX_PICTURE_WIDTH, 800);
        manager.registerConfigDefault(CFG_MAX_PICTURE_HEIGHT, 600);
        // True for any firmware ID matching the alpsS15 or alpsS18 prefixes, which includes the
        // exact alpsKot49HRuggedUS build. It is false on every other device.
        manager.registerConfigDefault(CFG_LWP_CAN_KEEP_SCREEN_ON, alpsS15 || alpsS18);
        manager.registerConfigDefault(CFG_SOUND_VOLUME, 100);
        manager.registerConfigDefault(CFG_END_SHIFT_REPORT_DELAY, 300);
        manager.registerConfigDefault(CFG_GROUP_BUNCHES_ENABLED, true);
        // Only the LWP test delay gets a default of 900; the START_SHIFT_NEED_LWPTEST flag itself
        // is left without one here.
        manager.registerConfigDefault(CFG_START_SHIFT_LWPTEST_DELAY, 900);
        manager.registerConfigDefault(CFG_SHIFT_DEFAULT_DURATION, 720);
        manager.registerConfigDefault(CFG_BREAK_WARNING_DELAY, 300);
        // Requires both c71 and an API level below Build.VERSION_CODES.R (API 30). Example: a c71
        // device on API 29 gets true, and the same device on API 30 or later gets false. The
        // hardware scanner default on the next line is true for c71 at any API level.
        manager.registerConfigDefault(CFG_HW_REQUIRE_STORAGE_PERMISSION, c71 && Build.VERSION.SDK_INT < Build.VERSION_CODES.R);
        manager.registerConfigDefault(CFG_HW_BARCODE_SCANNER, c71);
        // AVOID_HW_BARCODE_SCANNER is registered but gets no default here, whereas the camera
        // scanner fallback defaults to true on every device.
        manager.registerConfigDefault(CFG_ALLOW_CAMERA_BARCODE_SCANNER_FALLBACK, true);
        manager.registerConfigDefault(CFG_NEARBY_LWP_ALERT_DELAY, 3600);
        manager.registerConfigDefault(CFG_LWP_AUTO_TIMER_RENEW_DELAY, 60);
        manager.registerConfigDefault(CFG_MIN_CUSTOM_TIMER_DURATION, 1);
        manager.registerConfigDefault(CFG_TOUR_TIMER_GRACE_PERIOD_DELAY, 60);
        manager.registerConfigDefault(CFG_TOUR_REPORT_AUTO_OPEN_DELAY, 60);
        // This is the last default set. A key added to the type block above without a matching
        // line here stays without a default from this method.
        manager.registerConfigDefault(CFG_TOUR_TIMER_GPS_RADIUS_MARGIN, 10);
    }
}
