package app.launch;

import app.util.ServiceLocator;
import app.util.TrackingService;

import android.app.Activity;
import android.os.Bundle;

/**
 * An Activity without a content view which stops the tracking service,
 *  if permitted and available, then finishes at once.
 */
public final class StartupActivity extends Activity
{
	@Override
	public final void onCreate (final Bundle bundle)
	{
		super.onCreate (bundle);
		
		// Stop the tracking service if it is permitted and available
		final TrackingService service = ServiceLocator.trackingService;
		// The service is stopped only if both checks pass; the Activity finishes either way, and
		// no content view is ever shown.
		if ((service.hasPermission (this)) && (service.isAvailable (this)))  service.stop();
		
		// Close this Activity right away
		finish();
	}
}
