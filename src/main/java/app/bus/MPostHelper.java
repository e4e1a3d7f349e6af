/*
 * Static helpers used across the app: a runtime permission check that also consults app ops, a
 * one-entry cache of the officer profile filled from local storage or a remote call, date and
 * duration formatting, parsing of a fixed-size ID-card byte record, and local database lookups
 * that wrap rows into list items. fetchOfficerProfile and fetchAirportPost write to
 * OfficerProfileStore or add a Guardroom row for the post. getOfficerProfile and
 * fetchOfficerProfile share the cachedUserId/cachedProfile pair. Trip helpers build on
 * findCurrentTrip, and instruction helpers build SQL text from the user session and rights. An
 * instance queues feature-use uploads for each message it accepts and supplies the device id as
 * text.
 */
package app.bus;


import app.ui.binding.VisibilityCallback;

import app.sync.AppBootstrap;
import app.sync.FileCache;
import app.sync.FormSyncHelper;
import app.sync.ItemAction;
import app.sync.SyncedEntity;
import app.sync.TranslationManager;

import app.model2.ContactModel;
import app.model2.EventState;
import app.model2.GpsFieldValue;
import app.model2.MailFolder;
import app.model2.Stamp;
import app.model2.TimeWindow;
import app.model2.TitledItem;

import app.db.DatabaseManager;
import app.db.KeyedRecord;
import app.db.OfficerProfileStore;

import app.model4.Affiliation;
import app.model4.AssignableUser;
import app.model4.EventOccurrence;
import app.model4.GdprPolicy;
import app.model4.GpsBeacon;
import app.model4.Guardroom;
import app.model4.Mail;
import app.model4.Person;
import app.model4.PttChannel;
import app.model4.ScheduledEvent;
import app.model4.StripRecord;
import app.model4.TrainingSession;
import app.model4.Trip;
import app.model4.TripJob;

import app.model.AssistiveDevice;
import app.model.NationalIdType;
import app.model.PersonDetails;

import app.model6.Gender;

import app.util.ByteArrayUtils;
import app.util.ContextStringSource;
import app.util.DeviceUtils;
import app.util.LabeledValue;
import app.util.MessageSink;
import app.util.ServiceLocator;
import app.util.StringUtils;

import app.ids.StringIds;
import app.dispatch.TaggedPair;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;
import app.util.NfcPayloadParser;
import app.model3.ChannelEntry;
import net.valnelor.api.QualityApi;
import com.nortedor.mpost.remote.rest.objectmodel.AirportOfficerProfileRSE;
import com.nortedor.mpost.remote.rest.Helper;
import app.view.ViewInflater;
import com.google.android.material.resources.MaterialAttributes;
import app.sync.QueuedAction;

import com.nortedor.mpost.queued.action.NotifyFeatureUseQAE;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Binder;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import java.lang.reflect.Constructor;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers for permissions, profile caching, formatting, ID-card parsing and local queries.
 * It also serves as a VisibilityCallback, ContextStringSource and MessageSink; show, hide and
 * reset do nothing.
 */
public class MPostHelper implements VisibilityCallback, ContextStringSource, MessageSink {
    /**
     * Null until the first createCipher call runs the cipher probe; after that it holds the probe
     * result for the rest of the process, read and written under the class lock.
     */
    public static Boolean aesCtrCipherUnsafe;
    /**
     * Key of the one-entry profile cache; cachedProfile belongs to this id, and both are replaced
     * together by getOfficerProfile and fetchOfficerProfile.
     */
    public static String cachedUserId;
    public static AirportOfficerProfileRSE cachedProfile;
    /** The bunch list's mode: 0 shows unassigned bunches, 1 the bunch loans. */
    public static int cachedFlag;
    public static int pf_extraFlags;
    /**
     * Holds one double[3] per thread, created lazily by isLightColor, so the XYZ buffer is reused
     * without sharing it between threads.
     */
    public static final ThreadLocal XYZ_BUFFER = new ThreadLocal();

    /**
     * Returns PackageManager.PERMISSION_DENIED if the permission itself is not granted, -2 if it
     * is granted but its app op is not allowed, and PERMISSION_GRANTED otherwise; permissions with
     * no app op, and all permissions below API 23, stop after the first check.
     */
    public static int checkAppPermission(Context context, String permission) {
        final int pid = android.os.Process.myPid();
        final int uid = android.os.Process.myUid();
        String packageName = context.getPackageName();
        final int permStatus = context.checkPermission(permission, pid, uid);
        int permissionState = PackageManager.PERMISSION_DENIED;
        if (permStatus != PackageManager.PERMISSION_DENIED) {
            // AppOpsManager.permissionToOp exists only from API 23; a null op means there is
            // nothing more to check and the permission counts as granted.
            final String appOp = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? AppOpsManager.permissionToOp(permission) : null;
            if (appOp != null) {
                // The app op calls need a package name, so when the context gives none the first
                // package of this uid is used, and the check fails as denied if the uid has none.
                if (packageName == null) {
                    final String[] packageNames = context.getPackageManager().getPackagesForUid(uid);
                    if (packageNames == null || packageNames.length <= 0) {
                        return permissionState;
                    }
                    packageName = packageNames[0];
                }
                final int currentUid = android.os.Process.myUid();
                final String currentPackageName = context.getPackageName();
                int mode = AppOpsManager.MODE_IGNORED;
                if (currentUid == uid && Objects.equals(currentPackageName, packageName)) {
                    // From API 29 the op is checked first for the calling uid and, only if that is
                    // allowed, again for this uid with the context's op package name; both must be
                    // MODE_ALLOWED.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        final AppOpsManager appOpsManager = context.getSystemService(AppOpsManager.class);
                        mode = appOpsManager.checkOpNoThrow(appOp, Binder.getCallingUid(), packageName);
                        if (mode == AppOpsManager.MODE_ALLOWED) {
                            mode = appOpsManager.checkOpNoThrow(appOp, uid, context.getOpPackageName());
                        }
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // Before API 29 noteProxyOpNoThrow is used, which also records the op use
                        // and not only checks it.
                        mode = context.getSystemService(AppOpsManager.class).noteProxyOpNoThrow(appOp, packageName);
                    }
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    mode = context.getSystemService(AppOpsManager.class).noteProxyOpNoThrow(appOp, packageName);
                }
                // Any mode other than MODE_ALLOWED, including MODE_IGNORED when no branch ran,
                // yields -2 instead of PERMISSION_DENIED, so callers can tell an app-op refusal
                // from a missing permission.
                if (mode != AppOpsManager.MODE_ALLOWED) {
                    return -2;
                }
            }
            permissionState = PackageManager.PERMISSION_GRANTED;
        }
        return permissionState;
    }

    /**
     * Serves a repeated id from the in-memory cache; otherwise parses the stored JSON and caches
     * the result only if it parsed. Blank ids, ids with no stored profile and JSON that fails to
     * parse give null, and a failed load leaves the previous cache entry untouched.
     */
    public static AirportOfficerProfileRSE getOfficerProfile(String officerId) {
        if (!StringUtils.isBlank(officerId)) {
            if (officerId.equals(cachedUserId)) {
                return cachedProfile;
            } else {
                AirportOfficerProfileRSE profile = null;
                // loadProfile is called once as a presence test and again for the build, so the
                // store is read twice per cache miss.
                if(OfficerProfileStore.loadProfile(officerId)!=null){
                    try {
                        profile = Helper.AirportOfficerProfile.build(OfficerProfileStore.loadProfile(officerId));
                    } catch (JSONException e) {
                        // treat as null
                    }
                    if (profile != null) {
                        cachedUserId = officerId;
                        cachedProfile = profile;
                    }
                }
                return profile;
            }
        }
        return null;
    }

    /**
     * Shows the GMT wall-clock time of the instant: the GMT calendar fields are copied into a Date
     * built in the default zone, and the formatter, which uses the default zone, prints those same
     * fields. Seconds are dropped. A null date or format gives null.
     */
    public static String formatGmtDateTime(Date date, DateFormat df) {
        if (date != null && df != null) {
            final Calendar cal = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
            cal.setTime(date);
            return df.format(new Date(cal.get(Calendar.YEAR) - 1900, cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE)));
        }
        return null;
    }

    public static String formatGmtDate(Date date) {
        // The date-only MEDIUM format means only the GMT calendar day matters here, so an instant
        // late in the local evening east of GMT can show the previous day.
        return formatGmtDateTime(date, DateFormat.getDateInstance(DateFormat.MEDIUM));
    }

    public static String formatDate(Date date) {
        return date == null ? null : DateFormat.getDateInstance(DateFormat.MEDIUM).format(date);
    }

    public static String formatDateShort(Date date) {
        return date == null ? null : DateFormat.getDateInstance(DateFormat.SHORT).format(date);
    }

    /**
     * Shows the text, or hides the view when the text is empty.
     */
    public static void setOptionalText(TextView view, String text) {
        view.setText(text);
        view.setVisibility(StringUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    public static String formatTime(Date date) {
        return date == null ? null : DateFormat.getTimeInstance(DateFormat.SHORT).format(date);
    }

    /**
     * Formats minutes as hours, an h, then two-digit minutes, e.g. 125 gives 02h05. Past 99 hours
     * the value is capped at 99h59, so 6000 minutes also gives 99h59.
     */
    public static String formatMinutesHhMm(int minutes) {
        int hours = minutes / 60,
                mins = minutes % 60;
        if (hours > 99) {
            hours = 99;
            mins = 59;
        }
        String s = "";
        s += (hours < 10 ? "0" : "") + String.valueOf(hours) + "h";
        s += (mins < 10 ? "0" : "") + String.valueOf(mins);
        return s;
    }

    /**
     * Same split as formatMinutesHhMm but with a colon, e.g. 125 gives 02:05; a "+" is added only
     * when the value is capped, so 6000 minutes gives +99:59.
     */
    public static String formatSignedDuration(int minutes) {
        int hours = minutes / 60,
                mins = minutes % 60;
        String s = "";
        if (hours > 99) {
            hours = 99;
            mins = 59;
            s = "+";
        }
        s += (hours < 10 ? "0" : "") + String.valueOf(hours) + ":";
        s += (mins < 10 ? "0" : "") + String.valueOf(mins);
        return s;
    }

    /**
     * A null language or region is matched as an empty string, so such calls only find rows whose
     * column holds an empty string, not rows where it is NULL.
     */
    public static boolean hasGdprPolicy(String language, String region) {
        return DatabaseManager.countRecords(AppBootstrap.appContext, GdprPolicy.class, "Language=? AND Region=?", new String[] { (language == null ? "" : language), (region == null ? "" : region) }) > 0;
    }

    public static GdprPolicy findGdprPolicy(String language, String region) {
        return DatabaseManager.querySingle(AppBootstrap.appContext, GdprPolicy.class, "SELECT * FROM GdprPolicy WHERE Language=? AND Region=?", new String[] { (language == null ? "" : language), (region == null ? "" : region) });
    }

    public static StripRecord findReference(String reference) {
        return DatabaseManager.queryOne(AppBootstrap.appContext, StripRecord.class, "Reference=?", reference, null);
    }

    /**
     * Tries the code as given first, then its StringUtils.toUserTagCode form limited to rows of
     * type UserTag; blank input returns null without a query.
     */
    public static StripRecord findUserTag(String userTagCode) {
        if (StringUtils.isBlank(userTagCode)) {
            return null;
        } else {
            StripRecord st = DatabaseManager.queryOne(AppBootstrap.appContext, StripRecord.class, "Reference=?", userTagCode, null);
            if (st == null) {
                st = DatabaseManager.queryOne(AppBootstrap.appContext, StripRecord.class, "Reference=? AND Type='UserTag'", StringUtils.toUserTagCode(userTagCode), null);
            }
            return st;
        }
    }

    /**
     * Unlike findUserTag this only looks up the converted UserTag code. The strip's objectId is
     * taken as the user id, and null is returned when the strip is missing, has a blank objectId,
     * or no user loads for that id.
     */
    public static AssignableUser loadUserTagSession(String userTagCode) {
        if (StringUtils.isBlank(userTagCode)) {
            return null;
        } else {
            final AssignableUser retVal;
            final StripRecord st = DatabaseManager.queryOne(AppBootstrap.appContext, StripRecord.class, "Reference=? AND Type='UserTag'", StringUtils.toUserTagCode(userTagCode), null);
            if (st != null) {
                final String userId = st.objectId;
                if (!StringUtils.isBlank(userId)) {
                    final AssignableUser appUser = new AssignableUser();
                    if (appUser.loadByStringId(AppBootstrap.appContext, userId)) {
                        retVal = appUser;
                    } else {
                        retVal = null;
                    }
                } else {
                    retVal = null;
                }
            } else {
                retVal = null;
            }
            return retVal;
        }
    }

    public static Person findAccessRecord(String accessId) {
        // The id is uppercased with Locale.US so the match does not depend on the device locale;
        // blank ids return null without a query.
        return StringUtils.isBlank(accessId) ? null : DatabaseManager.queryOne(AppBootstrap.appContext, Person.class, "AccessID=? AND Type=1", accessId.toUpperCase(Locale.US), null);
    }

    /**
     * Returns the name of the Affiliation whose id is userId, or null when the id is blank or
     * nothing loads.
     */
    public static String findUserCode(String userId) {
        if(!StringUtils.isBlank(userId)) {
            Affiliation app = new Affiliation();
            if(app.loadByStringId(AppBootstrap.appContext, userId)) {
                return app.name;
            }
        }
        return null;
    }

    /**
     * Keeps only ASCII digits and letters after uppercasing, e.g. "ab-12 c" gives "AB12C";
     * accented letters and other symbols are dropped, and null gives an empty string.
     */
    public static String stripToAlphanumeric(String text) {
        StringBuilder sb = new StringBuilder();
        if(text == null) {
            text = "";
        }
        for(char cx : text.toUpperCase(Locale.US).toCharArray()) {
            if((cx >= '0' && cx <= '9') || (cx >= 'A' && cx <= 'Z')) {
                sb.append(cx);
            }
        }
        return sb.toString();
    }

    /**
     * Converts sRGB to linear light and then to CIE XYZ, and calls the color light when relative
     * luminance Y exceeds half. White gives Y = 100, so it is light; mid grey 128 gives about
     * 0.216 after linearising, so Y is about 21.6 and it is dark. Alpha is ignored except that
     * fully transparent black returns false.
     */
    public static boolean isLightColor(int color) {
        if (color == Color.TRANSPARENT) {
            return false;
        } else {
            final ThreadLocal tempArray = XYZ_BUFFER;
            double[] xyz = (double[]) tempArray.get();
            if (xyz == null) {
                xyz = new double[3];
                tempArray.set(xyz);
            }
            final int r = Color.red(color);
            final int g = Color.green(color);
            final int b = Color.blue(color);
            // The buffer comes from XYZ_BUFFER, which only ever stores a three-element array, so
            // this guard holds for every array this method creates.
            if (xyz.length != 3) {
                throw new IllegalArgumentException("outXyz must have a length of 3.");
            }

            double sr = r / 255.0;
            // The standard sRGB transfer function: small values are linear (divided by 12.92) and
            // the rest use the 2.4 power curve.
            sr = sr < 0.04045 ? sr / 12.92 : Math.pow((sr + 0.055) / 1.055, 2.4);
            double sg = g / 255.0;
            sg = sg < 0.04045 ? sg / 12.92 : Math.pow((sg + 0.055) / 1.055, 2.4);
            double sb = b / 255.0;
            sb = sb < 0.04045 ? sb / 12.92 : Math.pow((sb + 0.055) / 1.055, 2.4);

            xyz[0] = 100 * (sr * 0.4124 + sg * 0.3576 + sb * 0.1805);
            xyz[1] = 100 * (sr * 0.2126 + sg * 0.7152 + sb * 0.0722);
            xyz[2] = 100 * (sr * 0.0193 + sg * 0.1192 + sb * 0.9505);
            // Only the Y row is used for the decision; the X and Z rows are filled but not read.
            final double yr = xyz[1] / 100;
            return yr > 0.5;
        }
    }

    /**
     * Asks the remote API for the user's current post and returns it as a pair of post id and post
     * name. A non-object reply, a missing key (getString throws) or any other exception gives
     * null. On success a Guardroom row is added for the post if none exists.
     */
    public static TaggedPair fetchAirportPost(Context ctx, String userId) {
        TaggedPair retVal;
        try {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("userID", userId);
            final Object jo = QualityApi.callApi(ctx, "MPost", "GetAirportOfficerPost", params);
            if (jo != null && jo instanceof JSONObject) {
                final JSONObject jobj = (JSONObject) jo;
                final TaggedPair profile = new TaggedPair(4);
                profile.first = jobj.getString("CurrentPostID");
                profile.second = jobj.getString("CurrentPostName");
                retVal = profile;
            } else {
                retVal = null;
            }
        } catch (Exception ex) {
            retVal = null;
        }
        if (retVal != null) {
            saveOfficerIfAbsent(ctx, (String) retVal.first, (String) retVal.second);
        }
        return retVal;
    }

    /**
     * Fetches the profile remotely, replaces its picture URL with the locally cached file name,
     * stores the edited JSON, adds a Guardroom row for the current post if missing, and makes it
     * the cached profile so getOfficerProfile returns it without reading storage. Any failure
     * before a profile is built returns null and changes nothing.
     */
    public static AirportOfficerProfileRSE fetchOfficerProfile(Context ctx, String userId) {
        AirportOfficerProfileRSE retVal = null;
        JSONObject jo = null;
        try {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("userID", userId);
            final Object userProfile = QualityApi.callApi(ctx, "MPost", "GetAirportOfficerProfile", params);
            if (userProfile instanceof JSONObject) {
                jo = (JSONObject) userProfile;
            }
            /* on any exception, treat as null */
        } catch (Exception ex) {}
        if ( jo != null ){
            try {
                retVal = Helper.AirportOfficerProfile.build(jo);
            } catch (JSONException e) {}
            if (retVal != null) {
                final String fileName;
                // If the picture cannot be cached locally, PictureUrl becomes null in both the
                // returned profile and the stored JSON.
                if (FileCache.ensurePostFile(ctx, retVal.PictureUrl)) {
                    fileName = StringUtils.toFileName(retVal.PictureUrl);
                } else {
                    fileName = null;
                }

                retVal.PictureUrl = fileName;
                /* Store the local file name instead of the picture URL */
                try {
                    // The stored JSON is edited as well as the object, so a later
                    // getOfficerProfile rebuilt from storage sees the same local file name.
                    jo.put("PictureUrl", fileName);
                } catch (JSONException ignored) {
                }
                OfficerProfileStore.saveProfile(userId, jo, true);
                saveOfficerIfAbsent(ctx, retVal.CurrentPostID, retVal.CurrentPostName);

                /* Keep it in the in-memory cache: */
                cachedUserId = userId;
                cachedProfile = retVal;
            }
        }
        return retVal;
    }

    /**
     * Creates a Guardroom keyed by postCode and named after officerName, or an empty name when
     * that is null. An existing row with that key is never updated, and a blank postCode does
     * nothing.
     */
    public static void saveOfficerIfAbsent(final Context context, final String postCode, final String officerName) {
        if (!StringUtils.isBlank(postCode)) {
            if (DatabaseManager.findById(context, Guardroom.class, postCode) == null) {
                final Guardroom guardroom = new Guardroom(postCode);
                guardroom.name = officerName == null ? "" : officerName;
                DatabaseManager.save(context, guardroom, true);
            }
        }
    }

    /**
     * Parses a 684-byte ID record, returning null when the length or any checked header byte
     * differs. Strings are read from ByteArrayUtils.tail(10, ...) with a cursor, then nibble
     * digits from ByteArrayUtils.tail(subFieldCount, ...). Only title, first and last name, id
     * number, birth, issue and expiry dates and gender are set on the result.
     */
    public static PersonDetails parseIdCard(byte[] rawIdString) {
        if (rawIdString.length != 684 || (rawIdString[0] != 0x01 && rawIdString[0] != 0x02) || rawIdString[3] != 0x03 ||
                rawIdString[4] != 0x00 || rawIdString[6] != 0x01) {
            return null;
        } else {
            // Masking with 0xff turns the signed byte into 0 to 255; this count is also the limit
            // passed to every readString call.
            final int subFieldCount = rawIdString[5] & 0xff;
            final int extensionsLength = rawIdString[7] & 0xff;
            final byte extension1 = rawIdString[8];
            final byte extension2 = rawIdString[9];
            final PersonDetails idCard = new PersonDetails();
            byte[] raw2 = ByteArrayUtils.tail(10, rawIdString);
            final int[] cursorIndex = new int[] { 0 };
            // Each of the four slots is read even when empty, since each read advances the cursor;
            // empty ones are simply not collected.
            final ArrayList<String> surnames = new ArrayList<String>(4);
            for (int i = 0; i < 4; i++) {
                final String cryptoSurname = readString(raw2, cursorIndex, subFieldCount);
                if (cryptoSurname != null) {
                    surnames.add(cryptoSurname);
                }
            }
            // The order of these reads is the record's field order, so none can be reordered or
            // removed without shifting every later field.
            idCard.title = readString(raw2, cursorIndex, subFieldCount);
            idCard.firstName = readString(raw2, cursorIndex, subFieldCount);
            final String cryptoInitials = readString(raw2, cursorIndex, subFieldCount); // NOTE: We ignore this one....
            final String cryptoDob = readString(raw2, cursorIndex, subFieldCount);      // NOTE: We ignore this one....
            final String cryptoFirstName = readString(raw2, cursorIndex, subFieldCount);// NOTE: We ignore this one....
            ArrayList<String> valueList = new ArrayList<String>(4);
            for (int i = 0; i < 4; i++) {
                final String cryptoValue = readString(raw2, cursorIndex, subFieldCount);
                if (cryptoValue != null) {
                    valueList.add(cryptoValue);
                }
            }
            idCard.lastName = readString(raw2, cursorIndex, subFieldCount);
            idCard.idNumber = readString(raw2, cursorIndex, subFieldCount);
            final byte[] raw3 = ByteArrayUtils.tail(subFieldCount, raw2);
            final int[] cursorIndex2 = new int[] { 0 };
            // Each byte holds two decimal digits, one per nibble
            final int[] array = new int[extensionsLength * 2];
            // Splits each byte into two digits, high nibble first, e.g. 0x37 gives 3 then 7.
            // extensionsLength must cover every digit read below, or the reads run past the array
            // end.
            for (int k = 0; k < extensionsLength; k++) {
                final byte digitPair = raw3[k];
                int pos = k * 2;
                array[pos] = (digitPair & 0xf0) >> 4;
                pos++;
                array[pos] = digitPair & 0x0f;
            }
            // The digit reads below also follow the record order: id type, four dates, two
            // single-digit flags, a skipped date and pair, then birth, issue and expiry dates and
            // a gender pair.
            final int idType = readDigitPair(array, cursorIndex2);
            if (idType == 2) {
                NationalIdType idType2 = NationalIdType.SouthAfricanID;
            }
            final ArrayList<Date> dateList = new ArrayList<Date>(4);
            for (int j = 0; j < 4; j++) {
                final Date dateElement = readBirthDate(extensionsLength, array, cursorIndex2);
                if (dateElement != null) {
                    dateList.add(dateElement);
                }
            }
            final int wheelchair = array[cursorIndex2[0]++];
            if (wheelchair == 0 || wheelchair == 1 || wheelchair == 2) {
                AssistiveDevice usesDevice = AssistiveDevice.None;
            }
            final int visualImpairment = array[cursorIndex2[0]++];
            if (visualImpairment == 0 || visualImpairment == 1 || visualImpairment == 2) {
                AssistiveDevice visualAidType = AssistiveDevice.None;
            }
            final Date passportDate = readBirthDate(extensionsLength, array, cursorIndex2); // NOTE: We ignore this
            readDigitPair(array, cursorIndex2); // NOTE: We ignore this
            idCard.birthDate = readBirthDate(extensionsLength, array, cursorIndex2);
            idCard.issueDate = readBirthDate(extensionsLength, array, cursorIndex2);
            idCard.expiryDate = readBirthDate(extensionsLength, array, cursorIndex2);
            Gender gender = null;
            final int genderCode = readDigitPair(array, cursorIndex2);
            // Gender pair 1 is Male and 2 is Female; any other value leaves gender null.
            switch (genderCode) {
                case 1:
                    gender = Gender.Male;
                    break;
                case 2:
                    gender = Gender.Female;
                    break;
            }
            idCard.gender = gender;

            final byte[] raw4 = ByteArrayUtils.tail(extensionsLength, raw3);

            return idCard;
        }
    }

    /**
     * Reads two consecutive digits as one number and moves the cursor past both, e.g. digits 3 and
     * 7 give 37.
     */
    public static int readDigitPair(int[] array, final int[] cursorIndex) {
        final int index = cursorIndex[0]++;
        final int tens = array[index] * 10;
        cursorIndex[0]++;
        return tens + array[index + 1];
    }

    /**
     * A first digit of 10, which no decimal digit can be, marks an absent date and consumes only
     * that one digit. Otherwise four digit pairs are read as century, year, month and day, e.g.
     * pairs 19 and 85 give year 1985.
     */
    public static Date readBirthDate(final int extensionsLength, int[] array, final int[] cursorIndex) {
        if (array[cursorIndex[0]++] == 10) {
            return null;
        } else {
            cursorIndex[0]--; // Decrement again
            final int year = (readDigitPair(array, cursorIndex) * 100) + readDigitPair(array, cursorIndex);
            final int month = readDigitPair(array, cursorIndex);
            final int day = readDigitPair(array, cursorIndex);
            // The deprecated Date constructor works in local time and is lenient, so a month or
            // day out of range rolls over into the next period instead of failing.
            return new Date(year-1900, month-1, day);
        }
    }

    /**
     * Reads bytes as chars from the cursor. A leading 0xE1 gives null at once and is consumed.
     * Reading stops when the cursor reaches lim, at an 0xE0, which is consumed, or at an 0xE1,
     * which is left so the next call returns null for that slot. A blank result is returned as
     * null.
     */
    public static String readString(final byte[] b, final int[] cursor, final int lim) {
        final byte fieldTerminator = (byte) 0xE1, subFieldTerminator = (byte) 0xE0;
        final byte first = b[cursor[0]++];
        if (first == fieldTerminator) {
            return null;
        } else {
            String s = "" + (char) first;
            while (cursor[0] < lim) {
                final int index = cursor[0];
                cursor[0]++;
                final byte bi = b[index];
                if (bi == fieldTerminator) {
                    cursor[0]--; // Leave the terminator for the next read
                    break;
                } else if (bi == subFieldTerminator) {
                    break;
                } else {
                    s = s + ((char) bi);
                }
            }
            return StringUtils.isBlank(s) ? null : s;
        }
    }

    /**
     * Accepts exactly 11 characters split by single spaces into day, three-letter uppercase month
     * and year, e.g. "07 JUN " followed by four year digits. A zero or unparsable day or year, a
     * lowercase or unknown month, or any other length gives null.
     */
    public static Date parseDate(final String dateString) {
        if (dateString != null && dateString.length() == 11) {
            final String[] sf = dateString.split(" ");
            if (sf.length == 3) {
                final int day = StringUtils.parseIntOrZero(sf[0]);
                if (day > 0) {
                    final int year = StringUtils.parseIntOrZero(sf[2]);
                    if (year > 0) {
                        int month = 0;
                        switch(sf[1]) {
                            case "JAN":
                                month = 1;
                                break;
                            case "FEB":
                                month = 2;
                                break;
                            case "MAR":
                                month = 3;
                                break;
                            case "APR":
                                month = 4;
                                break;
                            case "MAY":
                                month = 5;
                                break;
                            case "JUN":
                                month = 6;
                                break;
                            case "JUL":
                                month = 7;
                                break;
                            case "AUG":
                                month = 8;
                                break;
                            case "SEP":
                                month = 9;
                                break;
                            case "OCT":
                                month = 10;
                                break;
                            case "NOV":
                                month = 11;
                                break;
                            case "DEC":
                                month = 12;
                                break;
                        }
                        if (month > 0) {
                            try {
                                return new Date(year-1900, month-1, day);
                            } catch (Exception ignored) {}
                        }
                    }
                }
            }
        }
        return null;
    }

    public static Trip findCurrentTrip() {
        // The current trip is a trip with no real end date; with no application context this
        // returns null instead of querying.
        return AppBootstrap.appContext == null ? null : DatabaseManager.queryOneWith(AppBootstrap.appContext, Trip.class, "RealEndDate IS NULL", null, null);
    }

    /**
     * Sets the status in memory and in the database; quotes are doubled so the values fit inside
     * SQL string literals. A null session or blank key changes nothing, not even the in-memory
     * status.
     */
    public static void updateTrainingStatus(TrainingSession t, String status) {
        final String instructionId = t == null ? null : t.key;
        if (!StringUtils.isBlank(instructionId)) {
            t.status = status;
            final String safeStatus = status == null ? null : status.replace("'", "''");
            DatabaseManager.execute(AppBootstrap.appContext, "UPDATE TrainingSession SET Status='" + safeStatus + "' WHERE Id='" + instructionId.replace("'", "''") + "'");
        }
    }

    @SuppressWarnings("unchecked")
    public static <S extends SyncedEntity> S instantiateWithEntity(Class type, KeyedRecord record) {
        S retVal = null;
        try {
            final Constructor constructor = type.getConstructor(record.getClass());
            if (constructor != null) {
                retVal = (S) constructor.newInstance(record);
            }
        } catch (Exception ex) {}
        return retVal;
    }

    @SuppressWarnings("unchecked")
    public static <S extends SyncedEntity> S loadEntity(Class type, Class entityType, String id) {
        final KeyedRecord record = DatabaseManager.findById(AppBootstrap.appContext, entityType, id);
        return record != null ? (S) instantiateWithEntity(type, record) : null;
    }

    @SuppressWarnings("unchecked")
    public static <S extends SyncedEntity> S instantiateWithString(Class type, String value) {
        S retVal = null;
        try {
            final Constructor constructor = type.getConstructor(String.class);
            if (constructor != null) {
                retVal = (S) constructor.newInstance(value);
            }
        } catch (Exception ex) {}
        return retVal;
    }

    /**
     * Returns one LabeledValue of id, reference and location per beacon that has a location.
     */
    public static ArrayList getGpsLocations() {
        final ArrayList retVal = new ArrayList();
        final ArrayList<GpsBeacon> items = DatabaseManager.queryAllWith(AppBootstrap.appContext, GpsBeacon.class, "GpsLocation IS NOT NULL", null, null);
        for (GpsBeacon i : items) {
            final LabeledValue li = new LabeledValue(i.id, i.reference, i.gpsLocation);
            retVal.add(li);
        }
        return retVal;
    }

    public static ArrayList getSimpleList() {
        final ArrayList retVal = new ArrayList();
        // Channels are sorted by name in the query, so the list keeps that order.
        final ArrayList<PttChannel> items = DatabaseManager.queryAllWith(AppBootstrap.appContext, PttChannel.class, null, null, "Name ASC");
        for (PttChannel i : items) {
            final ChannelEntry li = new ChannelEntry();
            li.id = i.channelId;
            li.name = i.channelName;
            retVal.add(li);
        }
        return retVal;
    }

    /**
     * Each guardroom, in name order, is wrapped in a TitledItem; rows whose wrapping fails are
     * left out instead of added as null.
     */
    public static ArrayList getGuardrooms() {
        final ArrayList retVal = new ArrayList();
        final ArrayList<Guardroom> items = DatabaseManager.queryList(AppBootstrap.appContext, Guardroom.class, "SELECT * FROM Guardroom ORDER BY Name ASC");
        for (Guardroom i : items) {
            final TitledItem li = (TitledItem) instantiateWithEntity(TitledItem.class, i);
            if (li != null) {
                retVal.add(li);
            }
        }
        return retVal;
    }

    public static ArrayList getUnreadMessages() {
        final ArrayList retVal = new ArrayList();
        // Received, not deleted and unread messages, newest first, each wrapped in a MailFolder.
        final ArrayList<Mail> items = DatabaseManager.queryAllWith(AppBootstrap.appContext, Mail.class, "Received=1 AND Deleted=0 AND Read=0", null, "CreateDate DESC");
        for (Mail i : items) {
            final MailFolder mi = new MailFolder(i);
            retVal.add(mi);
        }
        return retVal;
    }

    public static ArrayList getOpenEventOccurrences() {
        final ArrayList retVal = new ArrayList();
        // Occurrences still open (no end date), most recently started first; rows that fail to
        // wrap are skipped.
        final ArrayList<EventOccurrence> items = DatabaseManager.queryList(AppBootstrap.appContext, EventOccurrence.class, "SELECT * FROM EventOccurrence WHERE EndDateUTC IS NULL ORDER BY StartDateUTC DESC");
        for (EventOccurrence i : items) {
            final EventState ei = (EventState) instantiateWithEntity(EventState.class, i);
            if (ei != null) {
                retVal.add(ei);
            }
        }
        return retVal;
    }

    /**
     * Builds a type filter from two config keys: TOUR_ENABLED adds 'Round' and REPORT_ENABLED adds
     * 'Event', giving "'Round', 'Event'" when both are set. Only events not yet started are
     * returned, earliest first; with neither key present it returns an empty list without a query.
     */
    public static ArrayList<ScheduledEvent> getUpcomingEvents() {
        final boolean isTourEnabled = ServiceLocator.persistentConfig.hasKey(AppBootstrap.appContext, "TOUR_ENABLED");
        final boolean isReportEnabled = ServiceLocator.persistentConfig.hasKey(AppBootstrap.appContext, "REPORT_ENABLED");
        final ArrayList<ScheduledEvent> eventList;
        if (isTourEnabled || isReportEnabled) {
            String types = isTourEnabled ? "'Round'" : "";
            if (isReportEnabled) {
                if (!StringUtils.isBlank(types)) {
                    types += ", ";
                }
                types += "'Event'";
            }
            eventList = DatabaseManager.queryList(AppBootstrap.appContext, ScheduledEvent.class, ViewInflater.concat3("SELECT * FROM ScheduledEvent WHERE IsStarted = 0 AND ", ViewInflater.concat3(" Type IN (", types, ") "), " ORDER BY ScheduledDateUTC"));
        } else {
            eventList = new ArrayList<>();
        }
        return eventList;
    }

    /**
     * Joins two pairs of fields with spaces into two lines and returns both on separate lines,
     * only the non-blank one when the other is blank, or null for a null input.
     */
    public static String formatAddress(GpsFieldValue ga) {
        String retVal;
        if (ga == null) {
            retVal = null;
        } else {
            final String line1 = StringUtils.joinNonEmpty(ga.valueTwo, ga.valueThree, " "),
                    line2 = StringUtils.joinNonEmpty(ga.valueFour, ga.valueSeven, " ");
            if (StringUtils.isBlank(line1)) {
                retVal = line2;
            } else if (StringUtils.isBlank(line2)) {
                retVal = line1;
            } else {
                retVal = line1 + "\n" + line2;
            }
        }
        return retVal;
    }

    /**
     * Takes the lowest-ranked job of the current trip with status 3 and returns its id and
     * completed occurrence count; null when there is no trip, no context or no such job.
     */
    public static Stamp getActiveShift() {
        final Trip trip = findCurrentTrip();
        final TripJob job = trip == null || AppBootstrap.appContext == null ? null : DatabaseManager.queryOne(AppBootstrap.appContext, TripJob.class, "FK_Trip=? AND Status=3", String.valueOf(trip.tripId), "Rank ASC");
        if (job == null) {
            return null;
        } else {
            final Stamp s = new Stamp();
            s.timestamp = job.id;
            s.count = job.doneOccurrenceCount;
            return s;
        }
    }

    /**
     * Returns the current trip's jobs by rank and name, or null without a trip or context. With
     * includeIcons and trip data a synthetic LunchBreak job is added, done (status 5, count 1)
     * when the trip's flag is set and otherwise status 0. Each job needs a scheduled start date
     * for the insertion scan.
     */
    public static ArrayList<TripJob> getTripJobs(final boolean includeIcons) {
        final Trip trip = findCurrentTrip();
        final ArrayList<TripJob> jobs;
        if (trip != null && AppBootstrap.appContext != null) {
            jobs = DatabaseManager.queryAll(AppBootstrap.appContext, TripJob.class, "FK_Trip=?", String.valueOf(trip.tripId), "Rank ASC, Name ASC");
            final TimeWindow tdi = trip.tripData;
            if (includeIcons && tdi != null) {
                TripJob tripJob = new TripJob();
                tripJob.name = TranslationManager.getTranslation(StringIds.mpost_tripjob_lunchbreak);
                tripJob.type = "LunchBreak";
                tripJob.scheduledStartDate = tdi.startDate;
                tripJob.scheduledEndDate = tdi.endDate;
                // The break duration is taken from the trip data's dayCount multiplied by 60.
                tripJob.durationSeconds = tdi.dayCount * 60;
                tripJob.scheduledOccurrenceCount = 1;
                tripJob.doneOccurrenceCount = trip.hasExtraFlagOne ? 1 : 0;
                tripJob.status = tripJob.doneOccurrenceCount != 0 ? 5 : 0;
                // Insert the lunch break before the first job that starts after it
                int insIx = jobs.size();
                // Uses a strict after, so jobs starting at the same moment stay ahead of the
                // break; e.g. jobs at 9:00, 12:00 and 13:00 with a 12:00 break put it at index 2.
                // With no later job it goes at the end.
                for (int ix = 0; ix < jobs.size(); ix++) {
                    final TripJob cj = jobs.get(ix);
                    if (cj.scheduledStartDate.after(tripJob.scheduledStartDate)) {
                        insIx = ix;
                        break;
                    }
                }
                jobs.add(insIx, tripJob);
                return jobs;
            }
        } else {
            jobs = null;
        }
        return jobs;
    }

    /**
     * Current trip jobs without the lunch break entry, minus jobs with a blank summary; null when
     * there is no current trip.
     */
    public static ArrayList<TripJob> getVisibleTripJobs() {
        final ArrayList<TripJob> jobs = getTripJobs(false);
        if (jobs != null) {
            // Walks backwards so removing an item does not shift the indices still to be visited.
            for (int ix = jobs.size() - 1; ix >= 0; ix--) {
                if (StringUtils.isBlank(jobs.get(ix).summary)) {
                    jobs.remove(ix);
                }
            }
        }
        return jobs;
    }

    /**
     * Checks once whether {@link AesCtrCipher} works on this device and uses the fallback cipher otherwise.
     */
    public static KeyedTransform createCipher(final boolean isEncrypt, final byte[] key) {
        final boolean useWorkaround;
        // The class lock makes the probe run once even when threads call this together; every call
        // reads the cached result under the same lock.
        synchronized(MPostHelper.class) {
            if (aesCtrCipherUnsafe == null) {
                // The probe encrypts a 24-byte sample, which is not a whole number of 16-byte
                // blocks, and treats a null output or a changed length as a cipher that cannot be
                // used.
                AesCtrCipher testCipher = new AesCtrCipher(true, new byte[16]);
                byte[] testSample = new byte[24];
                byte[] rx = testCipher.process(testSample);
                aesCtrCipherUnsafe = rx == null || rx.length != testSample.length;
            }
            useWorkaround = aesCtrCipherUnsafe;
        }
        return useWorkaround ? new AesEcbKeystreamCipher(key, null) : new AesCtrCipher(isEncrypt, key);
    }


    /**
     * Builds a subquery of instruction ids the user may view: always those with AccessLevel 0,
     * plus those with AccessLevel 2 for this objectId when it is not blank. The closing
     * parenthesis is appended by the concat call in both cases, and quotes in objectId are
     * doubled.
     */
    public static String buildInstructionAuthQuery(String objectId) {
        return ViewInflater.concat(StringUtils.isBlank(objectId)
                ? " SELECT FK_Instruction FROM InstructionAuthorization "
                        + " WHERE CanView=1 "
                        + " AND ( AccessLevel=0 "
                : " SELECT FK_Instruction FROM InstructionAuthorization "
                + " WHERE CanView=1 "
                + " AND ( AccessLevel=0 "
                + "   OR (AccessLevel=2 AND ObjectID='" + objectId.replace("'", "''") + "') ", " ) ");
    }

    /**
     * Adds a language filter only when the user holds the INSTRUCTION_CONSULTATION_OWN_LANGUAGE
     * right and has a session with a language; topics with no language or an empty one always
     * pass. Otherwise returns an empty string.
     */
    public static String getTopicLanguageClause() {
        String languageId = null;
        if (FormSyncHelper.hasRight("INSTRUCTION_CONSULTATION_OWN_LANGUAGE") && AppBootstrap.userSession != null) {
            languageId = AppBootstrap.userSession.entity.languageId;
        }
        return StringUtils.isBlank(languageId) ? "" : ViewInflater.concat3(" AND (TopicLanguageId IS NULL OR TopicLanguageId IN ('', '", languageId.replace("'", "''"), "')) ");
    }
    /**
     * Counts viewable instructions in the user's topic languages. Without a session the address is
     * null and with a null address it is empty; both take the blank branch of
     * buildInstructionAuthQuery, so only AccessLevel 0 rows count.
     */
    public static boolean hasInstructions() {
        final ContactModel session = AppBootstrap.userSession;
        String ao;
        if (session != null) {
            ao = session.getAddress();
            if (ao == null) {
                ao = "";
            }
        } else {
            ao = null;
        }
        String posJoins = "";
        String q = buildInstructionAuthQuery(ao);
        posJoins = ViewInflater.newBuilder(" WHERE Id IN (" + q + ") ").append(getTopicLanguageClause()).toString();
        q = "SELECT Count(*) FROM Instruction" + posJoins;
        return DatabaseManager.queryIntWith(AppBootstrap.appContext, q, null) > 0;
    }

    /**
     * Scales the color's existing alpha by alpha/255 with integer division, e.g. alpha 200 and 128
     * give 25600/255 = 100.
     */
    public static int applyAlpha(int color, int alpha) {
        int scaledAlpha = Color.alpha(color) * alpha / 255;
        return ColorUtils.setAlphaComponent(color, scaledAlpha);
    }

    /**
     * Scales the overlay's alpha by ratio, rounded, and composites it over base, e.g. opaque red
     * at 0.5 gets alpha 128 before it is laid over base.
     */
    public static int blendColor(int base, int color, float ratio) {
        int alpha = Color.alpha(color);
        alpha = Math.round(alpha * ratio);
        int overlay = ColorUtils.setAlphaComponent(color, alpha);
        return ColorUtils.compositeColors(overlay, base);
    }

    /**
     * Shows the trimmed text in a normal face, or the translated "none" in lower case and italics
     * when the text is null or blank.
     */
    public static void setTextOrNone(final TextView view, final String input) {
        final String text = input == null ? "" : input;
        final String trimmed = text.trim();
        final boolean isBlank = StringUtils.isBlank(trimmed);
        view.setTypeface(null, isBlank?Typeface.ITALIC:Typeface.NORMAL);
        view.setText(isBlank?TranslationManager.getTranslation(StringIds.mpost_upper_none).toLowerCase():trimmed);
    }

    /**
     * Returns min below the range and max above it, checking min first.
     */
    public static int clampInt(int val, int min, int max) {
        return val < min ? min : (val > max ? max : val);
    }

    public static float clampFloat(float val, float min, float max) {
        return val < min ? min : (val > max ? max : val);
    }

    public static void requireNonNull(Object obj, String msg) {
        if (obj == null) {
            throw new NullPointerException(msg);
        }
    }

    public static void checkArgument(String error, boolean condition) {
        if(!condition) {
            throw new IllegalArgumentException(error);
        }
    }

    /**
     * Resolves a theme attribute from the view's context, throwing with the view's class name when
     * it is missing. A resource reference is looked up as a color; otherwise the raw data value is
     * returned.
     */
    public static int resolveViewAttr(View v, int id) {
        final Context ctx = v.getContext();
        final TypedValue tv = MaterialAttributes.resolveTypedValueOrThrow(
                v.getContext(),
                id,
                v.getClass().getCanonicalName()
        );
        return tv.resourceId != 0 ? ContextCompat.getColor(ctx, tv.resourceId) : tv.data;
    }

    /**
     * Like resolveViewAttr but returns dlt instead of throwing when the attribute does not
     * resolve.
     */
    public static int resolveThemeInt(Context context, int attrResId, final int dlt) {
        final TypedValue tv = MaterialAttributes.resolve(context, attrResId);
        final Integer color = tv == null ? null : ( tv.resourceId != 0 ? ContextCompat.getColor(context, tv.resourceId) : tv.data);
        return color == null ? dlt : color;
    }

    /**
     * Zero passes; only negative values throw.
     */
    public static void checkNonNegative(int value) {
        if(value < 0) throw new IllegalArgumentException();
    }

    @Override
    public void show() {}

    @Override
    public void hide() {}

    /**
     * Each message is queued as a feature-use action stamped with the app's current date and sent
     * for upload at once.
     */
    @Override
    public void accept(final String message) {
        final Date currentDate = StringUtils.currentDate(AppBootstrap.appContext);
        NotifyFeatureUseQAE qae = new NotifyFeatureUseQAE(0);
        qae.usedAt = currentDate;
        qae.featureName = message;
        requestUpload(qae);
    }

    public static void requestUpload(final QueuedAction qae) {
        qae.sync(ItemAction.Upload, false);
    }

    @Override
    public String provideText(Context context) {
        // A stored DEVICE_ID, trimmed, is preferred; when it is missing or blank the id comes from
        // DeviceUtils.getDeviceId2.
        String retVal = ServiceLocator.preferences.readString(context, "DEVICE_ID");
        retVal = retVal == null ? "" : retVal;
        retVal = retVal.trim();
        if(StringUtils.isBlank(retVal)) {
            retVal = DeviceUtils.getDeviceId2(context);
        }
        return retVal;
    }

    @Override
    public void reset() {}
}
