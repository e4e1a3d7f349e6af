/*
 * Reads one boolean flag, three integer theme values and the display density from the given
 * context once, at construction, and exposes them as final fields.
 */
package app.display;

import app.bus.ThemeHelper;
import app.theme.ConfigFlags;

import android.content.Context;
import android.content.res.Resources;

public final class ScreenConfig {
    /**
     * Evaluates to 5: 4.2 * 1.2 = 5.04, which Math.round rounds down to 5.
     */
    public static final int DEFAULT_OFFSET = (int) Math.round(4.2 * 1.2);

    public final boolean featureEnabled;
    public final int primaryPadding;
    public final int secondaryPadding;
    public final int tertiaryPadding;
    public final float screenDensity;

    public ScreenConfig(Context ctx) {
        boolean feature = ConfigFlags.getBoolean(ctx, 2130903457, false);

        int main = ThemeHelper.resolveThemeInt(ctx, 2130903456, 0);
        int secondary = ThemeHelper.resolveThemeInt(ctx, 2130903455, 0);
        int tertiary = ThemeHelper.resolveThemeInt(ctx, 2130903329, 0);

        Resources resources = ctx.getResources();
        float density = resources.getDisplayMetrics().density;

        featureEnabled = feature;
        primaryPadding = main;
        secondaryPadding = secondary;
        tertiaryPadding = tertiary;
        screenDensity = density;
    }
}
