/*
 * Holds the controls of a message filter popup: a search box, starred-only and important-only
 * checks, newest and oldest sort rows, and apply and cancel buttons. show(...) loads the caller's
 * current settings into the controls, sets applyFilterLiveData to false and makes the popup
 * visible. The user then edits the controls, and apply or cancel sets the LiveData to true or
 * false. The three getters report the controls' current state to a caller reacting to that
 * LiveData.
 */
package com.nortedor.mpost.ui2.messaging.view;

import android.view.View;
import android.widget.CheckedTextView;
import android.widget.RadioButton;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.nortedor.mpost.R;

public class FilterMessagesViewHolder extends PopupViewHolder {

    private final CheckedTextView starredFilterCheck;
    private final CheckedTextView importantFilterCheck;
    private final View sortNewest;
    private final View sortOldest;
    private final RadioButton sortNewestRadio;
    private final RadioButton sortOldestRadio;
    private final View applyButton;
    private final View cancelButton;
    private final View searchBox;
    private final MutableLiveData<Boolean> applyFilterLiveData;

    public FilterMessagesViewHolder(View view) {
        super(view);
        this.view = view;
        this.searchBox = view.findViewById(R.id.search_box);
        this.starredFilterCheck = view.findViewById(R.id.starred_filter);
        this.importantFilterCheck = view.findViewById(R.id.important_filter);
        this.sortNewest = view.findViewById(R.id.messages_sort_newest);
        this.sortOldest = view.findViewById(R.id.messages_sort_oldest);
        this.sortNewestRadio = view.findViewById(R.id.messages_sort_newest_radio_button);
        this.sortOldestRadio = view.findViewById(R.id.messages_sort_oldest_radio_button);
        this.applyButton = view.findViewById(R.id.apply_filters_button);
        this.cancelButton = view.findViewById(R.id.cancel_button);
        // Holds no value until show or one of the buttons sets it.
        this.applyFilterLiveData = new MutableLiveData<>();

        // Runs last because the listeners it installs use the fields assigned above.
        initialize();
    }

    /**
     * Besides wiring the search box, this resets the sort choice to newest.
     */
    public void bind(View.OnClickListener searchOnClickListener) {
        this.searchBox.setOnClickListener(searchOnClickListener);
        toggleSortChecks(true);
    }

    public boolean isSortNewest() {
        return sortNewestRadio.isChecked();
    }

    public boolean showStarredOnly() {
        return this.starredFilterCheck.isChecked();
    }

    public boolean showImportantOnly() {
        return this.importantFilterCheck.isChecked();
    }

    public void show(boolean sortByNewest, boolean showStarredOnly, boolean showImportantOnly) {
        // Clears any earlier apply before the controls are refilled, so only a fresh tap on apply
        // sets true.
        this.applyFilterLiveData.setValue(false);
        this.sortNewestRadio.setChecked(sortByNewest);
        // Skips the check animation so the popup opens already showing the loaded state.
        this.sortNewestRadio.jumpDrawablesToCurrentState();
        this.sortOldestRadio.setChecked(!sortByNewest);
        this.sortOldestRadio.jumpDrawablesToCurrentState();
        this.starredFilterCheck.setChecked(showStarredOnly);
        this.starredFilterCheck.jumpDrawablesToCurrentState();
        this.importantFilterCheck.setChecked(showImportantOnly);
        this.importantFilterCheck.jumpDrawablesToCurrentState();
        view.setVisibility(View.VISIBLE);
    }

    private void initialize() {
        // Each whole row acts as a radio choice, and toggleSortChecks keeps exactly one of the two
        // radios checked.
        sortNewest.setOnClickListener(view -> toggleSortChecks(true));

        sortOldest.setOnClickListener(view -> toggleSortChecks(false));

        // CheckedTextView does not toggle itself on click, so the listener flips it.
        starredFilterCheck.setOnClickListener(view -> starredFilterCheck.setChecked(!starredFilterCheck.isChecked()));

        importantFilterCheck.setOnClickListener(view -> importantFilterCheck.setChecked(!importantFilterCheck.isChecked()));

        applyButton.setOnClickListener(view -> this.applyFilterLiveData.setValue(true));

        // Cancel leaves the checks as the user edited them. The next show call overwrites them
        // with the caller's settings.
        cancelButton.setOnClickListener(view -> this.applyFilterLiveData.setValue(false));
    }

    private void toggleSortChecks(boolean newest) {
        sortNewestRadio.setChecked(newest);
        sortOldestRadio.setChecked(!newest);
    }

    public LiveData<Boolean> getApplyFilterLiveData() {
        return this.applyFilterLiveData;
    }
}
