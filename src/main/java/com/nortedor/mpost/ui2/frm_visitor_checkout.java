/*
 * Runs the visitor checkout screen: it reads a VisitAdded by numeric id and an optional Visit by
 * string id from the launch extras, builds a VisitSession and a visitor SyncRecord, and fills a
 * ListView through CheckoutAdapter. Field responses live in CheckoutState.pictures and change
 * through onActivityResult, addPicture and removeEntry, each of which calls refresh to redraw the
 * rows and recompute the footer. Across recreation the state is serialized into a DataStore row
 * whose id goes into the saved Bundle; the row is deleted when onCreate reads it back, or in
 * onResume if the screen carries on. The visitor picture comes from FileCache, and ImageLoadTask
 * fetches it in the background and then redraws the list.
 */
package com.nortedor.mpost.ui2;

import app.sync.TranslationManager;

import app.model2.VisitContext;
import app.model2.FieldResponse;
import app.model2.CustomFieldRecord;
import app.model2.SyncRecord;
import app.model2.VisitTypeItem;
import app.model2.VisitSession;
import app.model2.LazyText;
import app.model2.CachedBitmap;

import app.model4.VisitAdded;
import app.model4.Visit;
import app.model4.DataStore;
import app.model4.VisitSubForm;
import app.model4.VisitType;
import app.model4.PersonAdded;
import app.model4.Person;

import app.listeners.StatusBarActivity;
import app.listeners.ItemClickDispatcher;
import app.missions.ClickDispatcher;
import app.view.ViewInflater;
import app.ids.StringIds;
import app.db.DatabaseManager;
import app.sync.FileCache;
import app.util.ByteArrayUtils.ByteReader;
import app.util.ByteArrayUtils.ByteWriter;
import app.util.StringUtils;
import app.bus.MPostHelper;
import app.audit.model.Bunch;

import com.nortedor.mpost.R;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;

public class frm_visitor_checkout extends StatusBarActivity
{
	public static final int defaultIndex = 0;

	@Override
	public final boolean isVisitorCheckinScreen()
	{
		return true;
	}

	/**
	 * Only photoUri, mode, reference, note, photos and pictures survive serialization;
	 * visitSession, visitor, visit, visitDetails and bitmap are rebuilt from the extras in every
	 * onCreate.
	 */
	public static final class CheckoutState
	{
		public VisitSession visitSession;
		/**
		 * Maps a response name to its FieldResponse; rows and the footer look entries up by the
		 * field's visit id, so a response's name must equal that id to count.
		 */
		public final HashMap pictures = new HashMap();
		public final ArrayList photos = new ArrayList();
		public String note;

		/**
		 * Set by getView once FileCache returns the visitor picture, so later redraws skip the
		 * cache lookup.
		 */
		public Bitmap bitmap;

		public Uri photoUri;
		/**
		 * Name of the field waiting for a picture result; onActivityResult uses it as the map key
		 * and then clears it along with mode.
		 */
		public String reference;
		public int mode;

		public SyncRecord visitor;

		public VisitAdded visit;
		public Visit visitDetails;
	}

	/**
	 * Each Row carries a type code from 1 to 7, and getView chooses the layout and the binding
	 * from that code.
	 */
	public static final class CheckoutAdapter extends BaseAdapter
	{
		public final frm_visitor_checkout activity;

		/**
		 * Bunch ids; rebuildRows copies membership into each bunch row's checked flag.
		 */
		public final HashSet checkedKeys = new HashSet();
		public CheckoutState state;

		public final ArrayList rows = new ArrayList();

		public CheckoutAdapter(frm_visitor_checkout activity)
		{
			this.activity = activity;
		}

		@Override
		public final int getCount()
		{
			return this.rows.size();
		}

		@Override
		public final Object getItem(int position)
		{
			return this.rows.get(position);
		}

		@Override
		public final long getItemId(int position)
		{
			return position;
		}

		/**
		 * Covers type codes 0 to 7, so a recycled convertView is only handed back to a row of the
		 * same type.
		 */
		@Override
		public final int getViewTypeCount()
		{
			return 8;
		}

		@Override
		public final int getItemViewType(int position)
		{
			return ((Row) this.rows.get(position)).type;
		}

		/**
		 * Builds rows in this order: type 1 (visit type name), type 2 (visitor card), an optional
		 * type 3 note row, then for each checkout Custom sub-form a type 4 header followed by type
		 * 5 field rows, then the returned bunches header with type 7 rows, and finally two type 6
		 * rows. state must be set first; when visitSession is present, activity.returnedBunches
		 * must be non-null, which onCreate ensures before calling.
		 */
		public final void rebuildRows()
		{
			ArrayList rows = this.rows;

			rows.clear();

			rows.add(new Row(1));
			rows.add(new Row(2));

			VisitSession visitSession = this.state.visitSession;

			if (visitSession != null)
			{
				if (visitSession.visitTypes.useOutComment)
				{
					rows.add(new Row(3));
				}

				for (VisitTypeItem item : visitSession.getVisitTypes())
				{
					VisitSubForm visitType = item.visitType;

					if (visitType.forCheckout)
					{
						String type = visitType.type;

						// A null type becomes empty, so the equals check below cannot throw and
						// such a sub-form is skipped.
						if (type == null)
						{
							type = "";
						}

						if (type.equals("Custom"))
						{
							rows.add(new Row(item.visitType.customName));

							for (VisitContext field : item.getSubForms())
							{
								Row row = new Row();

								row.type = 5;
								row.item = field;

								rows.add(row);
							}
						}
					}
				}

				ArrayList bunches = this.activity.returnedBunches;

				// The bunches header is added only when at least one bunch was loaded.
				if (!bunches.isEmpty())
				{
					String bunchesLabel = TranslationManager.getTranslation(StringIds.mpost_visitor_returned_bunches_header);

					rows.add(new Row(bunchesLabel));

					for (Object bunchItem : bunches)
					{
						Bunch bunch = (Bunch) bunchItem;
						boolean isChecked = this.checkedKeys.contains(bunch.id);

						Row row = new Row();

						row.bunch = bunch;
						row.type = 7;

						row.checked = isChecked;

						rows.add(row);
					}
				}

				// getView inflates chk_row_5 for these two rows and binds nothing to them.
				rows.add(new Row(6));
				rows.add(new Row(6));
			}

			this.notifyDataSetChanged();
		}

		/**
		 * Which fields matter depends on type: text for 4, item for 5, bunch and checked for 7.
		 */
		public static final class Row
		{
			public int type;

			public Bunch bunch;

			public boolean checked;

			public String text;

			public VisitContext item;

			public Row(int type)
			{
				this.type = type;
			}

			/**
			 * A text row is always a type 4 header.
			 */
			public Row(String text)
			{
				this.type = 4;

				this.text = text;
			}

			public Row()
			{
			}
		}

		/**
		 * Inflates the type's layout only when there is no view to recycle, then binds the data
		 * for that type; type 6 takes the default branch and is left as inflated.
		 */
		@Override
		public final View getView(int position, View convertView, ViewGroup parent)
		{
			Row row = (Row) this.rows.get(position);

			int type = row.type;

			View view = convertView;

			if (view == null)
			{
				int layout = 0;

				switch (type)
				{
					case 0:
					{
						layout = R.layout.chk_row_2;

						break;
					}

					case 1:
					{
						layout = R.layout.chk_row_8;

						break;
					}

					case 2:
					{
						layout = R.layout.chk_row_7;

						break;
					}

					case 3:
					{
						layout = R.layout.chk_row_6;

						break;
					}

					case 4:
					{
						layout = R.layout.chk_row_1;

						break;
					}

					case 5:
					{
						layout = R.layout.chk_row_3;

						break;
					}

					case 6:
					{
						layout = R.layout.chk_row_5;

						break;
					}

					case 7:
					{
						layout = R.layout.chk_row_4;

						break;
					}
				}

				// A type with no case keeps layout at 0, so no view is inflated and null is
				// returned.
				if (layout != 0)
				{
					view = ViewInflater.inflate(parent, layout, parent, false);
				}
			}

			if (view != null)
			{
				switch (type)
				{
					default:
					{
						break;
					}

					case 1:
					{
						TextView textView = (TextView) view.findViewById(R.id.vc_button_1);

						String label = this.state.visitSession.visitTypes.name;

						textView.setText(label);

						break;
					}

					case 2:
					{
						View outerLayout = view.findViewById(R.id.vc_layout_2);
						ImageView imageView = (ImageView) view.findViewById(R.id.vc_image_3);
						View imageLayout = view.findViewById(R.id.vc_layout_5);
						TextView textTitle = (TextView) view.findViewById(R.id.vc_text_2);
						TextView textSubtitle = (TextView) view.findViewById(R.id.vc_text_1);
						TextView textDetail = (TextView) view.findViewById(R.id.vc_text_5);

						// Assumes a visitor is present; onCreate finishes the screen before
						// building rows when it is not.
						SyncRecord visitorCard = this.state.visitor;

						String title = StringUtils.joinParts(visitorCard.getFirstName(), visitorCard.getLastName(), " ");

						textTitle.setText(title);

						String subtitle = visitorCard.getFullName();

						textSubtitle.setText(subtitle);

						int subtitleVisibility = StringUtils.isEmpty(subtitle) ? View.GONE : View.VISIBLE;

						textSubtitle.setVisibility(subtitleVisibility);

						Bitmap bitmap = this.state.bitmap;

						// A picture is already held, so the placeholder layout is hidden and the
						// picture area is shown.
						if (bitmap != null)
						{
							imageLayout.setVisibility(View.GONE);
							outerLayout.setVisibility(View.VISIBLE);
						}
						else
						{
							// Otherwise the URL comes from the Person behind the card's person
							// field; with no field, or an empty URL, the whole picture area is
							// hidden.
							LazyText attachment = visitorCard.person;

							String url = null;

							if (attachment != null)
							{
								Person source = (Person) attachment.source;

								url = source.pictureUrl;
							}

							if (StringUtils.isEmpty(url))
							{
								outerLayout.setVisibility(View.GONE);
							}
							else
							{
								String postKey = StringUtils.toPostKey(url);

								bitmap = FileCache.loadPostBitmap(this.activity, postKey);

								this.state.bitmap = bitmap;

								// The vc_layout_5 placeholder stays visible while the bitmap is
								// missing and hides once the cache returns it.
								int imageVisibility = (bitmap != null) ? View.GONE : View.VISIBLE;

								imageLayout.setVisibility(imageVisibility);

								// Not cached yet: fetch it in the background and refresh the list when done
								if (bitmap == null)
								{
									frm_visitor_checkout.loadImage(this.activity, url);
								}

								outerLayout.setVisibility(View.VISIBLE);
							}
						}

						// The drawable fallback is also set when the picture area is hidden, so a
						// recycled view never keeps another row's image.
						if (bitmap != null)
						{
							imageView.setImageBitmap(bitmap);
						}
						else
						{
							imageView.setImageResource(R.drawable.icon_small_check_in);
						}

						String bunchAdditionalInfo = null;

						// Additional info prefers the Visit loaded by string id; the VisitAdded
						// value is used only when no Visit was loaded.
						Visit visitDetails = this.state.visitDetails;

						if (visitDetails != null)
						{
							bunchAdditionalInfo = visitDetails.customFieldValue;
						}
						else
						{
							VisitAdded visit = this.state.visit;

							if (visit != null)
							{
								bunchAdditionalInfo = visit.customFieldValue;
							}
						}

						textDetail.setText(bunchAdditionalInfo);
						textDetail.setVisibility(StringUtils.isEmpty(bunchAdditionalInfo) ? View.GONE : View.VISIBLE);

						break;
					}

					case 3:
					{
						ImageView imageView = (ImageView) view.findViewById(R.id.vc_icon_iv);
						TextView textView = (TextView) view.findViewById(R.id.vc_edit);

						// Trims the note; a non-empty result shows the green check, otherwise the
						// empty check icon.
						String value = this.state.note;

						if (value == null)
						{
							value = "";
						}

						value = value.trim();

						boolean hasContent = StringUtils.isEmpty(value) == false;

						int iconResource = (hasContent) ? R.drawable.ic_checked_green : R.drawable.ic_empty_check;

						imageView.setImageResource(iconResource);

						textView.setText(value);

						break;
					}

					case 4:
					{
						TextView textView = (TextView) view.findViewById(R.id.vc_type_txt);

						String text = row.text;

						textView.setText(text);

						break;
					}

					case 5:
					{
						ImageView imageView = (ImageView) view.findViewById(R.id.vc_icon_iv);
						TextView labelTextView = (TextView) view.findViewById(R.id.label_tv);
						TextView valueTextView = (TextView) view.findViewById(R.id.label_value_tv);

						VisitContext field = row.item;

						labelTextView.setText(field.visit.name);

						int drawable = 0;

						// The icon is a green check when a response exists, a location icon for an
						// unanswered field where isGpsEnabled is true, and an empty check
						// otherwise.
						FieldResponse value = (FieldResponse) this.state.pictures.get(field.visit.id);

						if (value != null)
						{
							drawable = R.drawable.ic_checked_green;
						}
						else if (field.isGpsEnabled())
						{
							drawable = R.drawable.ic_location;
						}
						else
						{
							drawable = R.drawable.ic_empty_check;
						}

						imageView.setImageResource(drawable);

						// value is null for an unanswered field.
						String customValue = FieldResponse.formatValue(field, value);

						valueTextView.setText(customValue);

						break;
					}

					case 7:
					{
						TextView timeTextView = (TextView) view.findViewById(R.id.vc_returned_bunches_item_time);
						TextView codeTextView = (TextView) view.findViewById(R.id.vc_returned_bunches_item_bunch);
						TextView dateTextView = (TextView) view.findViewById(R.id.vc_returned_bunches_item_date);
						TextView nameTextView = (TextView) view.findViewById(R.id.vc_returned_bunches_item_name);

						CheckBox checkBox = (CheckBox) view.findViewById(R.id.vc_returned_bunches_item_check);

						Bunch bunch = row.bunch;

						String time = MPostHelper.formatTime(bunch.startDate);

						timeTextView.setText(time);

						String code = bunch.name;

						codeTextView.setText(code);

						String date = MPostHelper.formatDateShort(bunch.startDate);

						dateTextView.setText(date);

						String name = StringUtils.joinParts(bunch.firstName, bunch.lastName, " ");

						nameTextView.setText(name);

						boolean checked = row.checked;

						checkBox.setChecked(checked);

						// Applies the checked state at once, so rebinding a recycled row shows no
						// toggle animation.
						checkBox.jumpDrawablesToCurrentState();

						break;
					}
				}
			}

			return view;
		}
	}

	public CheckoutAdapter adapter;

	/**
	 * At most one image load runs at a time; this holds it so onDestroy and loadImage can cancel
	 * it.
	 */
	public ImageLoadTask loadTask;

	/**
	 * The DataStore row inserted by the latest onSaveInstanceState, kept so onResume can delete
	 * it.
	 */
	public DataStore storedState;

	@Override
	public final void onDestroy()
	{
		super.onDestroy();

		if (this.loadTask != null)
		{
			this.loadTask.cancel(true);
			this.loadTask = null;
		}
	}

	public CheckoutState state;

	public View footerView;

	/**
	 * Redraws the existing rows without rebuilding them, then recomputes the footer from the
	 * changed responses.
	 */
	public final void refresh()
	{
		this.adapter.notifyDataSetChanged();
		this.updateSubmitVisibility();
	}

	/**
	 * Bunch records queried in onCreate for the visitor id; rebuildRows reads this list.
	 */
	public ArrayList returnedBunches;

	public String checkoutId;

	/**
	 * Restores or creates the state, loads the visit, type and visitor from the saved extras, and
	 * builds the rows only when both a visit type and a visitor were loaded.
	 */
	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		this.setContentView(R.layout.frm_visitor_checkout);

		super.onCreate(savedInstanceState);

		this.setStatusResource(StringIds.mpost_visitor_checkout_title);

		this.footerView = findViewById(R.id.vo_bottom);

		View minView = this.findViewById(R.id.vo_close);

		ListView listView;

		listView = (ListView) this.findViewById(R.id.rfw_list);

		this.adapter = new CheckoutAdapter(this);

		listView.setAdapter(this.adapter);

		listView.setOnItemClickListener(new ItemClickDispatcher(18, this));

		minView.setOnClickListener(new ClickDispatcher(17, this));

		String visitorId = null;

		if (savedInstanceState != null)
		{
			String id = savedInstanceState.getString("VisitCheckOutDataID");

			CheckoutState state;

			state = new CheckoutState();

			// An empty id or a failed load leaves a fresh, empty state.
			if (StringUtils.isEmpty(id) == false)
			{
				DataStore savedState = new DataStore();

				if (savedState.loadByStringId(this, id))
				{
					state = deserializeCheckoutState(savedState.data);

					// The saved row is removed once read. Each onSaveInstanceState inserts a new
					// row under a fresh id; a screen that comes back without being recreated
					// deletes it in onResume.
					savedState.deleteFromContext(this);
				}
			}

			this.state = state;
		}
		else
		{
			this.state = new CheckoutState();
		}

		long visitId;

		// visitId comes from the VisitAddedID long extra; the visit type, visit, visitor id and
		// visitorAddedId are taken from the record only when it loads.
		Bundle extras = this.savedExtras;

		visitId = extras.getLong("VisitAddedID");

		String typeId = null;

		Long visitorAddedId = null;

		VisitAdded visitAdded = new VisitAdded();

		if (visitAdded.loadById(this, visitId))
		{
			typeId = visitAdded.visitTypeId;

			this.state.visit = visitAdded;

			visitorId = visitAdded.visitorId;

			visitorAddedId = visitAdded.visitorAddedId;
		}

		// A Visit loaded by string id overrides the type and visitor taken from VisitAdded.
		// visitorAddedId still comes only from VisitAdded.
		String id = this.savedExtras.getString("VisitID");

		if (StringUtils.isEmpty(id) == false)
		{
			Visit visit = null;

			visit = new Visit();

			if (visit.loadByStringId(this, id))
			{
				typeId = visit.visitTypeId;

				this.state.visitDetails = visit;

				visitorId = visit.visitorId;
			}
		}

		if (StringUtils.isEmpty(typeId) == false)
		{
			VisitType visitType = new VisitType();

			// The session is created only when the type loads, so an unknown type id leaves
			// visitSession null and the screen closes below.
			if (visitType.loadByStringId(this, typeId))
			{
				VisitSession session;

				session = new VisitSession();

				session.visitTypes = visitType;
				session.tag = visitType.typeId;

				this.state.visitSession = session;
			}
		}

		// A Person found by visitor id comes first; the PersonAdded record is tried only when no
		// Person was loaded.
		if (StringUtils.isEmpty(visitorId) == false)
		{
			Person person = new Person();

			if (person.loadByStringId(this, visitorId))
			{
				this.state.visitor = new SyncRecord(person);
			}
		}

		if ((this.state.visitor == null) && (visitorAddedId != null))
		{
			PersonAdded personAdded = new PersonAdded();

			if (personAdded.loadById(this, visitorAddedId.longValue()))
			{
				this.state.visitor = new SyncRecord(personAdded.firstname, personAdded.lastname, personAdded.company, personAdded.isRecurrentVisitor);
			}
		}

		this.checkoutId = visitorId;

		// Rows 1 and 2 are always built, and getView reads visitSession.visitTypes and visitor
		// for them without null checks. The screen therefore closes unless both were loaded.
		if ((this.state.visitSession != null) && (this.state.visitor != null))
		{
			Bunch bunch;

			bunch = new Bunch(visitorId);

			// Bunches are read for the current visitor id before rebuildRows, which needs this
			// list to be non-null.
			ArrayList bunches = DatabaseManager.queryLimited(this, Bunch.class, bunch.getTableName(), 0);

			this.returnedBunches = bunches;

			this.adapter.state = this.state;
			this.adapter.rebuildRows();

			this.updateSubmitVisibility();
		}
		else
		{
			this.finish();
		}
	}

	@Override
	public final void onPopupClick(View view)
	{
		this.finish();
	}

	// Reads back the state written by serializeCheckoutState
	static CheckoutState deserializeCheckoutState(String data)
	{
		CheckoutState state = new CheckoutState();

		ByteReader reader = new ByteReader(data);

		try
		{
			if (reader.hasRemaining())
			{
				CheckoutState restoredState;

				restoredState = state;

				String path = reader.readVarString();

				Uri uri = null;

				// An empty path gives a null photoUri, matching the null that serialize writes
				// when no URI was set.
				if (!StringUtils.isEmpty(path))
				{
					uri = Uri.fromFile(new File(path));
				}

				restoredState.photoUri = uri;

				restoredState.mode = reader.readVarInt();
				restoredState.reference = reader.readVarString();
				restoredState.note = reader.readVarString();

				byte[] bytes = null;

				bytes = reader.readVarBytes();

				restoredState = state;

				ArrayList photos = restoredState.photos;

				photos.clear();

				ByteReader photosReader = new ByteReader(bytes);

				// An empty nested block means an empty list, because the writer leaves out the
				// count when there are no items.
				if (photosReader.hasRemaining())
				{
					int count = photosReader.readUnsignedVarInt();

					for (int i = 0; i < count; ++i)
					{
						byte[] bit = photosReader.readVarBytes();

						photos.add(CustomFieldRecord.fromBytes(bit));
					}
				}

				bytes = reader.readVarBytes();

				restoredState = state;

				HashMap pictures = restoredState.pictures;

				pictures.clear();

				ByteReader picturesReader = new ByteReader(bytes);

				if (picturesReader.hasRemaining())
				{
					int count = picturesReader.readUnsignedVarInt();

					for (int i = 0; i < count; ++i)
					{
						byte[] bit = picturesReader.readVarBytes();
						FieldResponse value = FieldResponse.fromBytes(bit);

						// Keyed by the response name, as in addPicture.
						pictures.put(value.name, value);
					}
				}
			}
		}
		catch (IOException e)
		{
		}

		return state;
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// This screen goes on, so the row its last save stored is never read back.
		if (this.storedState != null)
		{
			this.storedState.deleteFromContext(this);
			this.storedState = null;
		}
	}

	/**
	 * Every save inserts a new row under a fresh id and puts that id in the bundle under
	 * VisitCheckOutDataID.
	 */
	@Override
	public final void onSaveInstanceState(Bundle bundle)
	{
		super.onSaveInstanceState(bundle);

		CheckoutState source = this.state;

		if (source != null)
		{
			DataStore target;

			String dataStoreId;

			String key;

			String data;

			target = new DataStore();

			dataStoreId = StringUtils.newId();

			target.id = dataStoreId;

			data = serializeCheckoutState(source);

			target.data = data;

			target.insertFromContext(this);

			this.storedState = target;

			key = "VisitCheckOutDataID";

			bundle.putString(key, dataStoreId);
		}
	}

	// Photo path, mode, reference and note, followed by the photo and picture lists as nested blocks
	static String serializeCheckoutState(CheckoutState state)
	{
		ByteWriter writer = new ByteWriter();

		ByteWriter basicWriter = writer;

		Uri photoUri = state.photoUri;

		basicWriter.writeVarString((photoUri != null) ? photoUri.getPath() : null);

		basicWriter.writeVarInt(state.mode);

		basicWriter.writeVarString(state.reference);
		basicWriter.writeVarString(state.note);

		ByteWriter photosWriter;

		photosWriter =  new ByteWriter();

		ArrayList photos = state.photos;

		if (photos.isEmpty() == false)
		{
			photosWriter.writeUnsignedVarInt(photos.size());

			for (Object picObject : photos)
			{
				CustomFieldRecord pic = (CustomFieldRecord) picObject;

				byte[] bit = pic.toBytes();

				photosWriter.writeVarBytes(bit);
			}
		}

		basicWriter.writeVarBytes(photosWriter.buffer.toByteArray());

		ByteWriter picturesWriter;

		picturesWriter = new ByteWriter();

		HashMap pictures = state.pictures;

		Collection values = pictures.values();

		if (values.isEmpty() == false)
		{
			picturesWriter.writeUnsignedVarInt(values.size());

			for (Object picObject : values)
			{
				FieldResponse pic = (FieldResponse) picObject;

				byte[] bit = pic.toBytes();

				picturesWriter.writeVarBytes(bit);
			}
		}

		basicWriter.writeVarBytes(picturesWriter.buffer.toByteArray());

		String checkoutState = basicWriter.toBase64();

		return checkoutState;
	}

	// The footer is shown only when every flagged custom field, other than labels, has a response
	public final void updateSubmitVisibility()
	{
		View panel = this.footerView;

		boolean valid = false;

		CheckoutState state = this.state;

		VisitSession checked = state.visitSession;
		SyncRecord image = state.visitor;

		if ((checked != null) && (image != null))
		{
			valid = true;

			fieldScan:
			{
				for (VisitTypeItem item : checked.getVisitTypes())
				{
					VisitSubForm visitType = item.visitType;

					if (visitType.forCheckout)
					{
						String type = visitType.type;

						if (type == null)
						{
							type = "";
						}

						if (type.equals("Custom") == false)
						{
							continue;
						}

						for (VisitContext itemField : item.getSubForms())
						{
							// Only fields where isGpsEnabled is true are checked; any other field
							// never blocks the footer.
							if (itemField.isGpsEnabled())
							{
								String fieldId = itemField.visit.id;

								FieldResponse picture = (FieldResponse) this.state.pictures.get(fieldId);

								if (picture == null)
								{
									String fieldType = itemField.visit.type;

									if (fieldType == null)
									{
										fieldType = "";
									}

									if ((fieldType.equals("Label") == false))
									{
										valid = false;

										break fieldScan;
									}
								}
							}
						}
					}
				}
			}
		}

		// The footer hides when the visit type or visitor card is missing too.
		int visibility = (valid == false) ? View.GONE : View.VISIBLE;

		panel.setVisibility(visibility);
	}

	/**
	 * Cancels any earlier load first, so each redraw that misses the cache restarts the fetch for
	 * the current URL.
	 */
	static void loadImage(frm_visitor_checkout activity, String url)
	{
		if (activity.loadTask != null)
		{
			activity.loadTask.cancel(true);

			activity.loadTask = null;
		}

		ImageLoadTask task = new ImageLoadTask();

		task.activity = activity;
		task.url = url;

		activity.loadTask = task;

		task.execute(new Void[0]);
	}

	/**
	 * The background step makes sure the file is in FileCache, and onPostExecute redraws the list
	 * so getView finds it through loadPostBitmap.
	 */
	public static final class ImageLoadTask extends AsyncTask
	{
		public frm_visitor_checkout activity;

		public String url;

		public boolean loaded;

		@Override
		public final Object doInBackground(Object[] unused)
		{
			boolean loaded;

			loaded = FileCache.ensurePostFile(this.activity, this.url);

			this.loaded = loaded;

			return null;
		}

		@Override
		public final void onPostExecute(Object unused)
		{
			boolean loaded = this.loaded;

			// On failure nothing is redrawn, and the placeholder stays until a later redraw
			// triggers another fetch.
			if (loaded == false)
			{
				return;
			}

			frm_visitor_checkout activity = this.activity;

			CheckoutAdapter adapter = activity.adapter;

			adapter.notifyDataSetChanged();

			activity.loadTask = null;
		}
	}

	/**
	 * Replaces any earlier response with the same name.
	 */
	public final void addPicture(FieldResponse field)
	{
		this.state.pictures.put(field.name, field);

		this.refresh();
	}

	/**
	 * For request 1, a result whose bitmap has image data stores a response under the pending
	 * reference, and one without image data removes that entry. Either way, including on cancel,
	 * mode and reference are cleared afterwards.
	 */
	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 1)
		{
			if (resultCode == Activity.RESULT_OK)
			{
				byte[] bytes = null;

				if (data != null)
				{
					bytes = data.getByteArrayExtra("PictureHolder");
				}

				CachedBitmap bitmap = null;

				try
				{
					bitmap = CachedBitmap.fromBytes(bytes);
				}
				catch (IOException e)
				{
				}

				if ((bitmap != null) && StringUtils.isEmpty(this.state.reference) == false)
				{
					if (bitmap.hasImageData())
					{
						FieldResponse field = new FieldResponse(this.state.reference, bitmap);

						this.addPicture(field);
					}
					else
					{
						String name = this.state.reference;

						this.state.pictures.remove(name);

						this.refresh();
					}
				}
			}

			CheckoutState state = this.state;

			state.mode = 0;
			state.reference = null;
		}
	}

	/**
	 * Removes the response stored under the field's visit id, then redraws the list and the
	 * footer.
	 */
	public static void removeEntry(frm_visitor_checkout activity, VisitContext field)
	{
		String id = field.visit.id;

		activity.state.pictures.remove(id);

		activity.refresh();
	}
}
