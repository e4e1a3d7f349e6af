/*
 * Waiting screen for when the shift's break status is not yet known. Each onStart registers a
 * receiver for shift-info change broadcasts and checks the shift at once; as soon as the status is
 * known it opens frm_break in end or start mode according to inBreak, forwards its result and
 * finishes. The receiver lives only from onStart to onStop. NFC strips can start or end a break
 * directly, and an idle countdown read from the "IDLE_CLOSE_DELAY" setting starts at creation.
 */
package com.nortedor.mpost.ui2;

import app.listeners.BreakMenuClickListener;
import app.listeners.StatusBarActivity;
import app.model4.ShiftInfo;
import app.model4.StripRecord;
import app.bus.MPostHelper;
import app.ids.StringIds;
import app.util.NfcPayloadParser;
import app.sync.BreakManager;
import app.sync.ShiftManager;
import app.sync.SoundPlayer;
import app.sync.TranslationManager;
import app.util.ServiceLocator;
import app.util.StringUtils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public class frm_break_menu extends StatusBarActivity {

	/**
	 * Ignores every broadcast except the shift-info change and then retries opening the break
	 * screen.
	 */
	public final class ShiftInfoReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			if (StringUtils.hasAction(intent, "Broadcast.SHIFTINFO_CHANGE")) {
				frm_break_menu.this.openBreakScreen();
			}
		}
	}

	public static final int DEFAULT_STATE = 0;

	public ShiftInfoReceiver shiftReceiver;

	@Override
	public final void onTagDiscovered(final String uid, final String reversedUid) {
		StripRecord strip = MPostHelper.findReference(uid);
		if (strip == null && ServiceLocator.persistentConfig.hasKey(this, "AcceptReversedTagID")) {
			strip = MPostHelper.findReference(NfcPayloadParser.reverseHexPairs(uid));
		}
		final String stripType = strip != null ? strip.stripType : null;
		final String normalizedType = stripType != null ? stripType : "";

		if (normalizedType.equals("StartPauseStrip")) {
			BreakManager.startBreak(strip.extraThree, strip.objectId);
			SoundPlayer.playAlert(this);
			final Intent notificationIntent = new Intent(this, frm_notification.class);
			notificationIntent.putExtra("IconResourceID", 2131165391);
			notificationIntent.putExtra("Text", strip.extraOne);
			notificationIntent.putExtra("Title", TranslationManager.getTranslation(StringIds.mview_log_entry_break_start));
			this.startActivity(notificationIntent);
			this.finish();
		} else if (normalizedType.equals("EndPauseStrip")) {
			// Unlike frm_break, ending a break here is not gated by BreakManager.canStartBreak.
			BreakManager.endBreak(null);
			SoundPlayer.playAlert(this);
			final Intent notificationIntent = new Intent(this, frm_notification.class);
			notificationIntent.putExtra("IconResourceID", 2131165392);
			notificationIntent.putExtra("Text", TranslationManager.getTranslation(StringIds.mview_log_entry_break_end));
			notificationIntent.putExtra("Title", TranslationManager.getTranslation(StringIds.mview_log_entry_break_end));
			this.startActivity(notificationIntent);
			this.finish();
		}
	}
	@Override
	public final void onPopupClick(final View clickedView) {
		this.setResult(RESULT_CANCELED);
		this.finish();
	}
	public final void openBreakScreen() {
		final ShiftInfo shiftInfo = ShiftManager.getCurrentShift(this);
		// With no shift or an unknown status the menu stays open and waits for the next broadcast.
		if (shiftInfo != null && shiftInfo.breakStatusKnown) {
			final Intent breakIntent = new Intent(this, frm_break.class);
			breakIntent.putExtra("ShouldCloseBreak", shiftInfo.inBreak);
			// FLAG_ACTIVITY_FORWARD_RESULT hands this activity's result target to frm_break, so
			// its setResult reaches the original caller.
			breakIntent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
			this.startActivity(breakIntent);
			this.finish();
		}
	}
	@Override
	public void onBackPressed() {
		this.setResult(RESULT_CANCELED);
		this.finish();
	}
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		this.setContentView(2131427494);
		super.onCreate(savedInstanceState);
		this.setStatusResource(StringIds.mpost_menu_leftdrawer_break_start_end);
		this.featureFlags.breakDialog = false;
		this.featureFlags.breakPopup = false;
		final View closeButton = this.findViewById(2131230941);
		final View startButton = this.findViewById(2131232240);
		final View cancelButton = this.findViewById(2131231180);
		final TextView titleText = (TextView) this.findViewById(2131232499);
		titleText.setText(StatusBarActivity.currentUserLabel());
		closeButton.setOnClickListener(new BreakMenuClickListener(this, 0));
		startButton.setOnClickListener(new BreakMenuClickListener(this, 1));
		cancelButton.setOnClickListener(new BreakMenuClickListener(this, 2));
		// readIntOrZero returns 0 when the setting is absent.
		this.startCountdown(ServiceLocator.persistentConfig.readIntOrZero(this, "IDLE_CLOSE_DELAY"));
	}

	@Override
	public void onDestroy() {
		if (this.shiftReceiver != null) {
			StringUtils.unregisterReceiver(this, this.shiftReceiver);
			this.shiftReceiver = null;
		}
		super.onDestroy();
	}
	@Override
	public void onStart() {
		super.onStart();
		// Any earlier receiver is dropped first so the broadcast is never registered twice.
		if (this.shiftReceiver != null) {
			StringUtils.unregisterReceiver(this, this.shiftReceiver);
			this.shiftReceiver = null;
		}
		this.shiftReceiver = new ShiftInfoReceiver();
		StringUtils.registerReceiver(this, "Broadcast.SHIFTINFO_CHANGE", this.shiftReceiver);
		// Checks at once, since the status may already be known and the broadcast only reports
		// later changes.
		this.openBreakScreen();
	}
	@Override
	public void onStop() {
		// Unregistering here means shift changes are not acted on while the screen is hidden.
		if (this.shiftReceiver != null) {
			StringUtils.unregisterReceiver(this, this.shiftReceiver);
			this.shiftReceiver = null;
		}
		super.onStop();
	}

}
