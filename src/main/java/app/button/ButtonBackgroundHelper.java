/*
 * Builds and maintains the layered background of a MaterialButton: a tinted, stroked shape over a
 * transparent surface shape, both inset and wrapped in a RippleDrawable whose mask is a third
 * shape. updateInternalBackground builds the whole stack from the fields and installs it.
 * setShapeAppearance, setInsets and updateTint reach back into the installed layers through
 * getBackgroundDrawable and getInnerShape, so those getters depend on the layer order chosen
 * there. On API 22 and below, while paddingHandled is false, a shape change rebuilds the stack
 * instead of editing it, and the padding is saved and restored around the rebuild.
 */
package app.button;

import androidx.core.graphics.drawable.DrawableCompat;

import app.ripple.CompatRippleDrawable;
import app.ripple.RippleColors;

import app.shape.ShapeHolder;
import app.shape.ShapeModel;
import app.shape.ShapedDrawable;

import app.theme.APrivate;

import app.ui.binding.ViewCleaner;
import app.ui.binding.ViewCleanupTask;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;
import android.view.View;

import com.google.android.material.button.MaterialButton;

import java.util.WeakHashMap;

public final class ButtonBackgroundHelper {
    public static final boolean supportsRipple;
    public static final boolean needsPaddingWorkaround;

    static {
        supportsRipple = true;
        // True only on API 22 and below; together with a false paddingHandled it makes
        // setShapeAppearance rebuild the background rather than update the existing shapes.
        needsPaddingWorkaround = Build.VERSION.SDK_INT <= 22;
    }

    public final MaterialButton button;
    public ShapeModel shapeAppearance;

    public int insetBottom;
    public int buttonPadding;
    public int cornerRadius;
    public PorterDuff.Mode tintMode;
    public ColorStateList backgroundTint;
    public ColorStateList strokeTint;
    public ColorStateList rippleColor;
    public Drawable rippleMask;
    public int insetTop;
    public int elevation;

    /**
     * Holds the RippleDrawable from updateInternalBackground; while it is null, both layer getters
     * return null.
     */
    public LayerDrawable layerDrawable;

    public boolean shouldUpdate;
    public boolean hasStroke = false;
    public boolean paddingHandled = false;
    public boolean pendingUpdate = false;
    public boolean enabled = true;

    public int insetRight;
    public int insetLeft;

    public ButtonBackgroundHelper(MaterialButton materialButton, ShapeModel shapeModel) {
        button = materialButton;
        shapeAppearance = shapeModel;
    }

    /**
     * In the RippleDrawable built here, the content is layer 0 and the mask is layer 1, so the
     * two-layer case returns the mask shape; a stack with more layers yields layer 2.
     */
    public final ShapeHolder getInnerShape() {
        if (layerDrawable == null || layerDrawable.getNumberOfLayers() <= 1) {
            return null;
        }

        if (layerDrawable.getNumberOfLayers() > 2) {
            return (ShapeHolder) layerDrawable.getDrawable(2);
        }

        return (ShapeHolder) layerDrawable.getDrawable(1);
    }

    /**
     * With false it returns the tinted shape at index 1 of the inner LayerDrawable, and with true
     * the transparent surface at index 0; layer 0 of the ripple must be the InsetDrawable built in
     * updateInternalBackground or the casts fail.
     */
    public final ShapedDrawable getBackgroundDrawable(boolean isStrokeBackground) {
        if (layerDrawable == null || layerDrawable.getNumberOfLayers() <= 0) {
            return null;
        }

        // with ripple support the layers sit inside the ripple's inset drawable
        LayerDrawable backgroundDrawable = supportsRipple
                ? (LayerDrawable) ((InsetDrawable) layerDrawable.getDrawable(0)).getDrawable()
                : layerDrawable;

        return (ShapedDrawable) backgroundDrawable.getDrawable(!isStrokeBackground ? 1 : 0);
    }

    public final void setShapeAppearance(ShapeModel shapeModel) {
        shapeAppearance = shapeModel;
        // This path edits the installed shapes in place, and skips each one that has not been
        // built.
        if (!needsPaddingWorkaround || paddingHandled) {
            if (getBackgroundDrawable(false) != null) {
                getBackgroundDrawable(false).setShapeAppearanceModel(shapeModel);
            }
            if (getBackgroundDrawable(true) != null) {
                getBackgroundDrawable(true).setShapeAppearanceModel(shapeModel);
            }
            if (getInnerShape() != null) {
                getInnerShape().setShapeAppearanceModel(shapeModel);
            }
            return;
        }
        WeakHashMap<View, ViewCleanupTask> cleanupTasks = ViewCleaner.tasks;
        // Replacing the background can change the view's padding, so the relative padding is
        // captured here and put back after the rebuild.
        int paddingStart = button.getPaddingStart();
        int paddingTop = button.getPaddingTop();
        int paddingEnd = button.getPaddingEnd();
        int paddingBottom = button.getPaddingBottom();
        updateInternalBackground();
        button.setPaddingRelative(paddingStart, paddingTop, paddingEnd, paddingBottom);
    }

    /**
     * Shifts the padding by the change in each inset so the content keeps its place inside the
     * inset background: with top padding 12, old insetTop 6 and new top 10, the top padding
     * becomes 12 + 10 - 6 = 16.
     */
    public final void setInsets(int top, int bottom) {
        WeakHashMap<View, ViewCleanupTask> cleanupTasks = ViewCleaner.tasks;
        int paddingStart = button.getPaddingStart();
        int paddingTop = button.getPaddingTop();
        int paddingEnd = button.getPaddingEnd();
        int paddingBottom = button.getPaddingBottom();
        int insetTop = this.insetTop;
        int insetBottom = this.insetBottom;
        // The new insets must be stored before the rebuild, because updateInternalBackground reads
        // them to build the InsetDrawable.
        this.insetBottom = bottom;
        this.insetTop = top;
        if (!paddingHandled) {
            updateInternalBackground();
        }
        button.setPaddingRelative(
                paddingStart,
                paddingTop + top - insetTop,
                paddingEnd,
                paddingBottom + bottom - insetBottom
        );
    }

    public final void updateInternalBackground() {
        Drawable background;
        ShapedDrawable shapeDrawable = new ShapedDrawable(shapeAppearance);
        shapeDrawable.attachContext(button.getContext());
        DrawableCompat.setTintList(shapeDrawable, backgroundTint);
        PorterDuff.Mode mode = tintMode;
        if (mode != null) {
            DrawableCompat.setTintMode(shapeDrawable, mode);
        }
        // The cornerRadius field is applied as the stroke width of both shapes, here and in
        // updateTint.
        shapeDrawable.drawableState.strokeWidth = cornerRadius;
        shapeDrawable.invalidateSelf();
        ShapedDrawable.DrawableState shapeState = shapeDrawable.drawableState;
        // onStateChange runs only when a different ColorStateList object is assigned, so the
        // stroke then picks the colour for the drawable's current state.
        if (shapeState.strokeColor != strokeTint) {
            shapeState.strokeColor = strokeTint;
            shapeDrawable.onStateChange(shapeDrawable.getState());
        }
        ShapedDrawable surfaceDrawable = new ShapedDrawable(shapeAppearance);
        // The surface is fully transparent; with hasStroke it draws only a stroke in a colour
        // resolved from a theme attribute, otherwise a stroke of colour 0.
        surfaceDrawable.setTint(0);
        int surfaceStrokeColor = hasStroke ? APrivate.resolveViewAttr(button, 2130903329) : 0;
        surfaceDrawable.drawableState.strokeWidth = cornerRadius;
        surfaceDrawable.invalidateSelf();
        ColorStateList surfaceStroke = ColorStateList.valueOf(surfaceStrokeColor);
        ShapedDrawable.DrawableState surfaceState = surfaceDrawable.drawableState;
        if (surfaceState.strokeColor != surfaceStroke) {
            surfaceState.strokeColor = surfaceStroke;
            surfaceDrawable.onStateChange(surfaceDrawable.getState());
        }
        if (supportsRipple) {
            rippleMask = new ShapedDrawable(shapeAppearance);
            DrawableCompat.setTint(rippleMask, -1);
            // The mask limits where the ripple draws, and the content is the inset stack of
            // surface, then tinted shape, so the tinted shape paints on top.
            RippleDrawable rippleDrawable = new RippleDrawable(
                RippleColors.sanitize(rippleColor),
                new InsetDrawable(new LayerDrawable(new Drawable[]{surfaceDrawable, shapeDrawable}), insetLeft, insetTop, insetRight, insetBottom),
                rippleMask
            );
            background = rippleDrawable;
            layerDrawable = rippleDrawable;
        } else {
            CompatRippleDrawable.RippleState rippleState = new CompatRippleDrawable.RippleState();
            rippleState.shape = new ShapedDrawable(shapeAppearance);
            rippleState.active = false;
            rippleMask = new CompatRippleDrawable(rippleState);
            DrawableCompat.setTintList(rippleMask, RippleColors.sanitize(rippleColor));
            layerDrawable = new LayerDrawable(new Drawable[]{surfaceDrawable, shapeDrawable, rippleMask});
            background = new InsetDrawable(layerDrawable, insetLeft, insetTop, insetRight, insetBottom);
        }
        button.setInternalBackground(background);
        // The new tinted shape starts without the button's elevation and drawable state, so both
        // are copied now; otherwise it would show default-state colours until the next state
        // change.
        ShapedDrawable backgroundShape = getBackgroundDrawable(false);
        if (backgroundShape != null) {
            backgroundShape.setElevation(elevation);
            backgroundShape.setState(button.getDrawableState());
        }
    }

    /**
     * Re-applies the stroke width and stroke colours to the installed shapes without rebuilding.
     * It does nothing when no background exists, and updates the surface only when the tinted
     * shape exists.
     */
    public final void updateTint() {
        ShapedDrawable background = getBackgroundDrawable(false);
        ShapedDrawable surface = getBackgroundDrawable(true);
        if (background != null) {
            background.drawableState.strokeWidth = cornerRadius;
            background.invalidateSelf();
            ShapedDrawable.DrawableState backgroundState = background.drawableState;
            if (backgroundState.strokeColor != strokeTint) {
                backgroundState.strokeColor = strokeTint;
                background.onStateChange(background.getState());
            }
            if (surface != null) {
                int surfaceStrokeColor = hasStroke ? APrivate.resolveViewAttr(button, 2130903329) : 0;
                surface.drawableState.strokeWidth = cornerRadius;
                surface.invalidateSelf();
                ColorStateList surfaceStroke = ColorStateList.valueOf(surfaceStrokeColor);
                ShapedDrawable.DrawableState surfaceState = surface.drawableState;
                if (surfaceState.strokeColor != surfaceStroke) {
                    surfaceState.strokeColor = surfaceStroke;
                    surface.onStateChange(surface.getState());
                }
                return;
            }
            return;
        }
    }
}
