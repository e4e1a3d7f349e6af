/*
 * Routes touch events for several kinds of widgets through one listener. The action code picks a
 * branch, and each branch casts the target to the type it expects, so a target of another type
 * makes the cast throw. Returning true consumes the event, while false lets the view run its own
 * touch handling, such as clicks.
 */
package app.dialog;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import app.audio.PushToTalkManager;
import app.listeners.StatusBarActivity;
import app.util.DeviceUtils;
import app.util.ServiceLocator;
import app.util.TrackingService;

import com.nortedor.mpost.ui.frm_support;
import com.nortedor.mpost.ui2.frm_calibrate_accelerometer;
import com.nortedor.mpost.ui2.frm_event_main;
import com.nortedor.mpost.ui2.frm_ptt_main;
import com.nortedor.widget.ZoomableImageViewer;

import textinput.TapTracker;

import androidx.core.content.ContextCompat;

public final class ActionTouchListener
	implements View.OnTouchListener
{
	public final int action;
	public final Object target;

	public ActionTouchListener(int _action, Object _target)
	{
		this.action = _action;
		this.target = _target;
	}

    @Override
    public final boolean onTouch(final View view, final MotionEvent event)
    {
		final Object target = this.target;

		switch(this.action)
        {
			case 0:
			{
				final frm_support activity = (frm_support)target;

				switch(event.getAction())
				{
					case MotionEvent.ACTION_DOWN:
					{
						// The view's tag holds the running press count, so the count lives with
						// the view; a null tag or one that is not an Integer counts as 0. Example:
						// four earlier presses leave tag 4, the fifth press gives 5, opens
						// calibration and stores 0.
						final Object tag = view != null ? view.getTag() : null;
						final int lastPressedCount = tag instanceof Integer ? (Integer)tag : 0;
						int pressedCount = (lastPressedCount + 1);

						if(pressedCount > 4)
						{
							final Intent intent = new Intent(activity, frm_calibrate_accelerometer.class);
							intent.putExtra("ShouldNotifyUpdates", true);
							activity.startActivity(intent);
							// start counting again after opening the calibration screen.
							pressedCount = 0;
						}

						// With a null view nothing is stored, so every press counts as 1 and
						// calibration never opens.
						if(view != null)
							view.setTag(pressedCount);
						return true;
					}
				}

				break;
			}

			case 1:
			{
				final StatusBarActivity activity = (StatusBarActivity)target;

				final TrackingService trackingService = ServiceLocator.trackingService;
				// When tracking lacks permission or is unavailable, the event falls through to
				// return false and the view handles it normally.
				if(trackingService.hasPermission(activity) && trackingService.isAvailable(activity))
				{
					switch(event.getAction())
					{
						case MotionEvent.ACTION_DOWN:
						{
							trackingService.clearQueue();
							view.setPressed(true);
							return true;
						}

						case MotionEvent.ACTION_CANCEL:
						case MotionEvent.ACTION_UP:
						{
							trackingService.finish();
							view.setPressed(false);

							// If tracking is still running, the listener detaches itself so later
							// touches go to the view. Otherwise a real release becomes a click,
							// while a cancel never clicks.
							if(trackingService.isRunning())
							{
								view.setOnTouchListener(null);
							}
							else if(event.getAction() == MotionEvent.ACTION_UP)
							{
								view.performClick();
							}

							return true;
						}
					}
				}

				break;
			}

			case 2:
			{
				final com.nortedor.mpost.ui2.EventMainAdapter adapter = (com.nortedor.mpost.ui2.EventMainAdapter)target;
				if(adapter.focusedValue != null && view != null)
				{
					final ViewParent advertisementCardView = view.getParent();
					if(advertisementCardView != null)
					{
						advertisementCardView.requestDisallowInterceptTouchEvent(true); // request to parent to not consume touch event.
						
						// getActionMasked keeps the check valid for multi-touch events. The parent
						// stays blocked from intercepting until the gesture ends or is cancelled,
						// and every event is consumed while focusedValue is set.
						switch(event.getActionMasked())
						{
							case MotionEvent.ACTION_CANCEL:
							case MotionEvent.ACTION_UP:
							{
								advertisementCardView.requestDisallowInterceptTouchEvent(false); // allow parent to consume touch event again.
							}
						}

						return true;
					}
				}

				break;
			}

			case 3:
			{
				final frm_ptt_main activity = (frm_ptt_main)target;

				switch(event.getAction())
				{
					case MotionEvent.ACTION_DOWN:
					{
						// Talking starts when recordPermissionMissing is false or RECORD_AUDIO is
						// granted. Only when the flag is set and the permission is missing is it
						// requested instead. The button shows as pressed either way.
						if(!activity.recordPermissionMissing || ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED)  
							PushToTalkManager.getInstance().startTalking();
						else
							DeviceUtils.Permissions.requestPermission(activity, Manifest.permission.RECORD_AUDIO);

						view.setPressed(true);
						return true;
					}

					case MotionEvent.ACTION_CANCEL:
					case MotionEvent.ACTION_UP:
					{
						// Talking is stopped on every release or cancel, even when the press only
						// asked for RECORD_AUDIO.
						PushToTalkManager.getInstance().stopTalking();
						view.setPressed(false);
						break;
					}
				}

				return true;
			}

			case 4:
			{
				final TapTracker tapTracker = (TapTracker)target;
				
				if(event.getAction() == MotionEvent.ACTION_UP)
				{
					// Example: a last tap at 1000 ms and a release at 1250 give 250, which lies
					// within 0 to 300, so tapRegistered keeps its value. A release at 1400 gives
					// 400 and clears the flag before registerTap runs, and a negative gap from a
					// clock change also clears it.
					final long offset = System.currentTimeMillis() - tapTracker.lastTapTime;
					final boolean isExpired = !(offset >= 0L && offset <= 300L);
					if(isExpired)
						tapTracker.tapRegistered = false;
	
					tapTracker.registerTap();
					tapTracker.tapRegistered = true;
					tapTracker.lastTapTime = System.currentTimeMillis();
				}
		
				// Returns false so the view still handles the release itself.
				return false;
			}

			default:
			{
				final ZoomableImageViewer zoomableImageViewer = (ZoomableImageViewer)target;
				// Every event reaches the scale detector before handleTouch receives the
				// coordinates and the masked action, and all events are consumed.
				zoomableImageViewer.scaleDetector.onTouchEvent(event);

				final int e = event.getActionMasked();
				zoomableImageViewer.handleTouch(event.getX(), event.getY(), e);
				return true;
			}
		}

		return false;
    }
}
