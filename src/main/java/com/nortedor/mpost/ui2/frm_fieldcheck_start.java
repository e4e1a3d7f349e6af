/*
 * Shows one field check with its checklist name and scheduled date. The check is either loaded
 * from the FieldCheckId extra or, when UnscheduledFieldCheck is set, built in memory from
 * FieldCheckListId and the session user, using the current date. Confirm clears any earlier
 * result, saves, and opens frm_fieldcheck_main with the record key and the unscheduled flag. Back
 * or popup close returns to the unscheduled or scheduled select list unless DontReturnToSelect is
 * set, deleting an unscheduled check first. If no check can be obtained, the screen finishes at
 * once.
 */
package com.nortedor.mpost.ui2;

import com.nortedor.mpost.R;

import app.sync.SessionManager;
import app.model4.FieldCheckList;
import app.model4.Session;
import app.bus.MPostHelper;
import app.ids.StringIds;
import app.model2.FieldCheck;
import app.model2.YesNoField;
import app.listeners.NfcStatusChecker;
import app.listeners.StatusBarActivity;
import app.util.StringUtils;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import java.util.Collection;
import java.util.HashMap;

/**
 * This screen is where a user can begin working on a specific
 * fieldcheck or start an unscheduled one.
 */
public class frm_fieldcheck_start extends StatusBarActivity {

    public TextView titleView;
    public TextView dateView;
    public TextView noteView;
    public View confirmButton;
    public View backButton;
    public FieldCheck fieldCheck;

    @Override
    public final void onPopupClick(View view) {
        Intent intent = null;
        // When DontReturnToSelect is set, the screen only finishes, for example after auto
        // selection in frm_fieldcheck_select.
        if (!savedExtras.getBoolean("DontReturnToSelect")) {
            if (savedExtras.getBoolean("UnscheduledFieldCheck")) {
                // Backing out of an unscheduled start discards the check built in onCreate before
                // its list reopens.
                fieldCheck.delete();
                intent = new Intent(this, frm_unscheduledfieldcheck_select.class);
            }
            else {
                intent = new Intent(this, frm_fieldcheck_select.class);
            }
            startActivity(intent);
        }
        finish();
    }

    @Override
    public final void onCreate(Bundle savedState) {
        setContentView(R.layout.fieldcheck_start);
        super.onCreate(savedState);
        // Setup
        setStatusResource(StringIds.mpost_menu_leftdrawer_fieldcheck);
        titleView = (TextView)findViewById(R.id.ListItemName);
        dateView = (TextView)findViewById(R.id.ListItemDate);
        noteView = (TextView)findViewById(R.id.Note);
        confirmButton = findViewById(R.id.ConfirmButton);
        backButton = findViewById(R.id.BackButton);
        // Bind actions
        confirmButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Reset all fields
                app.model4.FieldCheck record = (app.model4.FieldCheck) fieldCheck.entity;
                // The real date, requirement, comment and officer are cleared so that a restarted
                // check begins blank.
                record.realDateUtc = null;
                fieldCheck.requirement = null;
                record.comment = null;
                record.officerId = null;
                // Each stored answer is deleted first, and only then is the in-memory answer map
                // dropped.
                for (YesNoField answer : fieldCheck.getValues().values()) {
                    answer.delete();
                }
                fieldCheck.valuesByKey = null;
                fieldCheck.save();
                // Navigate to checks form
                Intent intent = new Intent(frm_fieldcheck_start.this, frm_fieldcheck_main.class);
                intent.putExtra("FieldCheckId", fieldCheck.getRecordKey());
                // The unscheduled flag is forwarded so the main form knows how the check was
                // created.
                intent.putExtra("UnscheduledFieldCheck", savedExtras.getBoolean("UnscheduledFieldCheck"));
                startActivity(intent);
                finish();
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                onPopupClick(view);
            }
        });
        // Get the entity
        if (savedExtras.getBoolean("UnscheduledFieldCheck")) {
            String fieldCheckListId = savedExtras.getString("FieldCheckListId");
            Session session = SessionManager.getSession();
            // A blank list id or a missing session leaves fieldCheck null, which finishes the
            // screen below.
            if (!StringUtils.isBlank(fieldCheckListId) && session != null) {
                app.model4.FieldCheck entity = new app.model4.FieldCheck();
                entity.isUnscheduled = true;
                // An unscheduled check uses the current date as its scheduled date, and that date
                // is what the date view shows.
                entity.scheduledDateUtc = StringUtils.currentDate(this);
                entity.fieldCheckListId = fieldCheckListId;
                entity.supervisorId = session.userId;
                fieldCheck = new FieldCheck(entity);
            }
        }
        else {
            String savedFieldId = savedExtras.getString("FieldCheckId");
            // A missing FieldCheckId becomes an empty string before the lookup.
            if (savedFieldId == null)
                savedFieldId = "";
            fieldCheck = (FieldCheck) MPostHelper.instantiateWithString(FieldCheck.class, savedFieldId);
        }
        if (fieldCheck != null) {
            // Set the fields
            titleView.setText(((FieldCheckList) fieldCheck.getCheckList().entity).name);
            String dateText = MPostHelper.formatTime(((app.model4.FieldCheck) fieldCheck.entity).scheduledDateUtc);
            dateView.setText(dateText);
            noteView.setText(null);
            // Only prompt on a fresh start
            if (savedState == null) {
                NfcStatusChecker.promptEnableNfc(this);
            }
        }
        else {
            finish();
        }
    }

    @Override
    public final void onBackPressed() {
        // Back follows the same navigation as the popup close, including the delete for
        // unscheduled checks.
        onPopupClick(null);
        // Don't call base
    }

}
