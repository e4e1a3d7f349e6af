/*
 * Raises a panic through the shared manager only when the manager and its panic feature are both
 * enabled, then finishes in onCreate without setting any content.
 */
package com.nortedor.mpost.entry;

import android.app.Activity;
import android.os.Bundle;

import com.nortedor.shared.IValviRoManager;
import com.nortedor.shared.Repository;

public class PanicBroadcastActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IValviRoManager valviRoManager = Repository.getValviRoManager();
        if (valviRoManager.isEnabled(this) && valviRoManager.isPanicFeatureEnabled(this))
            valviRoManager.raisePanic();
        finish();
    }
}
