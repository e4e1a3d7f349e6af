/*
 * Holds the logbook event-type filter shown in a bottom sheet. The constructor builds one checkbox
 * item per event type, taking the short list when smbEventTypes is true and the full list
 * otherwise. Callers preset the checks with setEventTypesMask. The view holder shows the same
 * items in a RecyclerView, and its buttons either toggle every item or collect the checked types
 * and pass them to the callback. Check state lives only in the items, so after any bulk change
 * made outside the adapter the view must be told to redraw.
 */
package com.nortedor.mpost.ui2.logbook.widget;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.nortedor.mpost.R;
import com.nortedor.mpost.ui2.logbook.listitem.LogbookCriteriaCheckboxItem;
import com.nortedor.mpost.ui2.recyclerview.MPostRecyclerViewAdapter;
import com.nortedor.widget.BottomSheetViewHolder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class LogbookCriteria {

    private static final String[] ALL_EVENTTYPES = {
            "ShiftStart",
            "ShiftEnd",
            "VisitorIn",
            "VisitorOut",
            "KeyIn",
            "KeyOut",
            "TourStart",
            "TourEnd",
            "PostStart",
            "PostEnd",
            "BreakStart",
            "BreakEnd",
            "XRayStart",
            "XRayEnd",
            "Report",
            "Phone",
            "Information",
            "Incident",
            "Alerts",
            "RoundIncident",
            "StartMission",
            "EndMission",
            "BreakWaived" };

    /**
     * Used when the constructor's smbEventTypes flag is true; every entry here also appears in
     * ALL_EVENTTYPES.
     */
    private static final String[] SMB_EVENTTYPES = {
            "ShiftStart",
            "ShiftEnd",
            "TourStart",
            "TourEnd",
            "Report",
            "Information",
            "Alerts",
            "RoundIncident"
    };

    private final Callback callback;

    /**
     * Order follows whichever array the constructor chose, and the view holder passes this list to
     * its adapter, so rows and items share the same positions.
     */
    private final List<LogbookCriteriaCheckboxItem> checkboxItems;

    public LogbookCriteria(Callback callback, boolean smbEventTypes) {
        this.callback = callback;
        checkboxItems = new ArrayList<>();
        for (String eventType : smbEventTypes ? SMB_EVENTTYPES : ALL_EVENTTYPES) {
            checkboxItems.add(new LogbookCriteriaCheckboxItem(eventType));
        }
    }

    /**
     * Each item not named in the collection is unchecked, so an empty collection clears every box,
     * and names that match no item are ignored. For example, with the short list, {"Report",
     * "KeyIn"} checks only Report. The adapter is not refreshed here.
     */
    public void setEventTypesMask(Collection<String> eventTypes) {
        for (LogbookCriteriaCheckboxItem checkboxItem : checkboxItems) {
            checkboxItem.setChecked(eventTypes.contains(checkboxItem.getEventType()));
        }
    }

    /**
     * Reads the current check states into a HashSet, so list order is not kept. If nothing is
     * checked, the callback still runs with an empty set. This is reached only through the apply
     * button bound in the view holder.
     */
    private void applyTypeMask() {
        Set<String> eventTypes = new HashSet<>();
        for (LogbookCriteriaCheckboxItem checkboxItem : checkboxItems) {
            if (checkboxItem.isChecked()) {
                eventTypes.add(checkboxItem.getEventType());
            }
        }
        callback.onApplyCriteria(eventTypes);
    }

    /**
     * Only changes item state; a visible list must be redrawn afterwards, as the select-all button
     * handler does with notifyDataSetChanged.
     */
    public void selectAll() {
        for (LogbookCriteriaCheckboxItem checkboxItem : checkboxItems) {
            checkboxItem.setChecked(true);
        }
    }

    public void unselectAll() {
        for (LogbookCriteriaCheckboxItem checkboxItem : checkboxItems) {
            checkboxItem.setChecked(false);
        }

    }

    public interface Callback {
        void onApplyCriteria(Collection<String> eventTypes);
    }

    public static class LogbookCriteriaViewHolder extends BottomSheetViewHolder<LogbookCriteria> {

        private final RecyclerView recyclerView;
        private final View applyButton;
        private final View cancelButton;
        private final View selectAllButton;
        private final View unselectAllButton;

        private final MPostRecyclerViewAdapter<LogbookCriteriaCheckboxItem, LogbookCriteriaCheckboxItem.CheckboxItemViewHolder> adapter;

        public LogbookCriteriaViewHolder(View view) {
            super(view);
            recyclerView = view.findViewById(R.id.recyclerview);
            applyButton = view.findViewById(R.id.apply_button);
            cancelButton = view.findViewById(R.id.cancel_button);
            selectAllButton = view.findViewById(R.id.select_all_button);
            unselectAllButton = view.findViewById(R.id.unselect_all_button);

            adapter = new MPostRecyclerViewAdapter<LogbookCriteriaCheckboxItem, LogbookCriteriaCheckboxItem.CheckboxItemViewHolder>(getContext()) {
                @NonNull
                @Override
                public LogbookCriteriaCheckboxItem.CheckboxItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                    return new LogbookCriteriaCheckboxItem.CheckboxItemViewHolder(getInflater().inflate(R.layout.ui2_listrow_checkbox_item, parent, false));
                }
            };
            recyclerView.setAdapter(adapter);
            recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));
            // When the sheet hides, the list scrolls back to the top so the next opening starts at
            // the first event type; check states are left as they are.
            addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                @Override
                public void onStateChanged(@NonNull View bottomSheet, int newState) {
                    if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                        recyclerView.scrollToPosition(0);
                    }
                }

                @Override
                public void onSlide(@NonNull View bottomSheet, float slideOffset) {

                }
            });
        }

        @Override
        public void bind(LogbookCriteria presenter) {
            // bind may run more than once. The listeners are replaced each time and capture the
            // presenter passed in, so the buttons always act on the latest one.
            adapter.setListData(presenter.checkboxItems);
            applyButton.setOnClickListener(v -> presenter.applyTypeMask());
            // Cancel only hides the sheet. Boxes toggled before cancelling stay toggled in the
            // items, because nothing here restores them.
            cancelButton.setOnClickListener(v -> setState(BottomSheetBehavior.STATE_HIDDEN));
            selectAllButton.setOnClickListener(v -> {
                presenter.selectAll();
                adapter.notifyDataSetChanged();
            });
            unselectAllButton.setOnClickListener(v -> {
                presenter.unselectAll();
                adapter.notifyDataSetChanged();
            });
        }
    }
}
