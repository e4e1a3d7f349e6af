/*
 * Shows the name of a pending registration decoded from the launch extras and, whenever the screen
 * starts or the assignment changes, sends the user back to initialization if the stored guardroom
 * id no longer matches the current one. If the extras do not parse, the user goes to the screen
 * for adding a pending registration instead. When redirecting, the owner fields of the pending
 * registration are passed as auto-login extras if both are non-blank.
 */
package com.nortedor.mpost.ui2;

import app.model2.ExportRecord;
import app.listeners.StatusBarActivity;
import app.missions.ClickDispatcher;
import app.sync.AppBootstrap;
import app.util.PreferenceStore;
import app.util.ServiceLocator;
import app.util.StringUtils;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nortedor.mpost.R;

public class frm_register_pending extends StatusBarActivity {

	public static final int    NO_VALUE = 0;
	
	public ExportRecord pendingRegistration;
	
	public TextView     nameView;
	
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_register_pending);
        super.onCreate(savedInstanceState);
        
        featureFlags.reset();
        
        TextView versionView = (TextView) findViewById(R.id.text_version);
        ImageView logoView   = (ImageView) findViewById(R.id.image_logo);
        
        nameView             = (TextView) findViewById(R.id.text_name);
        
        View outputButton    = findViewById(R.id.button_register);
        
        versionView.setText(appVersionLabel());
        
        AppBootstrap.setLogo(this, logoView);
        
        outputButton.setOnClickListener(new ClickDispatcher(14, this));
        
        // savedExtras comes from the superclass; a null result from parse, whatever the cause,
        // replaces this screen with frm_register_pending_add.
        byte[] pendingBytes = savedExtras.getByteArray("PendingRegistration");
        
        pendingRegistration = ExportRecord.parse(pendingBytes);
        if (pendingRegistration == null) {
        	startActivity(new Intent(this, frm_register_pending_add.class));
        	finish();
        } else {
        	nameView.setText(pendingRegistration.subtitle);
        }
        
	}
	
    /**
     * Back leaves through the termination screen instead of returning to an earlier screen.
     */
    @Override
    public final void onBackPressed() {
        startActivity(new Intent(this, frm_terminate_application.class));
        finish();
    }
    
    @Override
    public final void onAssignmentChanged() {
    	redirectIfUnregistered();
	}
    
    /**
     * Checked on each start, so an assignment change made while the screen was stopped is still
     * caught.
     */
    @Override
    public final void onStart() {
    	super.onStart();
    	
    	redirectIfUnregistered();
    	
    }
    
    public final void redirectIfUnregistered() {
    	PreferenceStore preferences = ServiceLocator.preferences;
        
        String storedGuardroomId = preferences.readString(this, "GUARDROOM_ID");
            String currentGuardroomId = AppBootstrap.getGuardroomId();
            
            // A null current id becomes an empty string so equals can be called; a null stored id
            // then never matches and always redirects.
            String checkValid = currentGuardroomId != null ? currentGuardroomId : "";
            
        	// the device was assigned to another guardroom: initialize again
        	if (!checkValid.equals(storedGuardroomId)) {

        		Intent intent = new Intent(this, frm_initialize.class);
        		
        		// Auto-login extras are added only when both owner fields are non-blank; otherwise
        		// initialization starts without them.
        		if (pendingRegistration != null && !StringUtils.isBlank(pendingRegistration.ownerId) && !StringUtils.isBlank(pendingRegistration.ownerType)) {
	        		intent.putExtra("AutoLog", true);
	        		intent.putExtra("AutoLogLogin", pendingRegistration.ownerId);
	                intent.putExtra("AutoLogPasswordHash", pendingRegistration.ownerType);
        		}
        		
        		startActivity(intent);
        		
                finish();
                
        	}
    }
    
}
