package com.nortedor.mpost.ui2;

import android.os.Bundle;
import android.view.View;

import com.nortedor.shared.Repository;

/**
 * A MPostActivity for places where the PTT complements the rest of the activity screens.
 */
public abstract class PttMpostActivity extends MPostActivity {

    /**
     * Called when the activity is created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    // CLOSE THIS ACTIVITY WHEN PTT IS DISABLED OR ITS BUTTON SHOULD NO LONGER BE SHOWN
    @Override
    protected void onStart() {
        super.onStart();
        // Checked on every start, so the screen closes as soon as either flag turns false.
        boolean pttEnabled = Repository.getConfigurationManager().getBoolean(this, "PTT_ENABLED");
        boolean pttShown = Repository.getPersistentManager().getBoolean(this, "PTT_BUTTON_SHOWN");
        if (!pttEnabled || !pttShown) {
            finish();
        }
    }

    /**
     * Marks the PTT button as no longer shown and closes this activity.
     * @param v Instance of the View storing the click event it received.
     */
    @Override
    protected void pttToggle_onClick(View v) {
        // Persisted, so later starts of any such activity also close immediately.
        Repository.getPersistentManager().setBoolean(this, "PTT_BUTTON_SHOWN", false);
        finish();
    }

}
