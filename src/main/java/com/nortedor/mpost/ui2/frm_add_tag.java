/*
 * Screen for registering a single tag, taken from an NFC read, a BLE device picker or a barcode/QR
 * scan. Each discovered reference goes through onTagDiscovered into the shared strip fields, and
 * refreshView turns those fields plus addTask into panel visibility and an error text. AddTagTask
 * runs the add off the main thread and reports a numeric code that becomes stripError; its owner
 * link is dropped across configuration changes and restored in onCreate. Strip state survives
 * recreation through the saved-instance keys written in onSaveInstanceState and read back from
 * savedExtras.
 */
package com.nortedor.mpost.ui2;

import app.sync.AppBootstrap;
import app.sync.SoundPlayer;
import app.sync.TranslationManager;
import app.ids.StringIds;
import app.util.DataStore;
import app.util.DeviceUtils;
import app.util.ServiceLocator;
import app.util.StringUtils;
import app.bus.MPostHelper;
import app.listeners.AddTagClickListener;
import app.listeners.NfcStatusChecker;
import app.listeners.StatusBarActivity;
import androidx.core.content.ContextCompat;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.nortedor.mpost.R;
import com.nortedor.mpost.ui2.barcode.frm_barcode;

import java.util.HashSet;
import java.util.Set;

public class frm_add_tag extends StatusBarActivity {

	/**
	 * Every close path here (back, auto-close, popup click) goes through onPopupClick, which sets
	 * this value, so the caller always gets a cancel result.
	 */
	public static final int DEFAULT_RESULT = RESULT_CANCELED;

	public TextView referenceText;
	public TextView statusText3;
	public View referenceSection;
	public View attachedPanel;
	public View barcodeSection;
	public View unattachedPanel;
	public View cancelButton;
	public View manualEntryView;

	/**
	 * Non-null while an add is in flight. While it is set, refreshView hides the entry panels, and
	 * the BLE and barcode entry points return without doing anything.
	 */
	public AddTagTask addTask;
	/**
	 * The pending reference and its source, one of "BLE", "QRCODE" or "BARCODE_1D" when it comes
	 * from onActivityResult. Both are cleared after a successful add.
	 */
	public String stripReference, stripTechnology;
	// 0 none, 1 no internet, 2 not connected, 3 add failed, 4 already exists
	public int stripError;

	/**
	 * Null or empty references are ignored. Otherwise any earlier error is replaced: 4 if the user
	 * already has this tag, else 0.
	 */
	@Override
	public final void onTagDiscovered(String strip, String technology){
		if (StringUtils.isNullOrEmpty(strip) == false) {
			SoundPlayer.playAlert(this);
			stripReference = strip;
			stripTechnology = technology;
			// For example, scanning a reference that findUserTag returns gives stripError 4.
			// refreshView then shows the already-exists text and hides the cancel button.
			stripError = (MPostHelper.findUserTag(strip) != null ? 4 : 0);
			refreshView();
		}
	}

	/**
	 * Collects the runtime permissions that BLE scanning needs on this SDK level, then opens the
	 * beacon picker under request code 1 once the helper reports them usable.
	 */
	public final void requestBlePermissions(){
		if (addTask != null){
			return;
		}
		final Set<String> blePermissions = new HashSet<String>();
		final int buildVersion = Build.VERSION.SDK_INT;
		// ACCESS_FINE_LOCATION can be added by two branches; the set keeps it only once in the
		// request.
		if (buildVersion >= Build.VERSION_CODES.S){
			blePermissions.add(Manifest.permission.BLUETOOTH_SCAN);
		}
		if (buildVersion >= Build.VERSION_CODES.Q) {
			blePermissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
		}
		if (buildVersion >= Build.VERSION_CODES.M &&
				ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			blePermissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
		}
		// When the helper returns false, the flow continues in onRequestPermissionsResult under
		// request code 0, which calls back into this method.
		if (DeviceUtils.Permissions.requestPermissions(this,
				blePermissions.toArray(new String[0]),
				0)) {
			Intent intent = new Intent(this, frm_ibeacon_select.class);
			startActivityForResult(intent, 1);
		}
	}

	/**
	 * Derives every panel's visibility from three inputs only: whether a reference is held,
	 * stripError, and whether addTask is set.
	 */
	public final void refreshView(){
		boolean hasStrip = StringUtils.isNullOrEmpty(stripReference) == false;
		boolean hasStripError = (stripError != 0);
		boolean alreadyExists = (stripError == 4);
		boolean isTaskRunning = (addTask != null);
		// Example: reference "X", stripError 4, no task. The reference section is hidden, the
		// barcode section is shown, the cancel button is hidden, and the reference text shows "X".
		boolean showReferenceSection = (isTaskRunning == false && hasStrip == false);
		boolean showBarcodeSection = (isTaskRunning == false && hasStripError);
		referenceSection.setVisibility(showReferenceSection ? View.VISIBLE : View.GONE);
		attachedPanel.setVisibility(isTaskRunning ? View.VISIBLE : View.GONE);
		unattachedPanel.setVisibility(isTaskRunning ? View.GONE : View.VISIBLE);
		manualEntryView.setVisibility(isTaskRunning ? View.GONE : View.VISIBLE);
		barcodeSection.setVisibility(showBarcodeSection ? View.VISIBLE : View.GONE);
		cancelButton.setVisibility(hasStrip && alreadyExists == false ? View.VISIBLE : View.GONE);
		referenceText.setVisibility(hasStrip ? View.VISIBLE : View.GONE);
		referenceText.setText(stripReference);

		int trStripError;
		switch (stripError){
			case 1:
				trStripError = StringIds.mpost_no_internet;
				break;
			case 2:
				trStripError = StringIds.mpost_not_connected;
				break;
			case 3:
				trStripError = StringIds.mpost_addtag_error;
				break;
			case 4:
				trStripError = StringIds.mpost_addtag_already_exists;
				break;
			default:
				trStripError = -1;
				break;
		}
		// Code 0 or any unknown code maps to -1, which clears the status text instead of looking
		// up a translation.
		statusText3.setText(trStripError >= 0 ? TranslationManager.getTranslation(trStripError) : null);
	}

	@Override
	public final void onCreate(Bundle savedInstanceState){
		this.setContentView(R.layout.appfrm_add_tag);
		super.onCreate(savedInstanceState);
		this.setStatusResource(StringIds.mpost_menu_leftdrawer_addtag);
		this.manualEntryView = this.findViewById(R.id.appfrm_add_tag_box_1);
		this.cancelButton = this.findViewById(R.id.appfrm_add_tag_button_close);
		View scanBarcodeButton = this.findViewById(R.id.appfrm_add_tag_button1);
		this.referenceSection = this.findViewById(R.id.appfrm_add_tag_box_2);
		this.referenceText = (TextView)this.findViewById(R.id.appfrm_add_tag_label1);
		this.attachedPanel = this.findViewById(R.id.appfrm_add_tag_box_attached);
		this.barcodeSection = this.findViewById(R.id.appfrm_add_tag_box_pulsetrack);
		this.statusText3 = (TextView)this.findViewById(R.id.appfrm_add_tag_label3);
		this.unattachedPanel = this.findViewById(R.id.appfrm_add_tag_box_unattached);
		View addBleDeviceButton = this.findViewById(R.id.appfrm_add_tag_button_scan_ble);
		View scanQrCodeButton = this.findViewById(R.id.appfrm_add_tag_button_scan_qrcode);
		scanBarcodeButton.setOnClickListener(new AddTagClickListener(this, 0));
		this.cancelButton.setOnClickListener(new AddTagClickListener(this, 1));
		addBleDeviceButton.setOnClickListener(new AddTagClickListener(this, 2));
		scanQrCodeButton.setOnClickListener(new AddTagClickListener(this, 3));
		scanQrCodeButton.setVisibility(ServiceLocator.persistentConfig.hasKey(this, "QRCODE_ENABLED") ?
				View.VISIBLE : View.GONE);
		addBleDeviceButton.setVisibility(ServiceLocator.config.isBluetoothAvailable(this) ? View.VISIBLE : View.GONE);

		// A task kept across a configuration change had its owner cleared in
		// onRetainCustomNonConfigurationInstance. Relinking here lets its onPostExecute update
		// this new instance.
		this.addTask = (AddTagTask)this.getLastCustomNonConfigurationInstance();
		if (this.addTask != null){
			this.addTask.owner = this;
		}
		// The keys match those written in onSaveInstanceState. getInt yields 0, meaning no error,
		// when the key is absent.
		Bundle extras = this.savedExtras;
		this.stripReference = extras.getString("StripReference");
		this.stripTechnology = extras.getString("StripTechnology");
		this.stripError = extras.getInt("StripError");
		this.refreshView();

		// Only on first creation, so rotating the screen does not prompt for NFC again.
		if (savedInstanceState == null) {
			NfcStatusChecker.promptEnableNfc(this);
		}

		// start autoclose countdown
		this.startCountdown(ServiceLocator.persistentConfig.readIntOrZero(this, "IDLE_CLOSE_DELAY"));
	}

	@Override
	public final void onDestroy(){
		// Detaching before cancel keeps onPostExecute from touching a destroyed activity. A task
		// retained for the recreated screen is left running.
		if (this.addTask != null && !this.isChangingConfigurations()){
			this.addTask.owner = null;
			this.addTask.cancel(true);
			this.addTask = null;
		}
		super.onDestroy();
	}

	@Override
	public final void onAutoClose(){
		this.onPopupClick(null);
	}

	@Override
	public final Object onRetainCustomNonConfigurationInstance(){
		if (this.addTask != null){
			this.addTask.owner = null;
		}
		return this.addTask;
	}

	@Override
	public final void onPopupClick(View view){
		this.setResult(DEFAULT_RESULT);
		this.finish();
	}

	/**
	 * Request code 2 routes the scan result to the second branch of onActivityResult. A running
	 * add blocks new scans.
	 */
	@Override
	public final void onBarcodeScanned(){
		if (this.addTask == null) {
			Intent intent = new Intent(this, frm_barcode.class);
			intent.putExtra("ScanQrCodeTfID", true);
			intent.putExtra("Scan1DBarcodes", true);
			this.startActivityForResult(intent, 2);
		}
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		// Code 1 is the BLE picker and code 2 is the barcode scanner. A cancelled picker or scan
		// only redraws the screen.
		switch (requestCode){
			case 1:
				if (resultCode == RESULT_OK) {
					String bleDeviceID = (data != null ? data.getStringExtra("BleDeviceId") : null);
					this.onTagDiscovered(bleDeviceID, "BLE");
				} else {
					this.refreshView();
				}
				break;
			case 2:
				if (resultCode == RESULT_OK) {
					String qrCodeID = (data != null ? data.getStringExtra("GenuineTFCodeID") : null);
					this.onTagDiscovered(qrCodeID, "QRCODE");
					// Both extras are offered in turn. Each call ignores a null value, so only the
					// extra that is present takes effect; if both are present, the 1D barcode
					// replaces the QR reference.
					String scanned1DBarcode = (data != null ? data.getStringExtra("ScannedBarcode1D") : null);
					this.onTagDiscovered(scanned1DBarcode, "BARCODE_1D");
				} else {
					this.refreshView();
				}
				break;
		}
	}

	@Override
	public final void onBackPressed(){
		this.onPopupClick(null);
	}

	@Override
	public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Retries the BLE flow only for this screen's request code and only when every requested
		// permission was granted.
		if (requestCode == 0 && DeviceUtils.Permissions.allGranted(grantResults) == true){
			this.requestBlePermissions();
		}
	}

	@Override
	public final void onSaveInstanceState(Bundle outState){
		super.onSaveInstanceState(outState);
		outState.putString("StripReference", this.stripReference);
		outState.putString("StripTechnology", this.stripTechnology);
		outState.putInt("StripError", this.stripError);
	}

	/**
	 * Background add whose resultCode uses the same numbers as stripError. onPostExecute copies it
	 * across unless the add succeeded.
	 */
	public static final class AddTagTask extends AsyncTask<Void, Void, Void> {

		public final String reference, technology;
		public int resultCode;
		public boolean done;
		public frm_add_tag owner;

		public AddTagTask(frm_add_tag owner, String reference, String technology){
			this.owner = owner;
			this.reference = reference;
			this.technology = technology;
		}

		@Override
		public final Void doInBackground(Void... params){
			// The code is moved to the next stage's value as each check passes, so the final value
			// names the last stage reached. For example, with a context but no network, it stays 1
			// (no internet). A found record without success ends at 4, and only success ends at 0
			// with done set.
			this.resultCode = 3;
			Context context = AppBootstrap.appContext;
			if (context != null){
				this.resultCode = 1;
				if (DeviceUtils.isNetworkConnected(context)){
					this.resultCode = 2;
					if (ServiceLocator.syncInfo.isEmpty()){
						this.resultCode = 3;
						DataStore.ResultFlag newRecord = ServiceLocator.syncInfo.findAccount(this.reference, this.technology);
						if (newRecord != null){
							this.resultCode = 4;
							if (newRecord.success == true){
								this.done = true;
								this.resultCode = 0;
							}
						}
					}
				}
			}
			return null;
		}

		@Override
		public final void onPostExecute(Void unused){
			// With no owner (detached for recreation or destroyed), the result is dropped without
			// touching any view.
			frm_add_tag owner = this.owner;
			if (owner != null){
				// when task complete;
				boolean done = this.done;
				int status = this.resultCode;
				// Cleared before refreshView so the entry panels reappear. On success the strip
				// fields are reset so the screen is ready for the next tag.
				owner.addTask = null;
				if (done == true) { // success
					String message = TranslationManager.getTranslation(StringIds.mpost_addtag_done);
					Toast.makeText(owner, message, Toast.LENGTH_LONG).show();
					owner.stripReference = null;
					owner.stripTechnology = null;
					owner.stripError = 0;
				} else {
					owner.stripError = status;
				}
				owner.refreshView();
			}
		}
	}
}
