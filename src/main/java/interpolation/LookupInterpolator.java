/*
 * Maps an animation fraction to an output by looking up a table of evenly spaced samples, with
 * table[0] at input 0 and the last entry at input 1; inputs at or outside 0 and 1 return exactly 0
 * or 1.
 */
package interpolation;

import android.view.animation.Interpolator;

import common.MathHelper;

public abstract class LookupInterpolator implements Interpolator {
    public final float[] table;
    public final float step;

    public LookupInterpolator(float[] table) {
        this.table = table;
        // Spacing between samples; a table of 5 entries gives 0.25, and the table needs at least 2
        // entries.
        step = 1f/(table.length-1);
    }

    @Override
    public final float getInterpolation(float input) {
        if (input>=1.0f)
            return 1f;

        if (input<=0f)
            return 0f;

        float[] table = this.table;
        // For example, with 5 entries and input 0.6: i = min(2, 3) = 2 and relInput = (0.6 − 0.5)
        // / 0.25 = 0.4; the min keeps i + 1 inside the table.
        int i = Math.min((int)(input * (table.length - 1)), table.length - 2);
        float stepSize = step;
        // fraction of the way from table[i] to table[i + 1]
        float relInput = (input - i * stepSize) / stepSize;
        float current = table[i];

        return MathHelper.interpolate(table[i + 1], current, relInput, current);
    }
}
