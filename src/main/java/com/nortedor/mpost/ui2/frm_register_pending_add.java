/*
 * Registers a device picked from a list under a name typed by the user, running the server work in
 * a RegisterTask off the UI thread. startRegistration checks the network and the sync service,
 * switches to the progress view and starts the task. The task waits for the service to be ready,
 * updates the user info on the server, and builds an ExportRecord. onPostExecute then opens the
 * pending-registration screen with that record, or shows an error. Across configuration changes,
 * the view state, the adapter data and the running task travel in a SavedState, and the task's
 * owner is detached and then reattached.
 */
package com.nortedor.mpost.ui2;

import app.sync.TranslationManager;

import app.model2.ExportRecord;
import app.model2.TitledItem;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.nortedor.mpost.R;
import com.nortedor.mpost.service.SynchronizationService;

import app.ids.StringIds;
import app.util.PreferenceStore;
import app.util.ServiceLocator;
import app.util.StringUtils;
import app.util.DeviceUtils;
import app.bus.MPostHelper;
import app.sync.AppBootstrap;
import app.view.ViewInflater;

import app.listeners.EditorActionDispatcher;
import app.listeners.ItemClickDispatcher;
import app.listeners.RegisterPendingAddClickListener;
import app.listeners.SyncServiceActivity;
import app.listeners.TextViewFactory;

import java.util.ArrayList;

public class frm_register_pending_add extends SyncServiceActivity {
	
	/**
	 * Codes stored in RegisterTask.errorCode and in pendingError, and turned into translated
	 * messages by showError; NO_ERROR has no message, so showError leaves the error view
	 * unchanged.
	 */
	public static final int NO_ERROR = 0;
	private static final int ERROR_NO_INTERNET = 1;
	private static final int ERROR_CONNECT = 2;
	private static final int ERROR_ASSIGNING = 3;
	
	/**
	 * Snapshot returned from onRetainCustomNonConfigurationInstance and read back in onCreate; it
	 * holds the live task and adapter list by reference, not copies.
	 */
	public final class SavedState {
		//Task
		public RegisterTask registerTask;
	
		//UI elements
		public int formVisibility;
        public int progressVisibility;
        public int errorVisibility;
        public int busyVisibility;
        public String inputText;
        public CharSequence errorMessage;
        public int pendingError;
        
        //DeviceAdapter
        public TitledItem selectedDevice;
        public ArrayList<TitledItem> devices;
	}
	
	/**
	 * Static so it holds no implicit reference to the activity; the only link is owner, which is
	 * nulled whenever the screen is detached or the registration is cancelled, so every UI
	 * callback checks it first.
	 */
	public static final class RegisterTask extends AsyncTask<Void, Void, Void> {
		//Reference (live)
		public frm_register_pending_add owner;
		public SynchronizationService service;
		public String username;
		public TitledItem device;
		public boolean forceReset;
		
		//Progress
		public int step;
		
		//Result (completion state)
		public boolean finished;
		public boolean succeeded;
		public int errorCode;
		public ExportRecord result;

		@Override
		public final void onProgressUpdate(Void... values) {
			//Va leyendo información de progreso

			int redId = 0;
			// step is read on the UI thread when the callback runs: 1 shows the connecting text, 2
			// the registering text, and any other value shows nothing.
			switch (step) {
			case 1: redId = StringIds.mpost_initialize_connect_device; break;
			case 2: redId = StringIds.mpost_assign_device_action_registering; break;
			}
			
			// owner is null while detached during a configuration change or after cancellation,
			// and that progress text is dropped.
			if(redId != 0 && owner != null)
				owner.statusSwitcher.setText(TranslationManager.getTranslation(redId));
		}

		@Override
		public final Void doInBackground(Void... params) {
			//Valida información y lanza petición de registro al servidor
			ExportRecord record = null;

			step = 1;
			publishProgress();
			{
				boolean succ = false;
				if(service != null) {
					// forceReset is true only when the previous attempt failed with ERROR_CONNECT,
					// so the engine is stopped before waiting for readiness again.
					if(forceReset)
						SynchronizationService.stopEngine();
					
				    succ = service.awaitReady(true);
				}
				
				if(!succ)
					errorCode = ERROR_CONNECT;
				
		    	// A cancelled task ends here with succeeded still false; AsyncTask then calls
		    	// onCancelled instead of onPostExecute.
		    	if(!succ || isCancelled())
		    		return null;
			}
			
			step = 2;
			publishProgress();
			{
				//Registro de dispositivo en el servidor
				boolean succ = false;
				// The application context is used instead of owner, because owner can be nulled on
				// the UI thread at any time.
				Context appContext = AppBootstrap.appContext;
				if(device != null && appContext != null) {
					PreferenceStore store = ServiceLocator.preferences;
					String token = store.readString(appContext, "AUTHENTICATION_TOKEN");
					String uname = store.readString(appContext, "AUTHENTICATED_LOGIN");
					String pass = store.readString(appContext, "AUTHENTICATED_PASSWORDHASH");
	
					// The stored token, login and password hash are sent together with the
					// device's record key and the typed username.
					succ = ServiceLocator.syncInfo.updateUserInfo(token, uname, pass, device.getRecordKey(), username);
				}
				
				if(!succ)
					errorCode = ERROR_ASSIGNING;
				
		    	if(!succ || isCancelled())
		    		return null;
			}
			succeeded = true;
			
			{
				//Nuevo export del registro pendiente
				record = new ExportRecord(null, null, null);
				record.note = username;
				record.title = device.getRecordKey();
				record.subtitle = device.getTitle();
				record.createdDate = StringUtils.currentTimestamp(owner);

				//Se agrega el operador al export
				Context appContext = AppBootstrap.appContext;
				if(appContext != null) {
					PreferenceStore store = ServiceLocator.preferences;
					String uname = store.readString(appContext, "AUTHENTICATED_LOGIN");
					String pass = store.readString(appContext, "AUTHENTICATED_PASSWORDHASH");
					record.ownerId = uname;
					record.ownerType = pass;
				}
			}
			this.result = record;
			
			// Set last, so cancelRegistration skips cancel(true) only once all the work is done.
			this.finished = true;
			return null;
		}

		@Override
		public final void onPostExecute(Void v) {
			//Recibe el resultado del envio al servidor
			frm_register_pending_add screen = owner;
			// A null owner means the screen was detached or the registration was cancelled, so the
			// result is discarded.
			if(screen != null) {
				// The results are copied to locals before cancelRegistration, which detaches this
				// task and clears the screen's registerTask.
				boolean completed = succeeded;
				int firstError = errorCode;
				ExportRecord record = result;
				screen.cancelRegistration();
				
				if(completed) {
					Intent intent;
					if(record != null) {
						intent = new Intent(screen, frm_register_pending.class);
						// The record is serialized under the same "PendingRegistration" key that
						// onCreate reads from its extras.
						intent.putExtra("PendingRegistration", record.toBytes());
					} else {
						intent = new Intent(screen, frm_signon.class);
					}
					screen.startActivity(intent);

					screen.finish();
				} else {
					//Muestra mensaje de error
					screen.pendingError = firstError;
					screen.showError(firstError);
					
					// registerTask was just cleared, so the session check is not skipped here.
					screen.redirectIfSessionLost();
				}
			}
		}
	}

	/**
	 * devices must be non-null before the list asks for its count. selectedDevice is compared by
	 * identity, so it must be the same object that sits in devices.
	 */
	public final class DeviceAdapter extends BaseAdapter {

		public TitledItem selectedDevice;
		public ArrayList<TitledItem> devices;
		
		@Override
		public final int getCount() {
			return devices.size();
		}

		@Override
		public final Object getItem(int position) {
			return devices.get(position);
		}

		@Override
		public final long getItemId(int position) { 
			return position;
		}

		@Override
		public final View getView(int position, View convertView, ViewGroup parent) {
			TitledItem device = devices.get(position);
			
			// Row views are reused when the list passes one back, so the text and background are
			// set on every call.
			if(convertView == null)
				convertView = ViewInflater.inflate(parent, R.layout.currentguardroom_row, parent, false);
			
			TextView view = (TextView) convertView.findViewById(R.id.txtGuardRoomRow);
			view.setText(device.getTitle());
			
			// Restoring keeps identity: the restored list and the selection hold the same
			// TitledItem objects from SavedState.
			if(selectedDevice == device) {
				// Opaque light gray marks the selected row; other rows go back to the selector
				// drawable, because reused views may still carry the gray.
				view.setBackgroundColor(0xFFC0C0C0);
			} else {
				view.setBackgroundResource(R.drawable.selector);
			}
			
			return convertView;
		}
		
	}

	public View formView;
	public EditText inputField;
	public View progressView;
	public View busyView;

	public TextSwitcher statusSwitcher;
	public View errorView;
	public TextView errorText;

	public DeviceAdapter deviceAdapter;
	
	public RegisterTask registerTask;
	
	public int pendingError = NO_ERROR;
	
	@Override
	public final void onAssignmentChanged() {
		redirectIfSessionLost();
	}
	
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		//Inicialización de la interfaz
		setContentView(R.layout.ui_register_pending_add);
		super.onCreate(savedInstanceState);
		
		setStatusResource(StringIds.mpost_register_pending_add_title);
		hideActionButton();

		featureFlags.reset();

		View registerForm = this.formView = findViewById(R.id.form_view_pending_add);
		View cancelButton = findViewById(R.id.sign_in_button_pending_add_cancel);
		final EditText userField = this.inputField = (EditText)findViewById(R.id.txt_serie);
		final ListView deviceList = (ListView)findViewById(R.id.lst_devices);
		View progress = this.progressView = findViewById(R.id.register_progress);
		View busyIndicator = this.busyView = findViewById(R.id.sign_in_busy_indicator);
		TextSwitcher switcher = this.statusSwitcher = (TextSwitcher)findViewById(R.id.tsw_status);
		View errorMark = this.errorView = findViewById(R.id.sign_in_error_view);
		TextView errorMessage = this.errorText = (TextView)findViewById(R.id.sign_in_error_text);	
		
		Button connectButton = (Button)findViewById(R.id.sign_in_button_pending_add);

		//Listeners
		cancelButton.setOnClickListener(new RegisterPendingAddClickListener(this, 0));
		//Loader listener
		userField.setOnEditorActionListener(new EditorActionDispatcher(9, this));
		//Adapter listener
		deviceAdapter = new DeviceAdapter();
		ArrayList<TitledItem> data = MPostHelper.getGuardrooms();
		deviceAdapter.devices = data;
		//Selección automática
		if(data.size() == 1) {
			TitledItem selected = data.get(0);
			if(deviceAdapter.selectedDevice != selected) {
				deviceAdapter.selectedDevice = selected;
				deviceAdapter.notifyDataSetChanged();
			}
		}
		deviceList.setAdapter(deviceAdapter);
		deviceList.setOnItemClickListener(new ItemClickDispatcher(14, this));
		//Connect listener
		connectButton.setOnClickListener(new RegisterPendingAddClickListener(this, 1));

		//Switcher
		switcher.setInAnimation(AnimationUtils.loadAnimation(this, 2130772012));
		switcher.setOutAnimation(AnimationUtils.loadAnimation(this, 2130772013));
		switcher.setFactory(new TextViewFactory(this, 4));
		
		//Verifica si venimos de un cambio de configuración 
		final SavedState previous = (SavedState)getLastCustomNonConfigurationInstance();
		if(previous == null) {
			//Carga inicial de la interfaz
			if(savedInstanceState == null) {
				registerForm.setVisibility(View.VISIBLE);
				progress.setVisibility(View.GONE);
				
				String defaultSerial = null;
				Bundle bundle = savedExtras;
				// A note from a pending registration passed in the extras prefills the field; when
				// it is blank or missing, the device model name is used.
				byte[] pack = bundle.getByteArray("PendingRegistration");
				ExportRecord record = ExportRecord.parse(pack);
				if(record != null)
					defaultSerial = record.note;
				if(StringUtils.isBlank(defaultSerial))
					defaultSerial = Build.MODEL;
				userField.setText(defaultSerial);
			}
		} else {
			//Carga de la interfaz después de un cambio de configuración, conservar el estado de los elementos visuales
			this.registerTask = previous.registerTask;

			registerForm.setVisibility(previous.formVisibility);
			progress.setVisibility(previous.progressVisibility);
			errorMark.setVisibility(previous.errorVisibility);
			busyIndicator.setVisibility(previous.busyVisibility);
			userField.setText(previous.inputText);
			errorMessage.setText(previous.errorMessage);
			this.pendingError = previous.pendingError;
			//deviceAdapter (01)
			{
				// The saved entries are copied into the adapter's current list, and the change is
				// signalled before the selection is restored.
				DeviceAdapter adapter = deviceAdapter;
				ArrayList<TitledItem> source = previous.devices;
				ArrayList<TitledItem> target = adapter.devices;
				target.clear();
				if(source != null)
					target.addAll(source);
				adapter.notifyDataSetChanged();
			}
			//deviceAdapter (02)
			{
				DeviceAdapter adapter = deviceAdapter;
				TitledItem selected = previous.selectedDevice;
				if(adapter.selectedDevice != selected) {
					adapter.selectedDevice = selected;
					adapter.notifyDataSetChanged();
				}
			}

			// The retained task is reattached so that its progress and result reach this new
			// instance.
			RegisterTask task = registerTask;
			if(task != null) {
				task.owner = this;
			}
		}
	}
	
	@Override
	public final Object onRetainCustomNonConfigurationInstance() {
		final SavedState store = new SavedState();

		RegisterTask task = this.registerTask;
		if(task != null) {
			//Ateja referencias a este objeto de las que tenga
			task.owner = null;
		}

		//Task
		store.registerTask = task;
		
		//Información de las vistas
		store.formVisibility = formView.getVisibility();
		store.progressVisibility = progressView.getVisibility();
		store.errorVisibility = errorView.getVisibility();
		store.busyVisibility = busyView.getVisibility();
		store.inputText = inputField.getText().toString();
		store.errorMessage = errorText.getText();
		store.pendingError = pendingError;
		//deviceAdapter
		{
			DeviceAdapter adapter = deviceAdapter;
			store.selectedDevice = adapter.selectedDevice;
			// The list reference itself is stored, not a copy.
			store.devices = adapter.devices;
		}

		return store;
	}
	
    @Override
    public final void onBackPressed() {
    	// Any registration in progress is dropped before going to the terminate screen.
    	cancelRegistration();
    	
    	final Intent intent = new Intent(this, frm_terminate_application.class);
    	startActivity(intent);
    	finish();
    }
    
    @Override
	public final void onStart() {
		super.onStart();

		redirectIfSessionLost();
	}
	
	/**
	 * Skipped while a task is running, so a registration in progress is not interrupted. A null
	 * current id counts as "": a stored "" with a null current id matches and does not redirect,
	 * while any difference restarts at the initialize screen.
	 */
	public final void redirectIfSessionLost() {
		if(this.registerTask == null) {
			//Redirecciona si la sesión cambió
			PreferenceStore store = ServiceLocator.preferences;
			String previousGuardroomId = store.readString(this, "GUARDROOM_ID");
			String currentGuardroomId = AppBootstrap.getGuardroomId();
			if(currentGuardroomId == null)
				currentGuardroomId = "";
			if(!currentGuardroomId.equals(previousGuardroomId)) {
				final Intent intent = new Intent(this, frm_initialize.class);
				startActivity(intent);
				finish();
			}
		}
	}
	
	public final void showError(final int errorCode) {
		//Muestra la información de un error en la interfaz gráfica

		formView.setVisibility(View.GONE);
		progressView.setVisibility(View.VISIBLE);
		busyView.setVisibility(View.GONE);
		
		int redId = 0;
		switch (errorCode) {
		case ERROR_CONNECT:  redId = StringIds.mpost_initialize_error_connect; break;
		case ERROR_NO_INTERNET:  redId = StringIds.mpost_no_internet; break;
		case ERROR_ASSIGNING:  redId = StringIds.mpost_assign_error_assigning; break;
		}

		if(redId != 0) {
			errorText.setText(TranslationManager.getTranslation(redId));
			errorView.setVisibility(View.VISIBLE);
		}
	}
	
	public final void startRegistration(String username, TitledItem device) {
		//Valida datos, establece modo progreso e inicia hebra de autenticación

		cancelRegistration();
		
		// The status text is set before the network check; without a connection the error is shown
		// and no task starts.
		statusSwitcher.setCurrentText(TranslationManager.getTranslation(StringIds.mpost_initialize_check_internet));
		if(!DeviceUtils.isNetworkConnected(this)) {
			showError(ERROR_NO_INTERNET);
			return;
		}
		
		SynchronizationService service = syncService;
		// Without a bound service the method returns silently and the form stays visible.
		if(service == null)
			return;

		formView.setVisibility(View.GONE);
		progressView.setVisibility(View.VISIBLE);
		busyView.setVisibility(View.VISIBLE);
		errorView.setVisibility(View.GONE);

		// pendingError still holds the previous failure, so a retry after a connection error
		// forces the engine reset.
		boolean forceReset = pendingError == ERROR_CONNECT;
		RegisterTask task = this.registerTask = new RegisterTask();
		//Para uso local
		task.owner = this;
		task.service = service;
		task.forceReset = forceReset;
		//Para la carga (inmutables)
		task.username = username;
		task.device = device;
		//Para la descarga
		task.finished = false;
		task.succeeded = false;
		task.errorCode = NO_ERROR;
		
		task.step = 0;
		task.execute();
	}
	
	public final void cancelRegistration() {
		//Marca el task, y sus datos, para que no surta efectos en la interfaz
		RegisterTask task = this.registerTask;
		if(task != null) {
			//Ateja referencias a este objeto de las que tenga
			task.owner = null;
			// Only a task that has not finished is cancelled, with interruption of doInBackground;
			// a finished one is just detached.
			if(!task.finished)
				task.cancel(true);

			this.registerTask = null;
		}
	}
}
