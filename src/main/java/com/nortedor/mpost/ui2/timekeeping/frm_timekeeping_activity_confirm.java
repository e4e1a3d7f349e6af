/*
 * Confirmation screen for registering a timekeeping activity. It reads a contract id from the
 * launching intent and looks up the contract, its activity and its client through FormSyncHelper.
 * It stores them on a ContractDetailsViewModel and shows the activity name and the client name.
 * The screen finishes at once when the id is null or empty or no contract matches. The result is
 * preset to RESULT_CANCELED, and the confirm and cancel buttons pass control to
 * ConfirmSubmitListener and ConfirmCancelListener.
 */
package com.nortedor.mpost.ui2.timekeeping;

import app.sync.FormSyncHelper;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import app.listeners.StatusBarActivity;
import app.ids.StringIds;
import app.activity.ContractDetailsViewModel;
import app.model4.ActivityContract;
import app.timekeeping.ConfirmSubmitListener;
import app.timekeeping.ConfirmCancelListener;

import com.nortedor.mpost.R;

public class frm_timekeeping_activity_confirm extends StatusBarActivity {

    public static final int defaultMode = 0;

    public ContractDetailsViewModel viewModel;
    public TextView nameText;
    public TextView addressText;
    public View confirmButton;
    public View cancelButton;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.mpost_timekeeping_activity_confirm);
        super.onCreate(savedInstanceState);
        setStatusResource(StringIds.mpost_menu_leftdrawer_timekeeping);
        // Preset so that closing by back, by popup or by an early finish reports cancelled unless
        // a listener later sets another result.
        setResult(RESULT_CANCELED);

        nameText = (TextView) findViewById(R.id.timekeeping_activity_name);
        addressText = (TextView) findViewById(R.id.timekeeping_activity_address);
        confirmButton = findViewById(R.id.timekeeping_button_confirm_register);
        cancelButton = findViewById(R.id.timekeeping_button_confirm_cancel);

        viewModel = new ViewModelProvider(this).get(ContractDetailsViewModel.class);

        Intent intent = getIntent();
        String contractId = intent.getStringExtra("contract_id_key");
        if (contractId != null && !contractId.isEmpty()) {
            viewModel.contractId = contractId;
            ActivityContract contract = FormSyncHelper.findTypeById(contractId);
            if (contract != null) {
                viewModel.activity = FormSyncHelper.findEntityById(contract.activityId);
                viewModel.client = FormSyncHelper.findCategoryById(contract.clientId);
                // The name text comes from the activity found by the contract's activityId, and
                // the address text comes from the name of the client found by its clientId.
                nameText.setText(viewModel.activity.activityName);
                addressText.setText(viewModel.client.name);
            } else {
                finish();
            }
        } else {
            finish();
        }
        // finish() does not return from onCreate, so these listeners are attached even on the
        // early-finish paths above.
        confirmButton.setOnClickListener(new ConfirmSubmitListener(this));
        cancelButton.setOnClickListener(new ConfirmCancelListener(this));
    }

    @Override
    public final void onPopupClick(View anchor) {
        finish();
    }
}
