/*
 * Started as the task root, it initializes AppBootstrap and opens the initialize screen; otherwise
 * it only closes, returning to the screen already in the task.
 */
package com.nortedor.mpost.ui2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import app.sync.AppBootstrap;

public class frm_restore_foreground extends Activity {

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if(isTaskRoot()) {
			AppBootstrap.init(this);

			final Intent intent = new Intent(this, frm_initialize.class);
			startActivity(intent);
		}
		
		finish();
	}
}
