/*
 * Turns string resource IDs into text through a non-null context, with an overload that also takes
 * format arguments.
 */
package com.nortedor.shared;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

public interface ITranslationManager {
    public String getString(@NonNull Context androidContext, @StringRes int resourceId);
    public String getString(@NonNull Context androidContext, @StringRes int resourceId, Object... formatArgs);
}
