/*
 * Screen for building a tour as an ordered list of scanned stops, fed by NFC, BLE picker or
 * barcode/QR results. Each discovered reference becomes a TourStop appended to the shared
 * TourData, and TourStopAdapter renders that list as read-only rows, at most one editable row, and
 * a trailing add-button row. The whole tour, including the name typed so far, is serialized to a
 * Base64 string on save and rebuilt in onCreate. If the saved string is unreadable, a new dated
 * tour is started instead.
 */
package com.nortedor.mpost.ui2;

import app.sync.SoundPlayer;
import app.sync.TranslationManager;
import app.ids.StringIds;
import app.util.ByteArrayUtils;
import app.util.DeviceUtils;
import app.util.ServiceLocator;
import app.util.StringUtils;
import app.bus.MPostHelper;
import app.listeners.AddTourClickListener;
import app.listeners.ItemClickDispatcher;
import app.listeners.ListScrollRunnable;
import app.listeners.NfcStatusChecker;
import app.listeners.PositionRunnable;
import app.listeners.StatusBarActivity;
import app.missions.ClickDispatcher;
import app.dialog.ActionClickListener;
import app.ui.callbacks.DialogDismissListener;
import app.model4.StripRecord;
import androidx.core.content.ContextCompat;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nortedor.mpost.R;
import com.nortedor.mpost.ui2.barcode.frm_barcode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class frm_add_tour extends StatusBarActivity {

	public static final int DEFAULT_RESULT = RESULT_CANCELED;

	public EditText tourNameInput;
	public ListView stopList;
	public TourStopAdapter stopAdapter;
	public View addStopButton;
	/**
	 * Single model shared with stopAdapter, so stops appended here appear once the adapter
	 * rebuilds its rows.
	 */
	public TourData tourData;

	@Override
	public final void onTagDiscovered(String reference, String technology){
		if (StringUtils.isNullOrEmpty(reference) == false) {
			// cannot add the same device twice
			int i = this.tourData.stops.size();
			// Only the last stop is compared, case-insensitively. Stops [A, B] reject "b" but
			// accept "a", giving [A, B, A].
			if (i > 0 && reference.equalsIgnoreCase(this.tourData.stops.get(i - 1).reference)){
				String message = TranslationManager.getTranslation(StringIds.mpost_addtour_cannot_add_twice);
				Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
				return;
			}
			SoundPlayer.playAlert(this);
			StripRecord record = MPostHelper.findReference(reference);
			TourStop stop = new TourStop();
			// Uses the known record's display field as the label when the lookup finds one, else
			// the raw reference. The user can edit it later in the list.
			stop.label = (record != null ? record.extraOne : reference);
			stop.reference = reference;
			stop.technology = technology;
			// Positions are 1-based: the first stop gets 1. Index i is the new stop's row, which
			// updateAdapter scrolls to.
			stop.position = i + 1;
			this.tourData.stops.add(stop);
			this.stopAdapter.updateAdapter(i);
		}
	}

	/**
	 * Same permission flow as the add-tag screen, but without a busy guard. The picker result
	 * returns under request code 1.
	 */
	public final void requestBlePermissions(){
		final Set<String> blePermissions = new HashSet<String>();
		final int buildVersion = Build.VERSION.SDK_INT;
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
		if (DeviceUtils.Permissions.requestPermissions(this,
				blePermissions.toArray(new String[0]),
				0)) {
			Intent intent = new Intent(this, frm_ibeacon_select.class);
			startActivityForResult(intent, 1);
		}
	}

	@Override
	public final void onCreate(Bundle savedInstanceState){
		this.setContentView(R.layout.appfrm_add_tour);
		super.onCreate(savedInstanceState);
		this.setStatusResource(StringIds.mpost_menu_leftdrawer_addtour);
		View cancelButton = this.findViewById(R.id.appfrm_add_tour_button_close);
		View saveButton = this.findViewById(R.id.appfrm_add_tour_button_save);
		this.tourNameInput = (EditText)this.findViewById(R.id.appfrm_add_tour_input_title);
		this.stopList = (ListView)this.findViewById(R.id.appfrm_add_tour_list);
		View barcodeScanButton = this.findViewById(R.id.appfrm_add_tag_button_scan_qrcode);
		this.addStopButton = this.findViewById(R.id.appfrm_add_tag_button_scan_ble);
		saveButton.setOnClickListener(new AddTourClickListener(this, 0));
		cancelButton.setOnClickListener(new AddTourClickListener(this, 1));
		this.addStopButton.setOnClickListener(new AddTourClickListener(this, 2));
		barcodeScanButton.setOnClickListener(new AddTourClickListener(this, 3));
		boolean enableQrScanner = ServiceLocator.persistentConfig.hasKey(this, "QRCODE_ENABLED");
		barcodeScanButton.setVisibility(enableQrScanner ? View.VISIBLE : View.GONE);
		this.stopList.setOnItemClickListener(new ItemClickDispatcher(0, this));

		// look for saved data;
		if (savedInstanceState != null){
			String savedData = savedInstanceState.getString("NewTourData");
			this.tourData = TourData.fromString(savedData);
		}
		// The default name is the translated title followed by the current short date and time.
		if (this.tourData == null){
			this.tourData = new TourData();
			Date startTime = StringUtils.currentDate(this);
			String addTourName = TranslationManager.getTranslation(StringIds.mpost_addtour_new_tour_name);
			this.tourData.name = addTourName +
					" - " + MPostHelper.formatDateShort(startTime) +
					" " + MPostHelper.formatTime(startTime);
		}

		this.addStopButton.setVisibility(ServiceLocator.config.isBluetoothAvailable(this) ? View.VISIBLE : View.GONE);
		this.tourNameInput.setText(this.tourData.name);
		this.stopAdapter = new TourStopAdapter(this, this.tourData);
		this.stopList.setAdapter(this.stopAdapter);

		if (savedInstanceState == null){
			NfcStatusChecker.promptEnableNfc(this);
		}
	}

	@Override
	public final void onPopupClick(View view){
		// With at least one stop, leaving is confirmed through a dialog. An empty tour closes at
		// once without setting a result.
		if (this.tourData != null && this.tourData.stops.isEmpty() == false) {
			AlertDialog.Builder confirmDialog = new AlertDialog.Builder(this);
			confirmDialog.setCancelable(true);
			confirmDialog.setTitle(TranslationManager.getTranslation(StringIds.mpost_addtour_cancel_title));
			confirmDialog.setMessage(TranslationManager.getTranslation(StringIds.mpost_addtour_cancel_message));
			confirmDialog.setPositiveButton(TranslationManager.getTranslation(StringIds.mpost_ok),
					new ActionClickListener(2, this));
			confirmDialog.setNegativeButton(TranslationManager.getTranslation(StringIds.mpost_cancel),
					new DialogDismissListener(7));
			AlertDialog cDialog = confirmDialog.create();
			cDialog.show();
		} else {
			this.finish();
		}
	}

	@Override
	public final void onBarcodeScanned(){
		Intent intent = new Intent(this, frm_barcode.class);
		intent.putExtra("ScanQrCodeTfID", true);
		intent.putExtra("Scan1DBarcodes", true);
		this.startActivityForResult(intent, 2);
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode){
			case 1:
				if (resultCode == RESULT_OK) {
					String bleDeviceID = (data != null ? data.getStringExtra("BleDeviceId") : null);
					this.onTagDiscovered(bleDeviceID, "BLE");
				}
				break;
			case 2:
				// Each extra is tried separately and nulls are skipped. If both are present, two
				// stops are appended in order, QR first.
				if (resultCode == RESULT_OK) {
					String qrCodeID = (data != null ? data.getStringExtra("GenuineTFCodeID") : null);
					this.onTagDiscovered(qrCodeID, "QRCODE");
					String scanned1DBarcode = (data != null ? data.getStringExtra("ScannedBarcode1D") : null);
					this.onTagDiscovered(scanned1DBarcode, "BARCODE_1D");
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
		if (requestCode == 0 && DeviceUtils.Permissions.allGranted(grantResults) == true){
			this.requestBlePermissions();
		}
	}

	@Override
	public final void onSaveInstanceState(Bundle outState){
		super.onSaveInstanceState(outState);
		// The typed name reaches tourData only here, so the serialized state always carries the
		// field's current text.
		this.tourData.name = this.tourNameInput.getText().toString();
		String savedData = this.tourData.toString();
		outState.putString("NewTourData", savedData);
	}

	/**
	 * Serializable tour model. Stop order in the list is the tour order.
	 */
	public static final class TourData {
		public String name;
		public final ArrayList<TourStop> stops;

		public TourData(){
			this.stops = new ArrayList<TourStop>();
		}

		@Override
		public final String toString(){
			ByteArrayUtils.ByteWriter output1 = new ByteArrayUtils.ByteWriter();
			output1.writeVarString(this.name);
			ArrayList<TourStop> stops = this.stops;
			output1.writeUnsignedVarInt(stops.size());
			for (TourStop stop : stops){
				output1.writeVarBytes(stop.toByteArray());
			}
			return output1.toBase64();
		}

		/**
		 * Returns null for input that holds no bytes and for data that raises IOException
		 * mid-read. onCreate treats both as "start a new tour".
		 */
		public static TourData fromString(String nullable){
			ByteArrayUtils.ByteReader input1 = new ByteArrayUtils.ByteReader(nullable);
			TourData output1 = null;
			if (input1.hasRemaining()) {
				try {
					output1 = new TourData();
					output1.name = input1.readVarString();
					int length1 = input1.readUnsignedVarInt();
					for (int i = 0; i < length1; i++) {
						TourStop stop = TourStop.fromByteArray(input1.readVarBytes());
						output1.stops.add(stop);
					}
				} catch (IOException e) {
					// unreadable saved data, a new tour is started instead
					output1 = null;
				}
			}
			return output1;
		}
	}

	public static final class TourStop {
		public String reference, technology, label;
		public int position;

		/**
		 * Reads fields in the order toByteArray writes them: reference, technology, label, then
		 * signed varint position. An empty array yields null.
		 */
		private static TourStop fromByteArray(byte[] value) throws IOException {
			ByteArrayUtils.ByteReader input1 = new ByteArrayUtils.ByteReader(value);
			TourStop output = null;
			if (input1.hasRemaining()){
				output = new TourStop();
				output.reference = input1.readVarString();
				output.technology = input1.readVarString();
				output.label = input1.readVarString();
				output.position = input1.readVarInt();
			}
			return output;
		}

		public final byte[] toByteArray(){
			ByteArrayUtils.ByteWriter output1 = new ByteArrayUtils.ByteWriter();
			output1.writeVarString(this.reference);
			output1.writeVarString(this.technology);
			output1.writeVarString(this.label);
			output1.writeVarInt(this.position);
			return output1.buffer.toByteArray();
		}
	}

	/**
	 * Row list for the tour: one row per stop in tourData order, plus a final add-button row.
	 * selectedPosition marks the single stop shown as editable.
	 */
	public static final class TourStopAdapter extends BaseAdapter {

		// row types: 0 add button, 1 read-only stop, 2 stop being edited
		public static final class StopRow {
			public final int type;
			public TourStop stop;

			public StopRow(){
				this.type = 0;
			}

			public StopRow(int type, TourStop stop){
				this.type = type;
				this.stop = stop;
			}
		}

		public final frm_add_tour owner;
		public final TourData tourData;
		public final ArrayList<StopRow> rows;
		public int selectedPosition;
		public TourStop selectedStop;

		/**
		 * Writes each edit of the editable row straight into the selected stop's label, so no
		 * explicit commit step is needed.
		 */
		public final TextWatcher textWatcher = new TextWatcher(){

			@Override
			public final void beforeTextChanged(CharSequence s, int start, int count, int after){}

			@Override
			public final void onTextChanged(CharSequence s, int start, int before, int count){}

			@Override
			public final void afterTextChanged(Editable s){
				if (selectedStop != null){
					selectedStop.label = s.toString();
				}
			}
		};

		public TourStopAdapter(frm_add_tour owner, TourData tourData){
			this.rows = new ArrayList<StopRow>();
			this.selectedPosition = -1;
			this.selectedStop = null;
			this.owner = owner;
			this.tourData = tourData;
			this.rebuildRows();
		}

		/**
		 * Adding a stop ends any edit in progress. Text already typed is kept because the watcher
		 * wrote it on every change. The scroll is posted so it runs after the list has taken the
		 * new rows.
		 */
		public void updateAdapter(int positionToHighlight){
			this.selectedPosition = -1; // reset selection
			this.selectedStop = null;
			this.rebuildRows();
			frm_add_tour owner = this.owner;
			if (owner != null){
				final ListView stopList = owner.stopList;
				if (stopList != null){
					stopList.post(new ListScrollRunnable(stopList, positionToHighlight, 0));
				}
			}
		}

		/**
		 * Example: three stops with selectedPosition 1 give row types [1, 2, 1, 0]. The add-button
		 * row is always last, so getCount is the stop count plus one.
		 */
		public final void rebuildRows(){
			ArrayList<StopRow> rows = this.rows;
			rows.clear();
			TourData model = this.tourData;
			if (model != null){
				int i1 = 0;
				for (TourStop stop : model.stops){
					int dataType = (i1 == this.selectedPosition ? 2 : 1);
					rows.add(new StopRow(dataType, stop));
					i1++;
				}
			}
			rows.add(new StopRow());
			this.notifyDataSetChanged();
		}

		@Override
		public int getCount(){
			return this.rows.size();
		}

		@Override
		public Object getItem(int position){
			return this.rows.get(position);
		}

		@Override
		public long getItemId(int position){
			return position;
		}

		/**
		 * Matches the three row types, so ListView only recycles a view into a row of the same
		 * type.
		 */
		@Override
		public int getViewTypeCount(){
			return 3;
		}

		@Override
		public final int getItemViewType(int position){
			return this.rows.get(position).type;
		}

		@Override
		public final View getView(int position, View convertView, ViewGroup parent){
			StopRow rowData = this.rows.get(position);
			// A recycled convertView already has the layout for this type, so inflation happens
			// only for fresh rows.
			if (convertView == null){
				LayoutInflater inflater = LayoutInflater.from(parent.getContext());
				switch (rowData.type){
					case 0:
						convertView = inflater.inflate(R.layout.appsvw_row_new_tour_add_button, parent, false);
						break;
					case 1:
						convertView = inflater.inflate(R.layout.appsvw_row_new_tour_read_only, parent, false);
						break;
					case 2:
						convertView = inflater.inflate(R.layout.appsvw_row_new_tour_editable, parent, false);
						break;
				}
			}
			if (convertView != null) {
				int dataType = rowData.type;
				TourStop stop = rowData.stop;
				switch (dataType) {
					case 1:
						TextView labelText = (TextView)convertView.findViewById(R.id.appsvw_new_tour_stop_text1);
						labelText.setText(stop.label);
						break;
					case 2:
						EditText editBox = (EditText) convertView.findViewById(R.id.appsvw_new_tour_label_edit);
						convertView.setTag(stop);
						convertView.setOnClickListener(new ClickDispatcher(5,
								this));
						// Removed before setText so a recycled editor never holds the watcher
						// twice, and so loading the label does not fire it.
						editBox.removeTextChangedListener(textWatcher);
						editBox.setText(stop.label);
						editBox.setTag(stop);
						editBox.addTextChangedListener(this.textWatcher);
						break;
				}
			}
			return convertView;
		}

		/**
		 * Clicking a read-only row makes it the only editable one and posts a repositioning.
		 * Clicking the editable row closes editing. For stops [A, B, C], clicking row 1 gives
		 * types [1, 2, 1, 0], and clicking it again restores [1, 1, 1, 0].
		 */
		public final void onItemClicked(int position){
			StopRow stopRow = this.rows.get(position);
			int type = stopRow.type;
			switch (type){
				case 0:
					break;
				case 1:
					this.selectedPosition = position;
					this.selectedStop = stopRow.stop;
					this.rebuildRows();
					frm_add_tour owner = this.owner;
					if (owner != null){
						final ListView stopList = owner.stopList;
						if (stopList != null){
							stopList.post(new PositionRunnable(this, stopList, position, 0));
						}
					}
					break;
				case 2:
					this.selectedPosition = -1;
					this.selectedStop = null;
					this.rebuildRows();
					break;
			}
		}

	}
}
