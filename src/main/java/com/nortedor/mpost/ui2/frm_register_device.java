/*
 * Lets the user name the device and pick a guardroom, then runs a background task that waits for
 * the synchronization service, registers the device with credentials read from preferences, and
 * runs a full synchronization. startRegistration checks connectivity and starts RegisterTask. The
 * task reports each stage to the status switcher through onProgressUpdate and its outcome through
 * onRegistrationFinished, which either opens the sign-on screen with auto-login extras or shows an
 * error panel. On a configuration change, onRetainCustomNonConfigurationInstance detaches the task
 * and packs it with the view state into SavedState, and onCreate reattaches it. Task and activity
 * share state through public fields, so the task's activity field must be cleared whenever the
 * activity lets go of it.
 */
package com.nortedor.mpost.ui2;

import app.sync.TranslationManager;

import app.model2.TitledItem;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.nortedor.mpost.R;
import com.nortedor.mpost.service.SynchronizationService;

import app.listeners.EditorActionDispatcher;
import app.listeners.ItemClickDispatcher;
import app.listeners.RegisterDeviceClickListener;
import app.listeners.SyncServiceActivity;

import app.ids.StringIds;
import app.util.DeviceUtils;
import app.util.PreferenceStore;
import app.util.ServiceLocator;
import app.db.DatabaseManager;
import app.sync.AppBootstrap;
import app.bus.MPostHelper;
import app.view.ViewInflater;

import java.util.ArrayList;

public class frm_register_device extends SyncServiceActivity {

    /**
     * Initial errorCode of every new task; showError maps no message to it, so the error panel
     * keeps its current visibility.
     */
    public static final int NO_ERROR         = 0;

    /**
     * Failure codes chosen by startRegistration and RegisterTask and mapped to messages in
     * showError; INITIALIZATION_ERROR_CONNECT also makes the next attempt set resubmit.
     */
    private static final int INITIALIZATION_ERROR_DISCONNECTED = 1;
    private static final int INITIALIZATION_ERROR_CONNECT      = 2;
    private static final int INITIALIZATION_ERROR_REGISTER     = 3;
    private static final int INITIALIZATION_ERROR_SYNCHRONIZE  = 4;
    
    public View formView;
    public View spinner;
    public TextSwitcher statusSwitcher;
    public View progressPanel;
    public View errorPanel;
    public TextView errorText;
    public EditText deviceNameField;
    
    /**
     * Holds the guardroom list and the current selection; onItemClick handling and SavedState both
     * go through it.
     */
    public GuardroomAdapter guardroomAdapter;
    
    /**
     * Code of the last failure shown; startRegistration reads it to decide whether the next task
     * stops the engine before waiting for the service.
     */
    public int errorCode = 0;
    
    /**
     * Task currently bound to this instance, or null once cancelRegistrationTask has dropped it.
     */
    public RegisterTask registerTask;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_initialize_device);
        super.onCreate(savedInstanceState);
        
        setStatusResource(StringIds.mpost_assign_device_title);
        hideActionButton();

        featureFlags.reset();
        
        formView         = findViewById(R.id.layout_form);
        View cancelButton = findViewById(R.id.button_cancel);
        deviceNameField  = (EditText) findViewById(R.id.text_device_name);
        ListView guardroomList = (ListView) findViewById(R.id.list_guardrooms);
        progressPanel    = findViewById(R.id.layout_progress);
        spinner          = findViewById(R.id.image_spinner);
        statusSwitcher   = (TextSwitcher) findViewById(R.id.text_status);  
        errorPanel       = findViewById(R.id.layout_error);
        errorText        = (TextView) findViewById(R.id.text_error);
        View submitButton = (Button) findViewById(R.id.button_submit);
        
        cancelButton.setOnClickListener(new RegisterDeviceClickListener(this, 0));
        
        deviceNameField.setOnEditorActionListener(new EditorActionDispatcher(8, this));
        
        guardroomAdapter = new GuardroomAdapter();
        guardroomAdapter.guardrooms = MPostHelper.getGuardrooms();
        ArrayList<TitledItem> guardroomCollection = guardroomAdapter.guardrooms;
        // With exactly one guardroom it is selected up front, so the user can submit without
        // tapping the list.
        if (guardroomCollection.size() == 1) {
            TitledItem guardroom = guardroomCollection.get(0);
            // preselect the only available guardroom
            if (guardroomAdapter.selected != guardroom) {
                guardroomAdapter.selected = guardroom;
                guardroomAdapter.notifyDataSetChanged();
            }
        }
        
        guardroomList.setAdapter(guardroomAdapter);
        guardroomList.setOnItemClickListener(new ItemClickDispatcher(13, this));

        statusSwitcher.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_in));
        statusSwitcher.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_out));
        
        statusSwitcher.setFactory(new ViewSwitcher.ViewFactory() {  
            @Override  
            public View makeView() {  
                TextView textView = new TextView(frm_register_device.this);
                textView.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                textView.setTextAppearance(frm_register_device.this, android.R.style.TextAppearance_Medium);
                textView.setTextColor(-11972512);
                return textView;  
            }  
        });
        
        submitButton.setOnClickListener(new RegisterDeviceClickListener(this, 1));
        
        // Non-null only when the activity is recreated after a configuration change, holding what
        // onRetainCustomNonConfigurationInstance returned.
        SavedState state = (SavedState) getLastCustomNonConfigurationInstance();
        if (state == null) {
            // Fresh start: show the form and prefill the name with the device model; when only
            // savedInstanceState exists, nothing here is reset.
            if (savedInstanceState == null) {
                formView.setVisibility(View.VISIBLE);
                progressPanel.setVisibility(View.GONE);
                
                deviceNameField.setText(Build.MODEL);
            }
        } else {
            // The task is reattached to this instance. This replays a result, success or failure,
            // that finished while no activity was attached.
            registerTask = state.registerTask;
            
            formView.setVisibility(state.formVisibility);
            progressPanel.setVisibility(state.progressVisibility);
            
            errorPanel.setVisibility(state.errorVisibility);
            spinner.setVisibility(state.spinnerVisibility);
            
            deviceNameField.setText(state.deviceName);
            
            // The freshly loaded list is emptied and refilled with the retained items, so the
            // retained selection, which getView compares by identity, still matches a row.
            ArrayList<TitledItem> guardrooms = guardroomAdapter.guardrooms;
            guardrooms.clear();
            if (state.guardrooms != null) {
                guardrooms.addAll(state.guardrooms);
            }
            guardroomAdapter.notifyDataSetChanged();
            
            if (guardroomAdapter.selected != state.selectedGuardroom) {
                guardroomAdapter.selected = state.selectedGuardroom;
                guardroomAdapter.notifyDataSetChanged();
            }
            
            if (registerTask != null) {
                registerTask.activity = this;
            
                // completed is set only on full success, so the FINISHED status check is what
                // replays a failure whose onPostExecute ran while no activity was attached.
                if (registerTask.completed || registerTask.getStatus() == AsyncTask.Status.FINISHED) {
                    onRegistrationFinished(registerTask.errorCode, registerTask.success);
                }
            }
        }
    }

    @Override
    public final void onBackPressed() {
        // The task is detached and cancelled before leaving, so it cannot call back into this
        // finishing activity.
        cancelRegistrationTask();
        startActivity(new Intent(this, frm_terminate_application.class));
        finish();
    }

    /**
     * Detaches the task before cancelling, so neither onProgressUpdate nor onPostExecute touches
     * this activity; a completed task is not cancelled, and the field is cleared either way.
     * Called before a new attempt, on a finished result and on back.
     */
    public final void cancelRegistrationTask() {
        if (registerTask != null) {
            registerTask.activity = null;
            if (!registerTask.completed) {
                registerTask.cancel(true);
            }
            registerTask = null;
        }
    }
    
    /**
     * Static, so it holds no implicit reference to the outer activity that would outlive a
     * rotation; the activity field is the only link and is swapped when the activity is recreated.
     */
    public static final class RegisterTask extends AsyncTask<Void, Void, Void> {

        private static final int STAGE_CHECK_CONNECTIVITY    = 1;
        private static final int STAGE_REGISTER_DEVICE       = 2;
        private static final int STAGE_SYNCHRONIZE           = 3;
        
        /**
         * Inputs set by startRegistration before execute; completed, success and errorCode are
         * outputs read by onPostExecute or by onCreate after reattachment.
         */
        public frm_register_device    activity;
        public SynchronizationService service;
        public boolean                resubmit;
        public String                 deviceName;
        public TitledItem             guardroom;
        public boolean                completed;
        
        public boolean                success;
        public int                    errorCode;
        
        /**
         * Current step, written on the background thread before each publishProgress and read by
         * onProgressUpdate on the UI thread; 0 before the first step.
         */
        public int stage;

        @Override
        public final Void doInBackground(Void... params) {

            stage = STAGE_CHECK_CONNECTIVITY;
            publishProgress();
                
                boolean accessed = false;
                
                if (service != null) {
                	
                	// resubmit is true only when the previous attempt failed with
                	// INITIALIZATION_ERROR_CONNECT; the engine is then stopped before waiting for
                	// the service again.
                	if (resubmit) {
                		SynchronizationService.stopEngine();
                	}
                	
                	accessed = service.awaitReady(true);
                    
                }
                
                // A null service leaves accessed false and so also counts as a connect failure.
                if (!accessed) {
                    errorCode = INITIALIZATION_ERROR_CONNECT;
                }
                
                if (accessed && !isCancelled()) { // Connect to host
                
                    stage = STAGE_REGISTER_DEVICE;
                    publishProgress();
                    
                    boolean registered = false;
                    
                    Context ctx = AppBootstrap.appContext;
                    
                    // Without a guardroom or an application context nothing is sent and the step
                    // fails with INITIALIZATION_ERROR_REGISTER.
                    if (guardroom != null && ctx != null) {
                        
                        String install = ServiceLocator.preferences.readString(ctx, "AUTHENTICATION_TOKEN");
                        
                        String login = ServiceLocator.preferences.readString(ctx, "AUTHENTICATED_LOGIN");
                        String passwordHash = ServiceLocator.preferences.readString(ctx, "AUTHENTICATED_PASSWORDHASH");
                        String guardroomId = guardroom.getRecordKey();
                        
                        registered = ServiceLocator.syncInfo.registerDevice(install, login, passwordHash, guardroomId, deviceName);
                        if (registered) {
                                // On success the guardroom key is stored, local Guardroom rows are
                                // deleted before this guardroom is synced, it becomes the session
                                // guardroom, and the last sync date is reset to 0 ahead of the
                                // full synchronization.
                                ServiceLocator.preferences.putStringValue(AppBootstrap.appContext,
                                        "GUARDROOM_ID", guardroomId);
                                
                                DatabaseManager.deleteAll(ctx, "Guardroom");
                                
                                guardroom.sync(null, true);
                                AppBootstrap.guardroomSession = guardroom;

                                ServiceLocator.preferences.putLongValue(0, ctx,
                                        "LAST_SYNC_DATE");
                        }
                        
                    }
                    

                    // A cancel after a successful registration leaves errorCode at NO_ERROR, and
                    // the guardroom changes above stay in place.
                    if (!registered) {
                        errorCode = INITIALIZATION_ERROR_REGISTER;
                    }
                    
                    if (registered && !isCancelled()) { // Register device

                        stage = STAGE_SYNCHRONIZE;
                        publishProgress();
                        
                        boolean synced = false;
                        
                        // An exception from the full synchronization is treated like a false
                        // result.
                        try {
                            synced = AppBootstrap.runFullSync();
                        } catch (Exception ignore) {
                        	// a failed synchronization is reported through errorCode below
                        }
                        
                        if (!synced) {
                            errorCode = INITIALIZATION_ERROR_SYNCHRONIZE;
                        }
                        
                        // completed is set only here, so it marks a full success; a cancel
                        // arriving after the sync leaves both flags false.
                        if (synced && !isCancelled()) { // Synchronize device

                            success = synced;
                            completed = true;
                            
                        }
                    
                    }
                    
                }

            return null;
        }

        @Override
        public final void onProgressUpdate(Void... values) {
            
            // Stage 0 or any unknown stage maps to no label, and nothing is shown while the task
            // is detached.
            int label = 0;
            
            switch (stage) {
            
            case STAGE_CHECK_CONNECTIVITY: label = StringIds.mpost_initialize_connect_device; break;
            case STAGE_REGISTER_DEVICE:    label = StringIds.mpost_assign_device_action_registering; break;
            case STAGE_SYNCHRONIZE:        label = StringIds.mpost_signon_database; break;
            
            }
            
            if (label != 0 && activity != null) {
                activity.statusSwitcher.setText(TranslationManager.getTranslation(label));
            }
            
        }
        
        @Override
        public final void onPostExecute(Void result) {
            if (activity != null) {
                activity.onRegistrationFinished(errorCode, success);
            }
            
        }        
        
    }
    
    /**
     * Drops the task first, so the detached task cannot report again. On success the stored login
     * and password hash go to the sign-on screen as auto-login extras; otherwise the code is kept
     * in this.errorCode so the next attempt knows whether it follows a connect failure.
     */
    public final void onRegistrationFinished(int errorCode, boolean success) {
        cancelRegistrationTask();

        if (success) {
            PreferenceStore pref = ServiceLocator.preferences;
            String login = pref.readString(this, "AUTHENTICATED_LOGIN");
            String passwordHash = pref.readString(this, "AUTHENTICATED_PASSWORDHASH");
            Intent intent = new Intent(this, frm_signon.class);
            intent.putExtra("AutoLog", true);
            intent.putExtra("AutoLogLogin", login);
            intent.putExtra("AutoLogPasswordHash", passwordHash);
            startActivity(intent);
            finish();
        	
        } else {
            
            this.errorCode = errorCode;
            showError(errorCode);
            
        }
        
    }
    
    /**
     * Reuses the progress panel with the spinner hidden and the form hidden, so only the status
     * and message show. Unknown codes, including NO_ERROR, leave the error panel as it was.
     */
    public final void showError(int errorCode) {
        
        formView.setVisibility(View.GONE);
        progressPanel.setVisibility(View.VISIBLE);
        spinner.setVisibility(View.GONE);
        
        int error = 0;
        
        switch (errorCode) {
        
        case INITIALIZATION_ERROR_DISCONNECTED: error = StringIds.mpost_no_internet; break;
        case INITIALIZATION_ERROR_CONNECT:      error = StringIds.mpost_initialize_error_connect; break;
        case INITIALIZATION_ERROR_REGISTER:     error = StringIds.mpost_assign_error_assigning; break;
        case INITIALIZATION_ERROR_SYNCHRONIZE:  error = StringIds.mpost_signon_error_database; break;

        }
        
        if (error != 0) {
            String message = TranslationManager.getTranslation(error);

            errorText.setText(message);

            errorPanel.setVisibility(View.VISIBLE);
        }
        
    }

    /**
     * Any earlier task is dropped first. With no network the error shows at once and no task
     * starts; if syncService is still null nothing further happens and the current panels stay
     * unchanged.
     */
    public final void startRegistration(String deviceName, TitledItem guardroomEntry) {
        cancelRegistrationTask();
        
        statusSwitcher.setCurrentText(TranslationManager.getTranslation(StringIds.mpost_initialize_check_internet));
        
        if (!DeviceUtils.isNetworkConnected(this)) {
        	showError(INITIALIZATION_ERROR_DISCONNECTED);
        } else {
        	
	        SynchronizationService service = syncService;
	        if (service != null) {
	            
	            formView.setVisibility(View.GONE);
	            progressPanel.setVisibility(View.VISIBLE);
	            spinner.setVisibility(View.VISIBLE);
	            errorPanel.setVisibility(View.GONE);
	            
	            
	            registerTask = new RegisterTask();
	            registerTask.activity = this;
	            registerTask.service = service;
	            // Example: after a failure with code 2 the retry sets resubmit, so doInBackground
	            // stops the engine first; after codes 1, 3 or 4 it does not.
	            registerTask.resubmit = errorCode == INITIALIZATION_ERROR_CONNECT;
	            registerTask.deviceName = deviceName;
	            registerTask.guardroom = guardroomEntry;
	            registerTask.completed = false;
	            registerTask.success = false;
	            registerTask.errorCode = NO_ERROR;
	            registerTask.stage = 0;
	            registerTask.execute();
	        }
	        
        }
        
    }
    
    /**
     * Carries the running task and the visible UI state across a configuration change; the task
     * and the guardroom list are held by reference.
     */
    public final class SavedState {
        
        public RegisterTask             registerTask;
        
        public int                      formVisibility;
        public int                      progressVisibility;
        public int                      errorVisibility;
        public int                      spinnerVisibility;
        public String                   deviceName;
        public ArrayList<TitledItem>    guardrooms;
        public TitledItem               selectedGuardroom;
        
    }
    
    /**
     * The task is detached here so it does not update the outgoing activity's views; onCreate of
     * the new instance reattaches it.
     */
    @Override
    public final Object onRetainCustomNonConfigurationInstance() {
        if (registerTask != null) {
            registerTask.activity = null;
        }

        SavedState savedState = new SavedState();
        savedState.registerTask = registerTask;
        savedState.formVisibility = formView.getVisibility();
        savedState.progressVisibility = progressPanel.getVisibility();
        savedState.errorVisibility = errorPanel.getVisibility();
        savedState.spinnerVisibility = spinner.getVisibility();
        Editable editable = deviceNameField.getText();
        savedState.deviceName = editable.toString();
        savedState.selectedGuardroom = guardroomAdapter.selected;
        savedState.guardrooms = guardroomAdapter.guardrooms;
        return savedState;
    }

    /**
     * Rows show each guardroom's title; the selected one, compared by identity, gets a solid
     * background color instead of the default shape.
     */
    public final class GuardroomAdapter extends BaseAdapter {
        
        public TitledItem selected;
        
        public ArrayList<TitledItem> guardrooms;

        @Override
        public int getCount() {
            return guardrooms.size();
        }

        @Override
        public Object getItem(int position) {
            return guardrooms.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Position serves as the id, so ids shift when the list changes.
            return position;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TitledItem guardroom = guardrooms.get(position);
            
            View row = convertView;
            // Recycled rows are reused, which is why the background is set in both branches below:
            // a stale highlight would otherwise stay on a reused row.
            if (row == null) {
                row = ViewInflater.inflate(parent, R.layout.guardroom_item, parent, false);
            }
            
            TextView itemView = (TextView) row.findViewById(R.id.text_guardroom);
            itemView.setText(guardroom.getTitle());
            
            if (selected == guardroom) {
                itemView.setBackgroundColor(-4144960);
            } else {
                itemView.setBackgroundResource(R.drawable.shape_guardroom_item);
            }
            
            return row;
        }
        
    }

    
}
