/*
 * Keeps a per-thread slot for a reusable Rect pair and forwards glyph checks to Paint.hasGlyph.
 */
package app.compat;

import android.graphics.Paint;
import android.graphics.Rect;

import app.util.Pair;

public final class TextHelper {
    public static final ThreadLocal<Pair<Rect, Rect>> rectPairCache = new ThreadLocal<>();

    public static final class GlyphChecker {
        public static boolean hasGlyph(Paint paint, String str) {
            return paint.hasGlyph(str);
        }
    }
}
