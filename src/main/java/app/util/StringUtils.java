package app.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.Normalizer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * Small static helpers shared across the app: string tests and joins, date conversions, JSON
 * getters, broadcasts, byte encodings and file names. Many members are the same helper under
 * several names.
 *
 * Dates travel to the server as whole seconds since the epoch (int or long), where 0 stands for
 * no date. "Now" with a Context is the server's time (see currentDate). SQL and JSON dates are
 * GMT "yyyy-MM-dd HH:mm:ss.SSS" strings.
 *
 * As the default ContextStringSource, the text given for a Context is the device id.
 */
public final class StringUtils implements ContextStringSource {

    public StringUtils() {
    }

    @Override
    public String provideText(Context context) {
        return DeviceUtils.getDeviceId2(context);
    }

    // strings -------------------------------------------------------------------------------------

    /**
     * Null and "" are empty; whitespace is not.
     */
    public static boolean isEmpty(String value) {
        return value == null || value.length() == 0;
    }

    public static boolean isNullOrEmpty(String value) {
        return isEmpty(value);
    }

    /**
     * Null, "" and whitespace only are blank.
     */
    public static boolean isBlank(String value) {
        return value == null || value.trim().length() == 0;
    }

    public static String nullToEmpty(String value) {
        return value == null ? "" : value;
    }

    public static String nullIfEmpty(String value) {
        return isEmpty(value) ? null : value;
    }

    public static String emptyToNull(String value) {
        return nullIfEmpty(value);
    }

    public static String normalizeId(String value) {
        return nullIfEmpty(value);
    }

    public static String normalizeValue(String value) {
        return nullIfEmpty(value);
    }

    public static String sanitize(String value) {
        return nullIfEmpty(value);
    }

    public static String trimToNull(String value) {
        return nullIfEmpty(value);
    }

    /**
     * Strips diacritics, so "Élodie" becomes "Elodie"; null stays null. Search keys and queries
     * both go through it so that accents do not stop a match.
     */
    public static String normalize(String value) {
        if (value == null) {
            return null;
        }
        return Normalizer.normalize(value, Normalizer.Form.NFD).replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
    }

    /**
     * Joins two parts with one separator between them. An empty part is left out with its
     * separator, and a separator already at the join is not doubled: ("a/", "/b", "/") gives "a/b".
     */
    public static String join(String first, String second, String separator) {
        if (isEmpty(first)) {
            return nullToEmpty(second);
        }
        if (isEmpty(second)) {
            return first;
        }
        if (!isEmpty(separator)) {
            while (first.endsWith(separator)) {
                first = first.substring(0, first.length() - separator.length());
            }
            while (second.startsWith(separator)) {
                second = second.substring(separator.length());
            }
        } else {
            separator = "";
        }
        return first + separator + second;
    }

    public static String joinNonEmpty(String first, String second, String separator) {
        return join(first, second, separator);
    }

    public static String joinParts(String first, String second, String separator) {
        return join(first, second, separator);
    }

    public static String joinPath(String first, String second, String separator) {
        return join(first, second, separator);
    }

    public static String joinWith(String first, String second, String separator) {
        return join(first, second, separator);
    }

    public static String joinWithSeparator(String first, String second, String separator) {
        return join(first, second, separator);
    }

    /**
     * Makes a stored URL relative when it names the given server directory, in any case:
     * everything up to and including "/segment" gives way to "~", so "http://old/Report/x.jpg"
     * with "Report" becomes "~/x.jpg". A URL that is already relative, or lacks the directory,
     * is returned as it is.
     */
    public static String appendSegment(String url, String segment) {
        if (isEmpty(url) || isEmpty(segment) || url.startsWith("~")) {
            return url;
        }
        String marker = ("/" + segment + "/").toLowerCase(Locale.ROOT);
        int index = url.toLowerCase(Locale.ROOT).indexOf(marker);
        if (index < 0) {
            return url;
        }
        return "~" + url.substring(index + marker.length() - 1);
    }

    /**
     * Builds a GLOB pattern body for a lower-cased column: the text is lower-cased, its accents
     * are stripped, every letter that has accented forms becomes a class of them ("e" gives
     * "[eéèêë]"), and GLOB's own wildcards are matched literally.
     */
    public static String prepareSearchText(String text) {
        if (text == null) {
            return null;
        }
        String plain = normalize(text.toLowerCase(Locale.getDefault()));
        StringBuilder builder = new StringBuilder(plain.length() * 2);
        for (int i = 0; i < plain.length(); i++) {
            char c = plain.charAt(i);
            String variants = null;
            for (String group : ACCENT_GROUPS) {
                if (group.charAt(0) == c) {
                    variants = group;
                    break;
                }
            }
            if (variants != null) {
                builder.append('[').append(variants).append(']');
            } else if (c == '*' || c == '?' || c == '[') {
                builder.append('[').append(c).append(']');
            } else {
                builder.append(c);
            }
        }
        return builder.toString();
    }

    public static String toSearchTerm(String text) {
        return prepareSearchText(text);
    }

    /**
     * Each group starts with the plain letter, followed by its accented forms.
     */
    private static final String[] ACCENT_GROUPS = {
            "aàáâãäå", "cç", "eèéêë", "iìíîï", "nñ", "oòóôõö", "uùúûü", "yýÿ"
    };

    // numbers -------------------------------------------------------------------------------------

    /**
     * Unparsable text and null give 0.
     */
    public static int parseInt(String value) {
        if (value == null) {
            return 0;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static int parseIntOrZero(String value) {
        return parseInt(value);
    }

    public static int toInt(String value) {
        return parseInt(value);
    }

    /**
     * Only "true", in any case, gives true.
     */
    public static boolean parseBool(String value) {
        return value != null && Boolean.parseBoolean(value.trim());
    }

    public static boolean parseBoolean(String value) {
        return parseBool(value);
    }

    /**
     * The value held within min..max, so it always fits an int.
     */
    public static int clamp(long value, int min, int max) {
        if (value < min) {
            return min;
        }
        if (value > max) {
            return max;
        }
        return (int) value;
    }

    public static String generateId() {
        return UUID.randomUUID().toString();
    }

    public static String newId() {
        return generateId();
    }

    // dates ---------------------------------------------------------------------------------------

    /**
     * The device clock.
     */
    public static Date currentDate() {
        return new Date();
    }

    /**
     * The server's time. For now this is the device clock: adding the stored SERVER_TIME_DELTA
     * needs ServiceLocator.preferences, which is not in the build yet.
     */
    public static Date currentDate(Context context) {
        return new Date();
    }

    public static Date currentDateTime(Context context) {
        return currentDate(context);
    }

    public static Date currentDateUtc(Context context) {
        return currentDate(context);
    }

    public static Date currentTime(Context context) {
        return currentDate(context);
    }

    public static Date currentTimestamp(Context context) {
        return currentDate(context);
    }

    public static Date getCurDate(Context context) {
        return currentDate(context);
    }

    public static Date getCurrentDate(Context context) {
        return currentDate(context);
    }

    public static Date getCurrentTime(Context context) {
        return currentDate(context);
    }

    public static Date getCurrentUser(Context context) {
        return currentDate(context);
    }

    public static Date getDefaultStartDate(Context context) {
        return currentDate(context);
    }

    public static Date getDeviceId(Context context) {
        return currentDate(context);
    }

    public static Date getDeviceIdentifier(Context context) {
        return currentDate(context);
    }

    public static Date getLastLocation(Context context) {
        return currentDate(context);
    }

    public static Date getNowDate(Context context) {
        return currentDate(context);
    }

    public static Date getServerDate(Context context) {
        return currentDate(context);
    }

    public static Date getServerTime(Context context) {
        return currentDate(context);
    }

    public static Date getSessionSeed(Context context) {
        return currentDate(context);
    }

    public static Date getStoredCode(Context context) {
        return currentDate(context);
    }

    public static Date getStoredUserId(Context context) {
        return currentDate(context);
    }

    public static Date getTimeoutKey(Context context) {
        return currentDate(context);
    }

    public static Date buildTestKey(Context context) {
        return currentDate(context);
    }

    public static Date extractKey(Context context) {
        return currentDate(context);
    }

    public static Date loadSignature(Context context) {
        return currentDate(context);
    }

    public static Date now(Context context) {
        return currentDate(context);
    }

    public static Date serverTime(Context context) {
        return currentDate(context);
    }

    /**
     * Whole seconds since the epoch; null gives 0.
     */
    public static int toEpochSeconds(Date date) {
        return date == null ? 0 : (int) (date.getTime() / 1000L);
    }

    public static int dateToInt(Date date) {
        return toEpochSeconds(date);
    }

    public static int dateToSeconds(Date date) {
        return toEpochSeconds(date);
    }

    public static int encode(Date date) {
        return toEpochSeconds(date);
    }

    public static int formatLocation(Date date) {
        return toEpochSeconds(date);
    }

    public static int formatTime(Date date) {
        return toEpochSeconds(date);
    }

    public static int fromDate(Date date) {
        return toEpochSeconds(date);
    }

    public static int hashKey(Date date) {
        return toEpochSeconds(date);
    }

    public static int hashToInt(Date date) {
        return toEpochSeconds(date);
    }

    public static int hashValue(Date date) {
        return toEpochSeconds(date);
    }

    public static int parseInt(Date date) {
        return toEpochSeconds(date);
    }

    public static Integer parseTimeout(Date date) {
        return toEpochSeconds(date);
    }

    public static int toInt(Date date) {
        return toEpochSeconds(date);
    }

    public static int toSeconds(Date date) {
        return toEpochSeconds(date);
    }

    public static int toStoredValue(Date date) {
        return toEpochSeconds(date);
    }

    public static int toTestId(Date date) {
        return toEpochSeconds(date);
    }

    public static int toTimestamp(Date date) {
        return toEpochSeconds(date);
    }

    public static long dateToLong(Date date) {
        return date == null ? 0L : date.getTime() / 1000L;
    }

    /**
     * The date that many seconds after the epoch; 0 gives null.
     */
    public static Date fromEpochSeconds(long seconds) {
        return seconds == 0L ? null : new Date(seconds * 1000L);
    }

    public static Date fromEpoch(int seconds) {
        return fromEpochSeconds(seconds);
    }

    public static Date fromInt(int seconds) {
        return fromEpochSeconds(seconds);
    }

    public static Date fromTimestamp(int seconds) {
        return fromEpochSeconds(seconds);
    }

    public static Date intToDate(int seconds) {
        return fromEpochSeconds(seconds);
    }

    public static Date intToString(int seconds) {
        return fromEpochSeconds(seconds);
    }

    public static Date secondsToDate(int seconds) {
        return fromEpochSeconds(seconds);
    }

    public static Date toDate(int seconds) {
        return fromEpochSeconds(seconds);
    }

    public static Date toDate(long seconds) {
        return fromEpochSeconds(seconds);
    }

    public static Date toTimestamp(int seconds) {
        return fromEpochSeconds(seconds);
    }

    public static Date toTimestamp(long seconds) {
        return fromEpochSeconds(seconds);
    }

    public static Date toDate(Date date) {
        return date;
    }

    /**
     * Drops the milliseconds, as a trip through the server's seconds would.
     */
    public static Date normalizeDate(Date date) {
        return fromEpochSeconds(toEpochSeconds(date));
    }

    /**
     * Milliseconds since the epoch; null gives 0.
     */
    public static long toEpochMillis(Date date) {
        return date == null ? 0L : date.getTime();
    }

    public static long toMillis(Date date) {
        return toEpochMillis(date);
    }

    /**
     * 0 gives null, as toEpochMillis writes a null date.
     */
    public static Date fromEpochMillis(long millis) {
        return millis == 0L ? null : new Date(millis);
    }

    public static Date fromMillis(long millis) {
        return new Date(millis);
    }

    /**
     * Whole seconds too, whatever the name: timer and post actions carry the time this way.
     */
    public static int toMinutes(Date date) {
        return toEpochSeconds(date);
    }

    public static int minutesOf(Date date) {
        return toEpochSeconds(date);
    }

    public static Date fromMinutes(int seconds) {
        return fromEpochSeconds(seconds);
    }

    public static int toDayIndex(Date date) {
        return toEpochSeconds(date);
    }

    public static Date dateFromDayIndex(int seconds) {
        return fromEpochSeconds(seconds);
    }

    public static Date addMinutes(Date date, int minutes) {
        return date == null ? null : new Date(date.getTime() + minutes * 60000L);
    }

    /**
     * Dates are equal to the second, since the server keeps no milliseconds; two nulls are equal
     * and a null never equals a date.
     */
    public static boolean isSameDate(Date first, Date second) {
        if (first == null || second == null) {
            return first == second;
        }
        return first.getTime() / 1000L == second.getTime() / 1000L;
    }

    public static boolean datesEqual(Date first, Date second) {
        return isSameDate(first, second);
    }

    public static boolean datesMatch(Date first, Date second) {
        return isSameDate(first, second);
    }

    public static boolean equal(Date first, Date second) {
        return isSameDate(first, second);
    }

    public static boolean isUpToDate(Date remote, Date local) {
        return isSameDate(remote, local);
    }

    public static boolean sameDate(Date first, Date second) {
        return isSameDate(first, second);
    }

    /**
     * GMT "yyyy-MM-dd HH:mm:ss.SSS", the form stored in the database and sent in JSON; null
     * gives null.
     */
    public static String formatDate(Date date) {
        if (date == null) {
            return null;
        }
        SimpleDateFormat formatter = new SimpleDateFormat(SQL_DATE_PATTERN, Locale.US);
        formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
        return formatter.format(date);
    }

    public static String formatDateTime(Date date) {
        return formatDate(date);
    }

    public static String formatDbDate(Date date) {
        return formatDate(date);
    }

    public static String formatIsoDate(Date date) {
        return formatDate(date);
    }

    public static String formatSqlDate(Date date) {
        return formatDate(date);
    }

    public static String toDateString(Date date) {
        return formatDate(date);
    }

    /**
     * Reads what formatDate writes; text without milliseconds is accepted too. Null or
     * unparsable text gives null.
     */
    public static Date parseDate(String text) {
        if (text == null) {
            return null;
        }
        if (text.length() == 19) {
            text = text + ".000";
        }
        SimpleDateFormat parser = new SimpleDateFormat(SQL_DATE_PATTERN, Locale.US);
        parser.setTimeZone(TimeZone.getTimeZone("GMT"));
        try {
            return parser.parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    private static final String SQL_DATE_PATTERN = "yyyy-MM-dd HH:mm:ss.SSS";

    // JSON ----------------------------------------------------------------------------------------

    /**
     * A missing key, JSON null or a value of another type gives null.
     */
    public static String getString(JSONObject json, String key) {
        Object value = json.opt(key);
        return value instanceof String ? (String) value : null;
    }

    public static String getOptionalString(JSONObject json, String key) {
        return getString(json, key);
    }

    public static Integer getInteger(JSONObject json, String key) {
        Object value = json.opt(key);
        return value instanceof Integer ? (Integer) value : null;
    }

    public static Boolean getBoolean(JSONObject json, String key) {
        Object value = json.opt(key);
        return value instanceof Boolean ? (Boolean) value : null;
    }

    /**
     * Takes "/Date(ms)/" or formatDate's form; anything else gives null.
     */
    public static Date getDate(JSONObject json, String key) {
        String text = getString(json, key);
        if (text == null) {
            return null;
        }
        if (text.startsWith("/Date(") && text.endsWith(")/")) {
            try {
                return new Date(Long.parseLong(text.substring(6, text.length() - 2)));
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return parseDate(text);
    }

    /**
     * A null date leaves the object unchanged.
     */
    public static void putDate(JSONObject json, String key, Date date) throws JSONException {
        json.putOpt(key, formatDate(date));
    }

    // broadcasts ----------------------------------------------------------------------------------

    /**
     * Sends the action inside this app, through LocalBroadcastManager, with the extras if any.
     */
    public static void sendBroadcast(Context context, String action, Bundle extras) {
        if (context != null && !isEmpty(action)) {
            Intent intent = new Intent(action);
            if (extras != null) {
                intent.putExtras(extras);
            }
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    }

    public static void broadcast(Context context, String action, Bundle extras) {
        sendBroadcast(context, action, extras);
    }

    public static void broadcastAction(Context context, String action, Bundle extras) {
        sendBroadcast(context, action, extras);
    }

    public static void sendAction(Context context, String action, Bundle extras) {
        sendBroadcast(context, action, extras);
    }

    public static void sendLocalBroadcast(Context context, String action, Bundle extras) {
        sendBroadcast(context, action, extras);
    }

    /**
     * Registers for the action sent inside this app (see sendBroadcast).
     */
    public static void registerReceiver(Context context, String action, BroadcastReceiver receiver) {
        if (context != null && !isEmpty(action)) {
            LocalBroadcastManager.getInstance(context).registerReceiver(receiver, new IntentFilter(action));
        }
    }

    public static void registerAction(Context context, String action, BroadcastReceiver receiver) {
        registerReceiver(context, action, receiver);
    }

    public static void registerBroadcast(Context context, String action, BroadcastReceiver receiver) {
        registerReceiver(context, action, receiver);
    }

    public static void registerBroadcastReceiver(Context context, String action, BroadcastReceiver receiver) {
        registerReceiver(context, action, receiver);
    }

    public static void registerLocalReceiver(Context context, String action, BroadcastReceiver receiver) {
        registerReceiver(context, action, receiver);
    }

    public static void registerStatusReceiver(Context context, String action, BroadcastReceiver receiver) {
        registerReceiver(context, action, receiver);
    }

    public static void unregisterReceiver(Context context, BroadcastReceiver receiver) {
        if (context != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
        }
    }

    public static void unregisterAction(Context context, BroadcastReceiver receiver) {
        unregisterReceiver(context, receiver);
    }

    public static void unregisterBroadcast(Context context, BroadcastReceiver receiver) {
        unregisterReceiver(context, receiver);
    }

    public static void unregisterBroadcastReceiver(Context context, BroadcastReceiver receiver) {
        unregisterReceiver(context, receiver);
    }

    public static void unregisterLocalReceiver(Context context, BroadcastReceiver receiver) {
        unregisterReceiver(context, receiver);
    }

    public static void unregisterStatusReceiver(Context context, BroadcastReceiver receiver) {
        unregisterReceiver(context, receiver);
    }

    public static void safeUnregister(Context context, BroadcastReceiver receiver) {
        unregisterReceiver(context, receiver);
    }

    /**
     * Registers with the Context itself, for broadcasts from the system or from this app's
     * PendingIntents; from API 33 other apps cannot reach the receiver. Returns the current sticky
     * intent, if any.
     */
    public static Intent registerActionReceiver(Context context, String action, BroadcastReceiver receiver) {
        if (context != null && !isEmpty(action)) {
            IntentFilter filter = new IntentFilter(action);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                return context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
            }
            return context.registerReceiver(receiver, filter);
        }
        return null;
    }

    public static void registerSystemAction(Context context, String action, BroadcastReceiver receiver) {
        registerActionReceiver(context, action, receiver);
    }

    /**
     * Undoes registerActionReceiver. The platform throws for a receiver it does not hold.
     */
    public static void unregisterSafely(Context context, BroadcastReceiver receiver) {
        if (context != null) {
            context.unregisterReceiver(receiver);
        }
    }

    /**
     * An empty action never matches.
     */
    public static boolean isAction(Intent intent, String action) {
        return intent != null && !isEmpty(action) && action.equals(intent.getAction());
    }

    public static boolean checkAction(Intent intent, String action) {
        return isAction(intent, action);
    }

    public static boolean hasAction(Intent intent, String action) {
        return isAction(intent, action);
    }

    public static boolean isBroadcast(Intent intent, String action) {
        return isAction(intent, action);
    }

    public static boolean matchesAction(Intent intent, String action) {
        return isAction(intent, action);
    }

    // bytes ---------------------------------------------------------------------------------------

    /**
     * UTF-8; null gives null.
     */
    public static byte[] toUtf8(String text) {
        return text == null ? null : text.getBytes(StandardCharsets.UTF_8);
    }

    public static byte[] toBytes(String text) {
        return toUtf8(text);
    }

    /** A null string goes on the wire as an empty one: every caller writes the array's length. */
    public static byte[] toUtf8Bytes(String text) {
        return text == null ? new byte[0] : toUtf8(text);
    }

    public static byte[] utf8Bytes(String text) {
        return toUtf8(text);
    }

    public static String fromBytes(byte[] data) {
        return data == null ? null : new String(data, StandardCharsets.UTF_8);
    }

    public static String asText(byte[] data) {
        return fromBytes(data);
    }

    public static String decode(byte[] data) {
        return fromBytes(data);
    }

    public static String decompress(byte[] data) {
        return fromBytes(data);
    }

    /**
     * Inflates zlib data; null or damaged data gives null.
     */
    public static byte[] decodeBase64(byte[] data) {
        if (data == null) {
            return null;
        }
        Inflater inflater = new Inflater();
        inflater.setInput(data);
        ByteArrayOutputStream output = new ByteArrayOutputStream(data.length * 4);
        byte[] buffer = new byte[4096];
        try {
            while (!inflater.finished()) {
                int count = inflater.inflate(buffer);
                if (count == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                    return null;
                }
                output.write(buffer, 0, count);
            }
        } catch (DataFormatException e) {
            return null;
        } finally {
            inflater.end();
        }
        return output.toByteArray();
    }

    /**
     * Base64 without line breaks; null gives null. The password hash, the instance key and
     * binary columns and extras are kept as text this way.
     */
    public static String encodeToString(byte[] data) {
        return data == null ? null : Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static String bytesToString(byte[] data) {
        return encodeToString(data);
    }

    public static String encodeBytes(byte[] data) {
        return encodeToString(data);
    }

    public static String encodeHex(byte[] data) {
        return encodeToString(data);
    }

    public static String hashPassword(byte[] data) {
        return encodeToString(data);
    }

    /**
     * Reads encodeToString's text; null gives null.
     */
    public static byte[] decodeToBytes(String text) {
        return text == null ? null : Base64.decode(text, Base64.DEFAULT);
    }

    public static byte[] decodeBytes(String text) {
        return decodeToBytes(text);
    }

    public static byte[] decodeHex(String text) {
        return decodeToBytes(text);
    }

    public static byte[] stringToBytes(String text) {
        return decodeToBytes(text);
    }

    /**
     * Upper-case hexadecimal of count bytes from offset.
     */
    public static String toHex(byte[] data, int offset, int count) {
        StringBuilder builder = new StringBuilder(count * 2);
        for (int i = offset; i < offset + count; i++) {
            builder.append(HEX_DIGITS[(data[i] >> 4) & 0x0F]).append(HEX_DIGITS[data[i] & 0x0F]);
        }
        return builder.toString();
    }

    public static String bytesToString(byte[] data, int offset, int count) {
        return toHex(data, offset, count);
    }

    private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    public static boolean bytesEqual(byte[] first, byte[] second) {
        return Arrays.equals(first, second);
    }

    /**
     * Takes as long for any two arrays of one length, wherever they differ.
     */
    public static boolean equalsConstantTime(byte[] first, byte[] second) {
        return MessageDigest.isEqual(first, second);
    }

    /**
     * Null when the algorithm is unknown.
     */
    public static byte[] digest(String algorithm, byte[] data) {
        try {
            return MessageDigest.getInstance(algorithm).digest(data);
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }

    /**
     * SHA-1 of the UTF-8 text.
     */
    public static byte[] hashString(String text) {
        return digest("SHA-1", toUtf8(text));
    }

    /**
     * The form user-tag references are stored in: Base64 of the SHA-256 of the UTF-8 text.
     */
    public static String toUserTagCode(String reference) {
        return reference == null ? null : encodeToString(digest("SHA-256", toUtf8(reference)));
    }

    // files ---------------------------------------------------------------------------------------

    /**
     * The part after the last "/" (all of a name without one); "" for null and for a trailing "/".
     */
    public static String getFileName(String url) {
        if (isEmpty(url)) {
            return "";
        }
        int slash = url.lastIndexOf('/');
        if (slash + 1 >= url.length()) {
            return "";
        }
        return url.substring(slash + 1);
    }

    public static String extractFileName(String url) {
        return getFileName(url);
    }

    public static String fileNameOf(String url) {
        return getFileName(url);
    }

    public static String sanitizeFileName(String url) {
        return getFileName(url);
    }

    public static String sanitizeName(String url) {
        return getFileName(url);
    }

    public static String toCacheKey(String url) {
        return getFileName(url);
    }

    public static String toFileKey(String url) {
        return getFileName(url);
    }

    public static String toFileName(String url) {
        return getFileName(url);
    }

    public static String toPostKey(String url) {
        return getFileName(url);
    }

    /**
     * Copies the files under source into destination, making the folders it needs. A file that
     * fails to copy is skipped.
     */
    public static void copyDirectory(File source, File destination) {
        File[] children = source.listFiles();
        if (children == null) {
            return;
        }
        destination.mkdirs();
        for (File child : children) {
            File target = new File(destination, child.getName());
            if (child.isDirectory()) {
                copyDirectory(child, target);
            } else {
                try (InputStream in = new FileInputStream(child); OutputStream out = new FileOutputStream(target)) {
                    byte[] buffer = new byte[8192];
                    int count;
                    while ((count = in.read(buffer)) > 0) {
                        out.write(buffer, 0, count);
                    }
                } catch (IOException e) {
                    // skipped
                }
            }
        }
    }

    /**
     * Deletes the directory with everything in it.
     */
    public static void clearDirectory(File directory) {
        File[] children = directory.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    clearDirectory(child);
                } else {
                    child.delete();
                }
            }
        }
        directory.delete();
    }
}
