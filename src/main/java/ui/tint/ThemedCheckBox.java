/*
 * A checkbox that can tint its button from theme colours. setUseMaterialThemeColors applies or
 * clears a tint list that is built on first use from three resolved theme attributes and then
 * cached. onAttachedToWindow applies it again when the flag is set but no tint is present.
 */
package ui.tint;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;

import app.bus.MPostHelper;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.widget.CompoundButtonCompat;

public final class ThemedCheckBox extends AppCompatCheckBox {
    /**
     * The row order here matches the colors array indexes: enabled checked, enabled unchecked,
     * disabled checked, disabled unchecked.
     */
    public static final int[][] ENABLED_CHECKED_STATES = {new int[]{android.R.attr.state_enabled, android.R.attr.state_checked}, new int[]{android.R.attr.state_enabled, -android.R.attr.state_checked}, new int[]{-android.R.attr.state_enabled, android.R.attr.state_checked}, new int[]{-android.R.attr.state_enabled, -android.R.attr.state_checked}};
    public ColorStateList tintList;
    public boolean useMaterialThemeColors;

    private ColorStateList getMaterialThemeColorsTintList() {
        // Built once and cached, so later theme changes do not alter an existing list.
        if (this.tintList == null) {
            int[] colors = new int[4];
            int checkedColor = MPostHelper.resolveViewAttr(this, 2130903288);
            int uncheckedColor = MPostHelper.resolveViewAttr(this, 2130903307);
            int baseColor = MPostHelper.resolveViewAttr(this, 2130903329);
            // Enabled checked uses the checked colour at full strength; the other three states
            // blend the unchecked colour at 0.54 when enabled and 0.38 when disabled.
            colors[0] = MPostHelper.blendColor(baseColor, checkedColor, 1.0f);
            colors[1] = MPostHelper.blendColor(baseColor, uncheckedColor, 0.54f);
            colors[2] = MPostHelper.blendColor(baseColor, uncheckedColor, 0.38f);
            colors[3] = MPostHelper.blendColor(baseColor, uncheckedColor, 0.38f);
            this.tintList = new ColorStateList(ENABLED_CHECKED_STATES, colors);
        }
        return this.tintList;
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The tint is set only when none is present, so a button tint set elsewhere is not
        // replaced.
        if (this.useMaterialThemeColors && CompoundButtonCompat.getButtonTintList(this) == null) {
            setUseMaterialThemeColors(true);
        }
    }

    public void setUseMaterialThemeColors(boolean useMaterialThemeColors) {
        this.useMaterialThemeColors = useMaterialThemeColors;
        // Passing false removes the tint rather than restoring an earlier one.
        CompoundButtonCompat.setButtonTintList(this, useMaterialThemeColors ? getMaterialThemeColorsTintList() : null);
    }

    public ThemedCheckBox(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }
}
