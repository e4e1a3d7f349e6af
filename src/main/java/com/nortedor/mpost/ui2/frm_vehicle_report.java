/*
 * Screen for filling in a vehicle inspection report that is stored in the database as soon as the
 * screen opens. onCreate restores or creates the FleetVehicleReport, loads the template's control
 * points and vehicle picture, and fills a list. ReportAdapter.rebuildItems builds the list rows
 * and getView binds them. Row listeners write into the shared report object and call
 * updateSaveButtonVisibility, while text values go through a single edit panel driven by
 * setEditMode and commitEdit. Saving stores the report, updates the trip and queues an upload;
 * cancelling deletes the stored report.
 */
package com.nortedor.mpost.ui2;

import app.bus.MPostHelper;
import app.db.DatabaseManager;
import app.ids.StringIds;
import app.listeners.StatusBarActivity;
import app.model4.CustomListItem;
import app.model4.FleetVehicle;
import app.model4.FleetVehicleReport;
import app.model4.FleetVehicleReportTemplate;
import app.model4.StripRecord;
import app.model4.Trip;
import app.sync.AppBootstrap;
import app.sync.FileCache;
import app.sync.SessionManager;
import app.sync.SoundPlayer;
import app.sync.TranslationManager;
import app.util.DeviceUtils;
import app.util.StringUtils;
import app.view.ViewInflater;
import com.nortedor.widget.VehicleSketchView;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.BaseBundle;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.nortedor.mpost.R;
import com.nortedor.mpost.queued.action.SaveFleetVehicleReportQAE;
import com.nortedor.widget.VehicleGasLevelView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class frm_vehicle_report extends StatusBarActivity {
	/**
	 * Values of editMode: defaultMode shows the list, while the other three show the edit panel
	 * for the comment (nMode), the mileage (coMode) or one control point note (noteEditMode).
	 */
	public static final int defaultMode = 0;
	static final int nMode = 1;
	static final int coMode = 2;
	static final int noteEditMode = 3;
	public View listPanel;
	public View editPanel;
	public EditText editText;
	public View cancelEditButton;
	public View confirmEditButton;
	public View saveReportButton;
	public View cancelReportButton;
	public ListView itemList;
	public ReportAdapter adapter;
	/**
	 * Current mode, saved under EditionMode across recreation; it starts as defaultMode because an
	 * int field defaults to 0.
	 */
	public int editMode;
	/**
	 * Report being edited; row listeners read and write this object through adapter.report.
	 */
	public FleetVehicleReport report;
	/**
	 * CustomListItem rows of the template's custom list, or null when the template has no list
	 * key; each one needs an entry in reportItems before saving.
	 */
	public ArrayList controlPoints;
	/**
	 * Background for the sketch view: the template picture from the file cache, or a bundled
	 * drawable.
	 */
	public Bitmap vehicleImage;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.frm_vehicle_report);
		
		super.onCreate(savedInstanceState);
		setStatusResource(StringIds.mpost_vehicule_report_title);
		listPanel = findViewById(R.id.listPanel);
		editPanel = findViewById(R.id.editPanel);
		editText = (EditText) findViewById(R.id.editText);
		cancelEditButton = findViewById(R.id.cancelEditButton);
		confirmEditButton = findViewById(R.id.confirmEditButton);
		findViewById(R.id.listLayout);
		saveReportButton = findViewById(R.id.saveReportButton);
		cancelReportButton = findViewById(R.id.cancelReportButton);
		itemList = (ListView) findViewById(R.id.itemList);
		
		// setup adapter
		ReportAdapter adp = new ReportAdapter();
		// The adapter is built before the report exists; rows appear only after rebuildItems runs
		// at the end of onCreate.
		adp.items = new ArrayList();
		// Each listener keeps the adapter and reaches this activity through adp.report, which is
		// assigned below.
		adp.editListener = new EditClickListener(adp);
		adp.removeListener = new ActionClickListener(adp);
		adp.saveListener = new SaveEditClickListener(adp);
		adp.choiceListener = new ControlPointChoiceListener(adp);
		adp.optionEditListener = new ControlPointEditListener(adp);
		adp.gasChoiceListener = new GasLevelChoiceListener(adp);
		adp.noteListener = new NoteEditListener(adp);
		adp.gasEditListener = new GasLevelEditListener(adp);
		adp.gasChangeListener = new GasLevelChangeListener(adp);
		adp.report = this;
		adapter = adp;
		itemList.setAdapter(adp);
		
		// setup edit panel
		editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// The keyboard Done action commits the same way as the confirm button; other
				// actions return false so default handling still runs.
				if(actionId == EditorInfo.IME_ACTION_DONE) {
					editText.clearFocus();
					DeviceUtils.hideKeyboard(frm_vehicle_report.this, editText);
					commitEdit();
					return true;
				}
				return false;
			}
		});
		
		cancelEditButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DeviceUtils.hideKeyboard(frm_vehicle_report.this, editText);
				// Cancel leaves the edit panel without writing the text back to the report.
				setEditMode(defaultMode, null);
			}
		});
		
		confirmEditButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DeviceUtils.hideKeyboard(frm_vehicle_report.this, editText);
				commitEdit();
			}
		});
		
		// save button and cancel button
		saveReportButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				frm_vehicle_report vr = frm_vehicle_report.this;
				
				// update trip (if any) with the report's vehicle
				Trip trip = new Trip();
				// TripID is read from savedExtras, with -1 as the fallback when it is absent.
				boolean hasTrip = trip.loadById(vr, vr.savedExtras.getLong("TripID", -1));
				
				if(hasTrip) {
					trip.fleetVehicleId = vr.report.fleetVehicleId;
					
					// Reason 1 sets checkVehicleStart and reason 2 sets checkVehicleEnd; any other
					// reason sets neither flag.
					if(vr.report.reason == 1)
						trip.checkVehicleStart = true;
					
					if(vr.report.reason == 2)
						trip.checkVehicleEnd = true;
					
					trip.updateFromContext(vr);
				}
				
				// remember when report was done
				vr.report.date = StringUtils.getCurrentDate(vr);
				
				// store data
				vr.report.updateFromContext(vr);
				
				// request upload
				MPostHelper.requestUpload(new SaveFleetVehicleReportQAE(vr.report.rowId));
				
				// kill activity
				vr.finish();
			}
		});
		
		cancelReportButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showCancelDialog();
			}
		});
		
		// get report object
		report = null;
		
		// After recreation the report is reloaded by the rowId written in onSaveInstanceState; for
		// example, 42 is looked up as "42". If that load fails, a new report is created below.
		if(savedInstanceState != null) {
			long reportId = savedInstanceState.getLong("FleetVehicleReportID", -1);
			FleetVehicleReport fvr = new FleetVehicleReport();
			
			if(fvr.loadByStringId(this, String.valueOf(reportId)))
				report = fvr;
			
			editMode = savedInstanceState.getInt("EditionMode", defaultMode);
		}
		
		// New report: missing extras arrive as -1 and become null ids. For example, with no
		// FleetVehicleID, fleetVehicleId stays null and Save stays hidden until a vehicle is
		// picked or scanned.
		if(report == null) {
			BaseBundle extras = savedExtras;
			long vehicleId = extras.getLong("FleetVehicleID", -1);
			long templateId = extras.getLong("FleetVehicleReportTemplateID", -1);
			long tripId = extras.getLong("TripID", -1);
			int reason = extras.getInt("Reason", 0);
			FleetVehicleReport fvr = new FleetVehicleReport();
			report = fvr;
			fvr.templateId = templateId;
			fvr.userId = SessionManager.getUserId();
			fvr.fleetVehicleId = vehicleId >= 0 ? vehicleId : null;
			fvr.tripId = tripId >= 0 ? tripId : null;
			fvr.reason = reason;
			// gasLevel starts at 0, so that part of the save condition is met for every new
			// report.
			fvr.gasLevel = 0;
			fvr.date = StringUtils.getCurrentDate(this);
			// Inserted right away so the report has a rowId; cancelling or an unusable template
			// later deletes this row.
			fvr.insertFromContext(this);
			
			// copy previous state for the same vehicle and trip
			if(reason == 2 && vehicleId >= 0 && tripId >= 0) {
				// Only for reason 2 with both ids does this run. It copies status, comment, sketch
				// and control point answers from the same trip and vehicle's report ordered first
				// by Date descending. The Id<>? filter excludes the row just inserted, and the
				// copied values sit on the in-memory report until the next updateFromContext.
				String[] args = new String[]{String.valueOf(tripId), String.valueOf(vehicleId), String.valueOf(fvr.rowId)};
				FleetVehicleReport prevState = DatabaseManager.queryOneWith(this, FleetVehicleReport.class, "TripID=? AND FleetVehicleID=? AND Id<>?", args, "Date DESC");
				
				if(prevState != null) {
					fvr.status = prevState.status;
					fvr.comment = prevState.comment;
					fvr.exteriorSketch = prevState.exteriorSketch;
					fvr.reportItems.clear();
					fvr.reportItems.putAll(prevState.reportItems);
				}
			}
		}
		
		// get template object (only type 1 templates are handled here)
		controlPoints = null;
		FleetVehicleReportTemplate template = new FleetVehicleReportTemplate();
		
		// A template that can't be loaded, or whose type is not 1, ends the screen and deletes the
		// report, including one restored from saved state.
		if(!template.loadById(this, report.templateId) || template.type != 1) {
			if(report != null)
				report.deleteFromContext(this);
			finish();
			return;
		}
		
		// get control points
		controlPoints = StringUtils.isNullOrEmpty(template.data) ? null : DatabaseManager.queryList(AppBootstrap.appContext, CustomListItem.class,
				"SELECT * FROM CustomListItem WHERE FK_CustomList=? " + " ORDER BY Rank, Name", template.data);
		
		// get vehicle image
		vehicleImage = FileCache.loadPostBitmap(this, StringUtils.extractFileName(template.exteriorCheckPictureUrl));
		
		// Falls back to the bundled exterior picture when the cached file can't be loaded.
		if(vehicleImage == null)
			vehicleImage = BitmapFactory.decodeResource(getResources(), R.drawable.img_vehicule_exterieur);
		
		// Rows are built only now, because rebuildItems and getView read report, controlPoints and
		// vehicleImage. setEditMode then reopens any panel restored from saved state; a restored
		// noteEditMode gets a null item, so its commit writes nothing.
		adapter.rebuildItems();
		setEditMode(editMode, null);
		updateSaveButtonVisibility();
	}
	
	/**
	 * Writes the edit field back according to editMode and always returns to the list. For
	 * example, in coMode "1500" stores 1500, while "" or "15km" fail to parse and leave null,
	 * which hides Save.
	 */
	public void commitEdit() {
		if(editMode == nMode) {
			// set comment
			report.comment = editText.getText().toString();
			adapter.notifyDataSetChanged();
		} else if(editMode == coMode) {
			String mileageText = editText.getText().toString();
			Integer mileage = null;
			
			try {
				mileage = Integer.parseInt(mileageText);
			} catch(NumberFormatException e) {
			} catch(NullPointerException e) {
			}
			
			if(report.mileage != mileage) {
				// set mileage
				report.mileage = mileage;
				adapter.notifyDataSetChanged();
				updateSaveButtonVisibility();
			}
		} else if(editMode == noteEditMode) {
			// The item comes from the tag set by setEditMode; without it nothing is written.
			Object idObj = editText.getTag();
			
			if(idObj != null && idObj instanceof FleetVehicleReport.ReportItem) {
				FleetVehicleReport.ReportItem item = (FleetVehicleReport.ReportItem) idObj;
				item.textValue = editText.getText().toString();
				// Putting the item under item.key also adds an item that was newly built because
				// the point had no answer yet.
				report.reportItems.put(item.key, item);
				adapter.notifyDataSetChanged();
			}
		}
		
		setEditMode(defaultMode, null);
	}
	
	@Override
	public void onBackPressed() {
		// Back first closes an open edit panel without committing; only from the list does it ask
		// whether to cancel the report.
		if(editMode == defaultMode)
			showCancelDialog();
		else
			setEditMode(defaultMode, null);
	}

	/**
	 * The status bar popup button also goes through the cancel confirmation.
	 */
	@Override
	public void onPopupClick(View popupButton) {
		showCancelDialog();
	}
	
	/**
	 * Asks before abandoning the report: yes deletes the stored row and finishes, and no only
	 * closes the dialog.
	 */
	public void showCancelDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(frm_vehicle_report.this);
		builder.setCancelable(true);
		builder.setMessage(TranslationManager.getTranslation(StringIds.mpost_vehicule_report_cancel_confirm));
		builder.setTitle(TranslationManager.getTranslation(StringIds.mpost_cancel));
		
		builder.setPositiveButton(TranslationManager.getTranslation(StringIds.mpost_yes), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(report != null)
					report.deleteFromContext(frm_vehicle_report.this);
				finish();
			}
		});
		
		builder.setNegativeButton(TranslationManager.getTranslation(StringIds.mpost_no), new CancelDialogListener());
		
		AlertDialog alert11 = builder.create();
		alert11.show();
	}
	
	/**
	 * Writes the report to the database before saving its rowId, so onCreate can reload the
	 * current answers by that id.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("EditionMode", editMode);
		if(report != null) {
			report.updateFromContext(this);
			outState.putLong("FleetVehicleReportID", report.rowId);
		}
	}
	
	/**
	 * Switches between the list and the edit panel and prepares the single EditText for the mode.
	 * nMode and noteEditMode use text input at 128dp height, and coMode uses numeric input at
	 * wrap-content height. The item argument is used only in noteEditMode, where it is kept as the
	 * field's tag for commitEdit.
	 */
	public void setEditMode(int mode, FleetVehicleReport.ReportItem item) {
		editMode = mode;
		boolean showEditPanel = (mode != defaultMode);
		// show/hide correct panels
		listPanel.setVisibility(showEditPanel ? View.GONE : View.VISIBLE);
		editPanel.setVisibility(showEditPanel ? View.VISIBLE : View.GONE);
		
		// set up edit field
		editText.setTag(null);
		// The tag was cleared just above, so only noteEditMode puts a ReportItem back and
		// commitEdit can't apply a stale one in another mode.
		ViewGroup.LayoutParams ps = editText.getLayoutParams();
		boolean canEdit = true;
		
		if(editMode == nMode) {
			editText.setInputType(InputType.TYPE_CLASS_TEXT);
			ps.height = (int)DeviceUtils.dpToPx(128, this);
			editText.setText(report.comment);
		} else if(editMode == coMode) {
			editText.setInputType(InputType.TYPE_CLASS_NUMBER);
			ps.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			Integer mileage = report.mileage;
			String mileageStr = (mileage != null) ? String.valueOf(mileage) : null;
			editText.setText(mileageStr);
		} else if(editMode == noteEditMode) {
			editText.setInputType(InputType.TYPE_CLASS_TEXT);
			ps.height = (int)DeviceUtils.dpToPx(128, this);
			editText.setText((item != null) ? item.textValue : null);
			editText.setTag(item);
		} else {
			// In defaultMode there is nothing to edit, so focus and the keyboard are skipped.
			canEdit = false;
		}
		
		editText.setLayoutParams(ps);
		
		// show keyboard if necessary
		if(canEdit && editText.requestFocus())
			DeviceUtils.showKeyboard(this, editText);
	}

	/**
	 * Shows Save only when fleetVehicleId, status, mileage and gasLevel are all set and each
	 * control point has an entry in reportItems under its key, either OK or not OK. For example,
	 * with 3 control points and 2 answered, the button stays hidden.
	 */
	public void updateSaveButtonVisibility() {
		// sanity
		boolean canSave = (report.fleetVehicleId != null) &
				(report.status != null) &
				(report.mileage != null) &
				(report.gasLevel != null);

		// control points
		if(canSave && controlPoints != null && !controlPoints.isEmpty()) {
			HashMap reportItems = report.reportItems;
			Iterator i = controlPoints.iterator();
			// The loop stops at the first unanswered point.
			while(canSave && i.hasNext()) {
				CustomListItem clItem = (CustomListItem) i.next();
				canSave &= reportItems.get(clItem.key) != null;
			}
		}

		saveReportButton.setVisibility(canSave ? View.VISIBLE : View.GONE);
	}

	/**
	 * A scanned tag that maps to a FleetVehicle strip with a loadable vehicle becomes the report's
	 * vehicle; other tags only play the alert. The list is rebuilt because rebuildItems chooses
	 * the vehicle row.
	 */
	@Override
	public void onTagDiscovered(String tagId, String tagType) {
		SoundPlayer.playAlert(this);
		StripRecord record = MPostHelper.findUserTag(tagId);
		
		if(record != null && "FleetVehicle".equals(record.stripType)) {
			String vehicleId = record.objectId;
			FleetVehicle vehicle = new FleetVehicle();
			
			if(vehicle.loadByStringId(this, vehicleId)) {
				report.fleetVehicleId = vehicle.rowId;
				adapter.rebuildItems();
				updateSaveButtonVisibility();
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode == RESULT_OK) {
			// select vehicle
			if(requestCode == 1) {
				// Request 1 returns the chosen vehicle id; a missing extra gives -1 and is
				// ignored.
				long vehicleId = data.getLongExtra("FleetVehicleID", -1);
				
				if(vehicleId >= 0) {
					report.fleetVehicleId = vehicleId;
					adapter.rebuildItems();
					updateSaveButtonVisibility();
				}
			}
		}
	}

	/**
	 * List adapter for the report rows. items holds the ReportItem entries built by rebuildItems,
	 * and report is the owning activity. The listener fields are shared by all rows and are set in
	 * onCreate before the adapter is attached.
	 */
	public final static class ReportAdapter extends BaseAdapter {
		public ArrayList items;
		public frm_vehicle_report report;
		public EditClickListener editListener;
		public ActionClickListener removeListener;
		public SaveEditClickListener saveListener;
		public ControlPointChoiceListener choiceListener;
		public ControlPointEditListener optionEditListener;
		public GasLevelChoiceListener gasChoiceListener;
		public NoteEditListener noteListener;
		public GasLevelEditListener gasEditListener;
		public GasLevelChangeListener gasChangeListener;

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public int getViewTypeCount() {
			// Must be greater than every ReportItem type, because ListView uses the type as a view
			// type index; the ten types run from 0 to 9.
			return 10;
		}
		
		@Override
		public int getItemViewType(int position) {
			ReportItem item = (ReportItem) items.get(position);
			// ListView only passes back recycled views from rows of the same type, so getView can
			// rely on a convertView's layout and tag.
			return item.type;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ReportItem item = (ReportItem) items.get(position);
			// A layout is inflated only when no recycled view is given; an unknown type leaves
			// layoutId at 0, so the row view stays null.
			if(convertView == null) {
				int layoutId = 0;

				switch(item.type) {
				case ReportItem.TypeSection:
					layoutId = R.layout.vrel_section;
					break;
				case ReportItem.TypeVehicle:
					layoutId = R.layout.vrel_vehicle;
					break;
				case ReportItem.TypeSpacer:
					layoutId = R.layout.cmi_spacer;
					break;
				case ReportItem.TypeTitle:
					layoutId = R.layout.vrel_title;
					break;
				case ReportItem.TypeMileage:
					layoutId = R.layout.vrel_field_mileage;
					break;
				case ReportItem.TypeGasLevel:
					layoutId = R.layout.vrel_field_gas;
					break;
				case ReportItem.TypeExteriorSketch:
					layoutId = R.layout.vrel_sketch;
					break;
				case ReportItem.TypeControlPoint:
					layoutId = R.layout.vrel_field_controlpoint;
					break;
				case ReportItem.TypeGasLevelChoice:
					layoutId = R.layout.vrel_field_gaschoice;
					break;
				case ReportItem.TypeNote:
					layoutId = R.layout.vrel_field_note;
					break;
				}

				if(layoutId != 0) {
					convertView = ViewInflater.inflate(parent, layoutId, parent, false);
				}
			}

			// Binding runs on every call, including for recycled views, so each case resets texts,
			// selection and listeners from the current report; spacer rows need no binding.
			if(convertView != null) {
				frm_vehicle_report vr = report;
				switch(item.type) {
				case ReportItem.TypeVehicle:
					TextView plateText = (TextView) convertView.findViewById(R.id.plateText);
					TextView makeText = (TextView) convertView.findViewById(R.id.makeText);
					TextView modelText = (TextView) convertView.findViewById(R.id.modelText);
					View colorPanel = convertView.findViewById(R.id.colorPanel);
					TextView colorText = (TextView) convertView.findViewById(R.id.colorText);
					View openButton = convertView.findViewById(R.id.selectVehicleButton);
					FleetVehicle fv = item.vehicle;
					plateText.setText(fv.plate);
					makeText.setText(fv.make);
					modelText.setText(fv.model);
					colorText.setText(fv.color);
					colorPanel.setVisibility(StringUtils.isNullOrEmpty(fv.color) ? View.GONE : View.VISIBLE);
					openButton.setOnClickListener(new VehicleSelectOpenClickListener(this));
					break;
				case ReportItem.TypeSection:
					// The placeholder row shown when there is no loadable vehicle also offers the
					// vehicle select button.
					convertView.findViewById(R.id.selectVehicleButton).setOnClickListener(new VehicleSelectButtonClickListener(this));
					break;
				case ReportItem.TypeTitle:
					TextView titleLabel = (TextView) convertView.findViewById(R.id.titleLabel);
					titleLabel.setText(TranslationManager.getTranslation(item.titleRes));
					break;
				case ReportItem.TypeMileage:
					TextView mileageText = (TextView) convertView.findViewById(R.id.mileageText);
					Integer mileage = vr.report.mileage;
					String mileageStr = (mileage != null) ? String.valueOf(mileage) : null;
					mileageText.setText(mileageStr);
					mileageText.setOnClickListener(gasEditListener);
					break;
				case ReportItem.TypeGasLevel:
					VehicleGasLevelView gasView = (VehicleGasLevelView) convertView.findViewById(R.id.gasView);
					Integer gasLevel = vr.report.gasLevel;
					// A null gas level is shown as 0 percent.
					gasView.setPercentage((gasLevel != null) ? gasLevel : 0);
					gasView.setOnChangeListener(gasChangeListener);
					break;
				case ReportItem.TypeExteriorSketch:
					Object holderObj = convertView.getTag();
					SignatureHolder holder;
					
					// The holder is cached in the view tag so recycled sketch rows reuse their
					// looked-up views.
					if(holderObj != null && holderObj instanceof SignatureHolder) {
						holder = (SignatureHolder) holderObj;
					} else {
						holder = new SignatureHolder();
						holder.container = (ViewGroup) convertView.findViewById(R.id.signatureContainer);
						holder.editButton = convertView.findViewById(R.id.editPanel);
						holder.confirmButton = convertView.findViewById(R.id.editButtons);
						holder.clearButton = convertView.findViewById(R.id.clearButton);
						holder.cancelButton = convertView.findViewById(R.id.confirmEditButton);
						convertView.setTag(holder);
					}
					
					// A new VehicleSketchView replaces the old one on every bind, so strokes not
					// yet copied into report.exteriorSketch by SaveEditClickListener are lost when
					// the row is rebound.
					holder.container.removeAllViews();
					holder.signature = new VehicleSketchView(vr);
					holder.signature.setBackgroundBitmap(vr.vehicleImage);
					holder.container.addView(holder.signature);
					bindSignatureRow(holder);
					
					Bitmap exteriorSketch = vr.report.exteriorSketch;
					// Restores the stored sketch only when the report has one.
					if(exteriorSketch != null) {
						holder.signature.setBitmap(exteriorSketch);
					}
					
					// The edit, clear and cancel buttons each carry the holder as their tag, which
					// their listeners read back to reach the sketch view.
					holder.editButton.setTag(holder);
					holder.clearButton.setTag(holder);
					holder.cancelButton.setTag(holder);
					
					holder.editButton.setOnClickListener(editListener);
					holder.clearButton.setOnClickListener(removeListener);
					holder.cancelButton.setOnClickListener(saveListener);
					break;
				case ReportItem.TypeControlPoint:
					ControlPointHolder controlPointHolder = (ControlPointHolder) convertView.getTag();
					
					// On the first bind of this view, the child views are looked up once and kept
					// in the tag.
					if(controlPointHolder == null) {
						controlPointHolder = new ControlPointHolder();
						controlPointHolder.labelText = (TextView) convertView.findViewById(R.id.labelText);
						controlPointHolder.okOption = convertView.findViewById(R.id.okOption);
						controlPointHolder.notOkOption = convertView.findViewById(R.id.notOkOption);
						controlPointHolder.commentLayout = convertView.findViewById(R.id.commentLayout);
						controlPointHolder.commentText = (TextView) convertView.findViewById(R.id.commentText);
						convertView.setTag(controlPointHolder);
					}
					
					HashMap reportItems = vr.report.reportItems;
					CustomListItem clItem = item.controlPoint;
					FleetVehicleReport.ReportItem clReportItem = (FleetVehicleReport.ReportItem) reportItems.get(clItem.key);
					// 0 means unanswered, 1 selects okOption and 2 selects notOkOption; the
					// comment area is shown only for 2.
					int checkValue = (clReportItem != null) ? clReportItem.intValue : 0;
					
					// controlPointId is refreshed on every bind because recycled views move
					// between control points.
					controlPointHolder.controlPointId = clItem.key;
					controlPointHolder.labelText.setText(clItem.name);
					controlPointHolder.okOption.setSelected(checkValue == 1);
					controlPointHolder.okOption.setTag(controlPointHolder);
					controlPointHolder.okOption.setOnClickListener(choiceListener);
					controlPointHolder.notOkOption.setSelected(checkValue == 2);
					controlPointHolder.notOkOption.setTag(controlPointHolder);
					controlPointHolder.notOkOption.setOnClickListener(choiceListener);
					controlPointHolder.commentLayout.setVisibility((checkValue == 2) ? View.VISIBLE : View.GONE);
					controlPointHolder.commentText.setText((clReportItem != null) ? clReportItem.textValue : null);
					// Tapping the comment opens noteEditMode for this point through
					// optionEditListener.
					controlPointHolder.commentText.setTag(controlPointHolder);
					controlPointHolder.commentText.setOnClickListener(optionEditListener);
					break;
				case ReportItem.TypeGasLevelChoice:
					GasChoiceHolder gasChoiceHolder = (GasChoiceHolder) convertView.getTag();
					
					if(gasChoiceHolder == null) {
						gasChoiceHolder = new GasChoiceHolder();
						gasChoiceHolder.yesOption = convertView.findViewById(R.id.yesOption);
						gasChoiceHolder.noOption = convertView.findViewById(R.id.noOption);
						convertView.setTag(gasChoiceHolder);
					}
					
					Integer status = vr.report.status;
					// A null status shows neither option as selected.
					int checkStatus = (status != null) ? status : 0;
					gasChoiceHolder.yesOption.setSelected(checkStatus == 1);
					gasChoiceHolder.yesOption.setTag(gasChoiceHolder);
					gasChoiceHolder.yesOption.setOnClickListener(gasChoiceListener);
					gasChoiceHolder.noOption.setSelected(checkStatus == 2);
					gasChoiceHolder.noOption.setTag(gasChoiceHolder);
					gasChoiceHolder.noOption.setOnClickListener(gasChoiceListener);
					break;
				case ReportItem.TypeNote:
					TextView noteText = (TextView) convertView.findViewById(R.id.commentText);
					noteText.setText(vr.report.comment);
					noteText.setOnClickListener(noteListener);
					break;
				}
			}

			return convertView;
		}
		
		/**
		 * Static so the sketch button listeners can call it with only the holder; it reads just
		 * the sketch view's editable flag.
		 */
		public static void bindSignatureRow(SignatureHolder holder) {
			// show/hide proper buttons
			boolean editable = holder.signature.getEditable();
			holder.editButton.setVisibility(editable ? View.GONE : View.VISIBLE);
			holder.confirmButton.setVisibility(editable ? View.VISIBLE : View.GONE);
		}

		/**
		 * Cached views of the gas choice row, set as the tag of the row and of both options.
		 */
		public final static class GasChoiceHolder {
			public View yesOption;
			public View noOption;
		}
		
		/**
		 * Cached views of a control point row plus the key of the point it shows, set as the tag
		 * on the row, both options and the comment text.
		 */
		public final static class ControlPointHolder {
			public String controlPointId;
			public View okOption;
			public View notOkOption;
			public TextView labelText;
			public View commentLayout;
			public TextView commentText;
		}
		
		/**
		 * Cached views of the sketch row; signature is replaced on each bind.
		 */
		public final static class SignatureHolder {
			public VehicleSketchView signature;
			public ViewGroup container;
			public View editButton;
			public View confirmButton;
			public View clearButton;
			public View cancelButton;
		}

		/**
		 * Rebuilds the row list in a fixed order: vehicle section, general section (gas choice and
		 * note), interior section (mileage and gas level), exterior sketch, then control points
		 * when there are any. The base is 13 rows, so 3 control points give 18. With no report,
		 * the list stays empty.
		 */
		public void rebuildItems() {
			items.clear();
			
			frm_vehicle_report vr = report;
			FleetVehicleReport fvr = (vr != null) ? vr.report : null;
			boolean addItems = (fvr != null);
			
			if(addItems) {
				items.add(new ReportItem(StringIds.mpost_vehicule_report_section_vehicule, 0));
				
				Long fleetVehicleId = fvr.fleetVehicleId;
				FleetVehicle vehicle = new FleetVehicle();
				
				// When fleetVehicleId is null or can't be loaded, a TypeSection row stands in for
				// the vehicle row.
				if(fleetVehicleId != null && vehicle.loadById(vr, fleetVehicleId)) {
					ReportItem vehicleItem = new ReportItem();
					vehicleItem.type = ReportItem.TypeVehicle;
					vehicleItem.vehicle = vehicle;
					items.add(vehicleItem);
				} else {
					items.add(new ReportItem(ReportItem.TypeSection));
				}
				
				items.add(new ReportItem(ReportItem.TypeSpacer));
			}
			
			if(addItems) {
				items.add(new ReportItem(StringIds.mpost_vehicule_report_section_general, 0));
				items.add(new ReportItem(ReportItem.TypeGasLevelChoice));
				items.add(new ReportItem(ReportItem.TypeNote));
				items.add(new ReportItem(ReportItem.TypeSpacer));

				items.add(new ReportItem(StringIds.mpost_vehicule_report_section_interior, 0));
				items.add(new ReportItem(ReportItem.TypeMileage));
				items.add(new ReportItem(ReportItem.TypeGasLevel));
				items.add(new ReportItem(ReportItem.TypeSpacer));

				items.add(new ReportItem(StringIds.mpost_vehicule_report_section_exterior, 0));
				items.add(new ReportItem(ReportItem.TypeExteriorSketch));

				List controlPoints = vr.controlPoints;

				// The control point section, with its spacer and title, is added only when the
				// list has entries.
				if(controlPoints != null && !controlPoints.isEmpty()) {
					items.add(new ReportItem(ReportItem.TypeSpacer));
					items.add(new ReportItem(StringIds.mpost_vehicule_report_section_controlpoints, 0));

					for(Iterator i = controlPoints.iterator(); i.hasNext(); ) {
						CustomListItem clItem = (CustomListItem) i.next();
						ReportItem pointItem = new ReportItem();
						pointItem.type = ReportItem.TypeControlPoint;
						pointItem.controlPoint = clItem;
						items.add(pointItem);
					}
				}
			}
			
			// Tells the ListView to redraw every row, including the vehicle row after a vehicle
			// change.
			notifyDataSetChanged();
		}

		/**
		 * One list row: type selects the layout and binding in getView. titleRes is used by
		 * TypeTitle rows, vehicle by TypeVehicle and controlPoint by TypeControlPoint.
		 */
		public final static class ReportItem {
			/**
			 * The type values are distinct and lie within 0 to 9, matching getViewTypeCount.
			 */
			final static int TypeSpacer = 2;
			final static int TypeSection = 0;
			final static int TypeVehicle = 1;
			final static int TypeTitle = 3;
			final static int TypeMileage = 4;
			final static int TypeGasLevel = 5;
			final static int TypeExteriorSketch = 6;
			final static int TypeControlPoint = 7;
			final static int TypeGasLevelChoice = 8;
			final static int TypeNote = 9;
			
			public int type;
			public int titleRes;
			public FleetVehicle vehicle;
			public CustomListItem controlPoint;
			
			public ReportItem(int type) {
				this.type = type;
			}
			
			/**
			 * Builds a title row; the second argument is not read, so the type is always
			 * TypeTitle.
			 */
			public ReportItem(int titleRes, int type) {
				this.type = TypeTitle;
				this.titleRes = titleRes;
			}
			
			public ReportItem() {
			}
		}
	}
}
