/*
 * Pop-up for starting or ending a shift, by button or by scanning an NFC tag. A scanned hex id is
 * looked up as a strip record, and the record's type decides whether to start or end a shift.
 * Preference keys in persistentConfig decide whether a start needs a picture, a GPS check, or the
 * change-site flow. While started, the screen listens for shift-info broadcasts; refreshState
 * forwards to frm_shift as soon as the shift status is known, asking it to close the shift when
 * one is open.
 */
package com.nortedor.mpost.ui2;

import app.bus.MPostHelper;
import app.ids.StringIds;
import app.listeners.StatusBarActivity;
import app.model4.ShiftInfo;
import app.model4.StripRecord;
import app.util.NfcPayloadParser;
import app.sync.ShiftManager;
import app.sync.SoundPlayer;
import app.sync.TranslationManager;
import app.util.PrefStore;
import app.util.ServiceLocator;
import app.util.StringUtils;
import app.util.TrackPoint;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.nortedor.mpost.R;

public class frm_shift_menu extends StatusBarActivity
{
    public final static int DEFAULT_INT = 0;

    public ShiftChangeReceiver shiftChangeReceiver;

    @Override
    public final void onTagDiscovered(String hexId, String data)
    {
        final Context ctx = this;
        PrefStore s = ServiceLocator.persistentConfig;

        StripRecord strip = MPostHelper.findReference(hexId);
        // The reversed-id lookup is tried only when the first lookup finds nothing and the
        // AcceptReversedTagID key is set.
        if (strip == null && s.hasKey(ctx, "AcceptReversedTagID")) {
            strip = MPostHelper.findReference(NfcPayloadParser.reverseHexPairs(hexId));
        }

        String stripType = null;
        if (strip != null) {
            stripType = strip.stripType;
        }
        // A missing record or type becomes an empty string. Tags of any other type then match
        // neither branch, and the pop-up stays open.
        if (stripType == null) {
            stripType = "";
        }
        if (stripType.equals("StartShiftTag")) {
            // The tag alone starts the shift when tag-only mode is set or no start picture is
            // required. Otherwise frm_shift opens for the picture flow.
            if (s.hasKey(ctx, "MobileStartEndShiftWithTagOnly") || !s.hasKey(ctx, "START_SHIFT_WITH_PICTURE")) {

                ShiftManager.GpsCheckResult result = ShiftManager.checkStartShiftGps(ShiftManager.parseStartShiftGpsConstraint(ctx));
                // Outside the allowed GPS range, the shift is not started here; frm_shift opens
                // instead, and no alert sound plays.
                if (!result.withinRange) {
                    startActivity(new Intent(ctx, frm_shift.class));
                } else {
                    // In change-site mode, the GPS point is passed encoded under GpsLocation, and
                    // frm_shift_changesite_start decodes it. Otherwise the shift starts directly
                    // with only the location, and a notification screen confirms it.
                    if (s.hasKey(ctx, "CHANGE_SITE_AUTOMATICALLY")) {
                        TrackPoint gpsLocation = result.location;
                        Intent it = new Intent(ctx, frm_shift_changesite_start.class);
                        it.putExtra("GpsLocation", gpsLocation != null ? gpsLocation.encode() : null);
                        startActivity(it);
                    } else {
                        ShiftManager.startShift(false, null, null, result.location, null);
                        Intent it = new Intent(ctx, frm_notification.class);
                        it.putExtra("IconResourceID", 2131165407);
                        it.putExtra("Text", TranslationManager.getTranslation(StringIds.mview_log_entry_shift_start));
                        it.putExtra("Title", TranslationManager.getTranslation(StringIds.mview_log_entry_shift_start));
                        startActivity(it);
                    }
                    SoundPlayer.playAlert(ctx);
                }
            } else {
                Intent shiftPictureIntent = new Intent(ctx, frm_shift.class);
                startActivity(shiftPictureIntent);
            }

            // Any start tag closes the pop-up, whichever screen it opened.
            finish();
        } else if (stripType.equals("EndShiftTag")) {
            // An end tag ends the shift at once, with no GPS or picture check.
            ShiftManager.endShift();
            SoundPlayer.playAlert(ctx);

            {
                Intent it = new Intent(ctx, frm_notification.class);
                it.putExtra("IconResourceID", 2131165406);
                it.putExtra("Text", TranslationManager.getTranslation(StringIds.mview_log_entry_shift_end));
                it.putExtra("Title", TranslationManager.getTranslation(StringIds.mview_log_entry_shift_end));
                startActivity(it);
            }

            finish();
        }
    }

    @Override
    public final void onPopupClick(View view)
    {
        finish();
    }

    public final void refreshState()
    {
        Context ctx = this;
        ShiftInfo state = ShiftManager.getCurrentShift(ctx);
        // Acts only once the shift status is known. ShouldCloseShift takes inShift, so an open
        // shift leads to closing it and no open shift leads to starting one.
        if (state != null && state.shiftStatusKnown) {
            Intent it = new Intent(ctx, frm_shift.class);
            it.putExtra("ShouldCloseShift", state.inShift);
            startActivity(it);
            finish();
        }
    }

    @Override
    public final void onBackPressed()
    {
        finish();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        setContentView(R.layout.layout_shift_menu);
        super.onCreate(savedInstanceState);
        setStatusResource(StringIds.mpost_menu_leftdrawer_shift_start_end);

        View closePopupButton = findViewById(R.id.frm_generic_popup_closebutton);
        View startShiftButton = findViewById(R.id.frm_shift_menu_start);
        View closeShiftButton = findViewById(R.id.frm_shift_menu_end);
        TextView nameLabel = (TextView) findViewById(R.id.frm_shift_menu_name);

        nameLabel.setText(StatusBarActivity.currentUserLabel());

        closePopupButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                finish();
            }
        });
        startShiftButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                Context ctx = frm_shift_menu.this;
                startActivity(new Intent(ctx, frm_shift.class));
                finish();
            }
        });
        closeShiftButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                Context ctx = frm_shift_menu.this;
                Intent it = new Intent(ctx, frm_shift.class);
                it.putExtra("ShouldCloseShift", true);
                startActivity(it);
                finish();
            }
        });

        PrefStore s = ServiceLocator.persistentConfig;
        // An unset IDLE_CLOSE_DELAY is read as 0.
        startCountdown(s.readIntOrZero(this, "IDLE_CLOSE_DELAY"));
    }

    @Override
    public final void onDestroy()
    {
        ShiftChangeReceiver receiver = shiftChangeReceiver;
        if (receiver != null) {
            StringUtils.unregisterReceiver(this, receiver);
            shiftChangeReceiver = null;
        }
        super.onDestroy();
    }

    @Override
    public final void onStart()
    {
        super.onStart();

        // Any earlier receiver is dropped before registering, so repeated onStart calls never
        // leave two receivers registered.
        ShiftChangeReceiver receiver = shiftChangeReceiver;
        if (receiver != null) {
            StringUtils.unregisterReceiver(this, receiver);
            shiftChangeReceiver = null;
        }
        StringUtils.registerReceiver(this, "Broadcast.SHIFTINFO_CHANGE", shiftChangeReceiver = new ShiftChangeReceiver());

        // Checked right after registering so a status already known when the screen appears is
        // acted on at once, not only on the next broadcast.
        refreshState();
    }

    @Override
    public final void onStop()
    {
        // The receiver is unregistered when the screen stops, so refreshState does not navigate
        // away from a hidden screen.
        ShiftChangeReceiver receiver = shiftChangeReceiver;
        if (receiver != null) {
            StringUtils.unregisterReceiver(this, receiver);
            shiftChangeReceiver = null;
        }
        super.onStop();
    }

    public final class ShiftChangeReceiver extends BroadcastReceiver
    {
        @Override
        public final void onReceive(Context context, Intent intent)
        {
            // Only the shift-info action triggers a refresh.
            if (StringUtils.hasAction(intent, "Broadcast.SHIFTINFO_CHANGE")) {
                refreshState();
            }
        }
    }
}
