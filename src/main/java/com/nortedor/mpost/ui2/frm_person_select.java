/*
 * Lets the user pick one person from a locally stored list and returns the choice to the calling
 * screen as an Intent result. onCreate binds the views and listeners, then loadPurpose reads the
 * "Purpose" extra to choose the heading, the starting tab and the PersonBase subtype whose table
 * PersonLoadTask reads on a background thread. The task hands rows to allPersons in timed batches
 * on the UI thread. refreshResults filters allPersons by tab and search words into the adapter
 * each time the text changes and when loading ends. A choice can come from a checked row, a
 * scanned tag or code, or a newly added person, and each of these sets the result and finishes.
 */
package com.nortedor.mpost.ui2;

import app.sync.SoundPlayer;

import app.model4.Person;
import app.model4.StripRecord;

import app.audit.model.PersonAccessList;
import app.audit.model.PersonBase;
import app.audit.model.VisitorListQuery;
import app.audit.model.VisitorPersonItem;

import app.bus.MPostHelper;
import app.db.DatabaseManager;
import app.ids.StringIds;
import app.listeners.EditorActionDispatcher;
import app.listeners.ItemClickDispatcher;
import app.listeners.PersonSelectClickListener;
import app.listeners.StatusBarActivity;
import app.model5.TypedRecord;
import app.model5.UserProfile;
import app.util.NfcPayloadParser;
import app.sync.FormSyncHelper;
import app.util.ServiceLocator;
import app.util.StringUtils;

import app.view.ViewInflater;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.nortedor.mpost.R;
import com.nortedor.mpost.ui2.barcode.frm_barcode;

import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class frm_person_select extends StatusBarActivity {

    /**
     * Tab index for visitors; refreshResults maps it to person type 1.
     */
    public static final int DEFAULT_FILTER = 0;
    /**
     * Holds every row read by the current load, of every person type, appended on the UI thread by
     * publishPending and cleared before each new load.
     */
    public final ArrayList allPersons = new ArrayList();
    /**
     * Non-null while a load is running; refreshResults relies on this to show the loading view
     * instead of filtering.
     */
    public PersonLoadTask loadTask;
    public PersonAdapter resultAdapter;
    /**
     * Adds PDF417 scanning to the scanner request and shows the scan button on every tab except
     * the third.
     */
    public boolean barcodeScanEnabled;
    /**
     * Selected tab, 0 to 2, set by loadPurpose and read when filtering, adding and scanning.
     */
    public int filterType;
    public View addPersonButton;

    public View filterVisitorTab;
    public View filterEmployeeTab;
    public View filterReturnerTab;
    public EditText searchInput;
    public ListView resultList;
    public View loadingView;
    public View noResultsView;
    public View scanButton;
    public View selectHint;

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        String scanned = null;
        UserProfile user = null;
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 1:
                setResult(RESULT_OK, data);
                finish();
                return;
            case 2:
                // The code ID is handled like a tag ID, so a match with a loaded visitor finishes
                // with a PersonID.
                scanned = data != null ? data.getStringExtra("GenuineTFCodeID") : null;
                onTagDiscovered(scanned, "QRCODE");

                // A ScannedID that parses to a UserProfile finishes with first and last name
                // extras instead of an ID; any other record type is ignored.
                scanned = data != null ? data.getStringExtra("ScannedID") : null;
                TypedRecord record = TypedRecord.parse(scanned);
                if (record instanceof UserProfile) {
                    user = (UserProfile)record;
                }
                if (user!= null) {
                    SoundPlayer.playAlert(this);
                    Intent result = new Intent();
                    result.putExtra("Firstname", user.firstName);
                    result.putExtra("Lastname", user.lastName);
                    setResult(RESULT_OK, result);
                    finish();
                }
        }
    }

    @Override
    public final void onTagDiscovered(String nuid, String tagType) {
        if (StringUtils.isEmpty(nuid)) {
            return;
        }

        String tf = null;
        String reversedNuid = null;
        // The alert sounds for every non-empty ID, whether or not it matches anyone.
        SoundPlayer.playAlert(this);
        StripRecord s = MPostHelper.findReference(nuid);

        if (s == null && ServiceLocator.persistentConfig.hasKey(this, "AcceptReversedTagID")) {
            reversedNuid = NfcPayloadParser.reverseHexPairs(nuid);
            s = MPostHelper.findReference(reversedNuid);
        }

        String stripType = null;
        if (s != null) {
            stripType =  s.stripType;
        }
        // Only strips of type VisitorPerson count; a missing strip or type compares as "" and
        // falls through without a result.
        if ((stripType == null ? "" : stripType).equals("VisitorPerson")) {
            tf = s.objectId;
            Person p = null;
            // The person must load from the database and also be among the rows loaded so far, so
            // a tag scanned before its row has arrived is ignored.
            if (!StringUtils.isEmpty(tf) && (p = new Person()).loadByStringId(this, tf) &&
                this.allPersons != null && !StringUtils.isEmpty(tf)) {
                for (PersonBase  fun : (ArrayList<PersonBase>) this.allPersons) {
                    if (tf.equals(fun.personId)) {
                        Intent intent = new Intent();
                        intent.putExtra("PersonID", tf);
                        setResult(RESULT_OK, intent);
                        finish();
                        break;
                    }
                }
            }
        }

    }

    @Override
    public final void onPopupClick(View view) {
        this.cancelLoadTask();
        finish();
    }

    @Override
    public final void onBarcodeScanned() {
        // Opened with request code 2, so onActivityResult handles the scanned values.
        Intent intent = new Intent(this, frm_barcode.class);
        intent.putExtra("ScanQrCodeTfID", true);
        if (barcodeScanEnabled) {
            intent.putExtra("ScanPdf417IDs", true);
        }
        startActivityForResult(intent, 2);
    }

    /**
     * While loading, the list is shown only if rows exist and the query is empty, because
     * publishPending fills the adapter with unfiltered rows; otherwise the loading view shows.
     * After loading, rows are filtered by tab and search words.
     */
    public final void refreshResults() {
        // Lower-cased and trimmed so it can be matched against the lower* fields of PersonBase.
        String query = StringUtils.normalize(this.searchInput.getText().toString().trim().toLowerCase());
        int querySelection = -1;

        if (this.loadTask != null) {
            noResultsView.setVisibility(View.GONE);
            if (!this.allPersons.isEmpty() && StringUtils.isEmpty(query)) {
                this.resultList.setVisibility(View.VISIBLE);
                this.loadingView.setVisibility(View.GONE);
                return;
            }
            this.resultList.setVisibility(View.GONE);
            this.loadingView.setVisibility(View.VISIBLE);
            return;
        }

        this.loadingView.setVisibility(View.GONE);
        ArrayList matchingPersons = new ArrayList();
        if (this.allPersons != null) {
            // Maps the tab to a person type: 0 to 1, 1 to 2, 2 to 99; any other tab keeps -1.
            switch (filterType) {
                case 0:
                    querySelection = 1;
                    break;
                case 1:
                    querySelection = 2;
                    break;
                case 2:
                    querySelection = 99;
                    break;
            }

            for (PersonBase p : (ArrayList<PersonBase>)this.allPersons) {
                if (p.type == querySelection) {
                    matchingPersons.add(p);
                }
            }
        }
        if (!StringUtils.isEmpty(query) && !matchingPersons.isEmpty()) {
            // A person must contain every space-separated keyword in first name, last name,
            // company or access ID. For example, "ann smi" keeps Ann Smith but drops Ann Jones.
            // Empty keywords from repeated spaces are skipped, and the loop walks backwards so
            // removals do not shift rows still to be checked.
            for (String keyword : query.split(" ")) {
                if (!StringUtils.isEmpty(keyword)) {
                    for (int i1 = matchingPersons.size() - 1; i1 >= 0; --i1) {
                        PersonBase p = (PersonBase)matchingPersons.get(i1);
                        if (p.lowerFirstname.contains(keyword) || p.lowerLastname.contains(keyword) ||
                                p.lowerCompany.contains(keyword) || p.lowerAccessId.contains(keyword)) continue;
                        matchingPersons.remove(i1);
                    }
                }
                // Stops once nothing is left to filter.
                if (matchingPersons.isEmpty()) break;
            }
        }

        this.filterVisitorTab.setSelected(this.filterType == 0);
        this.filterEmployeeTab.setSelected(this.filterType == 1);
        this.filterReturnerTab.setSelected(this.filterType == 2);
        this.scanButton.setVisibility(this.barcodeScanEnabled && this.filterType != 2 ?
                View.VISIBLE : View.GONE);

        boolean isAnyResult = !matchingPersons.isEmpty();
        this.resultList.setVisibility(isAnyResult ? View.VISIBLE : View.GONE);
        this.noResultsView.setVisibility(isAnyResult ? View.GONE : View.VISIBLE);

        // Replaces the adapter contents, including the unfiltered rows added during loading.
        this.resultAdapter.items.clear();
        this.resultAdapter.items.addAll(matchingPersons);
        this.resultAdapter.notifyDataSetChanged();

        // Unchecks the old row because its position points into the previous list; querySelection
        // is reused here as a temporary.
        if ((querySelection = this.resultList.getCheckedItemPosition()) >= 0) {
            this.resultList.setItemChecked(querySelection, false);
        }

        // The hint shows only while a row is still checked.
        this.selectHint.setVisibility(this.resultList.getCheckedItemPosition() >= 0  ?
                View.VISIBLE : View.GONE);
    }


    /**
     * Purpose 1 selects visitors and Purpose 2 selects employees. Purpose 4 uses the access list
     * with the add button shown. Any other value closes the screen.
     */
    public void loadPurpose() {
        int purpose;
        PersonBase personItem;
        boolean showAdd;

        if ((purpose = this.savedExtras.getInt("Purpose")) != 1) {
            if (purpose != 2) {
                if (purpose != 4) {
                    finish();
                    return;
                }
                setStatusResource(StringIds.mpost_bunch_return_select_returner);
                this.barcodeScanEnabled = true;
                this.filterType = DEFAULT_FILTER;

                // This instance supplies only the table name and the class that PersonLoadTask
                // creates for each row.
                personItem = new PersonAccessList();
                showAdd = true;
            } else {
                setStatusResource(StringIds.mpost_visitor_checkin_select_employee);
                this.barcodeScanEnabled = true;
                this.filterType = 1;

                personItem = new VisitorListQuery();
                showAdd = false;
            }
        } else {
            setStatusResource(StringIds.mpost_visitor_checkin_select_visitor);
            this.barcodeScanEnabled = true;
            this.filterType = DEFAULT_FILTER;

            personItem = new VisitorPersonItem();
            // Without the recurrent visitor right, go straight to adding a new visitor
            if (!FormSyncHelper.hasRight("VISITORS_RECURRENT-VISITOR")) {
                openAddPerson();
                return;
            }
            showAdd = false;
        }
        this.addPersonButton.setVisibility(showAdd  ? View.VISIBLE : View.GONE);
        // The old task is cancelled and the list cleared first, so rows from an earlier load
        // cannot mix with the new ones.
        this.cancelLoadTask();
        this.allPersons.clear();
        this.loadTask = new PersonLoadTask(this, personItem);
        this.loadTask.execute(new Void[0]);
        // Runs with loadTask set, so the loading view appears at once.
        this.refreshResults();

    }

    /**
     * Works only on tabs 0 and 1. Tab 0 sends PersonType 1 with the visitor name flag (default
     * true) and company flag (default false); tab 1 sends PersonType 2. The result comes back as
     * request 1.
     */
    public final void openAddPerson() {
        if (this.filterType != DEFAULT_FILTER && this.filterType != 1) {
            return;
        }
        Intent intent = new Intent(this, frm_person_add.class);
        int personType = this.filterType == DEFAULT_FILTER ? 1 :2;
        intent.putExtra("PersonType", personType);
        if (personType == 1) {
            intent.putExtra("VisitorNameMandatory", this.savedExtras.getBoolean("VisitorNameMandatory", true));
            intent.putExtra("VisitorCompanyMandatory", this.savedExtras.getBoolean("VisitorCompanyMandatory"));
        }
        startActivityForResult(intent, 1);
    }

    /**
     * Returns the checked row's ID as CompanyUserID when its type is 99, otherwise as PersonID,
     * leaving the other extra null. Nothing happens when no row is checked or the ID is empty.
     */
    public final void confirmSelection() {
        PersonBase person;
        String personId = null;
        String companyId = null;
        int pos;

        // The bounds check covers the adapter list having changed since the row was checked.
        if ((pos = this.resultList.getCheckedItemPosition()) >= 0 && pos < this.resultAdapter.items.size()) {
            person = (PersonBase)this.resultAdapter.items.get(pos);
            int companyUserId = 99;
            if (person.type == companyUserId) {
                companyId = person.personId;
            } else {
                personId = person.personId;
            }
        }

        if (!StringUtils.isEmpty(personId) || !StringUtils.isEmpty(companyId)) {
            Intent intent = new Intent();
            intent.putExtra("PersonID", personId);
            intent.putExtra("CompanyUserID", companyId);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * cancel(false) does not interrupt the thread; loadPersons polls isCancelled between rows. A
     * cancelled task does not reach onPostExecute, so loadTask is cleared here.
     */
    public final void cancelLoadTask() {
        if (this.loadTask != null) {
            this.loadTask.cancel(false);
            this.loadTask = null;
        }
    }

    @Override
    public final void onBackPressed() {
        this.cancelLoadTask();
        finish();
    }

    @Override
    public final void onCreate(Bundle bundle) {
        setContentView(R.layout.frm_person_select);
        super.onCreate(bundle);

        addPersonButton = findViewById(R.id.add_person);
        filterVisitorTab = findViewById(R.id.filter_visitors);
        filterEmployeeTab = findViewById(R.id.filter_employees);
        filterReturnerTab = findViewById(R.id.filter_returners);
        selectHint = findViewById(R.id.select_hint);
        View searchButton = findViewById(R.id.btn_search);
        searchInput = findViewById(R.id.search_input);
        resultList = findViewById(R.id.result_list);
        loadingView = findViewById(R.id.loading_view);
        noResultsView = findViewById(R.id.no_results_view);
        scanButton = findViewById(R.id.btn_scan_barcode);
        View qrButton = findViewById(R.id.btn_scan_qr_code);

        // Each control gets the same listener class with its own integer code; the handling for
        // each code lives in that listener.
        filterVisitorTab.setOnClickListener(new PersonSelectClickListener(this, 0));
        filterEmployeeTab.setOnClickListener(new PersonSelectClickListener(this, 1));
        filterReturnerTab.setOnClickListener(new PersonSelectClickListener(this, 2));
        searchButton.setOnClickListener(new PersonSelectClickListener(this, 3));
        searchInput.setOnEditorActionListener(new EditorActionDispatcher(7, this));
        searchInput.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // Every edit filters the list again.
            public void afterTextChanged(Editable s) {
                refreshResults();
            }
        });

        PersonAdapter personAdapter = new PersonAdapter();
        // The adapter's list is created here and written by both refreshResults and
        // publishPending.
        personAdapter.items = new ArrayList();
        this.resultAdapter = personAdapter;
        this.resultList.setAdapter(personAdapter);
        // Single choice lets getCheckedItemPosition identify the selection for confirmSelection.
        this.resultList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        this.resultList.setOnItemClickListener(new ItemClickDispatcher(12, this));

        scanButton.setOnClickListener(new PersonSelectClickListener(this, 4));
        qrButton.setOnClickListener(new PersonSelectClickListener(this, 5));
        if (ServiceLocator.persistentConfig.hasKey(this, "QRCODE_ENABLED")) {
            qrButton.setVisibility(View.VISIBLE);
        } else {
            qrButton.setVisibility(View.GONE);
        }
        // Runs last because it needs the bound views and adapter, and it may finish or open the
        // add screen at once.
        this.loadPurpose();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Stops the background read once the screen is gone.
        this.cancelLoadTask();
    }

    public static final class PersonAdapter
            extends BaseAdapter {
        public ArrayList items;

        @Override
        public final Object getItem(int position) {
            return this.items.get(position);
        }

        @Override
        public final long getItemId(int position) {
            // The row position doubles as the ID.
            return position;
        }

        @Override
        public final int getCount() {
            return this.items.size();
        }

        @Override
        public final View getView(int index, View rowView, ViewGroup parent) {
            TextView display;
            PersonBase target = (PersonBase)this.getItem(index);

            // Reuses a recycled row when given one and inflates only otherwise.
            if (rowView == null) {
                rowView = ViewInflater.inflate(parent, R.layout.row_select_person, parent, false);

            }
            display = rowView.findViewById(R.id.result_text);
            // Row text is the first and last name joined by a space, then " - " and the company.
            String left = StringUtils.join(target.firstname, target.lastname, " ");
            display.setText(StringUtils.join(left, target.company, " - "));
            return rowView;
        }
    }

    /**
     * Reads every row of the query's table on a worker thread and passes them to the owner in
     * batches of about 200 ms, so the list fills while loading.
     */
    public static class PersonLoadTask
            extends AsyncTask<Void, Void, Void> {
        public final frm_person_select owner;
        /**
         * Shared between the worker and UI threads and guarded by synchronizing on itself.
         */
        public final ArrayList pendingBatch = new ArrayList();
        public PersonBase query;

        public PersonLoadTask(frm_person_select owner) {
            this.owner = owner;
        }

        public PersonLoadTask(frm_person_select owner, PersonBase query) {
            this.owner = owner;
            this.query = query;
        }

        @Override
        public Void doInBackground(Void[] param) {
            loadPersons();
            return null;
        }

        @Override
        public void onProgressUpdate(Void[] values) {
            publishPending();
        }

        @Override
        public void onPostExecute(Void result) {
            onLoadFinished();
        }

        /**
         * Returns with no rows if there is no query or table name. Each row becomes a new instance
         * of the query's class created by reflection, so that class needs an accessible
         * no-argument constructor. A reflection failure ends the load with whatever batches were
         * already queued.
         */
        public void loadPersons() {
            String tableName = null;
            if (this.query != null) {
                tableName = this.query.getTableName();
            }
            if (StringUtils.isEmpty(tableName) ) {
                return;
            }
            long batchStartTime = System.nanoTime();
            try {
                ArrayList buffer = new ArrayList();
                SupportSQLiteDatabase db = DatabaseManager.getDatabase(this.owner);
                if (db != null) {
                    PersonBase template = this.query;
                    Class personClass = template.getClass();
                    PersonBase mapping = (PersonBase)personClass.newInstance();
                    Cursor cursor = db.query(tableName);
                    try {
                        if (!isCancelled() && cursor.moveToFirst()) {
                            // Column indexes are resolved once per cursor and reused for every
                            // row.
                            int[] indexes = PersonBase.columnIndexes(cursor);
                            while (!isCancelled() && !cursor.isAfterLast()) {
                                // Hand over the rows read so far every 200 ms
                                if (System.nanoTime() - batchStartTime >= 200000000L) {
                                    queueBatch(buffer);
                                    batchStartTime = System.nanoTime();
                                }
                                PersonBase record = (PersonBase)personClass.newInstance();
                                record.fillFromIndexes(cursor, indexes);
                                buffer.add(record);
                                cursor.moveToNext();
                            }
                            // Flushes the rows read since the last batch.
                            queueBatch(buffer);
                        }
                    } finally {
                        cursor.close();
                    }
                }
            } catch (IllegalAccessException e) {
            }   catch (InstantiationException e) {
            }
        }

        /**
         * Moves the worker's buffer into pendingBatch under the lock, signals the UI thread, then
         * empties the buffer so the worker can reuse it. An empty buffer is ignored.
         */
        public final void queueBatch(ArrayList source) {
            if (source.isEmpty()) {
                return;
            }

            synchronized(this.pendingBatch) {
                this.pendingBatch.addAll(source);
            }
            this.publishProgress(new Void[0]);
            source.clear();
        }

        /**
         * Runs on the UI thread. It drains pendingBatch under the lock and appends the chunk
         * unfiltered to both allPersons and the adapter. Only the first chunk calls
         * refreshResults; for example, a first batch of 120 rows swaps the loading view for the
         * list, and later batches only append.
         */
        public void publishPending() {
            ArrayList chunk = new ArrayList();
            synchronized (this.pendingBatch) {
                chunk.addAll(pendingBatch);
                pendingBatch.clear();
            }
            if (chunk.isEmpty()) {
                return;
            }

            boolean wasEmpty = this.owner.allPersons.isEmpty();
            this.owner.allPersons.addAll(chunk);
            this.owner.resultAdapter.items.addAll(chunk);
            this.owner.resultAdapter.notifyDataSetChanged();
            if (wasEmpty) {
                this.owner.refreshResults();
            }
        }

        /**
         * loadTask is cleared before refreshing so that refreshResults takes the filtering path.
         */
        public void onLoadFinished() {
            this.owner.loadTask = null;
            this.owner.refreshResults();
        }
    }


}
