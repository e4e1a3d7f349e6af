package com.nortedor.mpost.ui2;

import com.nortedor.mpost.ui2.frm_noncompliance_main.ItemAdapter;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

/**
 * Touch Interceptor.
 * <p>
 * Used as a hack utility to disable ListView node touch interception.
 */
public final class TouchInterceptListener implements View.OnTouchListener
{
	/**
	 * Reference to the {@link ItemAdapter} instance.
	 */
	public final ItemAdapter adapter;

	/**
	 * TouchInterceptListener instantiation.
	 *
	 * @param adapter reference to the {@link ItemAdapter} instance
	 */
	public TouchInterceptListener(ItemAdapter adapter)
	{
		super();
		this.adapter = adapter;
	}

	/**
	 * onTouch
	 * <p>
	 * Handle touch events to disable the <code>ListView</code> intercept.
	 *
	 * @param view view
	 * @param event event
	 *
	 * @return <code>boolean</code> true if intercept was disabled
	 */
	@Override
	public final boolean onTouch(View view, MotionEvent event)
	{
		boolean handled = false;
		// Outside editing this returns false, so list clicks and scrolling behave normally.
		if (adapter.isEditing())
		{
			if (view != null)
			{
				ViewParent pParent = view.getParent();
				if (pParent != null)
				{
					// Asks the ancestors not to intercept for this gesture; the request is
					// released on UP or CANCEL.
					pParent.requestDisallowInterceptTouchEvent(true);
					int action = event.getActionMasked();
					switch (action)
					{
						case MotionEvent.ACTION_UP:
						case MotionEvent.ACTION_CANCEL:
						{
							pParent.requestDisallowInterceptTouchEvent(false);
						}
						break;
					}
					// While editing, every event of the gesture is reported as handled.
					handled = true;
				}
			}
		}
		return handled;
	}
}
