/*
 * Resolves Android string resources by id, either plain or formatted with arguments.
 */
package app.util;

import android.content.Context;

public interface StringResources {
    String getString(Context context, int resId);

    String formatString(Context context, int resId, Object... args);
}
