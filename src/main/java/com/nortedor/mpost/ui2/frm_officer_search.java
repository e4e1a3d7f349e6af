/*
 * Lets the user search officers on the server by a text query, pick one result row and return its
 * user id to the caller as "UserID" with RESULT_OK. search checks the query and the connectivity,
 * then runs an OfficerLookupTask whose result reaches showResults only while the task's owner
 * field points at this activity. The loading, error and results panels, plus a view shown only
 * while a row is selected, are switched by hand on each state change. Across a configuration
 * change, a SavedState carries the running task, those four visibilities, the list and the
 * selection to the new instance, and onCreate reattaches them.
 */
package com.nortedor.mpost.ui2;

import app.view.ViewInflater;
import app.db.DatabaseManager;
import app.ids.StringIds;
import app.listeners.StatusBarActivity;
import app.model4.ApplicationUser;
import app.sync.AppBootstrap;
import app.sync.TranslationManager;
import app.util.DeviceUtils;
import app.util.StringUtils;
import app.model3.UserSearchItem;
import net.valnelor.api.QualityApi;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class frm_officer_search
extends StatusBarActivity {
    public static final int NO_SELECTION = 0;
    public View errorView;
    public TextView errorText;
    public OfficerAdapter adapter;
    /**
     * The lookup in flight, or null. cancelSearch detaches and clears it.
     */
    public OfficerLookupTask searchTask;
    public EditText searchEdit;
    public View searchButton;
    public ListView resultList;
    public View loadingView;
    public View resultsView;
    /**
     * Visible only while a row is selected, as set by the row click listener and by the restore in
     * onCreate.
     */
    public View progressView;
    public View selectButton;


    /**
     * Runs one server query for query. search fills its fields before execute, and they are read
     * back by showResults, or by onCreate after a recreation.
     */
    public final class OfficerLookupTask
    extends AsyncTask<Void, Void, Void> {
        /**
         * String id that showResults translates and shows when found stays false.
         */
        public int errorResId;
        /**
         * Set at the end of every background run. A done task is not cancelled, and after a
         * recreation its stored result is shown directly.
         */
        public boolean done;
        /**
         * True only when fetchUsers returned a non-null list, even an empty one. A null context, a
         * null reply or an exception all leave it false.
         */
        public boolean found;
        /**
         * Null while detached. onPostExecute then drops the result instead of updating an activity
         * that no longer shows it.
         */
        public frm_officer_search owner;
        public ArrayList<UserSearchItem> results;
        public String query;


        public OfficerLookupTask() {
        }

        @Override
        public final Void doInBackground(Void[] nothing) {
            ArrayList<UserSearchItem> found = this.results;
            found.clear();
            // With no application context, no request is made and the task ends with found false,
            // so the loading error is shown.
            Context context = AppBootstrap.appContext;
            if (context != null) {
                try {
                    ArrayList<UserSearchItem> userItems = QualityApi.fetchUsers(context, this.query);
                    if (userItems != null) {
                        found.addAll(userItems);
                        this.found = true;
                    }
                }
                catch (Exception e) {
                    // Errors are logged and become the not-found result; they are not propagated.
                    AppBootstrap.getLogger().severe(e.toString());
                }
            }
            this.done = true;
            return null;
        }

        @Override
        public final void onPostExecute(Void v) {
            // The owner is read at delivery time, so a task detached by cancelSearch or by a
            // recreation still finishes but updates nothing.
            frm_officer_search owner = this.owner;
            if (owner != null) {
                boolean found = this.found;
                ArrayList<UserSearchItem> items = this.results;
                int errorResId = this.errorResId;
                owner.showResults(found, items, errorResId);
            }
        }
    }

    /**
     * Lists search results and tracks one selected item by identity. getItemId is simply the
     * position.
     */
    public static final class OfficerAdapter
    extends BaseAdapter {
        public ArrayList<UserSearchItem> items;
        public frm_officer_search owner;
        public UserSearchItem selected;


        @Override
        public final int getCount() {
            return this.items.size();
        }

        @Override
        public final Object getItem(int position) {
            return this.items.get(position);
        }

        @Override
        public final long getItemId(int position) {
            return position;
        }

        @Override
        public final View getView(int position, View view, ViewGroup parent) {
            UserSearchItem item = (UserSearchItem)this.getItem(position);
            if (view == null) {
                // Reuses the row view the list passes in and inflates the row layout only when
                // there is none.
                view = ViewInflater.inflate(parent, 2131427778, parent, false);
            }
            TextView nameView = (TextView)view.findViewById(2131232119);
            // The row text is built from lastname followed by firstname, with a space as
            // separator.
            String fullName = StringUtils.join(item.lastname, item.firstname, " ");
            nameView.setText(fullName);
            // Compared by reference, so only the exact item object chosen is highlighted; an equal
            // copy would not be.
            if (this.selected == item) {
                nameView.setBackgroundColor(-4144960);
            } else {
                nameView.setBackgroundResource(2131165739);
            }
            return view;
        }

        /**
         * Replaces the contents in place, so the list object the adapter holds stays the same. It
         * always clears the selection, and null just empties the list.
         */
        public final void setItems(List<UserSearchItem> list) {
            this.items.clear();
            this.selected = null;
            if (list != null) {
                this.items.addAll(list);
            }
            this.notifyDataSetChanged();
        }
    }

    /**
     * What onRetainCustomNonConfigurationInstance hands across a recreation: the running task, the four panel visibilities,
     * and the adapter's list and selection.
     */
    public static final class SavedState {
        public OfficerLookupTask task;
        public int progressVisibility;
        public int loadingVisibility;
        public int resultsVisibility;
        public int errorVisibility;
        public ArrayList<UserSearchItem> items;
        public UserSearchItem selected;
    }

    @Override
    public final void onPopupClick(View v) {
        this.cancelSearch();
        this.finish();
    }

    /**
     * Each call drops the previous lookup and result list before deciding what to show, so a late
     * reply from an older query cannot overwrite the new state.
     */
    public final void search() {
        this.cancelSearch();
        this.adapter.setItems(null);
        this.progressView.setVisibility(View.GONE);
        String trimmedText = ViewInflater.getTrimmedText(this.searchEdit);
        boolean blank = StringUtils.isBlank(trimmedText);
        // A blank query shows the empty results panel without contacting the server.
        if (blank) {
            this.loadingView.setVisibility(View.GONE);
            this.errorView.setVisibility(View.GONE);
            this.resultsView.setVisibility(View.VISIBLE);
            return;
        }
        this.loadingView.setVisibility(View.VISIBLE);
        this.errorView.setVisibility(View.GONE);
        this.resultsView.setVisibility(View.GONE);
        this.cancelSearch();
        // An offline search stops here with the no-internet text and starts no task.
        if (!DeviceUtils.isNetworkConnected(this)) {
            int errorResId = StringIds.mpost_no_internet;
            this.loadingView.setVisibility(View.GONE);
            this.errorView.setVisibility(View.VISIBLE);
            this.resultsView.setVisibility(View.GONE);
            String errorText = TranslationManager.getTranslation(errorResId);
            this.errorText.setText(errorText);
            return;
        }
        this.loadingView.setVisibility(View.VISIBLE);
        this.errorView.setVisibility(View.GONE);
        this.resultsView.setVisibility(View.GONE);
        // A new task each time, since an AsyncTask can run only once. Its fields are set before
        // execute, so the background thread sees them.
        OfficerLookupTask task = new OfficerLookupTask();
        task.results = new ArrayList<>();
        task.errorResId = StringIds.mpost_loading_error;
        task.query = trimmedText;
        task.found = false;
        task.done = false;
        task.owner = this;
        this.searchTask = task;
        this.searchTask.execute(new Void[]{});
    }

    /**
     * Both the task's onPostExecute and onCreate after a recreation land here. cancelSearch first
     * detaches and clears the finished task, so later cancels ignore it.
     */
    public final void showResults(boolean success, List<UserSearchItem> results, int errorResId) {
        this.cancelSearch();
        if (success) {
            this.loadingView.setVisibility(View.GONE);
            this.resultsView.setVisibility(View.VISIBLE);
            this.resultList.setVisibility(View.VISIBLE);
            this.adapter.setItems(results);
        } else {
            this.loadingView.setVisibility(View.GONE);
            this.errorView.setVisibility(View.VISIBLE);
            this.resultsView.setVisibility(View.GONE);
            String errorText = TranslationManager.getTranslation(errorResId);
            this.errorText.setText(errorText);
        }
    }

    /**
     * Detaching before the cancel means a task that finishes anyway delivers nothing. A done task
     * is not cancelled because it has nothing left to stop.
     */
    public final void cancelSearch() {
        OfficerLookupTask task = this.searchTask;
        if (task != null) {
            task.owner = null;
            if (!task.done) {
                task.cancel(true);
            }
            this.searchTask = null;
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        this.setContentView(2131427550);
        super.onCreate(savedInstanceState);
        this.setStatusResource(StringIds.mpost_officer_select_title);
        this.progressView = this.findViewById(2131231350);
        this.selectButton = this.findViewById(2131230917);
        this.searchEdit = (EditText)this.findViewById(2131232116);
        this.errorView = this.findViewById(2131231534);
        this.errorText = (TextView)this.findViewById(2131231536);
        this.searchButton = this.findViewById(2131231540);
        this.loadingView = this.findViewById(2131231537);
        this.resultsView = this.findViewById(2131232136);
        this.resultList = (ListView)this.findViewById(2131231517);
        OfficerAdapter officerAdapter = new OfficerAdapter();
        officerAdapter.items = new ArrayList<>();
        officerAdapter.owner = this;
        this.adapter = officerAdapter;
        this.resultList.setAdapter(officerAdapter);
        class SearchClickListener
        implements View.OnClickListener {
            @Override
            public final void onClick(View v) {
                frm_officer_search.this.search();
            }
        }

        this.searchButton.setOnClickListener(new SearchClickListener());
        class SearchActionListener
        implements TextView.OnEditorActionListener {
            @Override
            public final boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                boolean handled = false;
                // keyEvent is null for plain IME actions. Returning true consumes the event.
                boolean isSearchAction = actionId == EditorInfo.IME_ACTION_SEARCH || (keyEvent != null ? keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER : false);
                if (isSearchAction) {
                    DeviceUtils.hideKeyboard(frm_officer_search.this, textView);
                    frm_officer_search.this.search();
                    handled = true;
                }
                return handled;
            }
        }

        this.searchEdit.setOnEditorActionListener(new SearchActionListener());
        class SelectClickListener
        implements View.OnClickListener {
            @Override
            public final void onClick(View v) {
                // With no row selected, the button does nothing and the screen stays open.
                UserSearchItem selected = frm_officer_search.this.adapter.selected;
                if (selected != null) {
                    // Makes sure a local ApplicationUser exists for the chosen id, creating it
                    // from the search item's names and login when it is missing, before handing
                    // the id back.
                    ApplicationUser user = DatabaseManager.findById(frm_officer_search.this, ApplicationUser.class, selected.userId);
                    if (user == null) {
                        ApplicationUser newUser = new ApplicationUser(selected.userId);
                        newUser.firstname = selected.firstname;
                        newUser.lastname = selected.lastname;
                        newUser.login = selected.login;
                        DatabaseManager.save(frm_officer_search.this, newUser, true);
                    }
                    Intent intent = new Intent();
                    intent.putExtra("UserID", selected.userId);
                    frm_officer_search.this.setResult(RESULT_OK, intent);
                    frm_officer_search.this.finish();
                }
            }
        }

        this.selectButton.setOnClickListener(new SelectClickListener());
        class ResultClickListener
        implements AdapterView.OnItemClickListener {
            @Override
            public final void onItemClick(AdapterView<?> view, View v, int position, long id) {
                // Tapping the row that is already selected changes nothing. Tapping another row
                // moves the highlight and shows the selection-only view.
                UserSearchItem item = frm_officer_search.this.adapter.items.get(position);
                OfficerAdapter adapter = frm_officer_search.this.adapter;
                if (adapter.selected != item) {
                    adapter.selected = item;
                    frm_officer_search owner = adapter.owner;
                    int visibility = owner.adapter.selected != null ? View.VISIBLE : View.GONE;
                    owner.progressView.setVisibility(visibility);
                    adapter.notifyDataSetChanged();
                }
            }
        }

        this.resultList.setOnItemClickListener(new ResultClickListener());
        // Non-null only when this instance replaces one recreated for a configuration change.
        SavedState result = (SavedState)this.getLastCustomNonConfigurationInstance();
        if (result == null) {
            // A fresh start shows the empty results panel. When the system restored state without
            // a retained object, the views are not touched here.
            if (savedInstanceState == null) {
                this.progressView.setVisibility(View.GONE);
                this.errorView.setVisibility(View.GONE);
                this.loadingView.setVisibility(View.GONE);
                this.resultsView.setVisibility(View.VISIBLE);
                this.adapter.setItems(null);
            }
        } else {
            this.searchTask = result.task;
            this.progressView.setVisibility(result.progressVisibility);
            this.loadingView.setVisibility(result.loadingVisibility);
            this.resultsView.setVisibility(result.resultsVisibility);
            this.errorView.setVisibility(result.errorVisibility);
            // setItems clears the selection, so it is restored afterwards, and the selection-only
            // view follows the restored value.
            this.adapter.setItems(result.items);
            OfficerAdapter restoredAdapter = this.adapter;
            UserSearchItem selected = result.selected;
            if (restoredAdapter.selected != selected) {
                restoredAdapter.selected = selected;
                frm_officer_search owner = restoredAdapter.owner;
                int visibility = owner.adapter.selected == null ? View.GONE : View.VISIBLE;
                owner.progressView.setVisibility(visibility);
                restoredAdapter.notifyDataSetChanged();
            }
            // Reattach a search that survived the configuration change.
            OfficerLookupTask task = this.searchTask;
            if (task != null) {
                task.owner = this;
                // A task that finished while detached had its onPostExecute dropped, so its stored
                // result is shown here. A task still running will deliver to this instance.
                if (task.done) {
                    this.showResults(task.found, task.results, task.errorResId);
                }
            }
        }
    }

    @Override
    public final Object onRetainCustomNonConfigurationInstance() {
        // Detached first, so a result that completes during the recreation stays in the task
        // instead of reaching the old activity.
        OfficerLookupTask task = this.searchTask;
        if (task != null) {
            task.owner = null;
        }
        SavedState savedState = new SavedState();
        savedState.task = this.searchTask;
        savedState.progressVisibility = this.progressView.getVisibility();
        savedState.loadingVisibility = this.loadingView.getVisibility();
        savedState.resultsVisibility = this.resultsView.getVisibility();
        savedState.errorVisibility = this.errorView.getVisibility();
        OfficerAdapter adapter = this.adapter;
        savedState.selected = adapter.selected;
        // The adapter's own list is handed over, and the new adapter copies it into its own list
        // in setItems.
        savedState.items = adapter.items;
        return savedState;
    }

    @Override
    public final void onBackPressed() {
        this.onPopupClick(null);
    }

}
