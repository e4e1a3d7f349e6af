/*
 * Static pass-throughs that create a CursorWindow from a name and a byte size, create a
 * PrecomputedText parameter builder from a paint, and call build on such a builder.
 */
package text.bidi;

import android.database.CursorWindow;
import android.text.PrecomputedText;
import android.text.TextPaint;

public final class PrecomputedTextCompat {

    public static CursorWindow createCursorWindow(long windowSizeBytes, String name) {
        return new CursorWindow(name, windowSizeBytes);
    }

    public static PrecomputedText.Params.Builder createParamsBuilder(TextPaint paint) {
        return new PrecomputedText.Params.Builder(paint);
    }

    public static void buildParams(PrecomputedText.Params.Builder builder) {
        builder.build();
    }
}
