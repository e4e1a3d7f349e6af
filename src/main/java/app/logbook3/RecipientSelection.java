/*
 * Holds the state of the logbook's guardroom bottom sheet, plus the holder that shows it. A
 * RecipientSelection carries the listener, the guardroom rows and the chosen guardroomId.
 * RecipientHolder.bind displays the rows, wires the sheet's two buttons to ActionClickListener
 * codes 1 and 2, and leaves onDone pointing at its adapter's refresh.
 */
package app.logbook3;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nortedor.widget.BottomSheetViewHolder;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.util.ArrayList;

public final class RecipientSelection {
    public interface Listener {
    }

    /**
     * Must be a LogbookCallback at runtime, since ActionClickListener code 1 casts it to reach the
     * logbook fragment.
     */
    public final Listener listener;
    public ArrayList items;
    /**
     * Read by ActionClickListener code 1 and posted under GuardroomID; it is null until something
     * assigns it.
     */
    public String guardroomId;
    /**
     * Null until bind runs; after that, running it refreshes the sheet's adapter.
     */
    public Runnable onDone;

    public RecipientSelection(LogbookCallback listener) {
        super();
        this.listener = listener;
    }

    public static final class RecipientHolder extends BottomSheetViewHolder<RecipientSelection> {
        public final RecipientAdapter adapter;
        public final View selectAllView;
        public final View clearView;

        @SuppressLint({"ClickableViewAccessibility"})
        public RecipientHolder(View root) {
            super(root);
            View nameView = root.findViewById(2131230843);
            this.selectAllView = nameView;
            View actionsView = root.findViewById(2131230937);
            this.clearView = actionsView;
            RecyclerView recyclerView = root.findViewById(2131232011);
            root.getContext();
            recyclerView.setLayoutManager(new LinearLayoutManager(root.getContext(), 1, false));
            Context context = root.getContext();
            this.adapter = new RecipientAdapter(context);
            recyclerView.setAdapter(this.adapter);

            BottomSheetBehavior.BottomSheetCallback callback = new BottomSheetBehavior.BottomSheetCallback() {

                @Override
                public void onSlide(View bottomSheet, float slideOffset) {
                }

                @Override
                public void onStateChanged(View bottomSheet, int state) {
                    // 5: the sheet has been hidden, so its list is emptied
                    if (state == 5) {
                        // A hidden sheet holds no rows; the next bind supplies them again from the
                        // model.
                        RecipientHolder.this.adapter.setItems(new ArrayList(0));
                    }

                }
            };
            addBottomSheetCallback(callback);

        }

        /**
         * Shows the selection's guardrooms: the select-all view applies the checked guardroom, the
         * clear view hides the sheet, and a changed check redraws the rows.
         */
        @Override
        public final void bind(RecipientSelection model) {
            this.adapter.setItems(model.items);
            this.selectAllView.setOnClickListener(new ActionClickListener(1, model));
            this.clearView.setOnClickListener(new ActionClickListener(2, this));
            model.onDone = this.adapter::refresh;
        }

    }
}
