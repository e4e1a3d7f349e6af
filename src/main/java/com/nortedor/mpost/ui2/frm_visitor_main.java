/*
 * Shows a visitor list with two tabs, planned visits and present visitors, and sends scanned NFC
 * tags, QR codes and ID or vehicle barcodes to the check-out, check-in or pre-check-in screen.
 * reloadData reads the active tab's records from the database into the cache lists. refreshList
 * copies those lists and filters them by the search words, and VisitorAdapter turns the result
 * into typed rows. A broadcast receiver, registered between onStart and onStop, calls reloadData
 * when the active tab's data changes. Scans go through onTagDiscovered or onActivityResult, which
 * look first for an open visit, then for a pending planned visit, then for the person record.
 */
package com.nortedor.mpost.ui2;

import app.sync.SoundPlayer;
import app.sync.AppBootstrap;
import app.sync.FormSyncHelper;
import app.sync.RightChecker;

import app.model4.VisitAdded;
import app.model4.Visit;
import app.model4.Person;
import app.model4.StripRecord;
import app.model4.PlannedVisit;

import app.audit.model.VisitEntry;

import app.model5.TypedRecord;
import app.model5.UserProfile;
import app.model5.ArticleRecord;

import app.bus.MPostHelper;
import app.db.DatabaseManager;
import app.util.StringUtils;
import app.util.ServiceLocator;
import app.util.NfcPayloadParser;
import app.ids.StringIds;
import app.view.ViewInflater;

import app.listeners.StatusBarActivity;
import app.listeners.EditorActionDispatcher;
import app.listeners.ItemClickDispatcher;
import app.listeners.VisitorMainClickListener;
import app.listeners.VisitorListClickListener;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.nortedor.mpost.R;
import com.nortedor.mpost.ui2.barcode.frm_barcode;

import java.util.ArrayList;

/**
 * Pantalla principal de visitantes.
 * Muestra el listado de visitas planificadas o el de visitantes presentes,
 * filtrable por los términos escritos en el campo de búsqueda.
 */
public class frm_visitor_main extends StatusBarActivity {

	// ── estado de UI ─────────────────────────────────────────────────────────

	/** true = tab "Planificados" activo; false = tab "Presentes" activo */
	public boolean showPlanned;

	// ── vistas ────────────────────────────────────────────────────────────────

	public View plannedTab;
	public View presentTab;
	public EditText searchField;
	public ListView resultList;
	public View emptyView;
	/**
	 * Visible only on the planned tab, and only when FormSyncHelper.listActiveUsers is non-empty;
	 * reloadData sets it.
	 */
	public View pendingBanner;

	// ── datos ──────────────────────────────────────────────────────────────────

	/** Cache de visitas planificadas cargadas desde la BD */
	public ArrayList<app.audit.model.PlannedVisit> plannedItems = new ArrayList<app.audit.model.PlannedVisit>();
	/** Cache de entradas presentes cargadas desde la BD */
	public ArrayList<VisitEntry> presentItems = new ArrayList<VisitEntry>();

	/**
	 * Holds the rows the list shows; refreshList and onBackPressed write its filterText,
	 * plannedMode and row lists directly.
	 */
	public VisitorAdapter adapter;
	/**
	 * Non-null only while registered. onStart creates it, and onStop or onDestroy unregister and
	 * clear it, so it is never registered twice.
	 */
	public ChangeReceiver changeReceiver;

	// ──────────────────────────────────────────────────────────────────────────
	// Ciclo de vida
	// ──────────────────────────────────────────────────────────────────────────

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.frm_visitor_main);
		super.onCreate(savedInstanceState);
		setStatusResource(StringIds.mpost_menu_leftdrawer_visitor_main);

		plannedTab = findViewById(R.id.layout_btnplanned);
		presentTab = findViewById(R.id.layout_btnpresent);
		searchField = (EditText) findViewById(R.id.edit_search);
		resultList = (ListView) findViewById(R.id.list_result);
		emptyView = findViewById(R.id.text_empty);
		pendingBanner = findViewById(R.id.layout_info_pending);
		View barcodeButton = findViewById(R.id.btn_barcode);

		// The second argument tells the shared listener class which of the four controls was
		// clicked.
		plannedTab.setOnClickListener(new VisitorMainClickListener(this, 0));
		presentTab.setOnClickListener(new VisitorMainClickListener(this, 1));
		pendingBanner.setOnClickListener(new VisitorMainClickListener(this, 2));
		barcodeButton.setOnClickListener(new VisitorMainClickListener(this, 3));

		// The scan button appears only when the persisted config has the QRCODE_ENABLED key; the
		// key's value is not read.
		barcodeButton.setVisibility(
				ServiceLocator.persistentConfig.hasKey(this, "QRCODE_ENABLED") ? View.VISIBLE : View.GONE);

		this.adapter = new VisitorAdapter(this);
		resultList.setAdapter(this.adapter);
		resultList.setOnItemClickListener(new ItemClickDispatcher(19, this));

		EditorActionDispatcher editorListener = new EditorActionDispatcher(11, this);
		searchField.setOnEditorActionListener(editorListener);
		// Every edit of the search text refilters the cached lists at once, without a database
		// read.
		searchField.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable charText) {
				refreshList();
			}
		});

		// Runs only on a fresh start, not on re-creation after a configuration change, so a tag
		// reference passed in the extras opens its target screen once.
		if (savedInstanceState == null) {
			String scannedId = this.savedExtras.getString("TagScanReference");
			if (!StringUtils.isBlank(scannedId)) {
				onTagDiscovered(scannedId, null);
			}
		}
	}

	@Override
	public final void onDestroy() {
		super.onDestroy();
		if (changeReceiver != null) {
			StringUtils.unregisterReceiver(this, changeReceiver);
			changeReceiver = null;
		}
	}

	@Override
	public final void onStart() {
		super.onStart();
		if (changeReceiver == null) {
			changeReceiver = new ChangeReceiver();
			// One receiver serves both actions; ChangeReceiver.onReceive tells them apart.
			StringUtils.registerReceiver(this, "Broadcast.PLANNEDVISIT_CHANGE", changeReceiver);
			StringUtils.registerReceiver(this, "Broadcast.VISITOR_CHANGE", changeReceiver);
		}
		// Broadcasts are missed while the screen is stopped, so each start reloads to catch up
		// with changes made meanwhile.
		reloadData();
	}

	@Override
	public final void onStop() {
		super.onStop();
		if (changeReceiver != null) {
			StringUtils.unregisterReceiver(this, changeReceiver);
			changeReceiver = null;
		}
	}

	@Override
	public final void onBackPressed() {
		VisitorAdapter currentAdapter;
		currentAdapter = adapter;
		// The first back press clears the adapter's filterText, which turns a row of view type 1
		// or 3 back into 0 or 2. Only when filterText is already blank does back close the screen.
		// The search field text is not touched.
		if (StringUtils.isBlank(currentAdapter.filterText)) {
			finish();
			return;
		}
		currentAdapter.filterText = "";
		currentAdapter.rebuildRows();
	}

	// ──────────────────────────────────────────────────────────────────────────
	// Carga de datos
	// ──────────────────────────────────────────────────────────────────────────

	public final void reloadData() {
		// Tab 0 in FormSyncHelper.retryCount means planned visits; any other value shows
		// present visitors.
		showPlanned = FormSyncHelper.retryCount == 0;
		plannedTab.setSelected(showPlanned);
		presentTab.setSelected(!showPlanned);

		boolean showPending = showPlanned && !FormSyncHelper.listActiveUsers().isEmpty();
		pendingBanner.setVisibility(showPending ? View.VISIBLE : View.GONE);

		if (showPlanned) {
			// Each reload replaces the active tab's cache with a fresh query and empties the other
			// cache, so only one list holds data at a time.
			plannedItems = DatabaseManager.queryLimited(this, app.audit.model.PlannedVisit.class, null, 0);
			presentItems.clear();
		} else {
			presentItems = DatabaseManager.queryLimited(this, VisitEntry.class, null, 0);
			plannedItems.clear();
		}
		refreshList();
	}

	public final void refreshList() {
		// The term is trimmed, lower-cased and passed through StringUtils.normalize before
		// matching.
		String term = StringUtils.normalize(this.searchField.getText().toString().trim().toLowerCase());
		// Filtering works on copies, so the cached lists keep every record for the next search.
		ArrayList<app.audit.model.PlannedVisit> filteredPlanned = new ArrayList<app.audit.model.PlannedVisit>();
		ArrayList<VisitEntry> filteredPresent = new ArrayList<VisitEntry>();

		if (showPlanned) {
			if (plannedItems != null) {
				filteredPlanned.addAll(plannedItems);
			}
			filterByTerms(term, filteredPlanned);
		} else {
			if (presentItems != null) {
				filteredPresent.addAll(presentItems);
			}
			filterByTerms(term, filteredPresent);
		}
		
		// Switching tabs drops the highlighted row key, since a key from one tab cannot match a
		// row of the other.
		if (adapter.plannedMode != showPlanned) {
			adapter.plannedMode = showPlanned;
			adapter.filterText = "";
		}

		adapter.plannedRows.clear();
		adapter.presentRows.clear();
		if (adapter.plannedMode) {
			adapter.plannedRows.addAll(filteredPlanned);
		} else {
			adapter.presentRows.addAll(filteredPresent);
		}
		adapter.rebuildRows();

		// Empty covers both no records and no match; in either case the empty view replaces the
		// list.
		boolean isEmpty = adapter.isEmpty();
		resultList.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
		emptyView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
	}

	/** Quita de la lista los elementos que no coinciden con cada palabra del término. */
	public static void filterByTerms(String term, ArrayList<?> results) {
		if (!StringUtils.isBlank(term) && !results.isEmpty()) {
			// Words are ANDed: the term ana lopez keeps an item only if isAllowed returns true for
			// ana and also for lopez. Splitting on single spaces turns a double space into an
			// empty word, which the blank check skips.
			String[] keywords = term.split(" ");
			for (String keyword : keywords) {
				if (!StringUtils.isBlank(keyword)) {
					// Walks backwards so that removing index i does not shift items still to be
					// checked. Each element is cast to RightChecker, so any list passed in must
					// hold only such objects.
					for (int i = results.size() - 1; i >= 0; i--) {
						if (!((RightChecker) results.get(i)).isAllowed(keyword))
							results.remove(i);
					}
				}
				// Stops early once nothing is left to filter.
				if (results.isEmpty()) {
					return;
				}
			}
		}
	}

	@Override
	public final boolean isVisitorCheckinScreen() {
		return true;
	}

	@Override
	public final void onTagDiscovered(String tagString, String subType) {
		if (StringUtils.isBlank(tagString)) return;

		// The alert sounds for any non-blank tag before the lookup, even if the tag turns out to
		// be unknown.
		SoundPlayer.playAlert(this);

		StripRecord ref = MPostHelper.findReference(tagString);
		// If the tag is not found as read and the AcceptReversedTagID key is set, the lookup is
		// retried with NfcPayloadParser.reverseHexPairs applied to it.
		if (ref == null && ServiceLocator.persistentConfig.hasKey(this, "AcceptReversedTagID")) {
			ref = MPostHelper.findReference(NfcPayloadParser.reverseHexPairs(tagString));
		}

		String stripType = ref != null ? ref.stripType : null;
		// Only strips of type VisitorPerson go on; a missing reference or any other type is
		// ignored.
		if (!("VisitorPerson".equals(stripType != null ? stripType : ""))) return;

		String personId = ref.objectId;
		if (StringUtils.isBlank(personId)) return;

		// Primero buscar si tiene visita activa (historial o presente)
		Visit openVisit = DatabaseManager.queryOne(AppBootstrap.appContext, Visit.class,
				"FK_Visitor=? AND Id NOT IN (SELECT ServerID FROM VisitAdded WHERE ServerID IS NOT NULL)", personId, null);
		// A synced Visit counts as open only if no local VisitAdded points to it through ServerID.
		// Otherwise a local VisitAdded is searched, which must have no EndDate and must either be
		// unsynced or point at an existing Visit.
		VisitAdded openVisitAdded = openVisit == null
				? DatabaseManager.queryOne(AppBootstrap.appContext, VisitAdded.class,
						"FK_Visitor=? AND     EndDate IS NULL    AND (ServerID IS NULL OR ServerID IN (Select Id FROM Visit)) ",
						personId, null)
				: null;

		Intent navIntent;
		if (openVisit != null || openVisitAdded != null) {
			navIntent = new Intent(this, frm_visitor_checkout.class);
			// For a VisitAdded, VisitID carries its serverId, which is null while unsynced, and
			// VisitAddedID carries its local rowId. For a synced Visit, VisitAddedID is null.
			navIntent.putExtra("VisitID", openVisitAdded != null ? openVisitAdded.serverId : openVisit.id);
			navIntent.putExtra("VisitAddedID", openVisitAdded != null ? Long.valueOf(openVisitAdded.rowId) : (Long) null);
		} else {
			// Sin visita activa — buscar planificada sin check-in
			PlannedVisit planned = DatabaseManager.queryOne(AppBootstrap.appContext, PlannedVisit.class,
					"FK_Visitor=? AND     CheckInDone = 0    AND Id NOT IN (SELECT FK_PlannedVisit FROM VisitAdded WHERE FK_PlannedVisit IS NOT NULL) ",
					personId, null);
			// Reached only with no open visit. A planned visit qualifies while CheckInDone is 0
			// and no VisitAdded references it.
			if (planned != null) {
				navIntent = new Intent(this, frm_visitor_checkin.class);
				navIntent.putExtra("PlannedVisitID", planned.id);
			} else {
				// Sin cita planificada — precheck-in si la persona existe
				Person personRecord = new Person();
				// The pre-check-in screen opens only if the person record loads; otherwise the
				// scan has no effect. This branch starts its own activity and returns, so the
				// shared startActivity below serves only check-out and check-in.
				if (personRecord.loadByStringId(this, personId)) {
					navIntent = new Intent(this, frm_visitor_precheckin.class);
					navIntent.putExtra("PersonID", personId);
					startActivity(navIntent);
				}
				return;
			}
		}
		startActivity(navIntent);
	}

	@Override
	public final void onBarcodeScanned() {
		Intent barcodeIntent = new Intent(this, frm_barcode.class);
		barcodeIntent.putExtra("ScanQrCodeTfID", true);
		barcodeIntent.putExtra("ScanPdf417IDs", true);
		// Request code 1 is the only one onActivityResult acts on.
		startActivityForResult(barcodeIntent, 1);
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != 1 || resultCode != RESULT_OK) return;

		// A genuine code returned by the scanner is handled like a tag first. onTagDiscovered
		// returns at once on a blank value, and the steps below run in either case.
		String tagId = data != null ? data.getStringExtra("GenuineTFCodeID") : null;
		onTagDiscovered(tagId, "QRCODE");

		String scannedId = data != null ? data.getStringExtra("ScannedID") : null;
		// TypedRecord.parse decides the kind of scanned record; only UserProfile and ArticleRecord
		// results are used.
		TypedRecord scanRecord = TypedRecord.parse(scannedId);

		UserProfile idCard = scanRecord instanceof UserProfile ? (UserProfile) scanRecord : null;
		// Open-visit lookups run before person lookups, in this order: the profile's country field
		// under IdentityCard.Number, then imageUrl under Vehicle.LicensePlate, then source under
		// Vehicle.VIN. The first lookup that opens a screen ends the method.
		if (idCard != null && tryOpenVisitByCode("IdentityCard.Number", idCard.country)) return;

		ArticleRecord vehicle = scanRecord instanceof ArticleRecord ? (ArticleRecord) scanRecord : null;
		if (vehicle != null && tryOpenVisitByCode("Vehicle.LicensePlate", vehicle.imageUrl)) return;
		if (vehicle != null && tryOpenVisitByCode("Vehicle.VIN", vehicle.source)) return;

		// If no open visit is found, the same values are tried as person identifiers, which lead
		// to check-in or pre-check-in.
		if (idCard != null && tryOpenPersonByTag(idCard.country)) return;
		if (vehicle != null && tryOpenPersonByTag(vehicle.imageUrl)) return;
		if (vehicle != null && tryOpenPersonByTag(vehicle.source)) return;
	}

	/**
	 * Returns true only after starting the check-out screen. A blank value returns false without
	 * querying.
	 */
	public final boolean tryOpenVisitByCode(String identifierKey, String identifierValue) {
		if (StringUtils.isBlank(identifierValue)) return false;

		// Primero en historial sincronizado
		Visit openVisit = DatabaseManager.queryOneWith(AppBootstrap.appContext, Visit.class,
				" Id IN (SELECT FK_Visit FROM VisitIdentifier WHERE Key=? AND Value=?)     AND Id NOT IN (SELECT ServerID FROM VisitAdded WHERE ServerID IS NOT NULL) ",
				new String[] { identifierKey, identifierValue }, null);
		// Luego en visitas locales
		VisitAdded openVisitAdded = openVisit == null
				? DatabaseManager.queryOneWith(AppBootstrap.appContext, VisitAdded.class,
						" EndDate IS NULL     AND (ServerID IS NULL OR ServerID IN (Select Id FROM Visit))     AND Id IN (SELECT FK_VisitAdded FROM VisitAddedIdentifier WHERE Key=? AND Value=?) ",
						new String[] { identifierKey, identifierValue }, null)
				: null;

		// Fallback: the value is resolved to a person through MPostHelper.findAccessRecord, and
		// that person's open visits are searched by the same rules as in onTagDiscovered.
		if (openVisit == null && openVisitAdded == null) {
			Person personRecord = MPostHelper.findAccessRecord(identifierValue);
			String personId = personRecord != null ? personRecord.id : null;
			if (!StringUtils.isBlank(personId)) {
				openVisit = DatabaseManager.queryOne(AppBootstrap.appContext, Visit.class,
						"FK_Visitor=? AND Id NOT IN (SELECT ServerID FROM VisitAdded WHERE ServerID IS NOT NULL)",
						personId, null);
				openVisitAdded = openVisit == null
						? DatabaseManager.queryOne(AppBootstrap.appContext, VisitAdded.class,
								"FK_Visitor=? AND     EndDate IS NULL    AND (ServerID IS NULL OR ServerID IN (Select Id FROM Visit)) ",
								personId, null)
						: null;
			}
		}

		if (openVisit != null || openVisitAdded != null) {
			Intent checkoutIntent = new Intent(this, frm_visitor_checkout.class);
			checkoutIntent.putExtra("VisitID", openVisitAdded != null ? openVisitAdded.serverId : openVisit.id);
			checkoutIntent.putExtra("VisitAddedID", openVisitAdded != null ? Long.valueOf(openVisitAdded.rowId) : (Long) null);
			startActivity(checkoutIntent);
			return true;
		}
		return false;
	}

	/**
	 * Returns false only when the tag yields no person id. Otherwise it starts check-in for a
	 * pending planned visit, or pre-check-in, and returns true. Unlike onTagDiscovered, it does
	 * not load the Person before opening pre-check-in.
	 */
	public final boolean tryOpenPersonByTag(String tag) {
		Person briefcaseRecord = MPostHelper.findAccessRecord(tag);
		String personId = briefcaseRecord != null ? briefcaseRecord.id : null;
		if (StringUtils.isBlank(personId)) return false;

		Intent navIntent;
		PlannedVisit planned = DatabaseManager.queryOne(AppBootstrap.appContext, PlannedVisit.class,
				"FK_Visitor=? AND     CheckInDone = 0    AND Id NOT IN (SELECT FK_PlannedVisit FROM VisitAdded WHERE FK_PlannedVisit IS NOT NULL) ",
				personId, null);
		if (planned != null) {
			navIntent = new Intent(this, frm_visitor_checkin.class);
			navIntent.putExtra("PlannedVisitID", planned.id);
		} else {
			navIntent = new Intent(this, frm_visitor_precheckin.class);
			navIntent.putExtra("PersonID", personId);
		}
		startActivity(navIntent);
		return true;
	}

	@Override
	public final void onPopupClick(View anchor) {
		finish();
	}

	// ── BroadcastReceiver ────────────────────────────────────────────────────

	public final class ChangeReceiver extends BroadcastReceiver {

		@Override
		public final void onReceive(Context context, Intent intent) {
			// Each action reloads only if it concerns the active tab; the hidden tab's data is
			// read again by the next reloadData.
			if (StringUtils.isBroadcast(intent, "Broadcast.PLANNEDVISIT_CHANGE")) {
				if (showPlanned) {
					reloadData();
				}
			} else if (StringUtils.isBroadcast(intent, "Broadcast.VISITOR_CHANGE")) {
				if (!showPlanned) {
					reloadData();
				}
			}
		}
	}

	// ── VisitorAdapter ────────────────────────────────────────────────────────

	public static final class VisitorAdapter extends BaseAdapter {

		/**
		 * Row view types: 0 is a planned row and 1 a planned row whose id equals filterText, which
		 * adds a check-in button. 2 is a present row and 3 a present row whose getRecordKey equals
		 * filterText, which adds a clickable status icon.
		 */
		public final frm_visitor_main activity;
		/**
		 * Selects which row list rebuildRows reads; refreshList keeps it equal to the activity's
		 * showPlanned.
		 */
		public boolean plannedMode;
		/**
		 * Shared by the check-in button of every type 1 row; the clicked PlannedVisit reaches it
		 * through the view tag.
		 */
		public final VisitorListClickListener plannedClickListener = new VisitorListClickListener(this, 0);
		/**
		 * Shared by the status icon of every type 3 row; the clicked VisitEntry reaches it through
		 * the view tag.
		 */
		public final VisitorListClickListener presentClickListener = new VisitorListClickListener(this, 1);
		public final ArrayList<app.audit.model.PlannedVisit> plannedRows = new ArrayList<app.audit.model.PlannedVisit>();
		public final ArrayList<VisitEntry> presentRows = new ArrayList<VisitEntry>();
		/**
		 * Flattened rows built from plannedRows or presentRows; getCount, getItem and getView all
		 * read this list.
		 */
		public final ArrayList<RowItem> rows = new ArrayList<RowItem>();
		/**
		 * Key of the row drawn with extra controls; an empty string matches no row.
		 */
		public String filterText = "";

		public VisitorAdapter(frm_visitor_main activity) {
			this.activity = activity;
		}

		/**
		 * A planned row whose plannedVisitId equals filterText gets type 1 and every other planned
		 * row gets 0; present rows get 3 or 2 the same way. notifyDataSetChanged makes the list
		 * redraw.
		 */
		public final void rebuildRows() {
			rows.clear();
			if (plannedMode) {
				for (app.audit.model.PlannedVisit item : plannedRows) {
					rows.add(new RowItem(filterText.equals(item.plannedVisitId) ? 1 : 0, item));
				}
			} else {
				for (VisitEntry item : presentRows) {
					rows.add(new RowItem(filterText.equals(item.getRecordKey()) ? 3 : 2, item));
				}
			}
			notifyDataSetChanged();
		}

		@Override
		public final int getViewTypeCount() {
			// Must cover every viewType a RowItem can hold, 0 to 3, so that ListView recycles a
			// convertView only into a row of the same type.
			return 4;
		}

		@Override
		public final int getItemViewType(int position) {
			return rows.get(position).viewType;
		}

		@Override
		public final int getCount() {
			return rows.size();
		}

		@Override
		public final Object getItem(int position) {
			return rows.get(position);
		}

		@Override
		public final long getItemId(int position) {
			// The position serves as id, so ids do not stay stable across rebuilds.
			return position;
		}

		@Override
		public final View getView(int position, View convertView, ViewGroup parent) {
			RowItem row = rows.get(position);
			int viewType = row.viewType;
			View rowView = convertView;
			// A recycled view already has this view type's layout, because getItemViewType keeps
			// the types apart; only a null convertView is inflated.
			if (rowView == null) {
				int layoutRes = 0;
				switch (viewType) {
					case 0:
						layoutRes = R.layout.module_visitor_main_0;
						break;
					case 1:
						layoutRes = R.layout.module_visitor_main_1;
						break;
					case 2:
						layoutRes = R.layout.module_visitor_main_2;
						break;
					case 3:
						layoutRes = R.layout.module_visitor_main_3;
						break;
				}
				if (layoutRes != 0) {
					rowView = ViewInflater.inflate(parent, layoutRes, parent, false);
				}
			}
			// Only an unknown view type leaves rowView null here.
			if (rowView == null) {
				return rowView;
			}

			// Null for present rows; only the planned cases read it.
			app.audit.model.PlannedVisit planned = row.plannedVisit;
			switch (viewType) {
				// Each case sets every field it shows, since a recycled view still holds the
				// previous row's data.
				case 0: {
					TextView nameText = (TextView) rowView.findViewById(R.id.text_visitor);
					TextView typeText = (TextView) rowView.findViewById(R.id.text_visittype);
					TextView timeText = (TextView) rowView.findViewById(R.id.text_time);
					TextView companyText = (TextView) rowView.findViewById(R.id.text_company);

					nameText.setText(StringUtils.join(planned.visitorFirstname, planned.visitorLastname, " "));
					typeText.setText(planned.visitTypeName);
					timeText.setText(MPostHelper.formatTime(planned.startDate));
					companyText.setText(planned.visitorCompany);
					break;
				}
				case 1: {
					TextView nameText = (TextView) rowView.findViewById(R.id.text_visitor);
					TextView typeText = (TextView) rowView.findViewById(R.id.text_visittype);
					TextView timeText = (TextView) rowView.findViewById(R.id.text_time);
					TextView companyText = (TextView) rowView.findViewById(R.id.text_company);

					nameText.setText(StringUtils.join(planned.visitorFirstname, planned.visitorLastname, " "));
					typeText.setText(planned.visitTypeName);
					timeText.setText(MPostHelper.formatTime(planned.startDate));
					companyText.setText(planned.visitorCompany);

					View checkinButton = rowView.findViewById(R.id.btn_checkin);
					// The tag carries the PlannedVisit to plannedClickListener, which all rows
					// share.
					checkinButton.setTag(planned);
					checkinButton.setOnClickListener(plannedClickListener);
					break;
				}
				case 2: {
					VisitEntry entry = row.presentVisit;
					TextView nameText = (TextView) rowView.findViewById(R.id.text_visitor);
					TextView typeText = (TextView) rowView.findViewById(R.id.text_visittype);
					TextView timeText = (TextView) rowView.findViewById(R.id.text_time);
					TextView dateText = (TextView) rowView.findViewById(R.id.text_date);
					TextView companyText = (TextView) rowView.findViewById(R.id.text_company);
					View customFieldContainer = rowView.findViewById(R.id.layout_customfield);
					TextView customFieldName = (TextView) rowView.findViewById(R.id.text_customfieldname);
					TextView customFieldValue = (TextView) rowView.findViewById(R.id.text_customfieldvalue);

					timeText.setText(MPostHelper.formatTime(entry.startDate));
					nameText.setText(StringUtils.join(entry.visitorFirstname, entry.visitorLastname, " "));
					typeText.setText(entry.visitTypeName);
					dateText.setText(MPostHelper.formatDateShort(entry.startDate));
					companyText.setText(entry.visitorCompany);
					customFieldValue.setText(entry.customFieldValue);
					// The custom field block is hidden when its value is blank; the name is still
					// set.
					customFieldContainer.setVisibility(StringUtils.isBlank(entry.customFieldValue) ? View.GONE : View.VISIBLE);
					customFieldName.setText(entry.customFieldName);
					break;
				}
				case 3: {
					VisitEntry entry = row.presentVisit;
					TextView nameText = (TextView) rowView.findViewById(R.id.text_visitor);
					TextView typeText = (TextView) rowView.findViewById(R.id.text_visittype);
					TextView timeText = (TextView) rowView.findViewById(R.id.text_time);
					TextView dateText = (TextView) rowView.findViewById(R.id.text_date);
					TextView companyText = (TextView) rowView.findViewById(R.id.text_company);
					View customFieldContainer = rowView.findViewById(R.id.layout_customfield);
					TextView customFieldName = (TextView) rowView.findViewById(R.id.text_customfieldname);
					TextView customFieldValue = (TextView) rowView.findViewById(R.id.text_customfieldvalue);
					View statusIcon = rowView.findViewById(R.id.image_status);

					timeText.setText(MPostHelper.formatTime(entry.startDate));
					nameText.setText(StringUtils.join(entry.visitorFirstname, entry.visitorLastname, " "));
					typeText.setText(entry.visitTypeName);
					dateText.setText(MPostHelper.formatDateShort(entry.startDate));
					companyText.setText(entry.visitorCompany);
					customFieldValue.setText(entry.customFieldValue);
					customFieldContainer.setVisibility(StringUtils.isBlank(entry.customFieldValue) ? View.GONE : View.VISIBLE);
					customFieldName.setText(entry.customFieldName);
					// The tag carries the VisitEntry to the shared presentClickListener.
					statusIcon.setTag(entry);
					statusIcon.setOnClickListener(presentClickListener);
					break;
				}
			}
			return rowView;
		}

		/**
		 * Only one of plannedVisit and presentVisit is set, depending on the constructor used; the
		 * view type tells getView which one to read.
		 */
		public static final class RowItem {

			public final int viewType;
			public app.audit.model.PlannedVisit plannedVisit;
			public VisitEntry presentVisit;

			public RowItem(int viewType, app.audit.model.PlannedVisit item) {
				this.viewType = viewType;
				this.plannedVisit = item;
			}

			public RowItem(int viewType, VisitEntry item) {
				this.viewType = viewType;
				this.presentVisit = item;
			}
		}
	}
}
