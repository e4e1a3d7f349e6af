/*
 * Backs a bottom sheet for choosing one guardroom. load reads the stored guardroom id and all
 * guardroom records, then builds one item per guardroom with the stored one marked as selected. It
 * must run before the view holder binds, since bind reads guardroomItems. Clicking a different row
 * updates the selection on every item and runs onGuardroomSelected, which bind sets to redraw the
 * adapter. Apply sends the current id to the callback, and the selection stays in the selector
 * while the adapter's rows are dropped on hide.
 */
package com.nortedor.mpost.ui2.logbook.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.nortedor.mpost.R;
import com.nortedor.mpost.business.LogbookPreferenceManager;
import com.nortedor.mpost.dataaccess.DataContext;
import com.nortedor.mpost.dataaccess.dom.LogbookGuardroomDAE;
import com.nortedor.mpost.ui2.logbook.listitem.LogbookGuardroomItem;
import com.nortedor.mpost.ui2.recyclerview.MPostRecyclerViewAdapter;
import com.nortedor.widget.BottomSheetViewHolder;

import java.util.ArrayList;
import java.util.List;

public class LogbookGuardroomSelector {

    private final Callback callback;
    private List<LogbookGuardroomItem> guardroomItems;
    private String selectedGuardroomId;
    /**
     * Set by the view holder's bind so that row clicks can redraw the list after the selection
     * changes.
     */
    private Runnable onGuardroomSelected;

    public LogbookGuardroomSelector(Callback callback) {
        this.callback = callback;
    }

    public void load(@NonNull Context context) {
        // The stored id is read first because getGuardroomItems compares each guardroom id against
        // it.
        selectedGuardroomId = getCurrentGuardroomId(context);
        guardroomItems = getGuardroomItems(getGuardrooms(context));
    }

    private List<LogbookGuardroomItem> getGuardroomItems(List<LogbookGuardroomDAE> guardrooms) {
        List<LogbookGuardroomItem> res = new ArrayList<>();
        for (LogbookGuardroomDAE guardroom : guardrooms) {
            // The comparison calls equals on selectedGuardroomId, so load must have set it to a
            // non-null value before this point.
            res.add(new LogbookGuardroomItem(guardroom.getId(), guardroom.getName(), selectedGuardroomId.equals(guardroom.getId()), () -> {
                // Clicking the row that is already selected does nothing, which avoids a needless
                // redraw.
                if (!selectedGuardroomId.equals(guardroom.getId())) {
                    setSelectedGuardroomId(guardroom.getId());
                    onGuardroomSelected.run();
                }
            }));
        }

        return res;
    }

    /**
     * With items A, B and C and the id "B", only B ends up selected. An id that matches no item
     * leaves every item unselected but is still stored, and it is what apply would send.
     * guardroomItems must already be loaded.
     */
    public void setSelectedGuardroomId(String guardroomId) {
        selectedGuardroomId = guardroomId;
        for (LogbookGuardroomItem guardroomItem : guardroomItems) {
            guardroomItem.setSelected(guardroomItem.getId().equals(guardroomId));
        }
    }

    private List<LogbookGuardroomDAE> getGuardrooms(Context context) {
        return DataContext.findAll(context, LogbookGuardroomDAE.class);
    }

    private String getCurrentGuardroomId(Context context) {
        return LogbookPreferenceManager.getStringPreference(context, "GuardroomID");
    }

    public interface Callback {
        void onSelectGuardroom(String guardroomId);
    }

    public static class LogbookGuardroomSelectorViewHolder extends BottomSheetViewHolder<LogbookGuardroomSelector> {

        private final View applyButton;
        private final View cancelButton;
        private final RecyclerView recyclerView;

        private final MPostRecyclerViewAdapter<LogbookGuardroomItem, LogbookGuardroomItem.GuardroomItemViewHolder> adapter;

        public LogbookGuardroomSelectorViewHolder(View view) {
            super(view);
            applyButton = view.findViewById(R.id.apply_button);
            cancelButton = view.findViewById(R.id.cancel_button);
            recyclerView = view.findViewById(R.id.recyclerview);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

            adapter = new MPostRecyclerViewAdapter<LogbookGuardroomItem, LogbookGuardroomItem.GuardroomItemViewHolder>(getContext()) {
                @NonNull
                @Override
                public LogbookGuardroomItem.GuardroomItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                    return new LogbookGuardroomItem.GuardroomItemViewHolder(getInflater().inflate(R.layout.ui2_listrow_logbook_guardroom, parent, false));
                }
            };
            recyclerView.setAdapter(adapter);
            addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                @Override
                public void onStateChanged(@NonNull View bottomSheet, int newState) {
                    // Emptying the adapter drops the old rows. The selector's own list and
                    // selection are untouched, so the next bind shows them again.
                    if (newState == BottomSheetBehavior.STATE_HIDDEN)
                        adapter.setListData(new ArrayList<>(0));
                }

                @Override
                public void onSlide(@NonNull View bottomSheet, float slideOffset) {

                }
            });
        }

        @Override
        public void bind(LogbookGuardroomSelector selector) {
            // Sends the selection as it is at the moment of the click, which is the stored
            // preference if the user changed nothing.
            applyButton.setOnClickListener(v -> selector.callback.onSelectGuardroom(selector.selectedGuardroomId));
            cancelButton.setOnClickListener(v -> setState(BottomSheetBehavior.STATE_HIDDEN));
            adapter.setListData(selector.guardroomItems);
            // Hooking the refresh here makes a row click redraw every row, so the old selection is
            // cleared from view as the new one appears.
            selector.onGuardroomSelected = adapter::notifyDataSetChanged;

        }
    }
}
