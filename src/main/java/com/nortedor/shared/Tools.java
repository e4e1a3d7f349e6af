/*
 * Groups static helpers into nested holder classes for device, bitmap, byte-buffer, compression,
 * crypto, date, string, URL and thread work. Most methods forward one call to an app.util class or
 * are inherited from MViewTools. Bitmaps and Crypto convert through Converts for Base64 and
 * through Strings for UTF-8, so those conversions have a single path. URLs.downloadFile and
 * Android.getTextFromRawResourceFile share the private Streams copy loop. The device ID and the
 * server clock come from whatever Repository holds when they are called.
 */
package com.nortedor.shared;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import com.nortedor.mview.MViewTools;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;
import java.util.Date;
import java.util.zip.Deflater;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import app.util.BitmapUtils;
import app.util.ByteArrayUtils;
import app.util.DeviceUtils;
import app.util.StringUtils;
import app.util.ThreadWaker;

/**
 * Shared helpers. Pieces that the tree already holds under other names are joined here, not
 * copied: Buffer is app.util.ByteArrayUtils, Android is app.util.DeviceUtils plus
 * MViewTools.Android, Bitmaps is app.util.BitmapUtils, Json, Primitive and part of Dates and
 * Strings are MViewTools, and the string, file, hash and zlib helpers that app.util.StringUtils
 * also serves are StringUtils'.
 */
public final class Tools {
    /**
     * Private constructor: Tools is only a namespace, and each nested holder below repeats this so
     * none can be instantiated.
     */
    private Tools() {
    }

    /**
     * Extends MViewTools.Android, so its inherited helpers are reachable as Tools.Android next to
     * the ones declared here.
     */
    public static final class Android extends MViewTools.Android {
        /**
         * Plain result holder that only getBatteryLevelPercentage fills.
         */
        public static final class BatteryLevelPercentage {
            public int Level;
            public boolean IsCharging;
        }

        public static final class Permission {
            /**
             * Wraps the single permission in a one-element array because hasPermissions takes a
             * list.
             */
            public static boolean check(Context context, String permission) {
                return DeviceUtils.Permissions.hasPermissions(context, new String[]{permission});
            }

            /**
             * Returns whatever requestPermissions reports and passes requestCode through
             * unchanged.
             */
            public static boolean checkRequest(Activity activity, String[] permissions, int requestCode) {
                return DeviceUtils.Permissions.requestPermissions(activity, permissions, requestCode);
            }

            public static boolean manifestContains(Context context, String permission) {
                return DeviceUtils.Permissions.isPermissionDeclared(context, permission);
            }

            /**
             * Takes the whole grant-results array and reduces it with allGranted.
             */
            public static boolean verify(int[] grantResults) {
                return DeviceUtils.Permissions.allGranted(grantResults);
            }

            private Permission() {
            }
        }

        public static BatteryLevelPercentage getBatteryLevelPercentage(Context context) {
            // The state is read once, so Level and IsCharging come from the same reading.
            DeviceUtils.BatteryState state = DeviceUtils.getBatteryState(context);
            BatteryLevelPercentage result = new BatteryLevelPercentage();
            result.Level = state.level;
            result.IsCharging = state.charging;
            return result;
        }

        /**
         * The ID from the provider the application set in the Repository.
         */
        public static String getDeviceID(Context context) {
            // Goes straight to the provider currently held by Repository, so one must be set
            // before the first call.
            return Repository.getDeviceIDProvider().getDeviceID(context);
        }

        public static String getFirmwareID() {
            // The firmware ID is the device fingerprint string that DeviceUtils reports.
            return DeviceUtils.getDeviceFingerprint();
        }

        public static int getPackageInfoVersionCode(Context context) {
            return DeviceUtils.getAppVersionCode(context);
        }

        public static String getSystemDeviceID(Context context) {
            // Unlike getDeviceID, this asks DeviceUtils directly and bypasses the Repository
            // provider.
            return DeviceUtils.getDeviceId2(context);
        }

        /**
         * The raw resource read as UTF-8; null when it cannot be read.
         */
        public static String getTextFromRawResourceFile(Context context, int rawResId) {
            // try-with-resources closes the stream on every path, and any exception, including an
            // unknown resource ID, falls through to the null return.
            try (InputStream input = context.getResources().openRawResource(rawResId)) {
                // The whole resource is buffered in memory by Streams.readAll before it is
                // decoded.
                return Strings.fromUTF8(Streams.readAll(input));
            } catch (Exception ex) {
                return null;
            }
        }

        public static void hideSoftKeyboard(Activity activity, View focused, boolean flag) {
            // Hides the keyboard through DeviceUtils for the given activity and focused view.
            DeviceUtils.hideKeyboard(activity, focused);
        }

        public static boolean isNetworkAvailable(Context context) {
            return DeviceUtils.isNetworkConnected(context);
        }
    }

    /**
     * Bitmap helpers: sizing and decoding go to BitmapUtils, and Base64 text goes through
     * Converts.
     */
    public static final class Bitmaps {
        public static final class BitmapDimension {
            public int Width;
            public int Height;
        }

        public static Bitmap decodeFile(File file, int maxWidth, int maxHeight) {
            return BitmapUtils.decodeFile(file, maxWidth, maxHeight);
        }

        public static Bitmap fromB64(String value) {
            // A null decode skips BitmapFactory, and BitmapFactory.decodeByteArray itself returns
            // null when the bytes are not a decodable image.
            byte[] data = Converts.fromB64(value);
            return (data == null) ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
        }

        /**
         * Null for a null or unreadable file; -1 sizes when the content is no image.
         */
        public static BitmapDimension getDimension(File file) {
            BitmapUtils.ImageSize size = BitmapUtils.getImageSize(file);
            // A null size from BitmapUtils is passed on as null rather than as an empty dimension.
            if (size == null)
                return null;
            BitmapDimension result = new BitmapDimension();
            result.Width = size.width;
            result.Height = size.height;
            return result;
        }

        public static Bitmap shrink(Bitmap bitmap, int maxWidth, int maxHeight) {
            return BitmapUtils.scaleToFit(bitmap, maxWidth, maxHeight);
        }

        public static String toB64(Bitmap bitmap, Bitmap.CompressFormat format, int quality) {
            // The bitmap is first compressed with the given format and quality, and the resulting
            // bytes are then Base64-encoded.
            return Converts.toB64(BitmapUtils.toBytes(bitmap, format, quality));
        }

        private Bitmaps() {
        }
    }

    /**
     * Whole-array helpers plus the Reader/Writer pair used to serialize values into byte arrays.
     */
    public static final class Buffer {
        public static byte[] concatBuffers(byte[] a, byte[] b) {
            return ByteArrayUtils.concat(a, b);
        }

        public static byte[] peekBuffer(byte[] buffer, int length) {
            // ByteArrayUtils takes the length first, so the arguments are swapped here;
            // removeBuffer and resizeBuffer below do the same.
            return ByteArrayUtils.head(length, buffer);
        }

        public static byte[] removeBuffer(byte[] buffer, int length) {
            return ByteArrayUtils.tail(length, buffer);
        }

        public static byte[] resizeBuffer(byte[] buffer, int size) {
            return ByteArrayUtils.copyOf(size, buffer);
        }

        /**
         * ByteArrayUtils.ByteReader under the names this package reads with: peek* are the
         * fixed-width values, pull* the variable-length ones.
         */
        public static class Reader extends ByteArrayUtils.ByteReader {
            public Reader(byte[] data) {
                super(data);
            }

            public Reader(String base64Data) {
                super(base64Data);
            }

            public boolean hasMoreData() {
                // True while the read position has not reached the end of the data.
                return hasRemaining();
            }

            public void reset() {
                // Rewinds only the read position, so the same bytes can be read again from the
                // start.
                position = 0;
            }

            public boolean peekBoolean() throws IOException {
                return readBoolean();
            }

            public int peekInt8() throws IOException {
                return readByte();
            }

            public int peekInt16() throws IOException {
                return readShort();
            }

            public int peekInt32() throws IOException {
                return readInt();
            }

            public long peekInt64() throws IOException {
                return readLong();
            }

            public double peekDouble() throws IOException {
                return readDouble();
            }

            public byte[] peekBuffer() throws IOException {
                return readBytes();
            }

            public String peekString8() throws IOException {
                return readShortString();
            }

            public String peekString16() throws IOException {
                return readString();
            }

            public boolean pullBool() throws IOException {
                // Any nonzero varint reads as true. putBool writes 1 or 0.
                return readVarInt() != 0;
            }

            public Boolean pullNBool() throws IOException {
                return readNullableBoolean();
            }

            public int pullInt() throws IOException {
                // Signed varint. pullUInt reads the unsigned form, and each must match the put
                // method used when writing.
                return readVarInt();
            }

            public Integer pullNInt() throws IOException {
                return readNullableInt();
            }

            public int pullUInt() throws IOException {
                return readUnsignedVarInt();
            }

            public long pullLong() throws IOException {
                return readVarLong();
            }

            public Long pullNLong() throws IOException {
                return readNullableLong();
            }

            public double pullDouble() throws IOException {
                return readDouble();
            }

            public Double pullNDouble() throws IOException {
                return readNullableDouble();
            }

            /**
             * NaN reads as null, as ByteWriter.writeFloatObject writes it.
             */
            public Float pullNFloat() throws IOException {
                // Reads four raw bytes as an int and reinterprets them as float bits, so any NaN
                // bit pattern, not only one specific value, comes back as null.
                float value = Float.intBitsToFloat(readInt());
                return Float.isNaN(value) ? null : value;
            }

            public Date pullDate() throws IOException {
                return readDate();
            }

            public String pullString() throws IOException {
                return readVarString();
            }

            public byte[] pullBuffer() throws IOException {
                return readVarBytes();
            }

            /**
             * Copies the next length-prefixed block into dest at offset and returns its length.
             */
            public int pullBufferToBuffer(byte[] dest, int offset) throws IOException {
                // The block is an unsigned-varint length followed by that many bytes, the layout
                // that putBuffer(value, offset, length) writes.
                int length = readUnsignedVarInt();
                // The remaining data is checked before copying, and dest must have length free
                // slots from offset, or System.arraycopy throws IndexOutOfBoundsException.
                ensureAvailable(length);
                System.arraycopy(data, position, dest, offset, length);
                // The position moves only after a successful copy. Example: prefix 3 and offset 10
                // fill dest[10..12], return 3, and leave the position 3 bytes past the prefix.
                position += length;
                return length;
            }
        }

        /**
         * ByteArrayUtils.ByteWriter under the names this package writes with; add* pair with the
         * Reader's peek*, put* with its pull*.
         */
        public static class Writer extends ByteArrayUtils.ByteWriter {
            public Writer() {
                super();
            }

            public Writer(int initialCapacity) {
                super(initialCapacity);
                // Installs a BufferedByteStream of the requested capacity as the buffer that
                // reset, getSize, getBuffer and getInnerBuffer act on.
                buffer = new BufferedByteStream(initialCapacity);
            }

            public void reset() {
                // Empties the written data so the writer can be reused, starting again at size 0.
                buffer.reset();
            }

            public int getSize() {
                return buffer.size();
            }

            public byte[] getBuffer() {
                return buffer.toByteArray();
            }

            /**
             * The live array; only the first getSize() bytes are data.
             */
            public byte[] getInnerBuffer() {
                return buffer.getBuffer();
            }

            public String getB64() {
                return toBase64();
            }

            public void addBoolean(boolean value) {
                // One byte, 1 or 0, which peekBoolean reads back.
                writeByte(value ? 1 : 0);
            }

            public void addInt8(int value) {
                writeByte(value);
            }

            public void addInt16(int value) {
                writeShort(value);
            }

            public void addInt32(int value) {
                writeInt(value);
            }

            public void addInt64(long value) {
                writeLong(value);
            }

            public void addDouble(double value) {
                writeDouble(value);
            }

            public void addBuffer(byte[] value) {
                writeByteArray(value);
            }

            public void addString8(String value) {
                writeShortString(value);
            }

            public void addString16(String value) {
                writeString(value);
            }

            public void putBool(boolean value) {
                writeVarInt(value ? 1 : 0);
            }

            public void putNBool(Boolean value) {
                // Maps true to 1, false to 0 and keeps null, so all three states survive in
                // writeNullableInt.
                writeNullableInt((value == null) ? null : (value ? 1 : 0));
            }

            public void putInt(int value) {
                writeVarInt(value);
            }

            public void putNInt(Integer value) {
                writeNullableInt(value);
            }

            public void putUInt(int value) {
                writeUnsignedVarInt(value);
            }

            public void putLong(long value) {
                writeVarLong(value);
            }

            public void putNLong(Long value) {
                writeNullableLong(value);
            }

            public void putDouble(double value) {
                writeDouble(value);
            }

            public void putNDouble(Double value) {
                writeDoubleObject(value);
            }

            public void putNFloat(Float value) {
                writeFloatObject(value);
            }

            public void putDate(Date value) {
                writeDate(value);
            }

            public void putString(String value) {
                writeVarString(value);
            }

            public void putBuffer(byte[] value) {
                writeVarBytes(value);
            }

            public void putBuffer(byte[] value, int offset, int length) {
                // Writes the slice's length as an unsigned varint and then the bytes directly.
                // Example: offset 2 and length 4 of a 10-byte array write prefix 4 and then bytes
                // 2 to 5.
                writeUnsignedVarInt(length);
                buffer.write(value, offset, length);
            }
        }

        private Buffer() {
        }
    }

    /**
     * Holder for zlib helpers.
     */
    public static final class Compression {
        public static final class ZLib {
            /**
             * Null when the data cannot be compressed.
             */
            public static byte[] deflate(byte[] data) {
                try {
                    // A Deflater with the default compression level and zlib header.
                    Deflater deflater = new Deflater();
                    deflater.setInput(data);
                    // finish() must come before the loop: without it, deflater.finished() never
                    // turns true and the loop would not end.
                    deflater.finish();
                    // The output starts sized to the input as a first guess and grows if the
                    // compressed form is larger.
                    ByteArrayOutputStream output = new ByteArrayOutputStream(data.length);
                    byte[] chunk = new byte[4096];
                    // Drains compressed bytes in 4096-byte chunks until the deflater reports the
                    // whole input consumed and flushed.
                    while (!deflater.finished())
                        output.write(chunk, 0, deflater.deflate(chunk));
                    deflater.end();
                    return output.toByteArray();
                } catch (Exception ex) {
                    return null;
                }
            }

            /**
             * Null when the data is no complete zlib stream.
             */
            public static byte[] inflate(byte[] data) {
                return StringUtils.decodeBase64(data);
            }

            private ZLib() {
            }
        }

        private Compression() {
        }
    }

    public static final class Converts {
        public static byte[] fromB64(String value) {
            // Base64 decoding, delegated to StringUtils.
            return StringUtils.decodeToBytes(value);
        }

        public static String toB64(byte[] value) {
            // Base64 encoding, delegated to StringUtils. Bitmaps and Crypto use this for their
            // text results.
            return StringUtils.encodeToString(value);
        }

        private Converts() {
        }
    }

    public static final class Crypto {
        public static byte[] getPbkdf2WithHmacSha1(String password, byte[] salt, int iterations, int keyLengthBytes) {
            try {
                // PBEKeySpec takes the key length in bits, hence the * 8. Example: keyLengthBytes
                // 32 asks for a 256-bit key, and 32 bytes come back.
                PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), salt, iterations, keyLengthBytes * 8);
                // Any failure, including a null password or salt, or a provider without
                // PBKDF2WithHmacSHA1, is caught and yields null.
                return SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded();
            } catch (Exception ex) {
                return null;
            }
        }

        public static byte[] getSha1(byte[] data) {
            return digest("SHA-1", data);
        }

        public static byte[] getSha1(String value) {
            // The text is hashed as its UTF-8 bytes, so equal strings always give equal digests
            // whatever the platform charset.
            return digest("SHA-1", Strings.getUTF8(value));
        }

        public static String getSha1B64(byte[] data) {
            return Converts.toB64(getSha1(data));
        }

        public static String getSha256B64(String value) {
            // SHA-256 of the UTF-8 bytes, returned as Base64 text.
            return Converts.toB64(digest("SHA-256", Strings.getUTF8(value)));
        }

        /**
         * Same length and bytes. Every byte is compared, whatever the first difference.
         */
        public static boolean sameArray(byte[] a, byte[] b) {
            return StringUtils.equalsConstantTime(a, b);
        }

        private static byte[] digest(String algorithm, byte[] data) {
            // Null data returns null without reaching StringUtils.digest. The algorithm names
            // passed in are the standard JCA ones.
            return (data == null) ? null : StringUtils.digest(algorithm, data);
        }

        private Crypto() {
        }
    }

    /**
     * Extends MViewTools.Dates, so its inherited date helpers are reachable here as well.
     */
    public static final class Dates extends MViewTools.Dates {
        public static Date addMinutes(Date date, int minutes) {
            // The L suffix makes the product long, so large minute counts cannot overflow int.
            // Example: 90 minutes adds 5,400,000 ms, and negative minutes move back in time.
            return new Date(date.getTime() + minutes * 60000L);
        }

        /**
         * Same instant, or with truncateTime the same day (device calendar); two nulls are equal,
         * a null and a date are not.
         */
        public static boolean equals(Date a, Date b, boolean truncateTime) {
            if (a == null || b == null)
                return a == b;
            if (!truncateTime)
                return a.getTime() == b.getTime();
            // Calendar.getInstance uses the default time zone, so 23:30 and 00:30 the next morning
            // are different days although only an hour apart.
            Calendar dayA = Calendar.getInstance();
            dayA.setTime(a);
            Calendar dayB = Calendar.getInstance();
            dayB.setTime(b);
            // Both fields are compared because the same day of year recurs every year.
            return dayA.get(Calendar.YEAR) == dayB.get(Calendar.YEAR)
                    && dayA.get(Calendar.DAY_OF_YEAR) == dayB.get(Calendar.DAY_OF_YEAR);
        }

        public static Date getDateFromPosix(long posixSeconds) {
            // Seconds to milliseconds in long arithmetic. Example: 86400 gives one day after the
            // epoch.
            return new Date(posixSeconds * 1000L);
        }

        public static Date getLocaleNow() {
            return new Date();
        }

        /**
         * Seconds since the epoch; 0 for null.
         */
        public static long getLongPosix(Date date) {
            // Integer division truncates toward zero, so 1999 ms gives 1 second.
            return (date == null) ? 0L : date.getTime() / 1000L;
        }

        public static int getPosix(long timestamp) {
            // The parameter is in milliseconds and is divided down to seconds before the cast to
            // int.
            return (int) (timestamp / 1000L);
        }

        public static int getPosix(Date date) {
            // A null date gives 0, as getLongPosix does.
            return (date == null) ? 0 : getPosix(date.getTime());
        }

        /**
         * Now on the server's clock: the local clock plus the delta the server link stored.
         */
        public static Date getServerNow(Context context) {
            // The delta is added to System.currentTimeMillis, so it is in milliseconds and a
            // positive value means the server clock is ahead.
            return new Date(System.currentTimeMillis() + Repository.getMobileGuardManager().getServerTimeDelta(context));
        }
    }

    /**
     * Directory helpers that forward to StringUtils.
     */
    public static final class Files {
        /**
         * Copies the files and folders under from into to; a file that fails to copy is skipped.
         */
        public static void recursiveCopyDirectoryFiles(File from, File to) {
            StringUtils.copyDirectory(from, to);
        }

        public static void recursiveDeleteDirectory(File directory) {
            // A null directory is ignored instead of being passed on.
            if (directory != null)
                StringUtils.clearDirectory(directory);
        }

        private Files() {
        }
    }

    public static final class Integers {
        public static int inBoundaries(int value, int min, int max) {
            // Clamps value into [min, max] through StringUtils.
            return StringUtils.clamp(value, min, max);
        }

        private Integers() {
        }
    }

    /**
     * Json and Primitive add no members of their own and only re-export MViewTools under the Tools
     * names.
     */
    public static final class Json extends MViewTools.Json {
    }

    public static final class Primitive extends MViewTools.Primitive {
    }

    /**
     * Extends MViewTools.Strings, which supplies isEmpty and getUriFilename used below.
     */
    public static final class Strings extends MViewTools.Strings {
        /**
         * A GLOB pattern for the lower-cased text in which each letter also matches its accented
         * forms; GLOB's own *, ? and [ match themselves.
         */
        public static String addTildeOptions(String value) {
            return StringUtils.prepareSearchText(value);
        }

        /**
         * a and b with exactly one separator between them; when one is empty, the other alone.
         */
        public static String combine(String a, String b, String separator) {
            return StringUtils.join(a, b, separator);
        }

        public static String fromUTF8(byte[] data) {
            return StringUtils.fromBytes(data);
        }

        public static byte[] getUTF8(String value) {
            return StringUtils.toUtf8(value);
        }

        /**
         * Upper-case hex digits indexed by nibble value 0 to 15.
         */
        private static final byte[] HEX_CHAR_TABLE = { (byte)'0', (byte)'1', (byte)'2', (byte)'3', (byte)'4', (byte)'5', (byte)'6', (byte)'7', (byte)'8', (byte)'9', (byte)'A', (byte)'B', (byte)'C', (byte)'D', (byte)'E', (byte)'F' };
        public static String getHexString( byte[] aByte )
        {
            // Null input gives null, and an empty array gives the empty string.
            if (aByte == null) return null;

            int nTargetIndex = 0;
            int nCharIndex = 0;
            int nMaxIndex = aByte.length;
            // Each byte becomes exactly two characters, so the output length is twice the input
            // length.
            byte[] aTarget = new byte[nMaxIndex * 2];

            for (byte nByte : aByte)
            {
                if (nCharIndex >= nMaxIndex) break;
                nCharIndex++;

                // The & 0xFF stops sign extension before the shift: byte -1 yields index 15 and
                // not a negative index, so 0xFF becomes "FF" and 0x3F becomes "3F".
                aTarget[nTargetIndex++] = HEX_CHAR_TABLE[(nByte & 0xFF) >>> 4 ];
                aTarget[nTargetIndex++] = HEX_CHAR_TABLE[nByte & 0x0F ];
            }

            // Every table entry is an ASCII digit or letter, so building the String from bytes
            // gives the same text in any default charset.
            return new String( aTarget );
        }

        public static String newGUID() {
            return StringUtils.generateId();
        }

        /**
         * The text with its accents removed: "Élève" gives "Eleve".
         */
        public static String noDiacritic(String value) {
            return StringUtils.normalize(value);
        }

        public static String nullIfEmpty(String value) {
            // Uses the inherited isEmpty, so an empty string becomes null and any other value is
            // returned as is.
            return isEmpty(value) ? null : value;
        }

        public static String removePrefix(String value, String prefix) {
            // Strips one leading occurrence only, so ("v1.2", "v") gives "1.2". A null value or
            // prefix returns the value unchanged.
            if (value != null && prefix != null && value.startsWith(prefix))
                return value.substring(prefix.length());
            return value;
        }

        /**
         * Replaces HTML character references (&amp;amp; &amp;lt; &amp;gt; &amp;quot; &amp;apos;
         * &amp;nbsp; and numeric ones) with their characters; others stay as written.
         */
        public static String transformHtmlEncodedCharacters(String value) {
            // Text without '&' cannot contain a reference and is returned as the same instance.
            if (value == null || value.indexOf('&') < 0)
                return value;
            StringBuilder sb = new StringBuilder();
            int i = 0;
            while (i < value.length()) {
                char c = value.charAt(i);
                // Looks for the next ';' after an '&'. Example: in "a&lt;b", i=1 finds end=4, the
                // name "lt" gives "<", and scanning resumes at i=5.
                int end = (c == '&') ? value.indexOf(';', i) : -1;
                // An undecodable name emits just the '&' and rescans from the next character, so
                // "&&lt;" gives "&<".
                String replacement = (end > i) ? decodeHtmlEntity(value.substring(i + 1, end)) : null;
                if (replacement != null) {
                    sb.append(replacement);
                    i = end + 1;
                } else {
                    sb.append(c);
                    i++;
                }
            }
            return sb.toString();
        }

        private static String decodeHtmlEntity(String name) {
            // The named references handled here, all of them fixed strings.
            switch (name) {
                case "amp": return "&";
                case "lt": return "<";
                case "gt": return ">";
                case "quot": return "\"";
                case "apos": return "'";
                case "nbsp": return "\u00A0";
            }
            try {
                // Numeric references in hex or decimal: "#x41" and "#65" both give "A".
                if (name.startsWith("#x") || name.startsWith("#X"))
                    return new String(Character.toChars(Integer.parseInt(name.substring(2), 16)));
                // Character.toChars handles code points above the BMP by returning a surrogate
                // pair.
                if (name.startsWith("#"))
                    return new String(Character.toChars(Integer.parseInt(name.substring(1))));
            } catch (IllegalArgumentException ex) {
                // not a character reference
            }
            // Also reached after an IllegalArgumentException, which covers NumberFormatException
            // on "#" alone and toChars rejecting a negative or out-of-range code point.
            return null;
        }
    }

    public static final class Threads {
        public static void sleep(long millis) {
            try {
                // An interrupt ends the sleep early, and the interrupt flag is set again so code
                // further up can still see it.
                Thread.sleep(millis);
            } catch (InterruptedException ex) {
                Thread.currentThread().interrupt();
            }
        }

        public static void wakeUp(Thread thread) {
            // Forwards to ThreadWaker for a thread that is waiting.
            ThreadWaker.wakeWaitingThread(thread);
        }

        private Threads() {
        }
    }

    public static final class Types {
        /**
         * Immutable pair of references; it does not override equals or hashCode, so two pairs
         * compare by identity.
         */
        public static class KeyValuePair<K, V> {
            private final K m_key;
            private final V m_value;

            public KeyValuePair(K key, V value) {
                m_key = key;
                m_value = value;
            }

            public K getKey() {
                return m_key;
            }

            public V getValue() {
                return m_value;
            }
        }

        /**
         * String to value; the default when the text is null or no value of the type.
         */
        public static final class Convert {
            public static boolean toBool(String value, boolean defaultValue) {
                // Input is trimmed and matched case-insensitively, then read as an integer: " TRUE
                // " gives true, "2" true, "0" false, and "yes" the default.
                if (value == null)
                    return defaultValue;
                value = value.trim();
                if (value.equalsIgnoreCase("true"))
                    return true;
                if (value.equalsIgnoreCase("false"))
                    return false;
                try {
                    return Integer.parseInt(value) != 0;
                } catch (NumberFormatException ex) {
                    return defaultValue;
                }
            }

            public static float toFloat(String value, float defaultValue) {
                try {
                    // A null value throws NullPointerException on trim, which is caught with
                    // NumberFormatException as RuntimeException: " 1e3 " gives 1000.0, and null
                    // gives the default.
                    return Float.parseFloat(value.trim());
                } catch (RuntimeException ex) {
                    return defaultValue;
                }
            }

            public static int toInt(String value, int defaultValue) {
                try {
                    // " 42 " gives 42, while "4.2" or "3000000000", which is beyond int range,
                    // gives the default.
                    return Integer.parseInt(value.trim());
                } catch (RuntimeException ex) {
                    return defaultValue;
                }
            }

            public static long toLong(String value, long defaultValue) {
                try {
                    // Same pattern in long range, so "3000000000" parses here.
                    return Long.parseLong(value.trim());
                } catch (RuntimeException ex) {
                    return defaultValue;
                }
            }

            private Convert() {
            }
        }

        private Types() {
        }
    }

    /**
     * Helpers for converting server URLs between relative and absolute form, and for downloading
     * files.
     */
    public static final class URLs {
        /**
         * A URL that names the server directory segment becomes "~/..." (relative to the server
         * base).
         */
        public static String getRelativePath(String url, String segment) {
            return StringUtils.appendSegment(url, segment);
        }

        /**
         * A "~" URL joined to host and base; any other URL unchanged.
         */
        public static String getAbsolutePath(String url, String host, String base) {
            if (url == null || !url.startsWith("~"))
                return url;
            // The "~" is dropped and the rest is joined through combine's single-separator rule:
            // "~/img/a.png" with host "srv" and base "app" gives "srv/app/img/a.png".
            return Strings.combine(Strings.combine(host, base, "/"), url.substring(1), "/");
        }

        public static String getUriFilename(String url) {
            // Delegates to the getUriFilename inherited by Strings.
            return Strings.getUriFilename(url);
        }

        /**
         * HTTP GET of url into dest; false, with no file left behind, on any failure.
         */
        public static boolean downloadFile(String url, File dest) {
            HttpURLConnection connection = null;
            try {
                // A URL whose connection is not HTTP fails the cast with ClassCastException, which
                // the catch turns into false.
                connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setRequestMethod("GET");
                connection.setDoInput(true);
                connection.connect();
                // Only 200 counts as success. Any other code becomes an exception so that the
                // catch below handles cleanup.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                    throw new IOException("HTTP " + connection.getResponseCode());
                // Both streams are closed before true is returned, so the file has been written
                // out by then.
                try (InputStream input = connection.getInputStream();
                     OutputStream output = new FileOutputStream(dest)) {
                    Streams.copy(input, output);
                }
                return true;
            } catch (Exception ex) {
                // Removes any partly written file so a failed download leaves nothing behind.
                if (dest.exists())
                    dest.delete();
                return false;
            } finally {
                // In finally, so the connection is released on success and on failure alike.
                if (connection != null)
                    connection.disconnect();
            }
        }

        private URLs() {
        }
    }

    /**
     * Shared stream loops for getTextFromRawResourceFile and downloadFile.
     */
    private static final class Streams {
        static void copy(InputStream input, OutputStream output) throws IOException {
            byte[] chunk = new byte[4096];
            int count;
            // read returns -1 at end of stream, which ends the loop, and the non-empty chunk
            // cannot make it return 0.
            while ((count = input.read(chunk)) > 0)
                output.write(chunk, 0, count);
        }

        static byte[] readAll(InputStream input) throws IOException {
            // Grows as needed, so the stream's size does not have to be known in advance.
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            copy(input, output);
            return output.toByteArray();
        }
    }
}
