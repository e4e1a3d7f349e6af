/*
 * Shows the key bunches a visitor may take and hands a chosen bunch to the checkout screen.
 * onCreate decodes the visitor from a Base64 extra, fills BunchAdapter from the database and
 * records the loaded bunch IDs in bunchIds, which every later path checks against. A bunch is
 * opened from a BunchID extra on first start, or from a discovered tag or a QR scan (request 1,
 * routed back into onTagDiscovered). Each of these ends in openBunchCheckout, which starts
 * checkout under request 2. When checkout returns OK, its BunchesCheckout string is passed on to
 * this screen's caller and the screen closes.
 */
package com.nortedor.mpost.ui2;

import app.sync.SoundPlayer;

import app.model2.LazyText;
import app.model2.SyncRecord;

import app.model4.Person;
import app.model4.StripRecord;

import app.util.ByteArrayUtils.ByteWriter;
import app.util.ServiceLocator;
import app.util.StringUtils;

import app.listeners.ItemClickDispatcher;
import app.listeners.StatusBarActivity;

import app.missions.ClickDispatcher;

import app.ids.StringIds;

import app.db.DatabaseManager;

import app.audit.model.BunchByPermission;

import app.util.NfcPayloadParser;

import app.bus.MPostHelper;

import app.view.ViewInflater;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.nortedor.mpost.R;
import com.nortedor.mpost.ui2.barcode.frm_barcode;

import java.io.IOException;
import java.util.ArrayList;

public class frm_visitor_checkin_key extends StatusBarActivity {
	public static final int NONE = 0;

	@Override public final void onPopupClick(View v) { onBackPressed(); }
	@Override public final boolean isVisitorCheckinScreen() { return true; }

	/**
	 * Decoded in onCreate; the screen finishes while it is still null, so methods that run
	 * afterwards normally see it set.
	 */
	public SyncRecord visitor;
	/**
	 * Base64 payload describing who takes the bunch. It is built once in openBunchCheckout and
	 * reused for later checkouts while it is non-blank.
	 */
	public String bunchTaker;
	public ListView bunchList;
	public View emptyView;
	public BunchAdapter adapter;
	/**
	 * IDs of the listed bunches, rebuilt by fillData in list order. A passed or scanned bunch
	 * opens checkout only if its ID is here.
	 */
	public final ArrayList<String> bunchIds = new ArrayList<String>();

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.frm_visitor_checkin_key);
		super.onCreate(savedInstanceState);

		setStatusResource(StringIds.mpost_visitor_checkin_key_title);

		this.bunchList = (ListView) findViewById(R.id.BunchesList);
		this.emptyView = findViewById(R.id.EmptyText);
		View scanButton = findViewById(R.id.ScanTFContainer);

		// List bind
		this.adapter = new BunchAdapter(this);
		bunchList.setAdapter(adapter);
		bunchList.setOnItemClickListener(new ItemClickDispatcher(17, this));
		scanButton.setOnClickListener(new ClickDispatcher(16, this));
		// The scan button is shown only when the persistent config holds QRCODE_ENABLED.
		scanButton.setVisibility(ServiceLocator.persistentConfig.hasKey(this, "QRCODE_ENABLED") ? View.VISIBLE : View.GONE);

		// Data bind
		this.visitor = null;
		try {
			// The Visitor extra holds Base64 text; a blank value passes null to fromBytes instead
			// of decoding.
			String visitorHex = savedExtras.getString("Visitor");
			this.visitor = SyncRecord.fromBytes(StringUtils.isBlank(visitorHex) ? null : Base64.decode(visitorHex, Base64.DEFAULT));
		} catch (IOException e) { }
		if (visitor == null) {
			finish();
			return;
		}
		adapter.fillData(bunchIds, visitor);
		// The list and the empty text are toggled oppositely, so with 0 bunches only EmptyText is
		// visible.
		bunchList.setVisibility(adapter.getCount() > 0 ? View.VISIBLE : View.GONE);
		emptyView.setVisibility(adapter.getCount() > 0 ? View.GONE : View.VISIBLE);

		// Navigate to directly (Scanned tag)
		if (savedInstanceState == null) {
			String notificationId = savedExtras.getString("BunchID");
			if (!StringUtils.isBlank(notificationId) && bunchIds.contains(notificationId)) {
				openBunchCheckout(notificationId);
			}
		}
	}

	/**
	 * Blank IDs are ignored. Checkout receives a one-element BunchIDs array, the taker payload and
	 * ReturnObjectOnly, and its result arrives in onActivityResult under request code 2.
	 */
	public final void openBunchCheckout(String bunchId) {
		Intent intent;
		if (!StringUtils.isBlank(bunchId)) {
			intent = new Intent(this, frm_bunch_checkout.class);
			intent.putExtra("BunchIDs", new String[] { bunchId });
			if (StringUtils.isBlank(bunchTaker)) {
				SyncRecord visitor = this.visitor;
				if (visitor != null) {
					// Without an attachment the visitor's own details are sent
					LazyText attachment = visitor.person;
					String detail = null, description = null, label = null;
					int active = 0, ownData = 0;
					// With no person attached, the names come from the visitor and ownData is 1;
					// since visitor.person is null in this branch, active takes visitor.active.
					if (attachment == null) {
						detail = visitor.getFirstName();
						description = visitor.getLastName();
						label = visitor.getFullName();
						LazyText current = visitor.person;
						active = current != null ? (((Person) current.source).isRecurrentVisitor ? 1 : 0) : (visitor.active ? 1 : 0);
						ownData = 1;
					}
					Long lastModified = visitor.recordId;

					// The write order defines the payload: person ID or null, ownData, three name
					// strings, active byte, recordId, then a null short string. Reordering these
					// changes the encoded bytes.
					ByteWriter stream = new ByteWriter();
					stream.writeShortString(attachment != null ? ((Person) attachment.source).id : null);
					stream.writeVarInt(ownData);
					stream.writeVarString(detail);
					stream.writeVarString(description);
					stream.writeVarString(label);
					stream.writeByte(active);
					stream.writeNullableLong(lastModified);
					stream.writeShortString(null);
					byte[] result = stream.buffer.toByteArray();
					// An empty buffer gives null rather than an empty Base64 string.
					bunchTaker = result == null || result.length <= 0 ? null : Base64.encodeToString(result, Base64.DEFAULT);
				}
			}
			intent.putExtra("BunchTaker", bunchTaker);
			intent.putExtra("ReturnObjectOnly", true);
			startActivityForResult(intent, 2);
		}
	}

	/**
	 * Backs bunchList with BunchByPermission rows, each showing only the bunch name.
	 */
	public static final class BunchAdapter extends BaseAdapter {
		public final frm_visitor_checkin_key owner;
		public ArrayList<BunchByPermission> items = new ArrayList<BunchByPermission>();

		public BunchAdapter(frm_visitor_checkin_key owner) {
			this.owner = owner;
		}

		// Data binding
		@Override public final int getCount() {
			return items.size();
		}

		@Override public final Object getItem(int position) {
			return items.get(position);
		}

		/**
		 * The position serves as the ID, so IDs are not stable across refills.
		 */
		@Override public final long getItemId(int position) {
			return position;
		}

		@Override public final View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			BunchByPermission item = items.get(position);

			// Recycled rows are reused; a row is inflated only when none is passed in.
			if (view == null)
				view = ViewInflater.inflate(parent, R.layout.lyt_vsitor_keys_1, parent, false);
			((TextView) view.findViewById(R.id.BunchName)).setText(item.name);

			return view;
		}

		// Actions
		public void fillData(ArrayList<String> bunchIds, SyncRecord visitor) {
			items.clear();
			// The query string comes from a BunchByPermission built for this visitor, so which
			// rows load depends on the visitor.
			String query = new BunchByPermission(visitor).getTableName();
			items = DatabaseManager.queryLimited(owner, BunchByPermission.class, query, NONE);
			// bunchIds is cleared and refilled from each item's loadedId in item order; a null
			// list is skipped.
			if (bunchIds != null) {
				bunchIds.clear();
				for (BunchByPermission item : items)
					bunchIds.add(item.loadedId);
			}
			notifyDataSetChanged();
		}
	}

	/**
	 * Opens the barcode screen in QR tag mode; its OK result returns as request 1.
	 */
	@Override public final void onBarcodeScanned() {
		Intent intent = new Intent(this, frm_barcode.class);
		intent.putExtra("ScanQrCodeTfID", true);
		startActivityForResult(intent, 1);
	}
	@Override public final void onTagDiscovered(String genuineTFCodeID, String source) {
		// Blank IDs return before the alert sound plays.
		if (StringUtils.isBlank(genuineTFCodeID)) return;

		SoundPlayer.playAlert(this);

		StripRecord strip = MPostHelper.findReference(genuineTFCodeID);
		// If no strip matches, a second lookup uses the hex-pair-reversed ID, but only when
		// AcceptReversedTagID is configured.
		if (strip == null && ServiceLocator.persistentConfig.hasKey(this, "AcceptReversedTagID"))
			strip = MPostHelper.findReference(NfcPayloadParser.reverseHexPairs(genuineTFCodeID));

		// Only a Bunch strip that belongs to this visitor's list opens checkout; any other tag
		// just plays the alert.
		boolean isBunchTag = strip != null && "Bunch".equals(strip.stripType);
		if (isBunchTag && bunchIds.contains(strip.objectId))
			openBunchCheckout(strip.objectId);
	}

	@Override public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		switch (requestCode) {
		// A QR result is handled as a discovered tag with source QRCODE. A missing intent gives a
		// null ID, which onTagDiscovered ignores.
		case 1: if (resultCode == Activity.RESULT_OK) {
			String genuineTFCodeID = intent == null ? null : intent.getStringExtra("GenuineTFCodeID");
			onTagDiscovered(genuineTFCodeID, "QRCODE"); } break;

		// On OK, BunchesCheckout is copied into a fresh result intent before finishing; any other
		// result code keeps this screen open.
		case 2: if (resultCode == Activity.RESULT_OK) {
			String bunchIDs = intent == null ? null : intent.getStringExtra("BunchesCheckout");
			intent = new Intent();
			intent.putExtra("BunchesCheckout", bunchIDs);
			setResult(Activity.RESULT_OK, intent);
			finish(); } break;
		}
	}
}
