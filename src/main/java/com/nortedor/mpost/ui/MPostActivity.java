/*
 * Base activity that sets up the application context, keeps a Bundle of extras across recreation
 * and installs a translating layout-inflater factory before layouts are inflated.
 */
package com.nortedor.mpost.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;

import com.nortedor.mpost.business.ApplicationServer;
import com.nortedor.shared.TranslationManager;

public abstract class MPostActivity extends Activity {
	private Bundle m_extras;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if(null == ApplicationServer.getApplicationContext())
			ApplicationServer.initApplicationContext(this);
		
		ApplicationServer.restoreSavedInstanceState(savedInstanceState);
		
		// Extras come from the saved state after a recreation, otherwise from the launching
		// intent, otherwise an empty Bundle, so getExtras never returns null.
		m_extras = null == savedInstanceState ? getIntent().getExtras() : savedInstanceState;
		if(null == m_extras)
			m_extras = new Bundle();
	}
	
	@Override 
	public void setContentView(int layoutResID) {
		LayoutInflater layoutInflater = LayoutInflater.from(this);
    	layoutInflater.setFactory(new TranslationManager.LayoutInflaterFactory(this));
		super.setContentView(layoutResID);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Copying the extras into outState is what lets onCreate recover them from
		// savedInstanceState later.
		outState.putAll(m_extras);
		super.onSaveInstanceState(outState);
		ApplicationServer.saveInstanceState(outState);
	}
	
	protected Bundle getExtras() {
		return m_extras;
	}
}
