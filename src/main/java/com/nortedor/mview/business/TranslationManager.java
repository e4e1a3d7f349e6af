/*
 * Looks up a string resource by forwarding the context and resource id to the translation manager
 * held by Repository.
 */
package com.nortedor.mview.business;

import android.content.Context;

import com.nortedor.shared.Repository;

public class TranslationManager
{
    public static String getString(Context context, int resourceId)
    {
        return Repository.getTranslationManager().getString(context, resourceId);
    }

    //region -- Constructors --

    private TranslationManager()
    {

    }

    //endregion
}
