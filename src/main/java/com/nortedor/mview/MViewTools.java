/*
 * Static helpers grouped into nested classes: typed JSON getters and setters, screen-density and
 * work-directory helpers, SHA-1 hashing, GMT date formatting and parsing, a wrapper-class check,
 * and string and path utilities. Json.Dates writes dates with Dates.dateToSqlString and reads them
 * back with Dates.sqlStringToDate, so both directions share the GMT "yyyy-MM-dd HH:mm:ss.SSS" text
 * form. Android.getWorkDirectory builds its path with Strings.combine. Most helpers keep no state;
 * Dates holds four GMT-zoned DateFormat instances, and Primitive holds one wrapper set, all built
 * once when their class loads.
 */
package com.nortedor.mview;

import android.content.Context;
import android.os.Environment;
import android.util.Base64;

import com.nortedor.shared.Tools;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public final class MViewTools {
    private MViewTools() {
    }

    public static class Json {
        protected Json() {
        }

        /**
         * Shared lookup for the typed opt methods. It yields null for a null object, a missing key
         * or an explicit JSON null, so each caller only needs an instanceof check.
         */
        private static class Objects {
            public static Object opt(JSONObject p_jo, String p_key) {
                if (p_jo == null) {
                    return null;
                }
                if (p_jo.isNull(p_key)) {
                    return null;
                }
                return p_jo.opt(p_key);
            }
        }

        public static class Booleans {
            /**
             * Returns null rather than converting when the stored value is not already a Boolean,
             * so the string "true" gives null here while get would coerce it.
             */
            public static Boolean opt(JSONObject p_jo, String p_key) {
                final Object o = Objects.opt(p_jo, p_key);
                if (o instanceof Boolean) {
                    return (Boolean) o;
                }
                return null;
            }

            /**
             * Throws JSONException if the key is missing or the value can't be coerced; unlike
             * opt, p_jo must not be null.
             */
            public static boolean get(JSONObject p_jo, String p_key) throws JSONException {
                return p_jo.getBoolean(p_key);
            }

            public static void put(JSONObject p_jo, String p_key, boolean p_value)
                    throws JSONException {
                p_jo.put(p_key, p_value);
            }

            /**
             * The boxed overload rejects null explicitly, whereas putOpt below skips a null value
             * without error.
             */
            public static void put(JSONObject p_jo, String p_key, Boolean p_value)
                    throws JSONException {
                if (p_value == null) {
                    throw new JSONException("Cannot put null Boolean.");
                }
                p_jo.put(p_key, p_value);
            }

            /**
             * org.json putOpt stores nothing when the value is null, leaving any existing entry
             * for the key as it was.
             */
            public static void putOpt(JSONObject p_jo, String p_key, Boolean p_value)
                    throws JSONException {
                p_jo.putOpt(p_key, p_value);
            }

            private Booleans() {
            }
        }


        public static class Longs {
            /**
             * Only a value already held as Long matches. Android's org.json parses a number that
             * fits in an int as Integer, so a parsed 5 yields null here; use get for coercion.
             */
            public static Long opt(JSONObject p_jo, String p_key) {
                final Object o = Objects.opt(p_jo, p_key);
                if (o instanceof Long) {
                    return (Long) o;
                }
                return null;
            }

            public static long get(JSONObject p_jo, String p_key) throws JSONException {
                return p_jo.getLong(p_key);
            }

            public static void put(JSONObject p_jo, String p_key, long p_value)
                    throws JSONException {
                p_jo.put(p_key, p_value);
            }

            public static void put(JSONObject p_jo, String p_key, Long p_value)
                    throws JSONException {
                if (p_value == null) {
                    throw new JSONException("Cannot put null Long.");
                }
                p_jo.put(p_key, p_value);
            }

            public static void putOpt(JSONObject p_jo, String p_key, Long p_value)
                    throws JSONException {
                p_jo.putOpt(p_key, p_value);
            }

            private Longs() {
            }
        }


        public static class Doubles {
            /**
             * Integral JSON numbers are not Double instances, so a parsed 3 yields null while 3.5
             * yields 3.5.
             */
            public static Double opt(JSONObject p_jo, String p_key) {
                final Object o = Objects.opt(p_jo, p_key);
                if (o instanceof Double) {
                    return (Double) o;
                }
                return null;
            }

            public static double get(JSONObject p_jo, String p_key) throws JSONException {
                return p_jo.getDouble(p_key);
            }

            public static void put(JSONObject p_jo, String p_key, double p_value)
                    throws JSONException {
                p_jo.put(p_key, p_value);
            }

            public static void put(JSONObject p_jo, String p_key, Double p_value)
                    throws JSONException {
                if (p_value == null) {
                    throw new JSONException("Cannot put null Double.");
                }
                p_jo.put(p_key, p_value);
            }

            public static void putOpt(JSONObject p_jo, String p_key, Double p_value)
                    throws JSONException {
                p_jo.putOpt(p_key, p_value);
            }

            private Doubles() {
            }
        }


        public static class Integers {
            /**
             * Only Integer instances match; a Long stored by Longs.put or any Double yields null.
             */
            public static Integer opt(JSONObject p_jo, String p_key) {
                final Object o = Objects.opt(p_jo, p_key);
                if (o instanceof Integer) {
                    return (Integer) o;
                }
                return null;
            }

            public static int get(JSONObject p_jo, String p_key) throws JSONException {
                return p_jo.getInt(p_key);
            }

            public static void put(JSONObject p_jo, String p_key, int p_value)
                    throws JSONException {
                p_jo.put(p_key, p_value);
            }

            public static void put(JSONObject p_jo, String p_key, Integer p_value)
                    throws JSONException {
                if (p_value == null) {
                    throw new JSONException("Cannot put null Integer.");
                }
                p_jo.put(p_key, p_value);
            }

            public static void putOpt(JSONObject p_jo, String p_key, Integer p_value)
                    throws JSONException {
                p_jo.putOpt(p_key, p_value);
            }

            private Integers() {
            }
        }


        public static class Dates {
            /**
             * Accepts two string forms: "/Date(millis)/", whose inner digits become epoch
             * milliseconds, and the GMT SQL form handled by MViewTools.Dates.sqlStringToDate.
             * Non-string values and unparseable text yield null.
             */
            public static Date opt(JSONObject p_jo, String p_key) {
                final Object o = Objects.opt(p_jo, p_key);
                if (o instanceof String) {
                    final String s = (String) o;
                    if (s.startsWith("/Date(") && s.endsWith(")/")) {
                        // Index 6 skips the six-character "/Date(" prefix and length minus 2 drops
                        // ")/". For example, "/Date(86400000)/" gives "86400000", which is exactly
                        // one day after the epoch.
                        final String millis = s.substring(6, s.length() - 2);

                        try {
                            final long lMillis = Long.parseLong(millis);
                            return new Date(lMillis);
                        }
                        catch (Exception ex) {
                            return null;
                        }
                    }
                    return MViewTools.Dates.sqlStringToDate(s);
                }
                return null;
            }

            /**
             * Unlike the other get methods, this one goes through opt, so a missing key, a JSON
             * null and unparseable text all raise the same JSONException.
             */
            public static Date get(JSONObject p_jo, String p_key) throws JSONException {
                final Date date = opt(p_jo, p_key);
                if (date == null) {
                    throw new JSONException("Cannot get a Date from property.");
                }
                return date;
            }

            public static void put(JSONObject p_jo, String p_key, Date p_value)
                    throws JSONException {
                if (p_value == null) {
                    throw new JSONException("Cannot put null Date.");
                }
                // The date is stored as GMT SQL text rather than as milliseconds, so reading it
                // back with opt takes the sqlStringToDate path.
                p_jo.put(p_key, MViewTools.Dates.dateToSqlString(p_value));
            }

            public static void putOpt(JSONObject p_jo, String p_key, Date p_value)
                    throws JSONException {
                // A null date turns into a null string, and putOpt then leaves the key untouched.
                p_jo.putOpt(p_key, MViewTools.Dates.dateToSqlString(p_value));
            }

            private Dates() {
            }

        }


        public static class Strings {
            /**
             * Only genuine strings are returned, whereas get, through org.json, also turns numbers
             * and booleans into text.
             */
            public static String opt(JSONObject p_jo, String p_key) {
                final Object o = Objects.opt(p_jo, p_key);
                if (o instanceof String) {
                    return (String) o;
                }
                return null;
            }

            public static String get(JSONObject p_jo, String p_key) throws JSONException {
                return p_jo.getString(p_key);
            }

            public static void put(JSONObject p_jo, String p_key, String p_value)
                    throws JSONException {
                if (p_value == null) {
                    throw new JSONException("Cannot put null String.");
                }
                p_jo.put(p_key, p_value);
            }

            public static void putOpt(JSONObject p_jo, String p_key, String p_value)
                    throws JSONException {
                p_jo.putOpt(p_key, p_value);
            }

            private Strings() {
            }
        }
    }

    public static class Android {
        /**
         * Divides by the display density: at a density of 2.0, 30 px gives 15 dp, and pxFromDp
         * reverses this by multiplying.
         */
        public static float dpFromPx(float px, Context context) {
            final float scale = context.getResources().getDisplayMetrics().density;
            return px / scale;
        }

        public static float pxFromDp(float dp, Context context) {
            final float scale = context.getResources().getDisplayMetrics().density;
            return dp * scale;
        }

        /**
         * Points at an mView folder on shared external storage, or returns null when that storage
         * is not mounted. The folder is neither created nor checked for existence.
         */
        public static File getLegacyWorkDirectory() {
            File path = null;

            if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                return null;
            }
            try {
                path = Environment.getExternalStorageDirectory();
                // Uses the three-argument Tools.Strings.combine from the shared package, not this
                // file's two-argument Strings.combine.
                String legacyPathString = Tools.Strings.combine(path.getPath(), "mView", "/");
                path = new File(legacyPathString);
            }
            catch (Exception ex)
            {
            }

            return path;
        }

        /**
         * Resolves an mView folder under the app's private files directory, creating it if needed.
         * Returns null for a null context and whenever the folder cannot be made into a writable
         * directory.
         */
        public static File getWorkDirectory(Context p_context) {
            if (p_context == null)
                return null;
            String workPath = Strings.combine(p_context.getFilesDir().getPath(), "mView");
            File result = new File(workPath);
            // A regular file occupying the path is deleted so that a directory can take its place;
            // if the delete fails, null is returned.
            if (result.exists() && !result.isDirectory()) {
                if (!result.delete()) {
                    return null;
                }
                result = new File(workPath);
            }
            if (!result.exists()) {
                // mkdirs also creates any missing parents; since existence was checked just above,
                // false here means creation failed.
                if (!result.mkdirs()) {
                    return null;
                }
            }
            if(!result.canWrite())
                return null;

            return result;
        }

        protected Android() {
        }
    }

    public static final class Crypto {
        /**
         * Hashed using SHA-1 and Base64.
         * If hashing fails, the input value is returned unchanged.
         */
        public static String getSHA1Hash(String p_value) {
            // SHA-1 yields 20 bytes, so a successful result is always a 28-character padded Base64
            // string without line breaks. A null input throws NullPointerException from getBytes,
            // which is not caught.
            byte[] data;
            MessageDigest md;
            try {
                md = MessageDigest.getInstance("SHA-1");
                md.reset();
                data = md.digest(p_value.getBytes("UTF-8"));
                p_value = Base64.encodeToString(data, Base64.NO_WRAP);
            } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            }

            return p_value;
        }

        private Crypto() {
        }
    }

    public static class Dates {
        /**
         * Counts whole UTC days since the epoch by integer division. For example, 190800000 ms
         * (two days plus five hours) gives day 2, and one hour before the epoch truncates toward
         * zero to day 0.
         */
        public static int getDayID(Date p_date) {
            return (int)(p_date.getTime() / 86400000);
        }

        public static Date getDateByDayID(int p_dayID) {
            // The L suffix makes the multiplication long, so large IDs don't overflow int. The
            // result is midnight UTC, so day 2 gives 172800000 ms, and getDayID maps it back to 2.
            long milliseconds = p_dayID * 86400000L;
            return new Date(milliseconds);
        }

        /**
         * A Date is an instant with no zone, so this is just the current time; the zone matters
         * only when formatting.
         */
        public static Date getUtcNow() {
            return new Date();
        }

        /**
         * Has the form of "yyyy-MM-dd HH:mm:ss.SSS", in GMT.
         */
        public static String dateToSqlString(Date value) {
            // A new formatter is built on each call; for example, 172800000 ms formats as
            // "1970-01-03 00:00:00.000".
            if (value != null) {
                final SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
                formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
                return formatter.format(value);
            } else {
                return null;
            }
        }

        public static Date sqlStringToDate(String value) {
            if (value == null) {
                return null;
            }
            Date result = null;
            // A 19-character value, meaning "yyyy-MM-dd HH:mm:ss" with no fraction, gets ".000"
            // appended so that the millisecond pattern accepts it.
            if (value.length() == 19) {
                value = value.concat(".000");
            }
            final SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

            parser.setTimeZone(TimeZone.getTimeZone("GMT"));
            // Text the pattern can't parse yields null rather than an exception;
            // SimpleDateFormat.parse also accepts a string that has extra characters after a valid
            // match.
            try {
                result = parser.parse(value);
            } catch (ParseException ex) {
                // noop
            }

            return result;
        }

        /**
         * Null in, null out; the three sibling methods below follow the same rule with their own
         * formatter.
         */
        public static String datetimeToDateShortString(Date p_value) {
            if (p_value == null) {
                return null;
            } else {
                return m_datetimeAsDateShortStringFormatter.format(p_value);
            }
        }

        public static String datetimeToTimeShortString(Date p_value) {
            if (p_value == null) {
                return null;
            } else {
                return m_datetimeAsTimeShortStringFormatter.format(p_value);
            }
        }

        public static String datetimeToDateMediumString(Date p_value) {
            if (p_value == null) {
                return null;
            } else {
                return m_datetimeAsDateMediumStringFormatter.format(p_value);
            }
        }

        public static String datetimeToTimeMediumString(Date p_value) {
            if (p_value == null) {
                return null;
            } else {
                return m_datetimeAsTimeMediumStringFormatter.format(p_value);
            }
        }

        /**
         * Styles and field order follow the default locale, while the static block below fixes the
         * zone to GMT rather than the device zone.
         */
        private static final DateFormat m_datetimeAsDateShortStringFormatter
                = SimpleDateFormat.getDateInstance(DateFormat.SHORT);
        private static final DateFormat m_datetimeAsTimeShortStringFormatter
                = SimpleDateFormat.getTimeInstance(DateFormat.SHORT);
        private static final DateFormat m_datetimeAsDateMediumStringFormatter
                = SimpleDateFormat.getDateInstance(DateFormat.MEDIUM);
        private static final DateFormat m_datetimeAsTimeMediumStringFormatter
                = SimpleDateFormat.getTimeInstance(DateFormat.MEDIUM);
        static {
            // Static initialisers run in textual order, so the four formatters above already exist
            // when the GMT zone is applied to them.
            final TimeZone tz = TimeZone.getTimeZone("GMT");
            m_datetimeAsDateShortStringFormatter.setTimeZone(tz);
            m_datetimeAsTimeShortStringFormatter.setTimeZone(tz);
            m_datetimeAsDateMediumStringFormatter.setTimeZone(tz);
            m_datetimeAsTimeMediumStringFormatter.setTimeZone(tz);
        }

        protected Dates() {
        }
    }

    public static class Primitive {
        /**
         * True only for the nine wrapper classes listed below, Void included; int.class and
         * String.class both give false.
         */
        public static boolean isPrimitiveWrapper(Class<?> p_class) {
            return PRIMITIVE_WRAPPERS.contains(p_class);
        }

        /**
         * Built once at class load, and no shown code modifies it afterwards.
         */
        private static final HashSet<Class<?>> PRIMITIVE_WRAPPERS = getPrimitiveWrappers();

        private static HashSet<Class<?>> getPrimitiveWrappers() {
            HashSet<Class<?>> result = new HashSet<>();
            result.add(Boolean.class);
            result.add(Character.class);
            result.add(Byte.class);
            result.add(Short.class);
            result.add(Integer.class);
            result.add(Long.class);
            result.add(Float.class);
            result.add(Double.class);
            result.add(Void.class);

            return result;
        }

        protected Primitive() {
        }
    }

    public static class Strings {
        /**
         * Null counts as empty; whitespace-only text does not.
         */
        public static boolean isEmpty(String p_data) {
            return emptyIfNull(p_data).length() == 0;
        }

        public static String emptyIfNull(String p_data) {
            if (p_data == null) {
                return "";
            }
            return p_data;
        }

        /**
         * Joins the parts with one slash after trimming both, so ("/data/files/", "/mView") gives
         * "/data/files/mView". A null side returns the other side unchanged and untrimmed. Only
         * one leading slash is removed, so "//a" still leaves a double slash.
         */
        public static String combine(String prefix, String filename) {
            if (prefix == null)
                return filename;
            if (filename == null)
                return prefix;
            prefix = prefix.trim();
            filename = filename.trim();
            if (!prefix.endsWith("/")) {
                prefix = prefix + "/";
            }

            if (filename.startsWith("/")) {
                filename = filename.substring(1);
            }

            return prefix + filename;
        }

        /**
         * Returns the text after the last slash, or "" when the input is empty, has no slash or
         * ends with one. For example, "a/b/c.txt" gives "c.txt" and "a/b/" gives "".
         */
        public static String getUriFilename(String uri) {
            if (isEmpty(uri)) {
                return "";
            }
            final int seppos = uri.lastIndexOf("/");
            if (seppos < 0) {
                return "";
            }
            if ((seppos + 1) >= uri.length()) {
                return "";
            }

            return uri.substring(seppos + 1);
        }

        protected Strings() {
        }
    }


}
