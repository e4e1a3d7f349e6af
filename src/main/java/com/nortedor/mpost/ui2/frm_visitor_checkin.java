/*
 * Runs a visitor check-in screen. A VisitState holds every value entered for one visit.
 * VisitListAdapter turns that state into typed list rows, following the sub-forms of the chosen
 * visit type. Results from started screens, NFC tags and barcode scans write into the state, and
 * refreshViews then rebuilds or redraws the rows and shows the check-in button only when
 * hasRequiredFields passes. A LoadVisitTask fetches the linked visitor's picture and server data
 * in the background and fills only values still empty. saveCheckin writes local records and queues
 * uploads, and across a restart the state travels through a DataStore row written by
 * onSaveInstanceState and read back, then deleted, in onCreate.
 */
package com.nortedor.mpost.ui2;

import app.sync.AppBootstrap;
import app.sync.FileCache;
import app.sync.FormSyncHelper;
import app.sync.SoundPlayer;
import app.sync.TranslationManager;

import app.model2.AddressRecord;
import app.model2.DatabaseHelper;
import app.model2.CachedBitmap;
import app.model2.CustomFieldRecord;
import app.model2.DeviceRecord;
import app.model2.Dimensions;
import app.model2.EventBundle;
import app.model2.FieldResponse;
import app.model2.NameRecord;
import app.model2.LazyText;
import app.model2.SyncRecord;
import app.model2.VisitContext;
import app.model2.VisitSession;
import app.model2.VisitTypeItem;

import app.model4.BunchRecord;
import app.model4.BunchEventRecord;
import app.model4.DataStore;
import app.model4.Person;
import app.model4.PersonAdded;
import app.model4.PlannedVisit;
import app.model4.StripRecord;
import app.model4.VisitAdded;
import app.model4.VisitAddedIdentifier;
import app.model4.VisitCustomField;
import app.model4.VisitPermission;
import app.model4.VisitSubForm;
import app.model4.VisitType;

import app.model5.ArticleRecord;
import app.model5.TypedRecord;
import app.model5.UserProfile;

import app.util.BitmapUtils;
import app.util.ByteArrayUtils;
import app.util.ServiceLocator;
import app.util.StringUtils;

import app.util.NfcPayloadParser;
import app.bus.MPostHelper;
import app.db.DatabaseManager;
import app.ids.StringIds;
import app.listeners.ItemClickDispatcher;
import app.listeners.StatusBarActivity;
import app.listeners.VisitorCheckinClickListener;
import app.listeners.VisitorCheckinItemClickListener;
import app.view.ViewInflater;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nortedor.mpost.queued.action.AddPersonQAE;
import com.nortedor.mpost.queued.action.BunchesCheckoutQAE;
import com.nortedor.mpost.queued.action.UpdatePersonPictureQAE;
import com.nortedor.mpost.queued.action.VisitorCheckInQAE;
import com.nortedor.mpost.ui2.barcode.frm_barcode;

import lombok.SneakyThrows;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

/**
 * Activity that owns one VisitState in visit and feeds it to the list adapter; every user action
 * ends in refreshViews so the rows and the check-in button follow the state.
 */
public class frm_visitor_checkin extends StatusBarActivity {

    public static final int NO_VALUE = 0;

    /**
     * Visible only while hasRequiredFields returns true; refreshViews, the visit type picker and
     * onCreate each re-evaluate it after the state changes.
     */
    public View checkinButton;
    public VisitListAdapter adapter;
    /**
     * The single state object shared with VisitListAdapter.visit; onCreate assigns it before the
     * adapter is bound, and both must point to the same instance so edits show up in the rows.
     */
    public VisitState visit;
    /**
     * At most one load runs at a time: startLoadTask cancels the current task before starting a
     * new one, and cancelLoadTask clears this field.
     */
    public LoadVisitTask loadTask;
    /**
     * The DataStore row written by the latest onSaveInstanceState; onResume deletes it when the
     * same instance continues, because only a recreated activity reads it back.
     */
    public DataStore savedState;

    /**
     * Mutable holder for one check-in. Setters reset values that depend on the visitor or visit
     * type and recompute alreadyCheckedIn, so callers change the visitor or type through them
     * rather than assigning the fields directly.
     */
    public static final class VisitState {
        /**
         * Stored across restarts as a file path and rebuilt with Uri.fromFile; an empty path
         * restores as null.
         */
        public Uri visitorPhotoUri;

        /**
         * Result code 3 applies a returned picture only when this is 1; both results 3 and 8 reset
         * it to 0 afterwards.
         */
        public int pendingPictureMode;
        /**
         * Custom field id that the next picture result with request code 8 is stored under; an
         * empty key makes that result ignored.
         */
        public String pendingPictureKey;
        /**
         * A non-empty id turns the list header into the fixed planned-visit header and makes
         * saveCheckin mark that planned visit as checked in.
         */
        public String plannedVisitId;

        /**
         * Null until a visit type is chosen; rows, validation and saving all iterate its
         * sub-forms, and saveCheckin expects it to be set.
         */
        public VisitSession visitTypes;
        /**
         * Either linked to a stored Person through person, or a name-only record built by
         * setNewVisitor whose person is null; saveCheckin uses that difference to decide whether
         * to add a new person.
         */
        public SyncRecord visitor;
        /**
         * Derived by refreshAlreadyCheckedIn, but a restart restores the saved flag directly after
         * the setters ran.
         */
        public boolean alreadyCheckedIn;
        public CachedBitmap visitorPicture;

        /**
         * The one tag scanned for this visit; each new scan replaces it, and it is saved as the
         * visit position.
         */
        public NameRecord tagInfo;
        /**
         * Keyed by the custom field definition id, which is also FieldResponse.name, so each field
         * holds at most one value and a new value replaces the old one.
         */
        public final HashMap<String, FieldResponse> customValues;
        /**
         * Kept in the order added; saveCheckin copies the whole list into the visit items.
         */
        public final ArrayList<CustomFieldRecord> materials;

        public SyncRecord employee;
        /**
         * width holds hours and height minutes: 2 and 30 show as "02:30" and are saved as 2 * 60 +
         * 30 = 150 minutes.
         */
        public Dimensions maxDuration;
        /**
         * Shown as addressLine1 followed by "(addressLine2 / addressLine3)"; only set while a
         * plate or contract value exists.
         */
        public AddressRecord vehicle;
        /**
         * Keys handed out during this visit, merged from each key screen result; cleared whenever
         * the visitor changes.
         */
        public EventBundle bunches;

        /**
         * The two collections are final and created here, so code that reads or clears them never
         * checks for null.
         */
        public VisitState() {
            customValues = new HashMap<>();
            materials = new ArrayList<>();
        }

        // A visitor counts as checked in when a permission for this visit type covers today.
        public final void refreshAlreadyCheckedIn() {
            // Reset first so any missing piece below, such as no visit type, no permission
            // requirement, no visitor or a name-only visitor, leaves the flag false.
            alreadyCheckedIn = false;
            VisitSession session = visitTypes;
            if (session != null && session.visitTypes.permissionRequired) {
                SyncRecord person = visitor;
                if (person != null) {
                    LazyText link = person.person;
                    if (link != null) {
                        String[] args = new String[4];
                        args[0] = session.tag;
                        args[1] = ((Person) link.source).id;
                        Context context = AppBootstrap.appContext;
                        // Both date bounds get today's formatted date, so the query asks for a
                        // permission whose StartDate is on or before today and whose EndDate is on
                        // or after it; the comparison is made on the formatted strings.
                        args[3] = args[2] = StringUtils.formatDate(StringUtils.currentDate(context));
                        // Any single matching permission row is enough to count the visitor as
                        // already checked in.
                        alreadyCheckedIn = !DatabaseManager.queryAllWith(context, VisitPermission.class,
                                "FK_VisitType=? AND FK_Person=? AND StartDate<=? AND EndDate>=?", args, null).isEmpty();
                    }
                }
            }
        }

        /**
         * Returns null when the field has no value; rows, validation and saving all treat null as
         * not filled.
         */
        public final FieldResponse getCustomValue(String name) {
        	return customValues.get(name);
        }

        /**
         * Clears the employee first, so an empty id or an id that cannot be loaded leaves no
         * employee rather than the previous one.
         */
        public final void loadEmployee(String employeeId) {
            employee = null;
            if (!StringUtils.isEmpty(employeeId)) {
                Person person = new Person();
                if (person.loadByStringId(AppBootstrap.appContext, employeeId)) {
                	employee = new SyncRecord(person);
                }
            }
        }

        /**
         * Builds a fresh session with its flags cleared, so refreshFlags runs again on first use;
         * an empty id leaves no visit type. Other entered values such as custom values and
         * materials are kept.
         */
        public final void setVisitType(String visitTypeId) {
            VisitSession visitSession = null;
            if (!StringUtils.isEmpty(visitTypeId)) {
                visitSession = new VisitSession();
                visitSession.tag = visitTypeId;
                visitSession.visitTypes = new VisitType();
                visitSession.visitTypes.loadByStringId(AppBootstrap.appContext, visitSession.tag);
                visitSession.visitTypeCache = null;
                visitSession.initialized = false;
                visitSession.requiresCheck = false;
                visitSession.flagged = false;
            }
            // alreadyCheckedIn depends on the visit type's permission setting, so it is recomputed
            // whenever the type changes.
            visitTypes = visitSession;
            refreshAlreadyCheckedIn();
        }

        /**
         * Clears the visitor and the handed-out keys before loading, so keys never carry over to
         * another visitor and a failed load leaves no visitor.
         */
        public final void setVisitor(String visitorId) {
            visitor = null;
            bunches = null;

            if (!StringUtils.isEmpty(visitorId)) {
                Person person = new Person();
                if (person.loadByStringId(AppBootstrap.appContext, visitorId)) {
                	visitor = new SyncRecord(person);
                }
            }

            refreshAlreadyCheckedIn();
        }

        /**
         * Builds a name-only visitor only when the session's mandatory parts are present;
         * otherwise the visitor stays null. Example: requiresCheck true and flagged false with
         * first name "Ann" and an empty last name gives no visitor, while the same names with
         * requiresCheck false give one.
         */
        public final void setNewVisitor(String firstname, String lastname, String company, boolean isRecurrent) {
            visitor = null;
            bunches = null;

            boolean nameMandatory;
            boolean companyMandatory;
            VisitSession session = visitTypes;
            if (session != null) {
                // refreshFlags runs before each flag is read if the session is not yet
                // initialized, so requiresCheck and flagged are current.
                if (!session.initialized) {
                    session.refreshFlags();
                }
                nameMandatory = session.requiresCheck;
                if (!session.initialized) {
                    session.refreshFlags();
                }
                companyMandatory = session.flagged;
            } else {
                // Without a visit type, first and last name are required and the company is
                // optional.
                companyMandatory = false;
                nameMandatory = true;
            }

            boolean firstValid = !StringUtils.isEmpty(firstname);
            boolean lastValid = !StringUtils.isEmpty(lastname);
            boolean companyValid = !StringUtils.isEmpty(company);

            // A flag that is not mandatory is skipped; a mandatory one needs its non-empty value
            // or values.
            if ((!nameMandatory || (firstValid && lastValid)) && (!companyMandatory || companyValid)) {
            	visitor = new SyncRecord(firstname, lastname, company, isRecurrent);
            }

            refreshAlreadyCheckedIn();
        }
    }

    /**
     * Background load for the linked visitor. doInBackground caches the picture and fetches server
     * data, onProgressUpdate redraws rows once the picture is on disk, and onPostExecute merges
     * the data into the state on the UI thread.
     */
    public static final class LoadVisitTask extends AsyncTask<Void, Integer, Void> {

        /**
         * Set by startLoadTask before execute; the callbacks reach the adapter and state through
         * it.
         */
        public frm_visitor_checkin owner;
        public VisitSession visitType;
        public LazyText visitorLink;

        /**
         * Written on the background thread and read only in onPostExecute, which AsyncTask runs
         * after doInBackground has returned.
         */
        public app.util.DataStore.Order2 result;

        @Override
        protected final Void doInBackground(final Void... params) {
            // load person picture
            LazyText link = visitorLink;
            String pictureUrl = link != null ? ((Person) link.source).pictureUrl : null;
            // Progress value 1 is published only when the picture file is available, so the rows
            // can replace the placeholder image while the rest is still loading.
            if (!StringUtils.isEmpty(pictureUrl) && FileCache.ensurePostFile(owner, pictureUrl)) {
                publishProgress(1);
            }

            // load order2
            result = null;
            VisitSession session = visitType;
            // The server request is skipped after cancel(true), for instance when a newer task
            // replaced this one.
            if (session != null && link != null && !isCancelled()) {
                result = ServiceLocator.syncInfo.getOrder2(session.tag, ((Person) link.source).id);
            }

            return null;
        }

        @Override
        protected final void onProgressUpdate(final Integer... values) {
            // Only progress value 1 is handled; it redraws the existing rows without rebuilding
            // them.
            if (values != null && values.length > 0) {
                Integer value = values[0];
                if (value != null && value.intValue() == 1) {
                    BaseAdapter listAdapter = owner.adapter;
                    if (listAdapter != null) {
                    	listAdapter.notifyDataSetChanged();
                    }
                }
            }
        }

        /**
         * AsyncTask calls onPostExecute only for a task that was not cancelled, so this is always
         * the task still held in owner.loadTask.
         */
        @Override
        protected final void onPostExecute(Void v) {
            // apply data to controls
            app.util.DataStore.Order2 order2 = result;
            frm_visitor_checkin activity = owner;
            if (order2 != null) {
                if (activity.visit != null) {
                    List quotes = order2.quotes;
                    if (quotes != null) {
                        for (app.util.DataStore.Quote q : (List<app.util.DataStore.Quote>) quotes) {
                            String key = q.name;
                            // Server quotes only fill fields the user has not set yet, so values
                            // entered while loading are kept.
                            if (!StringUtils.isEmpty(key) && activity.visit.getCustomValue(key) == null) {
                                FieldResponse fieldResponse = new FieldResponse(q);
                                // Stored under the response's name, the same key getCustomValue
                                // looks up.
                                activity.visit.customValues.put(fieldResponse.name, fieldResponse);
                            }
                        }
                    }
                    app.util.DataStore.Contract contract = order2.contract;
                    if (contract != null) {
                        VisitState state = activity.visit;
                        // A contract sets the vehicle only when none was entered or scanned
                        // before.
                        if (state.vehicle == null) {
                            state.vehicle = new AddressRecord(contract);
                        }
                    }
                }
            }

            // reset status
            activity.cancelLoadTask(true);
        }
    }

	/**
	 * Flattens the visit state into typed rows. rebuildRows decides which rows exist,
	 * getItemViewType lets the list reuse views of the same type, and getView inflates and binds
	 * each row from the current state.
	 */
	public static final class VisitListAdapter extends BaseAdapter {

        /**
         * The types 0 to 19 double as view types and must stay below the getViewTypeCount value of
         * 20.
         */
        public static final int TYPE_SEPARATOR = 0;
        public static final int TYPE_HEADER_PLANNED = 1;
        public static final int TYPE_HEADER_SELECT = 2;
        public static final int TYPE_VISITOR = 3;
        public static final int TYPE_VISITOR_SELECT = 4;
        public static final int TYPE_VISITOR_PICTURE = 5;
        public static final int TYPE_EMPLOYEE = 6;
        public static final int TYPE_MAX_DURATION = 7;
        public static final int TYPE_VEHICLE = 8;
        public static final int TYPE_CUSTOM = 9;
        public static final int TYPE_CUSTOM_FIELD = 10;
        public static final int TYPE_MATERIALS_HEADER = 11;
        public static final int TYPE_MATERIALS_ITEM = 12;
        public static final int TYPE_TAGS_HEADER = 13;
        public static final int TYPE_TAG_ITEM = 14;
        public static final int TYPE_ALREADY_CHECKED_IN = 15;
        public static final int TYPE_KEYS_HEADER = 16;
        public static final int TYPE_BUNCHES_ITEM = 17;
        public static final int TYPE_ACCESS_INCIDENT_BUTTON = 18;
        public static final int TYPE_RIGHTSIDE_SPACER = 19;

		public final frm_visitor_checkin owner;
        /**
         * True while a load task runs; picture rows show their progress view only then and only
         * while no cached bitmap exists.
         */
        public boolean loading;
        /**
         * Must be set before rebuildRows, which reads it without a null check.
         */
        public VisitState visit;

        public final ArrayList<Row> rows;
        /**
         * The five listeners share this adapter and differ only by their code 0 to 4; the
         * material, tag and key buttons also carry their item in the view tag.
         */
        public final VisitorCheckinItemClickListener onAddMaterial;
        public final VisitorCheckinItemClickListener onMaterialClick;
        public final VisitorCheckinItemClickListener onScanClick;
        public final VisitorCheckinItemClickListener onTagClick;
        public final VisitorCheckinItemClickListener onBunchClick;

        public VisitListAdapter(frm_visitor_checkin owner) {
            rows = new ArrayList<>();
            this.owner = owner;
            onAddMaterial = new VisitorCheckinItemClickListener(this, 0);
            onMaterialClick = new VisitorCheckinItemClickListener(this, 1);
            onScanClick = new VisitorCheckinItemClickListener(this, 2);
            onTagClick = new VisitorCheckinItemClickListener(this, 3);
            onBunchClick = new VisitorCheckinItemClickListener(this, 4);
        }

        /**
         * Rebuilds the rows from scratch: a header, then one section per sub-form not meant for
         * checkout in session order, then two spacers. Example: visit type with Visitor then
         * Employee, no planned visit, a visitor with no permission requirement and no tag gives
         * HEADER_SELECT, VISITOR_SELECT, TAGS_HEADER, SEPARATOR, SEPARATOR, EMPLOYEE,
         * RIGHTSIDE_SPACER, RIGHTSIDE_SPACER.
         */
        public final void rebuildRows() {
            ArrayList<Row> list = rows;
            list.clear();
            boolean planned = !StringUtils.isEmpty(visit.plannedVisitId);
            list.add(new Row(planned ? TYPE_HEADER_PLANNED : TYPE_HEADER_SELECT));
            VisitSession visitSession = visit.visitTypes;
            // Without a visit type only the header row exists, which lets the user pick a type.
            if (visitSession != null) {
                // Read once per rebuild; when the key is present a linked visitor whose Person is
                // not allowed gets the incident button.
                boolean restrictAccess = ServiceLocator.persistentConfig.hasKey(owner, "ENABLE_VISITOR_ACCESS_RESTRICTION");
                for (VisitTypeItem item : visitSession.getVisitTypes()) {
                    VisitSubForm visitType = item.visitType;
                    if (!visitType.forCheckout) {
                        String type = visitType.type;
                        // A null type is compared as "" and falls into the default case, which
                        // adds no row.
                        if (type == null) {
                            type = "";
                        }
                        Row row;
                        switch (type) {
                            case "Key": {
                                list.add(new Row(TYPE_KEYS_HEADER));
                                EventBundle bunches = visit.bunches;
                                if (bunches != null) {
                                    for (DatabaseHelper bunch : (ArrayList<DatabaseHelper>) bunches.entries) {
                                        list.add(new Row(bunch));
                                    }
                                }
                                // List sections end with a separator added here and a second one
                                // added after the switch.
                                list.add(new Row(TYPE_SEPARATOR));
                                row = new Row(TYPE_SEPARATOR);
                                break;
                            }
                            case "Material": {
                                list.add(new Row(TYPE_MATERIALS_HEADER));
                                for (CustomFieldRecord material : visit.materials) {
                                    list.add(new Row(material));
                                }
                                list.add(new Row(TYPE_SEPARATOR));
                                row = new Row(TYPE_SEPARATOR);
                                break;
                            }
                            case "Employee":
                                row = new Row(TYPE_EMPLOYEE, item);
                                break;
                            case "MaxDuration":
                                row = new Row(TYPE_MAX_DURATION, item);
                                break;
                            case "Vehicle":
                                row = new Row(TYPE_VEHICLE, item);
                                break;
                            // The Custom header and its field rows are added here, and continue
                            // skips the shared add after the switch, so no separator follows.
                            case "Custom": {
                                list.add(new Row(TYPE_CUSTOM, item));
                                for (VisitContext customField : item.getSubForms()) {
                                    list.add(new Row(customField));
                                }
                                continue;
                            }
                            case "Visitor": {
                                if (planned) {
                                    list.add(new Row(TYPE_VISITOR));
                                } else {
                                    list.add(new Row(TYPE_VISITOR_SELECT));
                                    if (item.visitType.isVisitorPicture) {
                                        list.add(new Row(TYPE_VISITOR_PICTURE));
                                    }
                                }
                                SyncRecord visitor = visit.visitor;
                                // Without a visitor the section stops after the visitor row, so
                                // the permission, incident and tag rows need a visitor.
                                if (visitor == null) {
                                    continue;
                                }
                                LazyText link = visitor.person;
                                // Name-only visitors have no Person link and are never denied.
                                boolean accessDenied = restrictAccess
                                        && (link != null ? !((Person) link.source).allowed : false);
                                // A denied visitor gets the incident button instead of the
                                // permission row, so the two never appear together.
                                if (visitSession.visitTypes.permissionRequired && !accessDenied) {
                                    list.add(new Row(TYPE_ALREADY_CHECKED_IN));
                                }
                                if (accessDenied) {
                                    list.add(new Row(TYPE_ACCESS_INCIDENT_BUTTON));
                                }
                                list.add(new Row(TYPE_TAGS_HEADER));
                                NameRecord tag = visit.tagInfo;
                                if (tag != null) {
                                    list.add(new Row(tag));
                                }
                                list.add(new Row(TYPE_SEPARATOR));
                                row = new Row(TYPE_SEPARATOR);
                                break;
                            }
                            default:
                                continue;
                        }
                        list.add(row);
                    }
                }
                list.add(new Row(TYPE_RIGHTSIDE_SPACER));
                list.add(new Row(TYPE_RIGHTSIDE_SPACER));
            }
            // Redraws the list even when only the header row exists.
            notifyDataSetChanged();
        }

		@Override
		public final int getCount() {
			return rows.size();
		}

		@Override
		public final Object getItem(int index) {
			return rows.get(index);
		}

		@Override
		public final long getItemId(int index) {
			return index;
		}

		@Override
		public final int getViewTypeCount() {
			// Must match the number of row types, 0 to 19, so every value from getItemViewType is
			// a valid view type for recycling.
			return 20;
		}

		@Override
		public final int getItemViewType(int index) {
			Row row = rows.get(index);
			return row.type;
		}

        /**
         * Only the field that matches the type is set. The single-argument constructors fix the
         * type: 17 for a key, 10 for a custom field, 12 for a material and 14 for a tag.
         */
        public static final class Row {
            public final int type;
            public VisitTypeItem field;
            public VisitContext customField;
            public CustomFieldRecord material;
            public NameRecord tag;
            public DatabaseHelper bunch;

            public Row(int type) {
                this.type = type;
            }

            public Row(int type, VisitTypeItem field) {
                this.type = type;
                this.field = field;
            }

            public Row(DatabaseHelper bunch) {
                this.type = 17;
                this.bunch = bunch;
            }

            public Row(VisitContext customField) {
                this.type = 10;
                this.customField = customField;
            }

            public Row(CustomFieldRecord material) {
                this.type = 12;
                this.material = material;
            }

            public Row(NameRecord tag) {
                this.type = 14;
                this.tag = tag;
            }
        }

        /**
         * A recycled view always has the same type as the row because of getItemViewType, so
         * inflating happens only when view is null. Binding then reads the current state each
         * time, which is why notifyDataSetChanged alone shows changed values.
         */
        @Override
        public final View getView(int index, View view, ViewGroup group) {
            Row row = rows.get(index);
            int type = row.type;
            View itemView;
            if (view == null) {
                int resource;
                switch (type) {
                    case TYPE_SEPARATOR:
                        resource = 2131427675;
                        break;
                    case TYPE_HEADER_PLANNED:
                        resource = 2131427909;
                        break;
                    case TYPE_HEADER_SELECT:
                        resource = 2131427908;
                        break;
                    case TYPE_VISITOR:
                        resource = 2131427907;
                        break;
                    case TYPE_VISITOR_SELECT:
                        resource = 2131427906;
                        break;
                    case TYPE_VISITOR_PICTURE:
                        resource = 2131427900;
                        break;
                    case TYPE_EMPLOYEE:
                        resource = 2131427893;
                        break;
                    case TYPE_MAX_DURATION:
                        resource = 2131427898;
                        break;
                    case TYPE_VEHICLE:
                        resource = 2131427905;
                        break;
                    case TYPE_CUSTOM:
                        resource = 2131427901;
                        break;
                    case TYPE_CUSTOM_FIELD:
                        resource = 2131427891;
                        break;
                    case TYPE_MATERIALS_HEADER:
                        resource = 2131427897;
                        break;
                    case TYPE_MATERIALS_ITEM:
                        resource = 2131427896;
                        break;
                    case TYPE_TAGS_HEADER:
                        resource = 2131427904;
                        break;
                    case TYPE_TAG_ITEM:
                        resource = 2131427903;
                        break;
                    case TYPE_ALREADY_CHECKED_IN:
                        resource = 2131427899;
                        break;
                    case TYPE_KEYS_HEADER:
                        resource = 2131427895;
                        break;
                    case TYPE_BUNCHES_ITEM:
                        resource = 2131427894;
                        break;
                    case TYPE_ACCESS_INCIDENT_BUTTON:
                        resource = 2131427892;
                        break;
                    case TYPE_RIGHTSIDE_SPACER:
                        resource = 2131427818;
                        break;
                    default:
                        resource = 0;
                        break;
                }
                // An unknown type keeps the null view, and the binding below is skipped.
                if (resource != 0) {
                    itemView = ViewInflater.inflate(group, resource, group, false);
                } else {
                    itemView = view;
                }
            } else {
                itemView = view;
            }

            if (itemView != null) {
                VisitTypeItem field = row.field;
            	frm_visitor_checkin activity = owner;
                TextView label;
                TextView value;
                switch (type) {
                    case TYPE_HEADER_PLANNED: {
                    	// visit type of a planned visit, not changeable
                        value = (TextView) itemView.findViewById(2131232536);
                        VisitState state = visit;
                        VisitSession visitSession = state != null ? state.visitTypes : null;
                        value.setText(visitSession != null ? visitSession.visitTypes.name : null);
                        break;
                    }
                    case TYPE_HEADER_SELECT: {
                    	// selectable visit type
                        ImageView icon = (ImageView) itemView.findViewById(2131232250);
                        label = (TextView) itemView.findViewById(2131232536);
                        VisitState state = visit;
                        VisitSession visitSession = state != null ? state.visitTypes : null;
                        // The icon has one image while no visit type is chosen and another once
                        // one is set; the same two images mark filled and mandatory-missing rows
                        // below.
                        icon.setImageResource(visitSession == null ? 2131165337 : 2131165334);
                        label.setText(visitSession != null ? visitSession.visitTypes.name : null);
                        break;
                    }
                    case TYPE_VISITOR: {
                    	// visitor of a planned visit with the stored picture
                    	View pictureFrame = itemView.findViewById(2131231944);
                        ImageView visitorPhoto = (ImageView) itemView.findViewById(2131231946);
                        View photoProgress = itemView.findViewById(2131231948);
                        label = (TextView) itemView.findViewById(2131232535);
                        SyncRecord visitor = visit.visitor;

                        String formattedVisitorValue;
                        String visitorPhotoUrl;
                        if (visitor != null) {
                        	// Shows first and last name joined by a space, then the full name,
                        	// which holds the company value, after " - ".
                        	formattedVisitorValue = StringUtils.join(
                        	        StringUtils.join(visitor.getFirstName(), visitor.getLastName(), " "),
                        	        visitor.getFullName(), " - ");
                            LazyText link = visitor.person;
                            visitorPhotoUrl = link != null ? ((Person) link.source).pictureUrl : null;
                        } else {
                            formattedVisitorValue = null;
                            visitorPhotoUrl = null;
                        }

                        label.setText(formattedVisitorValue);
                        boolean hasPhoto = !StringUtils.isEmpty(visitorPhotoUrl);
                        // The picture frame is hidden entirely when the Person has no picture URL.
                        pictureFrame.setVisibility(hasPhoto ? View.VISIBLE : View.GONE);
                        if (hasPhoto) {
                            Bitmap visitorPhotoBitmap = FileCache.loadPostBitmap(activity, StringUtils.toFileKey(visitorPhotoUrl));
                            // The spinner shows only while loading and before the file is cached;
                            // once loading ends without a file, the placeholder image stays.
                            photoProgress.setVisibility(!loading || visitorPhotoBitmap != null ? View.GONE : View.VISIBLE);
                            if (visitorPhotoBitmap != null) {
                                visitorPhoto.setImageBitmap(visitorPhotoBitmap);
                            } else {
                                visitorPhoto.setImageResource(2131165892);
                            }
                        }
                        break;
                    }
                    case TYPE_VISITOR_SELECT: {
                    	// selectable visitor
                        ImageView visitorIcon = (ImageView) itemView.findViewById(2131232250);
                        label = (TextView) itemView.findViewById(2131232535);
                        SyncRecord visitor = visit.visitor;
                        visitorIcon.setImageResource(visitor == null ? 2131165337 : 2131165334);
                        label.setText(visitor != null ? StringUtils.join(StringUtils.join(visitor.getFirstName(), visitor.getLastName(), " "), visitor.getFullName(), " - ") : null);
                        break;
                    }
                    case TYPE_VISITOR_PICTURE: {
                    	// visitor picture, taken here or stored for the person
                        ImageView pictureIcon = (ImageView) itemView.findViewById(2131232250);
                        ImageView visitorPhoto = (ImageView) itemView.findViewById(2131231946);
                        View photoProgress = itemView.findViewById(2131231948);
                        VisitState state = visit;
                        SyncRecord visitor = state.visitor;
                        CachedBitmap visitorPicture = state.visitorPicture;

                        // A picture taken on this screen wins over the stored Person picture.
                        Bitmap visitorPhotoBitmap = visitorPicture != null ? visitorPicture.getBitmap() : null;
                        if (visitorPhotoBitmap != null) {
                            photoProgress.setVisibility(View.GONE);
                            pictureIcon.setImageResource(2131165334);
                        }
                        else {
                            LazyText link;
                            String pictureUrl;
                            if (visitor != null && (link = visitor.person) != null) {
                                pictureUrl = ((Person) link.source).pictureUrl;
                            } else {
                                pictureUrl = null;
                            }
                            if (!StringUtils.isEmpty(pictureUrl)) {
                                visitorPhotoBitmap = FileCache.loadPostBitmap(activity, StringUtils.toFileKey(pictureUrl));
                                photoProgress.setVisibility(!loading || visitorPhotoBitmap != null ? View.GONE : View.VISIBLE);
                                // The icon marks a picture as present only when a bitmap was
                                // actually found, either taken here or cached from the URL.
                                pictureIcon.setImageResource(visitorPhotoBitmap != null ? 2131165334 : 2131165335);
                            }
                            else {
                                photoProgress.setVisibility(View.GONE);
                                pictureIcon.setImageResource(2131165335);
                            }
                        }
                        if (visitorPhotoBitmap != null) {
                            visitorPhoto.setImageBitmap(visitorPhotoBitmap);
                        }
                        else {
                            visitorPhoto.setImageResource(2131165892);
                        }
                        break;
                    }
                    case TYPE_EMPLOYEE: {
                        ImageView employeeIcon = (ImageView) itemView.findViewById(2131232250);
                        label = (TextView) itemView.findViewById(2131231168);
                        SyncRecord employee = visit.employee;
                        // Three icon states: filled, empty but mandatory, or empty and optional;
                        // the duration and vehicle rows use the same pattern.
                        employeeIcon.setImageResource(employee != null ? 2131165334 : (field.visitType.isMandatory ? 2131165337 : 2131165335));
                        label.setText(employee != null ? StringUtils.join(StringUtils.join(employee.getFirstName(), employee.getLastName(), " "), employee.getFullName(), " - ") : null);
                        break;
                    }
                    case TYPE_MAX_DURATION: {
                        ImageView durationIcon = (ImageView) itemView.findViewById(2131232250);
                        label = (TextView) itemView.findViewById(2131231147);
                        Dimensions duration = visit.maxDuration;
                        durationIcon.setImageResource(duration != null ? 2131165334 : (field.visitType.isMandatory ? 2131165337 : 2131165335));
                        // Example: width 2 and height 5 show as "02:05".
                        label.setText(duration != null ? String.format("%02d:%02d", Integer.valueOf(duration.width), Integer.valueOf(duration.height)) : null);
                        break;
                    }
                    case TYPE_VEHICLE: {
                        ImageView vehicleIcon = (ImageView) itemView.findViewById(2131232250);
                        label = (TextView) itemView.findViewById(2131232510);
                        AddressRecord vehicle = visit.vehicle;
                        vehicleIcon.setImageResource(vehicle != null ? 2131165334 : (field.visitType.isMandatory ? 2131165337 : 2131165335));
                        String vehicleText;
                        if (vehicle != null) {
                            String details = StringUtils.join(vehicle.addressLine2, vehicle.addressLine3, " / ");
                            // The details in brackets appear only when the joined second and third
                            // lines are not empty.
                            String detailsText = !StringUtils.isEmpty(details) ? ViewInflater.concat("(", details, ")") : null;
                            vehicleText = StringUtils.join(vehicle.addressLine1, detailsText, " ");
                        } else {
                            vehicleText = null;
                        }
                        label.setText(vehicleText);
                        break;
                    }
                    case TYPE_CUSTOM: {
                        label = (TextView) itemView.findViewById(2131232126);
                        label.setText(field.visitType.customName);
                        break;
                    }
                    case TYPE_CUSTOM_FIELD: {
                        ImageView customIcon = (ImageView) itemView.findViewById(2131232250);
                        label = (TextView) itemView.findViewById(2131231279);
                        value = (TextView) itemView.findViewById(2131232506);
                        VisitContext customField = row.customField;
                        label.setText(customField.visit.name);
                        FieldResponse customValue = visit.getCustomValue(customField.visit.id);
                        // A field counts as required here when isGpsEnabled returns true, the same
                        // test hasRequiredFields uses.
                        customIcon.setImageResource(customValue != null ? 2131165334 : (customField.isGpsEnabled() ? 2131165337 : 2131165335));
                        // formatValue turns the stored response into display text for this field's
                        // definition.
                        value.setText(FieldResponse.formatValue(customField, customValue));
                        break;
                    }
                    case TYPE_MATERIALS_HEADER: {
                        itemView.findViewById(2131230814).setOnClickListener(this.onAddMaterial);
                        break;
                    }
                    case TYPE_MATERIALS_ITEM: {
                        View button = itemView.findViewById(2131232026);
                        label = (TextView) itemView.findViewById(2131231759);
                        value = (TextView) itemView.findViewById(2131231098);
                        TextView notes = (TextView) itemView.findViewById(2131232017);

                        CustomFieldRecord material = row.material;
                        String code = material.code;
                        String note = material.notes;
                        // Example: name "Drill" and code "2" show as "Drill (2)"; the code comes
                        // from the "Quantity" result extra.
                        String codeText = !StringUtils.isEmpty(code) ? ViewInflater.concat("(", code, ")") : null;
                        label.setText(StringUtils.join(material.name, codeText, " "));
                        value.setText(material.description);
                        notes.setText(note);
                        // The notes line is hidden when empty, so rows without notes take less
                        // space.
                        notes.setVisibility(StringUtils.isEmpty(note) ? View.GONE : View.VISIBLE);

                        // The listener reads the material back from the button tag, so the tag
                        // must be set again on each bind of a recycled view.
                        button.setTag(material);
                        button.setOnClickListener(this.onMaterialClick);
                        break;
                    }
                    case TYPE_TAGS_HEADER: {
                        itemView.findViewById(2131230814).setOnClickListener(this.onScanClick);
                        break;
                    }
                    case TYPE_TAG_ITEM: {
                        View button = itemView.findViewById(2131232026);
                        label = (TextView) itemView.findViewById(2131232017);
                        NameRecord tag = row.tag;
                        label.setText(tag != null ? tag.name : null);
                        // The tag record goes into the button tag for the tag listener.
                        button.setTag(tag);
                        button.setOnClickListener(this.onTagClick);
                        break;
                    }
                    case TYPE_ALREADY_CHECKED_IN: {
                        View buttonPanel = itemView.findViewById(2131231701);
                        View processingPanel = itemView.findViewById(2131231875);
                        boolean checkedIn = visit.alreadyCheckedIn;
                        // Exactly one of the two panels is visible, chosen by alreadyCheckedIn.
                        buttonPanel.setVisibility(checkedIn ? View.GONE : View.VISIBLE);
                        processingPanel.setVisibility(!checkedIn ? View.GONE : View.VISIBLE);
                        break;
                    }
                    case TYPE_BUNCHES_ITEM: {
                        View button = itemView.findViewById(2131232026);
                        label = (TextView) itemView.findViewById(2131231486);
                        DatabaseHelper bunch = row.bunch;
                        BunchRecord bunchInfo;
                        String bunchName;
                        if (bunch != null && (bunchInfo = bunch.database) != null) {
                        	bunchName = bunchInfo.name;
                        } else {
                            bunchName = null;
                        }
                        label.setText(bunchName);
                        // The key record goes into the button tag for the key listener.
                        button.setTag(bunch);
                        button.setOnClickListener(this.onBunchClick);
                        break;
                    }
                    default:
                        break;
                }
            }
            return itemView;
        }
    }

	/**
	 * Adapter for the visit type picker dialog; items must hold VisitType objects because getView
	 * casts them.
	 */
	public static final class VisitTypeAdapter extends BaseAdapter {

		public ArrayList items;

		@Override
		public final int getCount() {
			return items.size();
		}

		@Override
		public final Object getItem(int index) {
			return items.get(index);
		}

		@Override
		public final long getItemId(int index) {
			return index;
		}

		@Override
		public final View getView(int position, View convertView, ViewGroup parent) {
			VisitType visitType = (VisitType) getItem(position);
			if (convertView == null) {
				convertView = ViewInflater.inflate(parent, 2131427917, parent, false);
			}
			((TextView) convertView.findViewById(2131231759)).setText(visitType.name);
			return convertView;
		}
	}

	/**
	 * Removes the value by field definition id and only redraws, because the set of rows does not
	 * depend on custom values.
	 */
	public static void removeCustomValue(frm_visitor_checkin activity, VisitContext visitField) {
		activity.visit.customValues.remove(visitField.visit.id);
		activity.refreshViews(false);
	}

	/**
	 * Handles a tag id read by NFC or passed on from a barcode. A key tag opens the key screen
	 * when the visit type has a Key section. A visitor tag either becomes the visit tag or selects
	 * the visitor. An unknown tag becomes the visit tag once a visitor is set. Known tags of any
	 * other type are ignored.
	 */
	@Override
	public final void onTagDiscovered(String id, String tech) {
        if (StringUtils.isEmpty(id)) {
            return;
        }
        // The sound plays for every non-empty id, even one that is then ignored.
        SoundPlayer.playAlert(this);
        StripRecord assignment = MPostHelper.findReference(id);
        // The reversed id is tried only when the first lookup fails and the config key is present.
        if (assignment == null && ServiceLocator.persistentConfig.hasKey(this, "AcceptReversedTagID")) {
            assignment = MPostHelper.findReference(NfcPayloadParser.reverseTagId(id));
        }
        String objectType = assignment != null ? assignment.stripType : null;
        if (objectType == null) {
            objectType = "";
        }
        // A key tag is dropped when the visit type has no Key section.
        if (objectType.equals("Bunch")) {
            VisitSession visitSession = this.visit.visitTypes;
            if (visitSession != null ? visitSession.hasVisitType("Key") : false) {
                openKeyActivity(assignment.objectId);
            }
            return;
        }
        if (objectType.equals("VisitorPerson")) {
            VisitState state = this.visit;
            // With a visitor already chosen, a visitor tag is kept as the visit tag instead of
            // replacing the visitor.
            if (state.visitor != null) {
                state.tagInfo = new NameRecord(id, tech);
            } else {
                state.setVisitor(assignment.objectId);
                // A newly selected visitor also starts the background load for their picture and
                // server data.
                startLoadTask();
            }
            refreshViews(true);
            return;
        }
        // A tag with no stored assignment is still accepted as the visit tag, but only once a
        // visitor exists.
        if (assignment == null) {
            VisitState state = this.visit;
            if (state.visitor != null) {
                state.tagInfo = new NameRecord(id, tech);
                refreshViews(true);
            }
        }
	}

	@Override
	public final void onPopupClick(View inputView) {
		finish();
	}

	@Override
	public final void onBarcodeScanned() {
        // Asks the scanner for QR tag codes and PDF417 documents; the result returns to
        // onActivityResult with request code 7.
        Intent intent = new Intent(this, frm_barcode.class);
        intent.putExtra("ScanQrCodeTfID", true);
        intent.putExtra("ScanPdf417IDs", true);
        startActivityForResult(intent, 7);
	}

	/**
	 * Expects a visit type and a visitor, which hasRequiredFields checks before the check-in
	 * button shows. Pictures are scaled first; new persons, key events, the visit, the planned
	 * visit and identifiers are written next; uploads are queued and the screen closes. New person
	 * rows come first because their local ids are copied into later records.
	 */
	public final void saveCheckin(String inputJson_s) {
        // shrink drawn and captured pictures before they are stored
        for (VisitTypeItem visitTypeItem : this.visit.visitTypes.getVisitTypes()) {
            String formType = visitTypeItem.visitType.type;
            if (formType == null) {
                formType = "";
            }
            if (formType.equals("Custom")) {
                for (VisitContext visitField : visitTypeItem.getSubForms()) {
                    FieldResponse customValue = this.visit.getCustomValue(visitField.visit.id);
                    CachedBitmap cachedBitmap = customValue != null ? customValue.picture : null;
                    if (cachedBitmap != null && cachedBitmap.hasImageData()) {
                        String fieldType = visitField.visit.type;
                        if (fieldType == null) {
                            fieldType = "";
                        }
                        Bitmap bitmap;
                        if (fieldType.equals("Signature")) {
                            // Signatures are scaled to fit 560 by 240.
                            bitmap = BitmapUtils.scaleToFit(cachedBitmap.getBitmap(), 560, 240);
                        }
                        else {
                            if (!fieldType.equals("ImageCanvas")) {
                                // Pictures of other field types keep their original size.
                                continue;
                            }
                            Bitmap original = cachedBitmap.getBitmap();
                            if (original != null) {
                                // A square picture counts as landscape. Example: a 1000 by 800
                                // image is fitted into 640 by 480, while an 800 by 1000 image is
                                // fitted into 480 by 640.
                                boolean landscape = original.getWidth() >= original.getHeight();
                                bitmap = BitmapUtils.scaleToFit(original, landscape ? 640 : 480, landscape ? 480 : 640);
                            }
                            else {
                                bitmap = null;
                            }
                        }
                        // The bitmap is replaced inside the same object that customValues holds,
                        // so the scaled picture is what the visit stores.
                        cachedBitmap.setBitmap(bitmap);
                    }
                }
            }
        }

        VisitState state = this.visit;
        SyncRecord visitor = state.visitor;
        CachedBitmap visitorPicture = state.visitorPicture;
        Bitmap picture = visitorPicture != null ? visitorPicture.getBitmap() : null;
        LazyText attachment = visitor.person;
        // For a stored person only a picture taken on this screen is uploaded, as JPEG at quality
        // 90.
        if (attachment != null) {
            if (picture != null) {
                String personId = ((Person) attachment.source).id;
                UpdatePersonPictureQAE updatePersonPictureQAE = new UpdatePersonPictureQAE(0);
                updatePersonPictureQAE.personId = personId;
                updatePersonPictureQAE.pictureData = BitmapUtils.toBytes(picture, Bitmap.CompressFormat.JPEG, 90);
                MPostHelper.requestUpload(updatePersonPictureQAE);
            }
        }
        else {
            // A new visitor is saved as PersonAdded type 1. Its local id is kept in recordId
            // so the visit and key events can point to the person before the server assigns an id.
            PersonAdded personAdded = new PersonAdded();
            personAdded.type = 1;
            personAdded.firstname = visitor.getFirstName();
            personAdded.lastname = visitor.getLastName();
            personAdded.company = visitor.getFullName();
            LazyText link = visitor.person;
            // In this branch the person link is null, so the recurrent flag comes from
            // visitor.active, which setNewVisitor filled from its isRecurrent argument.
            personAdded.isRecurrentVisitor = link != null ? ((Person) link.source).isRecurrentVisitor : visitor.active;
            personAdded.insertFromContext(this);
            // recordId is what the visit, as visitorAddedId, and the key events, through
            // device.version, use to refer to the new person.
            visitor.recordId = personAdded.rowId;
            MPostHelper.requestUpload(new AddPersonQAE(personAdded.rowId, picture));
        }

        VisitSession session = this.visit.visitTypes;
        if (session != null ? session.hasVisitType("Employee") : false) {
            SyncRecord employee = this.visit.employee;
            // Only a name-only employee is added as a new person, as type 2 and without a picture.
            if (employee != null && employee.person == null) {
                PersonAdded employeeAdded = new PersonAdded();
                employeeAdded.type = 2;
                employeeAdded.firstname = employee.getFirstName();
                employeeAdded.lastname = employee.getLastName();
                employeeAdded.company = employee.getFullName();
                employeeAdded.insertFromContext(this);
                employee.recordId = employeeAdded.rowId;
                MPostHelper.requestUpload(new AddPersonQAE(employeeAdded.rowId, null));
            }
        }

        Date currentDate = StringUtils.currentDate(this);
        EventBundle bunches = this.visit.bunches;
        if (bunches != null) {
            ArrayList<DatabaseHelper> entries = bunches.entries;
            if (!entries.isEmpty()) {
                // The device record describes the key taker: the linked Person when there is one,
                // otherwise the visitor's names with order 1. Its version carries the visitor's
                // local record id.
                DeviceRecord device = new DeviceRecord();
                if (visitor != null) {
                    LazyText link = visitor.person;
                    if (link != null) {
                        device.linkedSource = link;
                    }
                    else {
                        device.order = 1;
                        device.title = visitor.getFirstName();
                        device.subtitle = visitor.getLastName();
                        device.description = visitor.getFullName();
                        LazyText link2 = visitor.person;
                        device.enabled = link2 != null ? ((Person) link2.source).isRecurrentVisitor : visitor.active;
                    }
                    device.version = visitor.recordId;
                }
                bunches.device = device;
                for (DatabaseHelper bunchRecord : entries) {
                    BunchEventRecord event = new BunchEventRecord();
                    event.bunchId = bunchRecord.dbName;
                    LazyText taker = device.linkedSource;
                    // takerPersonId comes from the linked Person id and takerPersonAddedId from
                    // device.version, so key events can point to the person before the server
                    // assigns an id.
                    event.takerPersonId = StringUtils.sanitize(taker != null ? ((Person) taker.source).id : null);
                    event.takerPersonAddedId = device.version;
                    Boolean enabled = bunchRecord.enabled;
                    // A null enabled value counts as not lost.
                    event.lost = enabled != null ? enabled.booleanValue() : false;
                    event.startDate = currentDate;
                    event.locallyCreated = true;
                    event.eventId = StringUtils.newId();
                    event.insertFromContext(this);
                    // Each key entry's label gets its new event id before the bundle is queued for
                    // upload.
                    bunchRecord.label = event.eventId;
                }
                MPostHelper.requestUpload(new BunchesCheckoutQAE(bunches, currentDate));
            }
        }

        VisitAdded visitAdded = new VisitAdded();
        VisitSession visitTypes = this.visit.visitTypes;
        boolean hasMemo = !StringUtils.isEmpty(visitTypes.visitTypes.memo);
        visitAdded.visitTypeId = visitTypes.tag;
        visitAdded.startDate = currentDate;
        // Visit types that do not track checkout get an end date equal to the start, so the visit
        // is closed at once.
        if (!visitTypes.visitTypes.trackOut) {
            visitAdded.endDate = currentDate;
        }
        LazyText visitorLink = visitor.person;
        visitAdded.visitorId = visitorLink != null ? ((Person) visitorLink.source).id : null;
        visitAdded.visitorAddedId = visitor.recordId;
        visitAdded.plannedVisitId = this.visit.plannedVisitId;
        // Only sub-forms not meant for checkout contribute, the same filter the rows and
        // validation use.
        for (VisitTypeItem visitTypeItem : visitTypes.getVisitTypes()) {
            VisitSubForm subForm = visitTypeItem.visitType;
            if (subForm.forCheckout) {
                continue;
            }
            String formType = subForm.type;
            if (formType == null) {
                formType = "";
            }
            switch (formType) {
                case "Material": {
                    visitAdded.items.addAll(this.visit.materials);
                    continue;
                }
                case "Employee": {
                    SyncRecord employee = this.visit.employee;
                    if (employee != null) {
                        LazyText employeeLink = employee.person;
                        visitAdded.externalId = employeeLink != null ? ((Person) employeeLink.source).id : null;
                        // The employee's local record id goes into visitorCount, next to the
                        // stored Person id in externalId.
                        visitAdded.visitorCount = employee.recordId;
                    }
                    continue;
                }
                case "MaxDuration": {
                    Dimensions d = this.visit.maxDuration;
                    // Duration in minutes: 1 and 45 give 105; no duration gives null.
                    visitAdded.priority = d != null ? Integer.valueOf(d.width * 60 + d.height) : null;
                    continue;
                }
                case "Vehicle": {
                    visitAdded.location = this.visit.vehicle;
                    continue;
                }
                case "Custom": {
                    for (VisitContext visitField : visitTypeItem.getSubForms()) {
                        FieldResponse customValue = this.visit.getCustomValue(visitField.visit.id);
                        if (customValue != null) {
                            visitAdded.mapElements.add(customValue);
                            // The custom field whose id equals the visit type's memo is also
                            // stored as formatted text in customFieldValue.
                            if (hasMemo && visitField.visit.id.equals(visitTypes.visitTypes.memo)) {
                                visitAdded.customFieldValue = FieldResponse.formatValue(visitField, customValue);
                            }
                        }
                    }
                    continue;
                }
                default:
                    continue;
            }
        }
        visitAdded.position = this.visit.tagInfo;
        visitAdded.signature = inputJson_s;
        // Inserting assigns rowId, which the identifier rows and the queued check-in upload both
        // use, so this insert comes before them.
        visitAdded.insertFromContext(this);

        if (!StringUtils.isEmpty(this.visit.plannedVisitId)) {
            PlannedVisit plannedVisit = new PlannedVisit();
            // A planned visit that cannot be loaded is left as is and the check-in still goes
            // ahead.
            if (plannedVisit.loadByStringId(this, this.visit.plannedVisitId)) {
                plannedVisit.checkInDone = true;
                plannedVisit.updateFromContext(this);
            }
        }

        // remember identifying values of the visit
        for (VisitTypeItem visitTypeItem : this.visit.visitTypes.getVisitTypes()) {
            String formType = visitTypeItem.visitType.type;
            if (formType == null) {
                formType = "";
            }
            if (!formType.equals("Custom")) {
                continue;
            }
            for (VisitContext visitContext : visitTypeItem.getSubForms()) {
                String customName = visitContext.visit.tag;
                // Only values of fields tagged IdentityCard.Number, Vehicle.LicensePlate or
                // Vehicle.VIN are stored as identifiers, and only when their text is not empty.
                if (StringUtils.isEmpty(customName) || (!customName.equals("IdentityCard.Number") && !customName.equals("Vehicle.LicensePlate") && !customName.equals("Vehicle.VIN"))) {
                    continue;
                }
                VisitCustomField definition = visitContext.visit;
                FieldResponse customValue = this.visit.getCustomValue(definition.id);
                String text = customValue != null ? customValue.text : null;
                if (StringUtils.isEmpty(text)) {
                    continue;
                }
                VisitAddedIdentifier identifier = new VisitAddedIdentifier();
                identifier.visitAddedId = visitAdded.rowId;
                identifier.key = definition.tag;
                identifier.value = text;
                identifier.insertFromContext(this);
            }
        }
        // The upload is queued only after every local row exists, and finish ends the screen
        // without a result.
        MPostHelper.requestUpload(new VisitorCheckInQAE(visitAdded.rowId));
        this.finish();
    }

    /**
     * Needs a visit type and a visitor, then checks every sub-form not meant for checkout and
     * returns false at the first one that fails. Employee, duration and vehicle must be set only
     * when mandatory. A Custom field fails when isGpsEnabled is true, its value is missing and its
     * type is not Label.
     */
    public final boolean hasRequiredFields() {
        VisitState state = this.visit;
        VisitSession visitSession = state.visitTypes;
        boolean valid = visitSession != null && state.visitor != null;
        if (valid) {
            for (VisitTypeItem visitTypeItem : visitSession.getVisitTypes()) {
                VisitSubForm visitType = visitTypeItem.visitType;
                if (!visitType.forCheckout) {
                    boolean isMandatory = visitType.isMandatory;
                    String type = visitType.type;
                    if (type == null) {
                        type = "";
                    }
                    switch (type) {
                        case "Employee": {
                            valid = !isMandatory || this.visit.employee != null;
                            break;
                        }
                        case "MaxDuration": {
                            valid = !isMandatory || this.visit.maxDuration != null;
                            break;
                        }
                        case "Vehicle": {
                            valid = !isMandatory || this.visit.vehicle != null;
                            break;
                        }
                        case "Custom": {
                            for (VisitContext visitContext : visitTypeItem.getSubForms()) {
                                if (visitContext.isGpsEnabled() && this.visit.getCustomValue(visitContext.visit.id) == null) {
                                    String fieldType = visitContext.visit.type;
                                    if (fieldType == null) {
                                        fieldType = "";
                                    }
                                    if (!fieldType.equals("Label")) {
                                        valid = false;
                                        // This break leaves only the field loop; the check after
                                        // the switch then returns false.
                                        break;
                                    }
                                }
                            }
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                    if (!valid) {
                        return valid;
                    }
                }
            }
            return valid;
        }
        return valid;
    }

	/**
	 * Lists the active visit types; with none the dialog is not shown and the visit keeps no type.
	 */
	public final void showVisitTypePicker() {
		ArrayList visitTypes = FormSyncHelper.listActiveUsers();

        if (visitTypes.isEmpty()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setTitle(TranslationManager.getTranslation(StringIds.mpost_visitor_checkin_visittype_select));
		VisitTypeAdapter typeAdapter = new VisitTypeAdapter();
        ArrayList items = new ArrayList<>();
        typeAdapter.items = items;
        items.clear();
        items.addAll(visitTypes);

        builder.setAdapter(typeAdapter, new DialogInterface.OnClickListener() {
			@Override
			public final void onClick(DialogInterface dialog, int i) {
                // The clicked row index maps directly to the items list.
                String id = ((VisitType) typeAdapter.items.get(i)).typeId;
                VisitSession current = visit.visitTypes;
                // Picking the type already set changes nothing. A new type replaces the session,
                // rebuilds the rows, re-evaluates the button and restarts the load, because the
                // server data depends on the type.
                if (current == null || !current.tag.equals(id)) {
                    visit.setVisitType(id);
                    VisitListAdapter listAdapter = adapter;
                    listAdapter.visit = visit;
                    listAdapter.rebuildRows();
                    checkinButton.setVisibility(hasRequiredFields() ? View.VISIBLE : View.GONE);
                    startLoadTask();
                }
			}
        });
        builder.create().show();
	}

    /**
     * Sets or clears every Custom field whose tag equals customName and whose type is Date, across
     * all sub-forms. Returns true when at least one such field exists, including when a null date
     * removed the value.
     */
    public final boolean setDateCustomField(String customName, Date date) {
        boolean matched = false;
        Date normalizedDate;
        if (date != null) {
            // The local calendar day of the given date is kept and moved to 00:00:00.000 GMT, so
            // the stored value does not depend on the device time zone.
            int year = date.getYear() + 1900;
            int month = date.getMonth();
            int day = date.getDate();
            Calendar calendar = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
            calendar.set(Calendar.DAY_OF_MONTH, day);
            calendar.set(Calendar.MONTH, month);
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            normalizedDate = calendar.getTime();
        } else {
            normalizedDate = null;
        }

        VisitSession visitSession = this.visit.visitTypes;
        if (visitSession != null) {
            for (VisitTypeItem visitField : visitSession.getVisitTypes()) {
            	String formType = visitField.visitType.type;
            	if (formType == null) {
            		formType = "";
            	}
                if (!formType.equals("Custom")) {
                    continue;
                }
                for (VisitContext visitContext : visitField.getSubForms()) {
                	String fieldName = visitContext.visit.tag;
                	if (fieldName == null) {
                		fieldName = "";
                	}
                    // Fields are matched by their tag, while values are stored under the
                    // definition id.
                    if (!fieldName.equals(customName)) {
                        continue;
                    }
                    VisitCustomField definition = visitContext.visit;
                	String fieldType = definition.type;
                	if (fieldType == null) {
                		fieldType = "";
                	}
                	if (!fieldType.equals("Date")) {
                		continue;
                	}

                    if (normalizedDate != null) {
                        FieldResponse fr = new FieldResponse(definition.id, normalizedDate);
                        // Stored under fr.name, which getCustomValue and the rows look up by the
                        // definition id.
                        this.visit.customValues.put(fr.name, fr);
                    }
                    else {
                        this.visit.customValues.remove(definition.id);
                    }
                    matched = true;
                }
            }
        }
        return matched;
    }

	/**
	 * Same matching as setDateCustomField, but for Characters and Text fields; an empty value
	 * removes the field's value, and the result tells whether any such field exists.
	 */
	public final boolean setTextCustomField(String customName, String value) {
        boolean matched = false;
        VisitSession visitSession = this.visit.visitTypes;
        if (visitSession != null) {
            for (VisitTypeItem visitField : visitSession.getVisitTypes()) {
            	String formType = visitField.visitType.type;
            	if (formType == null) {
            		formType = "";
            	}
            	if (!formType.equals("Custom")) {
            		continue;
            	}
            	for (VisitContext visitContext : visitField.getSubForms()) {
                    String fieldName = visitContext.visit.tag;
                    if (fieldName == null) {
                        fieldName = "";
                    }
                    if (!fieldName.equals(customName)) {
                        continue;
                    }
                    VisitCustomField definition = visitContext.visit;
            		String fieldType = definition.type;
                	if (fieldType == null) {
                		fieldType = "";
                	}
                	if (!fieldType.equals("Characters") && !fieldType.equals("Text")) {
                		continue;
                	}
                    if (!StringUtils.isEmpty(value)) {
                        FieldResponse fr = new FieldResponse(definition.id, value);
                        this.visit.customValues.put(definition.id, fr);
                    }
                    else {
                        this.visit.customValues.remove(definition.id);
                    }
                    matched = true;
            	}
            }
        }
        return matched;
    }

	/**
	 * Pass true when the change can add or remove rows, such as a new visitor, tag, material or
	 * key; false only redraws the existing rows. Both paths re-evaluate the check-in button.
	 */
	public final void refreshViews(boolean rowsChanged) {
        if (rowsChanged) {
        	adapter.rebuildRows();
        }
        else {
            adapter.notifyDataSetChanged();
        }
        checkinButton.setVisibility(hasRequiredFields() ? View.VISIBLE : View.GONE);
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request codes 1 to 9 match the screens started from this activity. Cases that break
		// rebuild the rows at the end, while cases that return handle their own refresh or need
		// none.
		switch (requestCode) {
            case 1: {
                // visitor chosen or entered
                if (resultCode != RESULT_OK) {
                    // A cancelled screen leaves the visitor unchanged.
                    return;
                }
                String personId = data != null ? data.getStringExtra("PersonID") : null;
                // A chosen person id selects a stored visitor and starts the load. Otherwise a
                // name-only visitor is built, which stays null when mandatory names are missing.
                if (!StringUtils.isEmpty(personId)) {
                	this.visit.setVisitor(personId);
                	startLoadTask();
                	break;
                }
                String firstname = null;
                String lastname = null;
                String company = null;
                boolean isRecurrent = false;
                if (data != null) {
                	firstname = data.getStringExtra("Firstname");
                	lastname = data.getStringExtra("Lastname");
                	company = data.getStringExtra("Company");
                	isRecurrent = data.getBooleanExtra("IsRecurrent", false);
                }
                this.visit.setNewVisitor(firstname, lastname, company, isRecurrent);
                break;
            }
            case 2: {
                // employee chosen or entered
                if (resultCode != RESULT_OK) {
                    return;
                }
                String personId = data != null ? data.getStringExtra("PersonID") : null;
                if (!StringUtils.isEmpty(personId)) {
                	this.visit.loadEmployee(personId);
                    this.refreshViews(false);
                    return;
                }

                String firstname = null;
                String lastname = null;
                String company = null;
                if (data != null) {
                    firstname = data.getStringExtra("Firstname");
                    lastname = data.getStringExtra("Lastname");
                    company = data.getStringExtra("Company");
                }
                VisitState state = this.visit;
                // The employee is cleared first; a name-only employee needs both names, the
                // company is optional, and the visit type's flags are not consulted.
                state.employee = null;
                if (!StringUtils.isEmpty(firstname) && !StringUtils.isEmpty(lastname)) {
                    SyncRecord employee = new SyncRecord();
                    employee.firstName = firstname;
                    employee.lastName = lastname;
                    employee.fullName = company;
                    state.employee = employee;
                }
                // The employee row already exists, so a redraw is enough.
                this.refreshViews(false);
                return;
            }
            case 3: {
                // visitor picture
                if (resultCode == RESULT_OK) {
                    byte[] bytes = data != null ? data.getByteArrayExtra("PictureHolder") : null;
                    CachedBitmap picture = null;
                    try {
                    	picture = CachedBitmap.fromBytes(bytes);
                    }
                    catch (IOException ex) {}
                    // Only accepted when the picture was requested for the visitor; returned data
                    // without an image clears the visitor picture.
                    if (picture != null && this.visit.pendingPictureMode == 1) {
                        if (picture.hasImageData()) {
                        	this.visit.visitorPicture = picture;
                        }
                        else {
                        	this.visit.visitorPicture = null;
                        }
                        this.refreshViews(false);
                    }
                }
                // Reset on every result, including a cancelled one, so the old mode cannot apply
                // to a later picture.
                this.visit.pendingPictureMode = 0;
                this.visit.pendingPictureKey = null;
                return;
            }
            case 4: {
                // vehicle
                if (resultCode != RESULT_OK) {
                    return;
                }
                String plateNumber = data != null ? data.getStringExtra("LicensePlate") : null;
                String model = data != null ? data.getStringExtra("Model") : null;
                String color = data != null ? data.getStringExtra("Color") : null;
                // An empty plate clears the vehicle even if model or color were returned.
                this.visit.vehicle = !StringUtils.isEmpty(plateNumber) ? new AddressRecord(plateNumber, model, color) : null;
                this.refreshViews(false);
                return;
            }
            case 5: {
                // material
                if (resultCode != RESULT_OK) {
                    return;
                }
                String name = data != null ? data.getStringExtra("Name") : null;
                String description = data != null ? data.getStringExtra("Description") : null;
                // The "Quantity" extra goes into code and "Reference" into notes; a result without
                // a name adds nothing.
                String code = data != null ? data.getStringExtra("Quantity") : null;
                String notes = data != null ? data.getStringExtra("Reference") : null;
                if (StringUtils.isEmpty(name)) {
                    return;
                }
                CustomFieldRecord record = new CustomFieldRecord(0);
                record.name = name;
                record.description = description;
                record.code = code;
                record.notes = notes;
                this.visit.materials.add(record);
                // Breaking rebuilds the rows so the new material row appears.
                break;
            }
            case 6: {
                // tag
                if (resultCode != RESULT_OK) {
                    return;
                }
                String value = data != null ? data.getStringExtra("TagID") : null;
                String technology = data != null ? data.getStringExtra("TagTechnology") : null;
                if (StringUtils.isEmpty(value)) {
                    return;
                }
                // The scanned tag replaces any earlier tag; the rows are rebuilt because the tag
                // row may be new.
                this.visit.tagInfo = new NameRecord(value, technology);
                break;
            }
            case 7: {
            	// barcode scan: a tag code, an identity document or a vehicle document
            	if (resultCode != RESULT_OK) {
            		return;
            	}
            	// A tag code in the scan goes through onTagDiscovered, which ignores a null or
            	// empty id, before the scanned document is parsed.
            	onTagDiscovered(data != null ? data.getStringExtra("GenuineTFCodeID") : null, "QRCODE");
	            TypedRecord scannedRecord = TypedRecord.parse(data != null ? data.getStringExtra("ScannedID") : null);
	            UserProfile profile = scannedRecord instanceof UserProfile ? (UserProfile) scannedRecord : null;
                // A stored person is looked up by profile.country, the value written to
                // IdentityCard.Number below; for a vehicle document by imageUrl and then source,
                // the values written to Vehicle.LicensePlate and Vehicle.VIN.
                Person parsedPerson = profile != null ? MPostHelper.findAccessRecord(profile.country) : null;
                ArticleRecord articleRecord = scannedRecord instanceof ArticleRecord ? (ArticleRecord) scannedRecord : null;
                if (articleRecord != null) {
                    if (parsedPerson == null) {
                        parsedPerson = MPostHelper.findAccessRecord(articleRecord.imageUrl);
                    }
                    if (parsedPerson == null) {
                        parsedPerson = MPostHelper.findAccessRecord(articleRecord.source);
                    }
                }

                boolean personFound = false;
                boolean dataApplied = false;
                boolean rebuild = false;
                // A found person becomes the visitor and starts the load task.
                if (parsedPerson != null) {
                    this.visit.setVisitor(parsedPerson.id);
                    startLoadTask();
                    personFound = true;
                    dataApplied = true;
                    rebuild = true;
                }

                if (profile != null) {
                    // The names on the document make a name-only visitor only when no stored
                    // person matched and the visit type has a Visitor section.
                    if (!personFound) {
                        VisitSession visitSession = this.visit.visitTypes;
                        if (visitSession != null && visitSession.hasVisitType("Visitor")) {
                            this.visit.setNewVisitor(profile.firstName, profile.lastName, null, false);
                            dataApplied = true;
                            rebuild = true;
                        }
                    }
                    // Each |= still runs the setter, so every matching field is filled;
                    // dataApplied becomes true once any field matched.
                    dataApplied |= this.setTextCustomField("Person.Firstname", profile.firstName);
                    dataApplied |= this.setTextCustomField("Person.Lastname", profile.lastName);
                    dataApplied |= this.setDateCustomField("Person.BirthDate", profile.birthday);
                    dataApplied |= this.setTextCustomField("DriverLicense.Number", profile.bio);
                    dataApplied |= this.setDateCustomField("DriverLicense.ValidFrom", profile.lastSeen);
                    dataApplied |= this.setDateCustomField("DriverLicense.ValidTo", profile.joinedAt);
                    dataApplied |= this.setTextCustomField("IdentityCard.Number", profile.country);
                    dataApplied |= this.setDateCustomField("IdentityCard.ValidFrom", profile.createdAt);
                    dataApplied |= this.setDateCustomField("IdentityCard.ValidTo", profile.updatedAt);
                }

                if (articleRecord != null) {
                    VisitSession visitSession2 = this.visit.visitTypes;
                    // The vehicle is taken from the document only when the visit type has a
                    // Vehicle section and the plate value is not empty.
                    if (visitSession2 != null && visitSession2.hasVisitType("Vehicle") && !StringUtils.isEmpty(articleRecord.imageUrl)) {
                        this.visit.vehicle = new AddressRecord(articleRecord.imageUrl, articleRecord.subtitle, articleRecord.url);
                        dataApplied = true;
                    }
                    dataApplied |= this.setTextCustomField("Vehicle.Make", articleRecord.title);
                    dataApplied |= this.setTextCustomField("Vehicle.Model", articleRecord.subtitle);
                    dataApplied |= this.setTextCustomField("Vehicle.Color", articleRecord.url);
                    dataApplied |= this.setTextCustomField("Vehicle.LicensePlate", articleRecord.imageUrl);
                    dataApplied |= this.setTextCustomField("Vehicle.Description", articleRecord.author);
                    dataApplied |= this.setTextCustomField("Vehicle.VIN", articleRecord.source);
                    dataApplied |= this.setTextCustomField("Vehicle.EngineNumber", articleRecord.tag);
                    dataApplied |= this.setTextCustomField("VehicleRegistration.Number", articleRecord.note);
                    dataApplied |= this.setDateCustomField("VehicleRegistration.ValidTo", articleRecord.publishedAt);
                }

                // Nothing is redrawn when the scan matched nothing; rows are rebuilt only when the
                // visitor changed.
                if (dataApplied) {
                    refreshViews(rebuild);
                }
                return;
            }
            case 8: {
                // picture of a custom field
                if (resultCode == RESULT_OK) {
                    byte[] bytes = data != null ? data.getByteArrayExtra("PictureHolder") : null;
                    CachedBitmap picture = null;
                    try {
                    	picture = CachedBitmap.fromBytes(bytes);
                    } catch (IOException e) {}
                    // The picture goes to the field named by pendingPictureKey; returned data
                    // without an image removes that field's value.
                    if (picture != null && !StringUtils.isEmpty(this.visit.pendingPictureKey)) {
                        if (!picture.hasImageData()) {
                            this.visit.customValues.remove(this.visit.pendingPictureKey);
                            this.refreshViews(false);
                            this.visit.pendingPictureMode = 0;
                            this.visit.pendingPictureKey = null;
                            return;
                        }
                        // putCustomValue stores the picture and redraws before the pending key is
                        // reset below.
                        putCustomValue(new FieldResponse(this.visit.pendingPictureKey, picture));
                    }
                }
                this.visit.pendingPictureMode = 0;
                this.visit.pendingPictureKey = null;
                return;
            }
            case 9: {
                // keys handed out to the visitor
                if (resultCode != RESULT_OK) {
                    return;
                }
                String bunchesData = data != null ? data.getStringExtra("BunchesCheckout") : null;
                // The key screen returns a Base64 string; an empty string or a failed parse leaves
                // the keys unchanged.
                EventBundle o = EventBundle.parse(this, !StringUtils.isEmpty(bunchesData) ? Base64.decode(bunchesData, Base64.DEFAULT) : null);
                if (o == null) {
                    return;
                }
                EventBundle bunches = this.visit.bunches;
                // Merging adds returned keys whose dbName is not yet present, and keys with an
                // empty dbName are always added. The existing device is kept, and settings are
                // taken only when none exist and hasEnabledEntry is true.
                if (bunches != null) {
                    ArrayList<DatabaseHelper> existing = bunches.entries;
                    for (DatabaseHelper bunchRecord : (ArrayList<DatabaseHelper>) o.entries) {
                        String dbName = bunchRecord.dbName;
                        DatabaseHelper found = null;
                        if (!StringUtils.isEmpty(dbName)) {
                            for (DatabaseHelper bunchRecord2 : existing) {
                                if (dbName.equals(bunchRecord2.dbName)) {
                                    found = bunchRecord2;
                                    break;
                                }
                            }
                        }
                        if (found == null) {
                        	existing.add(bunchRecord);
                        }
                    }
                    if (bunches.device == null) {
                        bunches.device = o.device;
                    }
                    if (bunches.settings == null && bunches.hasEnabledEntry()) {
                        bunches.settings = o.settings;
                    }
                    break;
                }
                // The first result becomes the bundle as it is.
                this.visit.bunches = o;
                break;
            }
            default:
                return;
		}

		// Cases that break end here with a full rebuild and a new check of the check-in button.
		refreshViews(true);
	}

	@Override
	public final void onCreate(Bundle savedInstance) {
		// Layout is set before super.onCreate, then the status title.
		setContentView(2131427608);
		super.onCreate(savedInstance);
		setStatusResource(StringIds.mpost_visitor_checkin_title);

		checkinButton = findViewById(2131231350);
		View addVisitor = findViewById(2131231876);
		ListView listView = (ListView) findViewById(2131231517);
        View scanTags = findViewById(2131231257);

        adapter = new VisitListAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new ItemClickDispatcher(16, this));

        addVisitor.setOnClickListener(new VisitorCheckinClickListener(this, 0));
        scanTags.setOnClickListener(new VisitorCheckinClickListener(this, 1));

        // The scan button shows only when QRCODE_ENABLED is set.
        scanTags.setVisibility(
        		ServiceLocator.persistentConfig.hasKey(this, "QRCODE_ENABLED") ? View.VISIBLE : View.GONE
        		);

		// After a restart the state comes from the DataStore row named in the bundle, read in
		// exactly the order onSaveInstanceState wrote it. No load task starts on this path, so
		// loading stays false.
		if (savedInstance != null) {
    		String stateId = savedInstance.getString("VisitCheckInDataID");
            VisitState state = new VisitState();
            if (!StringUtils.isEmpty(stateId)) {
                DataStore data = new DataStore();
                // recovering from a restart: if reading fails the rest of the state stays empty
                if (data.loadByStringId(this, stateId)) {
                    String serialized = data.data;
                    state = new VisitState();
                    ByteArrayUtils.ByteReader reader = new ByteArrayUtils.ByteReader(serialized);
                    if (reader.hasRemaining()) {
                        try {
                            String photoPath = reader.readString();
                            Dimensions maxDuration = null;
                            state.visitorPhotoUri = !StringUtils.isEmpty(photoPath) ? Uri.fromFile(new File(photoPath)) : null;
                            state.pendingPictureMode = reader.readInt();
                            state.pendingPictureKey = reader.readString();
                            state.plannedVisitId = reader.readString();
                            // setVisitType runs before the visitor is read, so the restored
                            // alreadyCheckedIn flag two reads later overwrites whatever it
                            // computed.
                            state.setVisitType(reader.readString());
                            state.visitor = SyncRecord.fromBytes(reader.readBytes());
                            state.alreadyCheckedIn = reader.readBoolean();
                            state.visitorPicture = CachedBitmap.fromBytes(reader.readBytes());
                            state.employee = SyncRecord.fromBytes(reader.readBytes());
                            // Two bytes, hours then minutes; an empty blob means no duration.
                            ByteArrayUtils.ByteReader durationReader = new ByteArrayUtils.ByteReader(reader.readBytes());
                            if (durationReader.hasRemaining()) {
                                maxDuration = new Dimensions();
                                maxDuration.width = durationReader.readByte();
                                maxDuration.height = durationReader.readByte();
                            }
                            state.maxDuration = maxDuration;
                            state.vehicle = AddressRecord.fromBytes(reader.readBytes());
                            byte[] materialBytes = reader.readBytes();
                            ArrayList<CustomFieldRecord> materials = state.materials;
                            materials.clear();
                            ByteArrayUtils.ByteReader materialsReader = new ByteArrayUtils.ByteReader(materialBytes);
                            // A count followed by that many records; an empty blob, written for an
                            // empty list, restores no materials.
                            if (materialsReader.hasRemaining()) {
                                int count = materialsReader.readInt();
                                for (int i = 0; i < count; i++) {
                                    materials.add(CustomFieldRecord.fromBytes(materialsReader.readBytes()));
                                }
                            }
                            byte[] valueBytes = reader.readBytes();
                            HashMap<String, FieldResponse> customValues = state.customValues;
                            customValues.clear();
                            ByteArrayUtils.ByteReader valuesReader = new ByteArrayUtils.ByteReader(valueBytes);
                            if (valuesReader.hasRemaining()) {
                                int count = valuesReader.readInt();
                                for (int i = 0; i < count; i++) {
                                    FieldResponse fr = FieldResponse.fromBytes(valuesReader.readBytes());
                                    // Keyed by fr.name, the same key used when values are set.
                                    customValues.put(fr.name, fr);
                                }
                            }
                            state.tagInfo = NameRecord.fromBytes(reader.readBytes());
                            state.bunches = EventBundle.parse(this, reader.readBytes());
                        } catch (IOException e) {}
                    }
                    // The row is deleted after reading, whether or not every field could be read.
                    data.deleteFromContext(this);
                }
            }
    		visit = state;
		}
		else {
			visit = new VisitState();
	        // load PlannedVisit if necessary
	        String plannedVisitId = savedExtras.getString("PlannedVisitID");
	        if (!StringUtils.isEmpty(plannedVisitId)) {
	            PlannedVisit pv = new PlannedVisit();
	            if (pv.loadByStringId(this, plannedVisitId)) {
	                visit.plannedVisitId = plannedVisitId;
	                visit.setVisitType(pv.visitTypeId);
	                visit.setVisitor(pv.visitorId);
	                visit.loadEmployee(pv.employeeId);
	                visit.vehicle = pv.visitDetails;
	                for (CustomFieldRecord cfr : (ArrayList<CustomFieldRecord>) pv.itemList) {
	                    visit.materials.add(cfr);
	                }
	                for (FieldResponse fr : (ArrayList<FieldResponse>) pv.extraList) {
	                    visit.customValues.put(fr.name, fr);
	                }
	            }
	        }

            // autoselect VisitType if only one available - but only if not preselected from PlannedVisit
            else {
                // A single active visit type is chosen automatically, and a VisitorID extra
                // preselects a stored visitor.
                ArrayList visitTypes = FormSyncHelper.listActiveUsers();
                if (visitTypes.size() == 1) {
                	visit.setVisitType(((VisitType) visitTypes.get(0)).typeId);
                }

                String visitorId = savedExtras.getString("VisitorID");
                if (!StringUtils.isEmpty(visitorId)) {
                	visit.setVisitor(visitorId);
                }
            }

            // load the server data of the visitor
            startLoadTask();
		}
		// initialize adapter
        adapter.visit = visit;
        adapter.rebuildRows();
        checkinButton.setVisibility(hasRequiredFields() ? View.VISIBLE : View.GONE);

        // ask for the visit type if none is set yet
        if (visit.visitTypes == null && savedInstance == null) {
        	showVisitTypePicker();
        }
	}

	/**
	 * SneakyThrows lets checked exceptions from the writers pass without a throws clause. Each
	 * call writes a new DataStore row under a fresh id, and only that id goes into the bundle.
	 */
	@SneakyThrows
	@Override
	public final void onSaveInstanceState(Bundle inputBundle) {
        super.onSaveInstanceState(inputBundle);

        VisitState state = visit;
        if (state != null) {
        	String stateId = StringUtils.newId();
            DataStore data = new DataStore();
            data.id = stateId;
            ByteArrayUtils.ByteWriter writer = new ByteArrayUtils.ByteWriter();
            Uri photoUri = state.visitorPhotoUri;
            // The field order here is the read order in onCreate, so both must change together.
            writer.writeString(photoUri != null ? photoUri.getPath() : null);
            writer.writeInt(state.pendingPictureMode);
            writer.writeString(state.pendingPictureKey);
            writer.writeString(state.plannedVisitId);
            VisitSession visitSession = state.visitTypes;
            writer.writeString(visitSession != null ? visitSession.tag : null);
            SyncRecord visitor = state.visitor;
            writer.writeBytes(visitor != null ? visitor.toBytes() : null);
            // The flag is written as one byte and read back with readBoolean.
            writer.writeByte(state.alreadyCheckedIn ? 1 : 0);
            CachedBitmap visitorPicture = state.visitorPicture;
            writer.writeBytes(visitorPicture != null ? visitorPicture.toBytes() : null);
            SyncRecord employee = state.employee;
            writer.writeBytes(employee != null ? employee.toBytes() : null);
            Dimensions maxDuration = state.maxDuration;
            byte[] durationBytes;
            if (maxDuration != null) {
                ByteArrayUtils.ByteWriter.BufferedByteStream buffer = new ByteArrayUtils.ByteWriter.BufferedByteStream();
                // Each duration part keeps only its low byte: 2 hours and 30 minutes become the
                // bytes 2 and 30, while values above 255 would not survive.
                buffer.write(maxDuration.width & 0xff);
                buffer.write(maxDuration.height & 0xff);
                durationBytes = buffer.toByteArray();
            } else {
                durationBytes = null;
            }
            writer.writeBytes(durationBytes);
            AddressRecord vehicle = state.vehicle;
            writer.writeBytes(vehicle != null ? vehicle.toBytes() : null);
            ByteArrayUtils.ByteWriter materialsWriter = new ByteArrayUtils.ByteWriter();
            ArrayList<CustomFieldRecord> materials = state.materials;
            // Empty lists write nothing, which onCreate reads back as an empty blob and no
            // entries.
            if (!materials.isEmpty()) {
                materialsWriter.writeInt(materials.size());
                for (CustomFieldRecord material : materials) {
                    materialsWriter.writeByteArray(material.toBytes());
                }
            }
            writer.writeBytes(materialsWriter.buffer.toByteArray());
            ByteArrayUtils.ByteWriter valuesWriter = new ByteArrayUtils.ByteWriter();
            Collection<FieldResponse> values = state.customValues.values();
            if (!values.isEmpty()) {
                valuesWriter.writeInt(values.size());
                for (FieldResponse fieldResponse : values) {
                    valuesWriter.writeByteArray(fieldResponse.toBytes());
                }
            }
            writer.writeBytes(valuesWriter.buffer.toByteArray());
            NameRecord tagInfo = state.tagInfo;
            byte[] tagBytes;
            if (tagInfo != null) {
                ByteArrayUtils.ByteWriter tagWriter = new ByteArrayUtils.ByteWriter();
                // Name, value and note are written in this order and restored through
                // NameRecord.fromBytes, which has to read them back in the same order.
                tagWriter.writeString(tagInfo.name);
                tagWriter.writeString(tagInfo.value);
                tagWriter.writeString(tagInfo.note);
                tagBytes = tagWriter.buffer.toByteArray();
            } else {
                tagBytes = null;
            }
            writer.writeBytes(tagBytes);
            EventBundle bunches = state.bunches;
            writer.writeBytes(bunches != null ? bunches.toBytes() : null);
            // The whole buffer is stored as Base64 text in the row's data field.
            data.data = writer.toBase64();
            data.insertFromContext(this);
            // Kept so onResume can delete the row if this instance continues without being
            // recreated.
            savedState = data;
            inputBundle.putString("VisitCheckInDataID", stateId);
        }
	}

	@Override
	public void onResume() {
        super.onResume();
        // This screen goes on, so the row its last save stored is never read back.
        if (savedState != null) {
            savedState.deleteFromContext(this);
            savedState = null;
        }
	}

    /**
     * Replaces any value of the same field and redraws without rebuilding rows.
     */
    public final void putCustomValue(FieldResponse fieldResponse) {
        this.visit.customValues.put(fieldResponse.name, fieldResponse);
        this.refreshViews(false);
    }

	/**
	 * Needs a visitor; without one only a short message shows. The visitor is passed as Base64
	 * bytes, or null when it serializes to nothing, together with the key id, and the result
	 * returns with request code 9.
	 */
	public final void openKeyActivity(String bunchTag) {
        VisitState state = visit;
        if (state != null) {
        	SyncRecord visitor = state.visitor;
            if (visitor == null) {
                Toast.makeText(this, TranslationManager.getTranslation(StringIds.mpost_visitor_checkin_key_select_visitor), Toast.LENGTH_SHORT).show();
            } else {
                Intent intent = new Intent(this, frm_visitor_checkin_key.class);
                byte[] bytes2 = visitor.toBytes();
                intent.putExtra("Visitor", (bytes2 != null && bytes2.length > 0) ? Base64.encodeToString(bytes2, Base64.DEFAULT) : null);
                intent.putExtra("BunchID", bunchTag);
                startActivityForResult(intent, 9);
            }
        }
    }

	/**
	 * Always cancels the current task first, even when no new task can start. A task starts only
	 * for a visit type with a visitor linked to a stored Person.
	 */
	public final void startLoadTask() {
        cancelLoadTask(false);
        VisitState state = this.visit;
        if (state != null) {
            VisitSession visitSession = state.visitTypes;
            SyncRecord visitor = state.visitor;
            if (visitSession != null && visitor != null) {
                LazyText link = visitor.person;
                if (link != null) {
                    LoadVisitTask loadVisitTask = new LoadVisitTask();
                    loadVisitTask.owner = this;
                    loadVisitTask.visitType = visitSession;
                    loadVisitTask.visitorLink = link;
                    loadTask = loadVisitTask;
                    // execute runs doInBackground off the UI thread; the loading flag set right
                    // after is seen by the next redraw.
                    loadVisitTask.execute(new Void[0]);
                    VisitListAdapter listAdapter = adapter;
                    if (listAdapter != null) {
                        listAdapter.loading = true;
                    }
                }
            }
        }
	}

	/**
	 * Does nothing without a running task. Otherwise it cancels it, which stops onPostExecute,
	 * clears the loading flag and redraws only when update is true.
	 */
	public final void cancelLoadTask(boolean update) {
        LoadVisitTask task = loadTask;
        if (task != null) {
            task.cancel(true);
            loadTask = null;
            VisitListAdapter listAdapter = adapter;
            if (listAdapter != null) {
                listAdapter.loading = false;
                if (update) {
                    refreshViews(false);
                }
            }
        }
	}

	@Override
	public final void onBackPressed() {
        // Back closes the screen without asking, and no entered data is saved.
        finish();
	}

	@Override
    public final void onDestroy() {
        super.onDestroy();
        // Cancelling here stops the task from calling back into the destroyed activity.
        this.cancelLoadTask(false);
    }
}
