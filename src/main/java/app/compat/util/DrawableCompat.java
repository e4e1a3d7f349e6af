/*
 * Version-gated helpers around Android drawables and outlines. tintDrawable wraps a drawable for
 * tinting only when a tint list is given, and getTintList reads a single-colour or
 * colour-state-list drawable back as a ColorStateList. setOutlinePath chooses how to give an
 * Outline a path from the running SDK_INT, reaching the Outline calls through the two nested
 * classes.
 */
package app.compat.util;

import android.content.res.ColorStateList;
import android.graphics.Outline;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.ColorStateListDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import app.graphics.DrawableTinting;

public final class DrawableCompat {

    public static final class Api29Impl {
        public static void setConvexPath(Outline outline, Path path) {
            outline.setConvexPath(path);
        }
    }

    public static final class Api30Impl {
        public static void setPath(Outline outline, Path path) {
            outline.setPath(path);
        }
    }

    /**
     * Returns null for a null drawable. With a tint list, the drawable is wrapped and mutated, and
     * a non-null mode is set on the wrapper. Without a list, API 23 and up get the drawable back
     * untouched, while older levels get it mutated in place.
     */
    public static Drawable tintDrawable(Drawable drawable, ColorStateList colorStateList, PorterDuff.Mode mode) {
        boolean preMarshmallow = Build.VERSION.SDK_INT < 23;
        if (drawable == null) {
            return null;
        }
        if (colorStateList != null) {
            Drawable wrapped = DrawableTinting.wrap(drawable).mutate();
            if (mode != null) {
                DrawableTinting.TintModes.setTintMode(wrapped, mode);
                return wrapped;
            }
            return wrapped;
        }
        if (!preMarshmallow) {
            return drawable;
        }
        drawable.mutate();
        return drawable;
    }

    /**
     * A ColorDrawable yields a single-colour list, and a ColorStateListDrawable yields its list
     * only from API 29. Anything else, including null, gives null.
     */
    public static ColorStateList getTintList(Drawable drawable) {
        if (drawable instanceof ColorDrawable) {
            return ColorStateList.valueOf(((ColorDrawable) drawable).getColor());
        }
        if (Build.VERSION.SDK_INT >= 29 && (drawable instanceof ColorStateListDrawable)) {
            return ((ColorStateListDrawable) drawable).getColorStateList();
        }
        return null;
    }

    /**
     * API 30 and up use setPath for any path. On 29 setConvexPath is tried and an
     * IllegalArgumentException is swallowed. Below 29 the path is checked with isConvex first, and
     * non-convex paths are skipped.
     */
    public static void setOutlinePath(Outline outline, Path path) {
        if (Build.VERSION.SDK_INT >= 30) {
            Api30Impl.setPath(outline, path);
        } else if (Build.VERSION.SDK_INT >= 29) {
            try {
                Api29Impl.setConvexPath(outline, path);
            } catch (IllegalArgumentException unused) {
            }
        } else if (path.isConvex()) {
            Api29Impl.setConvexPath(outline, path);
        }
    }
}
