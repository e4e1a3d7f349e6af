/*
 * Shows a live countdown of the tertiary timer's remaining time. onCreate shows the first value or
 * finishes at once if there is no timer. While the screen is visible, a RefreshTask started in
 * onStart polls every 100 ms and has showRemaining re-render the text on the UI thread. The task
 * ends when the timer disappears, which closes the screen, or when onStop cancels it.
 */
package com.nortedor.mpost.ui2;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.nortedor.mpost.R;

import app.alarm.ValviRoTimer;
import app.listeners.StatusBarActivity;
import app.missions.ClickDispatcher;
import app.util.TrackingService;
import app.ids.StringIds;
import app.util.ServiceLocator;

/**
 * Shows the remaining time of the timer from getTertiaryTimer and closes once that returns null.
 * Back is disabled.
 */
public class frm_lwp_urgent_timer extends StatusBarActivity
{
	public static final int NONE = 0;

	public TextView timerText;

	public RefreshTask refreshTask;
	
	public final class RefreshTask extends AsyncTask<Void, Void, Void>
	{
		public final TrackingService manager =  ServiceLocator.trackingService;

		@Override
		public final Void doInBackground(Void... params)
		{
			// The loop exits on cancellation, when the timer is gone, or when cancel(true)
			// interrupts the sleep.
			while(!isCancelled())
			{
				TrackingService.SyncSink uploader = manager.getTertiaryTimer();

				// Stop once there is no timer anymore.
				if(uploader == null)
				{
					break;
				}

				publishProgress();

				try
				{
					Thread.sleep(100);
				}
				catch(InterruptedException e)
				{
					break;
				}
			}
			
			return null;
		}

		@Override
		public final void onPostExecute(Void r)
		{
			// AsyncTask skips onPostExecute after cancellation, so finish runs only when the loop
			// saw the timer vanish, not after onStop.
			TrackingService.SyncSink uploader = manager.getTertiaryTimer();

			if(uploader == null)
			{
				finish();
			}

			refreshTask = null;
		}

		@Override
		public final void onProgressUpdate(Void... params)
		{
			// The timer is read again here because it may have become null since doInBackground
			// checked it; showRemaining then clears the text.
			TrackingService.SyncSink uploader = manager.getTertiaryTimer();

			showRemaining(uploader);
		}
	}

	@Override
	public final void onCreate(Bundle state)
	{
		setContentView(R.layout.frm_lwp_urgent_timer);

		super.onCreate(state);

		setStatusResource(StringIds.mpost_lwp_urgent_timer_title);

		hideActionButton();
		hideValviRo = true;

		featureFlags.reset();

		View cancelButton = findViewById(R.id.timerCancelButton);

		timerText = (TextView)findViewById(R.id.timerText);

		cancelButton.setOnClickListener(new ClickDispatcher(12, this));

		TrackingService manager =  ServiceLocator.trackingService;

		TrackingService.SyncSink uploader = manager.getTertiaryTimer();

		// If no uploader is found, finish the activity right away.
		if(uploader == null)
		{
			finish();
		}
		else
		{
			showRemaining(uploader);
		}
	}

	public final void showRemaining(TrackingService.SyncSink uploader)
	{
		String s;

		if(uploader != null)
		{
			int duration = ((ValviRoTimer)uploader).remainingSeconds(this);

			// Worked examples: 3725 s gives 1, 2 and 5, shown as "1:02:05"; 65 s gives "1:05"; 5 s
			// gives "05".
			int hrs = duration / 3600;
			int mins = duration % 3600 / 60;
			int secs = duration % 60;

			// Only the hours figure is capped at 99; minutes and seconds still come from the full
			// duration.
			if(hrs > 99)
			{
				hrs = 99;
			}

			s = "";

			if(hrs > 0)
			{
				s += String.valueOf(hrs) + ":";
			}

			if(mins > 0 || hrs > 0)
			{
				if(hrs > 0 && mins < 10)
				{
					s += "0";
				}

				s += String.valueOf(mins) + ":";
			}

			if(secs < 10)
			{
				s += "0";
			}

			s += String.valueOf(secs);
		}
		else
		{
			s = null;
		}

		timerText.setText(s);
	}

	@Override
	public final void onStart()
	{
		super.onStart();

		RefreshTask refreshTask = this.refreshTask;

		// Any earlier task is cancelled so that only one task polls and writes refreshTask.
		if(refreshTask != null)
		{
			refreshTask.cancel(true);

			this.refreshTask = null;
		}

		this.refreshTask = new RefreshTask();

		// The thread-pool executor keeps this endless loop from blocking tasks on the default
		// serial executor.
		this.refreshTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	@Override
	public final void onStop()
	{
		RefreshTask refreshTask = this.refreshTask;

		if(refreshTask != null)
		{
			refreshTask.cancel(true);

			this.refreshTask = null;
		}

		super.onStop();
	}

	@Override
	public final void onBackPressed()
	{
		// Do nothing when back button is pressed.
	}
}
