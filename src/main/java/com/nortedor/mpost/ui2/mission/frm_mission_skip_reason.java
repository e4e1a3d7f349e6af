package com.nortedor.mpost.ui2.mission;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import app.ui.callbacks.SearchTextWatcher;
import app.ui.callbacks.SkipReasonClickListener;
import com.nortedor.mpost.R;
import app.ids.StringIds;
import app.listeners.StatusBarActivity;

/**
 * Screen for entering a skip reason. The boolean extra "mission_skip_reason_required_key" sets
 * reasonRequired.
 */
public class frm_mission_skip_reason extends StatusBarActivity {
    public static final int NO_RESULT = RESULT_CANCELED;

    public View confirmButton, cancelButton;
    public EditText reasonInput;

    public boolean reasonRequired;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.frm_mission_skip_reason);

        super.onCreate(savedInstanceState);

        setStatusResource(StringIds.mpost_missions_skip_task);

        featureFlags.mission = false;

        reasonInput = findViewById(R.id.mission_skip_reason_input);
        confirmButton = findViewById(R.id.mission_skip_confirm_button);
        cancelButton = findViewById(R.id.mission_skip_cancel_button);

        reasonRequired = savedExtras.getBoolean("mission_skip_reason_required_key");

        // Confirm starts disabled only when a reason is required. Otherwise the user can confirm
        // with an empty reason.
        confirmButton.setEnabled(!reasonRequired);

        reasonInput.addTextChangedListener(new SearchTextWatcher(this, 0));
        confirmButton.setOnClickListener(new SkipReasonClickListener(this, 0));
        cancelButton.setOnClickListener(new SkipReasonClickListener(this, 1));
    }

    @Override
    public final void onPopupClick(View view) {
        onBackPressed();
    }

    @Override
    public final void onBackPressed() {
        super.onBackPressed();
        setResult(NO_RESULT);
    }
}
