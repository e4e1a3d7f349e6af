/*
 * Builds the list of checkable event types shown in the logbook's event-type bottom sheet, and the
 * view holder that displays it. The constructor turns either the short or the full name table into
 * one CheckableItem per name. bind hands that list to a SheetItemAdapter, and
 * SelectAllClickListener later flips the same items' checked flags and redraws. Hiding the sheet
 * resets its scroll to the top.
 */
package app.logbook3;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.listitems.CheckableItem;
import com.nortedor.widget.BottomSheetViewHolder;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.util.ArrayList;

public final class EventTypeAdapter {
    /**
     * Full table of 23 event type codes, used when shortList is false; the order here is the row
     * order in the sheet.
     */
    public static final String[] ALL_EVENT_TYPES = {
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
            "BreakWaived"
    };

    /**
     * Eight-code subset used when shortList is true; every entry also appears in ALL_EVENT_TYPES.
     */
    public static final String[] SHORT_EVENT_TYPES = {
            "ShiftStart",
            "ShiftEnd",
            "TourStart",
            "TourEnd",
            "Report",
            "Information",
            "Alerts",
            "RoundIncident"
    };

    public interface Listener {
    }

    /**
     * Declared as Listener while the constructor takes a LogbookCallback, so that type must
     * implement Listener for the assignment to compile.
     */
    public final EventTypeAdapter.Listener listener;
    /**
     * One item per code of the chosen table, in table order; SelectAllClickListener changes these
     * items' flags directly.
     */
    public final ArrayList<CheckableItem> items;

    public EventTypeAdapter(LogbookCallback listener, boolean shortList) {
        super();
        this.listener = listener;
        this.items = new ArrayList();
        // Example: shortList true yields 8 items starting with ShiftStart; false yields 23 items
        // ending with BreakWaived.
        String[] eventTypes = shortList ? SHORT_EVENT_TYPES : ALL_EVENT_TYPES;
        int length = eventTypes.length;

        for (int count = 0; count < length; ++count) {
            String eventType = eventTypes[count];
            this.items.add(new CheckableItem(eventType));
        }

    }

    public static final class SheetHolder extends BottomSheetViewHolder<EventTypeAdapter> {
        public final SheetItemAdapter adapter;
        public final RecyclerView recyclerView;
        public final View footerView;
        public final View selectAllView;
        public final View clearView;
        public final View headerView;

        @SuppressLint({"ClickableViewAccessibility"})
        public SheetHolder(View root) {
            super(root);
            this.recyclerView = (RecyclerView) root.findViewById(2131232011);
            this.selectAllView = root.findViewById(2131230843);
            this.clearView = root.findViewById(2131230937);
            this.headerView = root.findViewById(2131232128);
            this.footerView = root.findViewById(2131232490);
            Context context = root.getContext();
            this.adapter = new SheetItemAdapter(context);
            this.recyclerView.setAdapter(this.adapter);
            root.getContext();
            // A vertical, non-reversed layout, so the first event type sits at the top.
            this.recyclerView.setLayoutManager(new LinearLayoutManager(root.getContext(), 1, false));

            BottomSheetBehavior.BottomSheetCallback callback = new BottomSheetBehavior.BottomSheetCallback() {
                @Override
                public void onSlide(View bottomSheet, float slideOffset) {
                }

                @Override
                public void onStateChanged(View bottomSheet, int state) {
                    // 5: the sheet has been hidden
                    if (state == 5) {
                        // When the sheet is reopened it starts at the first event type rather than
                        // where the user left off.
                        SheetHolder.this.recyclerView.scrollToPosition(0);
                    }

                }
            };
            addBottomSheetCallback(callback);

        }

        @Override
        public final void bind(EventTypeAdapter model) {
            this.adapter.setItems(model.items);
        }

    }
}
