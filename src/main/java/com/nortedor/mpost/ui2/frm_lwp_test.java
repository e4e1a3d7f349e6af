package com.nortedor.mpost.ui2;

import app.sync.AppBootstrap;
import app.sync.SessionManager;
import app.sync.SoundPlayer;
import app.sync.TranslationManager;

import app.model4.LwpTestPerformed;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.nortedor.mpost.R;
import com.nortedor.mpost.queued.action.EndLWPTestQAE;

import app.alarm.AlarmState;
import app.bus.MPostHelper;
import app.dialog.ActionClickListener;
import app.ids.StringIds;
import app.listeners.StatusBarActivity;
import app.listeners.TextViewFactory;
import app.listeners.TimerDialogClickListener;
import app.ui.callbacks.DialogDismissListener;
import app.util.DeviceUtils;
import app.util.Pair;
import app.util.ServiceLocator;
import app.util.StringUtils;
import app.util.TrackingService;

import java.util.ArrayList;
import java.util.Date;

/**
 * Screen that starts a test session in a background task, then shows each alarm code's result as
 * change broadcasts arrive. TestState is handed over through onRetainCustomNonConfigurationInstance and getLastCustomNonConfigurationInstance, so
 * a running test or init task survives activity recreation.
 */
public class frm_lwp_test extends StatusBarActivity
{
	public static final int NONE = 0;

	public TestState testState;

	public View progressLayout, loadingLayout, actionLayout, resultLayout;

	public TextSwitcher statusSwitcher;

	public TextView statusText4;

	public TextView upperText, nextText;

	public View iconLayout;

	public TextView titleText, summaryText;

	public ImageView iconView;

	public ChangeReceiver changeReceiver;

	/**
	 * Outlives the activity instance. Its initTask points back to at most one activity, cleared in
	 * onRetainCustomNonConfigurationInstance and reattached in onCreate.
	 */
	public final class TestState
	{
		public InitTask initTask;

		public boolean active;

		public TrackingService.SyncSource workerState;
	}

	/**
	 * The activity field is null while no activity is attached. Callbacks then touch no views, so
	 * results written to this task go unseen.
	 */
	public final class InitTask extends AsyncTask<Void, Void, Void>
	{
		public frm_lwp_test activity;

		public int errorMessageId;

		// Result data
		public boolean succeeded;

		public int stage;

		public boolean finished;

		public TrackingService.SyncSource result;

		@Override
		public final Void doInBackground(Void... params)
		{
			try
			{
				stage = 1;
				// Replaces the generic mpost_error set by startInitialization. From here on any
				// failure, including a refused canStartTest, reports the initialize error.
				errorMessageId = StringIds.mpost_lwp_test_initialize_error;
				publishProgress();

				frm_lwp_test activity = this.activity;

				if (activity != null)
				{
					String userId = SessionManager.getUserId();
					// Monotonic clock value used only as a session id for createSender, not as a
					// time of day.
					long sessionId = System.nanoTime();

					int testId = StringUtils.toTestId(StringUtils.buildTestKey(activity));

					if (ServiceLocator.syncInfo.canStartTest(testId, userId))
					{
						// Attempt creating worker state...
						result = null;

						// A cancelled task skips creating the sender, leaving result null, so the
						// backend is still told the session ended.
						if(!isCancelled())
						{
							// Look up the configured dispatch number for the test
							String dispatchNumber = ServiceLocator.persistentConfig.readString(activity, "DISPATCH_LWP_NUMBER");

							result = ServiceLocator.trackingService.createSender(sessionId, activity, dispatchNumber);
						}

						// If no worker state could be created then creation failed, so inform the backend
						if(result == null)
						{
							// Inform the backend that the session failed to begin
							EndLWPTestQAE action = new EndLWPTestQAE();
							action.testId = StringUtils.toTestId(StringUtils.buildTestKey(activity));

							MPostHelper.requestUpload(action);
						}
						else
						{
							// Otherwise mark the session as an active one
							succeeded = true;
						}
                    }
				}
			}
			catch (Exception e)
			{
				// Exceptions are only logged. succeeded is assigned last, so any throw leaves it
				// false and the error status is shown.
				AppBootstrap.getLogger().severe(e.toString());
			}

			return null;
		}

		@Override
		public final void onPostExecute(Void r)
		{
			// Set first so the check below never cancels this task, which is normally the one held
			// in testState.initTask.
			finished = true;

			frm_lwp_test activity = this.activity;

			if(activity != null)
			{
				boolean succeeded = this.succeeded;
				int errorMessageId = this.errorMessageId;

				TrackingService.SyncSource result = this.result;

				TestState testState = activity.testState;

				// Clearing the reference lets onPopupClick finish the screen and keeps onCreate
				// from treating initialization as still running.
				InitTask initTask = testState.initTask;

				// Discard the current initializer reference.
				if(initTask != null)
				{
					initTask.activity = null;

					if(!initTask.finished)
					{
						initTask.cancel(true);
					}

					testState.initTask = null;
				}

				// Proceed with the test if a session was created successfully, or show an error message.
				if(succeeded)
				{
					testState.active = true;
					testState.workerState = result;

					activity.resultLayout.setVisibility(View.VISIBLE);
					activity.progressLayout.setVisibility(View.GONE);

					activity.updateResultView();

					// Guard against a second registration, since onStart also registers when the
					// test is active.
					if(activity.changeReceiver == null)
					{
						activity.changeReceiver = activity.new ChangeReceiver();

						StringUtils.registerReceiver(activity, "IValviRoManager.TEST_CHANGE", activity.changeReceiver);
					}
				}
				else
				{
					activity.showStatus(errorMessageId);
				}
			}
		}

		@Override
		public final void onProgressUpdate(Void... params)
		{
			// Update user interface with a different status
			int stringId;

			int stage = this.stage;

			// Only stage 1 has a status text. Any other stage maps to 0 and leaves the switcher
			// unchanged.
			switch(stage)
			{
				default:
					stringId = 0;
					break;
				case 1:
					stringId = StringIds.mpost_lwp_test_initialize;
					break;
			}

			if(stringId != 0)
			{
				frm_lwp_test activity = this.activity;

				if(activity != null)
				{
					activity.statusSwitcher.setText(TranslationManager.getTranslation(stringId));
				}
			}
		}
	}

	public final class ChangeReceiver extends BroadcastReceiver
	{
		@Override
		public final void onReceive(Context context, Intent intent)
		{
			if(StringUtils.matchesAction(intent, "IValviRoManager.TEST_CHANGE"))
			{
				// A missing extra counts as no acknowledgment. The view is refreshed on every
				// matching broadcast, with or without the alert.
				boolean acknowledgmentReceived = intent.getBooleanExtra("IValviRoManager.TEST_ACKNOWLEDGMENT_RECEIVED", false);

				if(acknowledgmentReceived)
				{
					SoundPlayer.playAlert(context);
				}

				updateResultView();
			}
		}
	}

	@Override
	public final void onPopupClick(View v)
	{
		TestState testState = this.testState;

		// Ask for confirmation while the test is running;
		// otherwise leave unless the initialization is still in progress
		if(testState.active)
		{
			AlertDialog.Builder d = new AlertDialog.Builder(this);

			d.setCancelable(true);
			d.setTitle(TranslationManager.getTranslation(StringIds.mpost_lwp_test_abort_confirm));

			d.setPositiveButton(TranslationManager.getTranslation(StringIds.mpost_yes), new ActionClickListener(6, this));
			d.setNegativeButton(TranslationManager.getTranslation(StringIds.mpost_no), new DialogDismissListener(14));

			d.create().show();
		}
		else
		{
			if(testState.initTask == null)
			{
				finish();
			}
		}
	}
	
	public final void startInitialization()
	{
		// Cancel any existing init task
		InitTask initTask = this.testState.initTask;

		if(initTask != null)
		{
			// Detach before cancelling so a late callback of the old task cannot update this
			// activity.
			initTask.activity = null;

			if(!initTask.finished)
			{
				initTask.cancel(true);
			}

			this.testState.initTask = null;
		}

		// Prepare status text.
		statusSwitcher.setCurrentText(TranslationManager.getTranslation(StringIds.mpost_initialize_check_internet));

		boolean networkConnected = DeviceUtils.isNetworkConnected(this);

		// Check internet status
		if(!networkConnected)
		{
			// Update the visible layouts and input controls.
			showStatus(StringIds.mpost_no_internet);
		}
		else
		{
			// Hide the result layout and action button for now, and start the initialization.
			resultLayout.setVisibility(View.GONE);
			progressLayout.setVisibility(View.VISIBLE);

			loadingLayout.setVisibility(View.VISIBLE);
			actionLayout.setVisibility(View.GONE);

			// Create a new init task and start execution.
			TestState testState = this.testState;
			
			InitTask t = new InitTask();

			t.errorMessageId = StringIds.mpost_error;
			t.activity = this;

			t.result = null;

			t.succeeded = false;
			t.finished = false;
			
			testState.initTask = t;

			t.execute();
		}
	}

	public final void showStatus(int resId)
	{
		resultLayout.setVisibility(View.GONE);
		progressLayout.setVisibility(View.VISIBLE);

		loadingLayout.setVisibility(View.GONE);
		actionLayout.setVisibility(View.VISIBLE);

		statusText4.setText(TranslationManager.getTranslation(resId));
	}
	
	/**
	 * Called on each broadcast. With no worker state the screen closes, and past endTime the test
	 * ends and is discarded.
	 */
	public final void updateResultView()
	{
		TestState testState = this.testState;

		TrackingService.SyncSource state = testState.workerState;

		if(state == null)
		{
			finish();

			return;
		}

		AlarmState worker = (AlarmState)state;

		long now = System.nanoTime();
		long endTime = worker.endTime;

		// endTime must be on the System.nanoTime clock for this comparison to hold.
		if(now > endTime)
		{
			endTest(true);

			return;
		}

		int code = worker.getCurrentAction();

		// A negative code means no alarm is being tested yet. The icon is hidden and only the next
		// or done prompt shows.
		if(code < 0)
		{
			iconLayout.setVisibility(View.GONE);

			upperText.setVisibility(View.VISIBLE);
			nextText.setVisibility(View.GONE);

			int resId = worker.hasPending() ? StringIds.mpost_upper_next : StringIds.mpost_upper_done;

			upperText.setText(TranslationManager.getTranslation(resId));

			return;
		}
		else
		{
			iconLayout.setVisibility(View.VISIBLE);
		}

		boolean done = worker.isAcknowledged();

		boolean passed;

		// passed is read under the worker's lock, the same lock endTest holds while copying
		// results.
		synchronized(worker)
		{
			passed = worker.completed;
		}

		// Display messages depending on the last alarm code
		boolean showIcon = done;

		int icon = passed ? R.drawable.ic_done_green_48dp : R.drawable.ic_priority_high_red_48dp;

		// -1 leaves the text as it was, so codes without a case keep the previous title and
		// summary.
		int titleId = -1;
		int summaryId = -1;

		switch (code)
		{
			default:
				break;
			case 0:
				titleId = StringIds.mpost_lwp_test_fall_title;
				summaryId = StringIds.mpost_lwp_test_fall_summary;
				break;
			case 2:
				titleId = StringIds.mpost_lwp_test_idle_title;
				summaryId = StringIds.mpost_lwp_test_idle_summary;
				break;
			case 4:
				titleId = StringIds.mpost_lwp_test_tilt_title;
				summaryId = StringIds.mpost_lwp_test_tilt_summary;
				break;
			case 6:
				titleId = StringIds.mpost_lwp_test_impact_title;
				summaryId = StringIds.mpost_lwp_test_impact_summary;
				break;
			case 8:
				titleId = StringIds.mpost_lwp_test_panic_title;
				summaryId = StringIds.mpost_lwp_test_panic_summary;
				break;
			case 99:
				// The dispatch number check always shows its icon and counts as finished
				showIcon = true;

				icon = R.drawable.ic_done_green_48dp;

				titleId = StringIds.mpost_lwp_test_dispatchnumber_title;

				// The summary is built here and summaryId reset to -1 so the generic summary below
				// does not overwrite it. Failure reasons other than 1 and 2 get only the base
				// text.
				if(worker.completed)
				{
					summaryId = StringIds.mpost_lwp_test_dispatchnumber_passed_summary;
				}
				else
				{
					StringBuilder summary = new StringBuilder();

					summary.append(TranslationManager.getTranslation(StringIds.mpost_lwp_test_dispatchnumber_failed_summary));

					int failureReason = worker.errorCode;

					// Add a notice explaining the failure reason
					switch(failureReason)
					{
						case 1:
							summary.append("\n\n").append(TranslationManager.getTranslation(StringIds.mpost_lwp_test_dispatchnumber_failed_permission));
							break;
						case 2:
							summary.append("\n\n").append(TranslationManager.getTranslation(StringIds.mpost_lwp_test_dispatchnumber_failed_not_found));
							break;
					}

					summaryText.setText(summary.toString());

					// Set an icon for failure to be shown
					icon = R.drawable.ic_error_24dp;

					summaryId = -1;
				}

				// Forced true so the dispatch check, even when failed, shows the next or done
				// prompt instead of nextText.
				passed = true;

				break;
		}

		if(titleId != -1)
		{
			titleText.setText(TranslationManager.getTranslation(titleId));
		}

		if(summaryId != -1)
		{
			summaryText.setText(TranslationManager.getTranslation(summaryId));
		}

		iconView.setVisibility(showIcon ? View.VISIBLE : View.INVISIBLE);
		iconView.setImageResource(icon);

		// Set additional information depending on the state of the test
		if (!passed)
		{
			// Test failed
			upperText.setVisibility(View.GONE);
			nextText.setVisibility(View.VISIBLE);
		}
		else
		{
			// Test passed
			upperText.setVisibility(View.VISIBLE);
			nextText.setVisibility(View.GONE);

			int resId = worker.hasPending() ? StringIds.mpost_upper_next : StringIds.mpost_upper_done;

			upperText.setText(TranslationManager.getTranslation(resId));
		}
	}

	/**
	 * Uploads every code: reported results, the current one if not -1, and pending codes as
	 * failed. With discard true no local LwpTestPerformed record is kept. Release and finish
	 * happen even without worker state.
	 */
	public final void endTest(boolean discard)
	{
		TrackingService.SyncSource workerState = testState.workerState;
		
		if(workerState != null)
		{
			EndLWPTestQAE action = new EndLWPTestQAE();
			action.testId = StringUtils.toTestId(StringUtils.buildTestKey(this));

			AlarmState worker = (AlarmState)workerState;

			ArrayList<Pair<Integer, Boolean>> results;

			// Collect the reported results, the current one and the ones still pending
			synchronized(worker)
			{
				results = new ArrayList<>();

				int reportedCount = worker.completedActions.size();

				for(int i = 0; i < reportedCount; i++)
				{
					results.add((Pair)worker.completedActions.get(i));
				}

				if(worker.currentAction != -1)
				{
					results.add(new Pair(Integer.valueOf(worker.currentAction), Boolean.valueOf(worker.completed)));
				}

				int pendingCount = worker.pendingActions.size();

				for(int i = 0; i < pendingCount; i++)
				{
					Integer pendingCode = (Integer)worker.pendingActions.get(i);

					results.add(new Pair(pendingCode, Boolean.FALSE));
				}
			}

			// Cleared first so the action carries only this snapshot.
			action.results.clear();
			action.results.addAll(results);

			MPostHelper.requestUpload(action);

			if(!discard)
			{
				LwpTestPerformed model = new LwpTestPerformed();

				model.date = new Date();
				model.insertFromContext(this);
			}
		}

		if (changeReceiver != null)
		{
			StringUtils.unregisterReceiver(this, changeReceiver);

			changeReceiver = null;
		}

		// Release the tracking service
		ServiceLocator.trackingService.release();

		finish();
	}

	@Override
	public final void onCreate(Bundle state)
	{
		setContentView(R.layout.frm_lwp_test);

		super.onCreate(state);

		setStatusResource(StringIds.mpost_menu_leftdrawer_lwp_test);

		featureFlags.reset();

		progressLayout = findViewById(R.id.popupProgressLayout);

		statusSwitcher = (TextSwitcher)findViewById(R.id.statusSwitcher);

		loadingLayout = findViewById(R.id.progressLoadingLayout);
		actionLayout = findViewById(R.id.progressActionLayout);

		statusText4 = (TextView)findViewById(R.id.statusText4);

		View cancelButton = findViewById(R.id.cancelButton);

		resultLayout = findViewById(R.id.popupResultLayout);

		upperText = (TextView)findViewById(R.id.upperText);
		nextText = (TextView)findViewById(R.id.nextText);

		iconLayout = findViewById(R.id.popupTitleIconLayout);

		titleText = (TextView)findViewById(R.id.popupTitleText);
		summaryText = (TextView)findViewById(R.id.popupSummaryText);
		iconView = (ImageView)findViewById(R.id.popupTitleIcon);

		statusSwitcher.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_in));
		statusSwitcher.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_out));

		statusSwitcher.setFactory(new TextViewFactory(this, 2));

		cancelButton.setOnClickListener(new TimerDialogClickListener(this, 0));

		upperText.setOnClickListener(new TimerDialogClickListener(this, 1));
		nextText.setOnClickListener(new TimerDialogClickListener(this, 2));

		testState = (TestState)getLastCustomNonConfigurationInstance();

		TestState testState = this.testState;
		
		if(testState == null)
		{
			testState = new TestState();

			this.testState = testState;
		}

		// Re-associate initialization task with the layout, if there was one
		InitTask initTask = testState.initTask;

		if(initTask != null)
		{
			initTask.activity = this;
		}

		TrackingService manager = ServiceLocator.trackingService;

		// A null bundle means a fresh launch, so any earlier tracking session is released. On
		// recreation the running session is kept.
		if(state == null)
		{
			manager.release();
		}

		// Without permission, or while tracking runs or a retrier exists, the test cannot start.
		if(!manager.hasPermission(this) || manager.isRunning() || manager.getPrimaryTimer() != null)
		{
			finish();
		}
		else
		{
			if(testState.active)
			{
				// If a test is already running simply display the result notice layout...
				resultLayout.setVisibility(View.VISIBLE);
				progressLayout.setVisibility(View.GONE);

				updateResultView();

				if(changeReceiver == null)
				{
					changeReceiver = new ChangeReceiver();

					StringUtils.registerReceiver(this, "IValviRoManager.TEST_CHANGE", changeReceiver);
				}
			}
			else
			{
				// Only begin initialization if there is none running
				if (initTask == null)
				{
					startInitialization();
				}
			}
		}
	}

	@Override
	public final Object onRetainCustomNonConfigurationInstance()
	{
		TestState state = this.testState;
		
		InitTask initTask = state.initTask;

		if(initTask != null)
		{
			initTask.activity = null;
		}
		
		// Detached so the retained task holds no reference to the instance being torn down.
		return state;
	}

	@Override
	public final void onDestroy()
	{
		// Ensure the change receiver is unregistered.
		super.onDestroy();

		if(changeReceiver != null)
		{
			StringUtils.unregisterReceiver(this, changeReceiver);

			changeReceiver = null;
		}
	}

	@Override
	public final void onStart()
	{
		// Register the change receiver while the activity is visible
		super.onStart();

		TestState testState = this.testState;

		// Receivers are dropped in onStop, so broadcasts sent while hidden are missed.
		// Registration resumes only for an active test.
		if(testState.active && changeReceiver == null)
		{
			changeReceiver = new ChangeReceiver();

			StringUtils.registerReceiver(this, "IValviRoManager.TEST_CHANGE", changeReceiver);
		}
	}

	@Override
	public final void onStop()
	{
		// Unregister the change receiver while the activity is hidden
		super.onStop();

		if(changeReceiver != null)
		{
			StringUtils.unregisterReceiver(this, changeReceiver);

			changeReceiver = null;
		}
	}

	@Override
	public final void onBackPressed()
	{
		// Back gets the same handling as the popup close, including the abort confirmation.
		onPopupClick(null);
	}
}
