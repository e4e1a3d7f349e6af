/*
 * Lets the user pick a guardroom from a list fetched for the current user, narrow it by typed
 * words, and return the choice to the caller as a "GuardroomId" extra with RESULT_OK. startCheck
 * checks the network and then runs LoadGuardroomsTask, which builds a sorted item list in the
 * background and finds the entry matching the current guardroom id. onPostExecute passes the
 * results to onLoadFinished, which either returns a requested id straight away or shows the list
 * through applyFilter. The task keeps a back-reference to the activity that is cleared on cancel
 * and on configuration change, then reattached in onCreate from the retained SavedState.
 * guardrooms holds the full list, adapter.items the filtered view, and selectedItem is shared by
 * filtering, clicks and confirmation.
 */
package com.nortedor.mpost.ui2;

import com.nortedor.mpost.R;

import app.ids.StringIds;
import app.listeners.StatusBarActivity;
import app.sync.AppBootstrap;
import app.sync.SessionManager;
import app.sync.TranslationManager;
import app.util.DataStore;
import app.util.DeviceUtils;
import app.util.ServiceLocator;
import app.util.StringUtils;
import app.view.ViewInflater;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class frm_change_guardroom extends StatusBarActivity {

    /**
     * The one running load, or null; cancelLoading detaches and clears it, and it is carried
     * across configuration changes through SavedState.
     */
    public LoadGuardroomsTask loadTask;
    /**
     * Full sorted list from the last successful load; applyFilter copies it and never changes it.
     */
    public List<GuardroomItem> guardrooms;
    /**
     * Currently highlighted entry; while it is null the confirm button stays hidden.
     */
    public GuardroomItem selectedItem;
    /**
     * Sentinel used by onProgressUpdate to mean no status text change.
     */
    public static final int DEFAULT_FLAG = 0;

    /**
     * Ordered by name, with null names first: comparing a null name with "A" gives -1, and two
     * nulls give 0.
     */
    public static final class GuardroomItem implements Comparable {
        public String id;
        public String name;
        /**
         * Lowercased, normalized name, or "" for a null name; applyFilter matches typed words
         * against it by substring.
         */
        public String searchKey;

        @Override
        public final int compareTo(Object object) {
            String otherName = ((GuardroomItem) object).name;
            if (name == null)
                return otherName == null ? 0 : -1;
            if (otherName == null)
                return 1;
            return name.compareTo(otherName);
        }
    }

    public static final class LoadGuardroomsTask extends AsyncTask<Void, Void, Void> {

        public frm_change_guardroom activity;
        /**
         * Set at the end of doInBackground even after an exception, so onCreate can tell whether
         * results are ready to replay.
         */
        public boolean finished;
        /**
         * Becomes true only when fetchTags returned a list and the whole loop and sort ran without
         * throwing.
         */
        public boolean success;
        /**
         * Stage 1 means loading; onProgressUpdate maps it to the loading text.
         */
        public int progressStage;
        /**
         * Set by startCheck before execution and passed unchanged to onLoadFinished as the failure
         * message.
         */
        public int errorMessageId;
        /**
         * Filled in the background and handed over as is, so this same list becomes the activity's
         * guardrooms.
         */
        public ArrayList items;
        public GuardroomItem current;

        @Override
        public final Void doInBackground(Void... params) {
            // Clearing the list and current first means a rerun never mixes in results from an
            // earlier pass.
            ArrayList guardrooms = this.items;
            guardrooms.clear();
            this.current = null;
            this.progressStage = 1;
            publishProgress();
            try {
                String guardroomId = AppBootstrap.getGuardroomId();
                // A null id becomes "" so the equals call below cannot throw; an item whose own id
                // is null never matches.
                if (guardroomId == null)
                    guardroomId = "";

                List<DataStore.Tag2> source = ServiceLocator.syncInfo.fetchTags(SessionManager.getUserId());
                if (source != null) {

                    for (DataStore.Tag2 item : source) {

                        GuardroomItem guardroom = new GuardroomItem();

                        // A null tag still adds an item, with null id and name, which sorts first
                        // and has an empty searchKey.
                        if (item != null) {
                            guardroom.id = item.id;
                            guardroom.name = item.name;
                        }
                        {
                            String name = guardroom.name;
                            guardroom.searchKey = name != null ? StringUtils.normalize(name.toLowerCase()) : "";
                        }
                        guardrooms.add(guardroom);
                    }

                    // Sorting happens before the id search so current points at an element of the
                    // final, displayed list.
                    Collections.sort(guardrooms);

                    for (GuardroomItem item : (ArrayList<GuardroomItem>) guardrooms) {

                        // If several items share the id, the first in name order is chosen.
                        if (guardroomId.equals(item.id)) {

                            this.current = item;
                            break;
                        }
                    }
                    this.success = true;
                }
            }
            catch (Exception e) {
                // success stays false, so onLoadFinished shows errorMessageId; items may still
                // hold a partial list.
                AppBootstrap.getLogger().severe(e.toString());
            }
            this.finished = true;
            return null;
        }
        @Override
        public final void onPostExecute(Void result) {

            // The activity is null while detached; the results are then picked up in onCreate
            // through the finished flag.
            frm_change_guardroom activity = this.activity;
            if (activity != null)
                activity.onLoadFinished(this.success, this.items, this.current, this.errorMessageId);
        }

        @Override
        public final void onProgressUpdate(Void... values) {

            frm_change_guardroom activity = this.activity;
            if (activity != null) {
                // Any stage other than 1 yields DEFAULT_FLAG, which skips the text update below.
                int resourceId = this.progressStage != 1 ? DEFAULT_FLAG : StringIds.mpost_loading_action;
                if (resourceId != DEFAULT_FLAG)
                    activity.statusSwitcher.setText(TranslationManager.getTranslation(resourceId));
            }
        }

    }

    /**
     * Shows adapter.items, the filtered list, and paints the selected entry grey by identity
     * comparison.
     */
    public final class GuardroomAdapter extends BaseAdapter {
        public ArrayList items;
        public GuardroomItem selected;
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
            // Row ids are just positions, because the filtered list changes with every keystroke.
            return position;
        }
        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            GuardroomItem item = (GuardroomItem) getItem(position);
            // A recycled row is reused and only its text and background are reset below.
            if (convertView == null)
                convertView = ViewInflater.inflate(parent, R.layout.list_item_single, parent, false);
            TextView textView = (TextView) convertView.findViewById(R.id.tvTextView);
            textView.setText(item.name);
            if (this.selected == item)
                textView.setBackgroundColor(0xffc0c0c0);
            else
                textView.setBackgroundResource(R.drawable.d_item_bg);
            return convertView;
        }
    }

    /**
     * Snapshot handed across a configuration change, holding the live task and the panel
     * visibilities so onCreate can restore the screen without reloading.
     */
    public final class SavedState {

        public frm_change_guardroom.LoadGuardroomsTask task;
        public int statusPanelVisibility;
        public int loadingViewVisibility;
        public int listVisibility;
        public int errorPanelVisibility;
        public int progressBarVisibility;
        public List<GuardroomItem> guardrooms;
        public GuardroomItem selectedItem;
        public String searchText;
    }

    public View loadingView;
    public EditText searchField;
    public View confirmButton;
    public ListView guardroomList;
    public View emptyView;
    public View statusPanel;
    public View progressBar;
    public TextSwitcher statusSwitcher;
    public View errorPanel;
    public TextView errorText;
    public GuardroomAdapter adapter;

    /**
     * Each space-separated word of the normalized filter must occur in searchKey: "north gate"
     * keeps an item only if its key contains both "north" and "gate". Doubled spaces give empty
     * words, which the isBlank check skips. The result replaces the adapter's items, then the
     * selection and confirm button are brought in line with it.
     */
    public final void applyFilter() {

        String filter = StringUtils.normalize(this.searchField.getText().toString().trim().toLowerCase());
        ArrayList list = new ArrayList();
        List<GuardroomItem> chosen = this.guardrooms;
        if (chosen != null)
            list.addAll(chosen);
        if (!StringUtils.isBlank(filter) && !list.isEmpty()) {
            String[] words = filter.split(" ");
            int count = words.length;
            for (int i = 0; i < count; i++) {
                if (!StringUtils.isBlank(words[i])) {
                    // Walking backwards lets items be removed without shifting the indices still
                    // to be visited.
                    for (int j = list.size() - 1; j >= 0; j--) {
                        if (!((GuardroomItem) list.get(j)).searchKey.contains(words[i]))
                            list.remove(j);
                    }
                }
                // Once nothing is left, the remaining words cannot change the result.
                if (list.isEmpty())
                    break;
            }
        }
        boolean empty = list.isEmpty();

        this.guardroomList.setVisibility(empty ? View.GONE : View.VISIBLE);
        this.emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
        GuardroomAdapter adapter = this.adapter;
        ArrayList items = adapter.items;
        items.clear();
        items.addAll(list);
        adapter.notifyDataSetChanged();

        // A selection that the filter has hidden is dropped, so the confirm button cannot return
        // an entry that is not shown.
        this.selectedItem = this.selectedItem == null || list.contains(this.selectedItem) ? this.selectedItem : null;

        // A single remaining match is selected automatically, so pressing Enter in the search
        // field confirms it at once.
        if (list.size() == 1)
            this.selectedItem = (GuardroomItem) list.get(0);

        GuardroomAdapter listAdapter = this.adapter;
        GuardroomItem guardroomItem = this.selectedItem;
        // Redraws only when the highlighted item actually changes.
        if (listAdapter.selected != guardroomItem) {
            listAdapter.selected = guardroomItem;
            listAdapter.notifyDataSetChanged();
        }
        this.confirmButton.setVisibility(this.selectedItem == null ? View.GONE : View.VISIBLE);
    }

    /**
     * Does nothing without a selection. Choosing the guardroom that is already current closes the
     * screen without setting a result, so the caller receives no GuardroomId.
     */
    public final void confirmSelection() {

        if (this.selectedItem != null) {

            String actualId = AppBootstrap.getGuardroomId();
            if (actualId == null)
                actualId = "";
            if (!actualId.equals(this.selectedItem.id)) {

                Intent intent = new Intent();
                intent.putExtra("GuardroomId", this.selectedItem.id);
                setResult(RESULT_OK, intent);
            }
            finish();
        }
    }

    /**
     * cancelLoading runs first so the finished task is detached and forgotten and cannot deliver
     * its results a second time.
     */
    public final void onLoadFinished(boolean success, ArrayList allGuardrooms, GuardroomItem preselected, int errorMessageId) {

        cancelLoading();
        if (success) {

            // When this extra names an id, no list is shown: the screen returns that id only if it
            // was among the loaded items and closes either way.
            String savedId = this.savedExtras.getString("CheckAutoSelectGuardroomId");
            if (!StringUtils.isBlank(savedId)) {

                // Auto-select mode: return the requested guardroom if it was loaded, then close
                if (allGuardrooms != null) {

                    for (Object item : allGuardrooms) {

                        if (savedId.equals(((GuardroomItem)item).id)) {
                            Intent intent = new Intent();
                            intent.putExtra("GuardroomId", savedId);
                            setResult(RESULT_OK, intent);
                            break;
                        }
                    }
                }
                finish();
            }
            else {

                // Success path: hides the status panel and hands the loaded list and preselected
                // current guardroom to applyFilter.
                this.statusPanel.setVisibility(View.GONE);
                this.loadingView.setVisibility(View.VISIBLE);
                this.guardroomList.setVisibility(View.VISIBLE);
                this.guardrooms = allGuardrooms;
                this.selectedItem = preselected;
                applyFilter();
            }
        }
        else {
            showError(errorMessageId);
        }
    }

    /**
     * Leaves the status panel showing with the error message in place of the progress bar; the
     * retry button calls startCheck again.
     */
    public final void showError(int message) {

        this.statusPanel.setVisibility(View.VISIBLE);
        this.progressBar.setVisibility(View.GONE);
        this.errorPanel.setVisibility(View.VISIBLE);
        this.loadingView.setVisibility(View.GONE);
        this.errorText.setText(TranslationManager.getTranslation(message));
    }

    /**
     * Cancels any earlier task first so only one task ever points at this activity. Without a
     * network connection it shows an error and starts nothing; otherwise it shows the progress
     * panel and starts a fresh task.
     */
    public final void startCheck() {

        cancelLoading();
        // setCurrentText changes the text without the slide animation.
        this.statusSwitcher.setCurrentText(TranslationManager.getTranslation(StringIds.mpost_initialize_check_internet));
        if (!DeviceUtils.isNetworkConnected(this)) {
            showError(StringIds.mpost_no_internet);
            return;
        }
        this.statusPanel.setVisibility(View.VISIBLE);
        this.progressBar.setVisibility(View.VISIBLE);
        this.errorPanel.setVisibility(View.GONE);
        this.loadingView.setVisibility(View.GONE);
        LoadGuardroomsTask task = new LoadGuardroomsTask();

        task.activity = null;
        task.errorMessageId = StringIds.mpost_loading_error;
        task.items = new ArrayList();
        task.finished = false;
        task.success = false;
        // The back-reference is set before execute so the first progress update can reach the
        // status text.
        task.activity = this;
        this.loadTask = task;
        task.execute();
    }

    /**
     * Detaching comes before cancelling so a callback already queued on the main thread finds a
     * null activity. A finished task is not cancelled, only dropped.
     */
    public final void cancelLoading() {

        LoadGuardroomsTask task = this.loadTask;
        if (task != null) {

            task.activity = null;
            if (!task.finished)
                task.cancel(true);
            this.loadTask = null;
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {

        // Layout is set before super.onCreate is called.
        setContentView(R.layout.frm_change_guardroom);
        super.onCreate(savedInstanceState);
        this.setStatusResource(StringIds.mpost_menu_leftdrawer_changesite);
        featureFlags.reset();
        this.loadingView = findViewById(R.id.loading_view);
        this.searchField = (EditText) findViewById(R.id.searchField);
        this.confirmButton = findViewById(R.id.confirm_button);
        View backButton = findViewById(R.id.back_button);
        this.guardroomList = (ListView) findViewById(R.id.guardroom_list);
        this.emptyView = findViewById(R.id.empty_view);
        this.statusPanel = findViewById(R.id.status_panel);
        this.progressBar = findViewById(R.id.progress_bar);
        this.statusSwitcher = (TextSwitcher) findViewById(R.id.status_text);
        this.errorPanel = findViewById(R.id.error_panel);
        this.errorText = (TextView) findViewById(R.id.error_text);
        Button retryButton = (Button) findViewById(R.id.retry_button);
        this.adapter = new GuardroomAdapter();
        this.adapter.items = new ArrayList();
        this.guardroomList.setAdapter(this.adapter);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                onPopupClick(view);
            }
        });
        this.confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                confirmSelection();
            }
        });

        this.statusSwitcher.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_in_right));
        this.statusSwitcher.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_out_left));
        this.statusSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public final View makeView() {
                TextView tv = new TextView(frm_change_guardroom.this);
                tv.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                tv.setTextAppearance(frm_change_guardroom.this, android.R.style.TextAppearance_Medium);
                tv.setTextColor(0xff495060);
                return tv;
            }
        });

        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                startCheck();
            }
        });
        this.guardroomList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public final void onItemClick(AdapterView<?> adapterView, View view, int index, long id) {

                // The index refers to the filtered adapter list, not the full guardrooms list.
                GuardroomItem guardroomItem = (GuardroomItem) adapter.items.get(index);
                selectedItem = guardroomItem;
                GuardroomAdapter listAdapter = adapter;
                if (listAdapter.selected != guardroomItem) {
                    listAdapter.selected = guardroomItem;
                    listAdapter.notifyDataSetChanged();
                }
                confirmButton.setVisibility(View.VISIBLE);
                DeviceUtils.hideKeyboard(frm_change_guardroom.this, searchField);
                searchField.clearFocus();
            }
        });
        this.searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public final boolean onEditorAction(android.widget.TextView textView, int actionId, KeyEvent keyEvent) {

                boolean consumed = false;
                // Done, Next, or a hardware Enter key all confirm the current selection; IME
                // actions arrive with a null key event, hence the null check.
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT || keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER) {

                    searchField.clearFocus();
                    DeviceUtils.hideKeyboard(frm_change_guardroom.this, searchField);
                    confirmSelection();
                    consumed = true;
                }
                return consumed;
            }
        });

        this.searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public final void afterTextChanged(Editable editable) {
                // Every edit refilters the list.
                applyFilter();
            }
            @Override
            public final void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }
            @Override
            public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }
        });
        // Retained state means a configuration change: the screen is rebuilt from it. Otherwise a
        // load starts only when there is no saved bundle, so a recreation from a bundle alone
        // starts no load.
        SavedState state = (SavedState) getLastCustomNonConfigurationInstance();
        if (state == null) {
            if (savedInstanceState == null)
                startCheck();
        }
        else {

            this.loadTask = state.task;
            this.statusPanel.setVisibility(state.statusPanelVisibility);
            this.loadingView.setVisibility(state.loadingViewVisibility);
            this.guardroomList.setVisibility(state.listVisibility);
            this.errorPanel.setVisibility(state.errorPanelVisibility);
            this.progressBar.setVisibility(state.progressBarVisibility);
            this.guardrooms = state.guardrooms;
            this.selectedItem = state.selectedItem;
            // setText already fires the text watcher and so applyFilter, which copes with a null
            // guardrooms list.
            this.searchField.setText(state.searchText);
            if (this.guardrooms != null)
                applyFilter();
            LoadGuardroomsTask task = this.loadTask;
            if (task != null) {

                // If the task finished while detached, its onPostExecute saw a null activity, so
                // the results are replayed here. onLoadFinished then detaches the task again, so a
                // later onPostExecute cannot repeat the delivery.
                task.activity = this;
                if (task.finished)
                    onLoadFinished(task.success, task.items, task.current, task.errorMessageId);
            }
        }
    }

    @Override
    public final Object onRetainCustomNonConfigurationInstance() {

        // Detached so task callbacks arriving between activities are ignored; onCreate reattaches
        // the task from the returned state.
        if (this.loadTask != null)
            this.loadTask.activity = null;
        SavedState state = new SavedState();
        state.task = this.loadTask;
        state.statusPanelVisibility = this.statusPanel.getVisibility();
        state.loadingViewVisibility = this.loadingView.getVisibility();
        state.listVisibility = this.guardroomList.getVisibility();
        state.errorPanelVisibility = this.errorPanel.getVisibility();
        state.progressBarVisibility = this.progressBar.getVisibility();
        state.guardrooms = this.guardrooms;
        state.selectedItem = this.selectedItem;
        state.searchText = this.searchField.getText().toString();
        return state;
    }

    @Override
    public final void onBackPressed() {
        // Back goes through onPopupClick so a running load is cancelled before the screen closes.
        onPopupClick(null);
    }


    @Override
    public final void onPopupClick(View v) {
        cancelLoading();
        finish();
    }

}
