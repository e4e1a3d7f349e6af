/*
 * Small UI helpers that share the application context. They convert dp to pixels, turn bytes into
 * uppercase hex, and hold fixed colors, locale time formats and a last-sync time field.
 */
package app.ids;

import android.content.Context;
import android.util.TypedValue;

import app.sync.AppBootstrap;

import java.text.DateFormat;

public final class UiUtils {
    public static final byte[] HEX_DIGITS = {
            '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
            'A', 'B', 'C', 'D', 'E', 'F'
    };

    /**
     * Without a context, dp is returned as pixels one to one, so 2.5 gives 2. With a context, the
     * display density applies before truncation: 10 dp at density 2.75 gives 27.5, truncated to
     * 27.
     */
    public static int dpToPx(float dp) {
        Context context = AppBootstrap.appContext;
        if (context == null) {
            return (int) dp;
        } else {
            return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
        }
    }

    /**
     * Each byte becomes two uppercase digits, high nibble first. For example, {0x0A, 0xFF} gives
     * "0AFF". Masking with 0xFF keeps negative bytes in 0 to 255 before the shift.
     */
    public static String bytesToHex(byte[] bytes) {
        if (bytes == null) return null;
        int length = bytes.length;
        byte[] hexChars = new byte[length * 2];
        int v, counter = 0, index = 0;
        for (byte b : bytes) {
            if (counter >= length) break;
            counter += 1;
            v = b & 0xFF;
            hexChars[index++] = HEX_DIGITS[v >>> 4];
            hexChars[index++] = HEX_DIGITS[v & 0x0F];
        }
        return new String(hexChars);
    }

    public static final class Colors {
        public static final int ORANGE = android.graphics.Color.parseColor("#ee963f");
        public static final int GREEN = android.graphics.Color.parseColor("#7aba27");
        public static final int RED = android.graphics.Color.parseColor("#d12f2d");
    }

    public static final class DateFormats {
        /**
         * Both formats use the default locale as it is when the class first loads.
         */
        public static final DateFormat shortTime;
        public static final DateFormat mediumTime;

        static {
            DateFormat.getDateInstance(DateFormat.SHORT);
            shortTime = DateFormat.getTimeInstance(DateFormat.SHORT);
            DateFormat.getDateInstance(DateFormat.MEDIUM);
            mediumTime = DateFormat.getTimeInstance(DateFormat.MEDIUM);
        }
    }

    public static long lastSyncMillis = Long.MIN_VALUE;
}
