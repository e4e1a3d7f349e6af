/*
 * Builds the RestManager that Repository hands out, using two stored preferences.
 */
package com.nortedor.mview;

import android.content.Context;

import com.nortedor.mview.business.PreferenceManager;
import com.nortedor.shared.Repository;
import com.nortedor.shared.remote.RestManager;

public final class CoreManager {
    public static void initRestManager(Context context) {
        // Both preferences are read at call time, so later changes to them take effect only on the
        // next call.
        Repository.setRestManager(new RestManager(PreferenceManager.getStringPreference(context, "ServerHost"),
                PreferenceManager.getStringPreference(context, "ServerBase")));
    }

    private CoreManager() {
    }
}
