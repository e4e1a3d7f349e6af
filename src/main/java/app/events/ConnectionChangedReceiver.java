/*
 * Broadcast receiver that, for each received intent, passes the intent and a connection-changed
 * action name to StringUtils.checkAction.
 */
package app.events;

import app.util.StringUtils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class ConnectionChangedReceiver extends BroadcastReceiver {

	public ConnectionChangedReceiver() {
	}

	@Override public final void onReceive(Context context, Intent intent) {
		StringUtils.checkAction(intent, "IMobileGuardManager.CONNECTION_CHANGED");
	}
}
