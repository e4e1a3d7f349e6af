/*
 * Gives a piece of text for a given Android Context.
 */
package app.util;

import android.content.Context;

public interface ContextStringSource {
    String provideText(Context context);
}
