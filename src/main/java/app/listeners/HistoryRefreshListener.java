package app.listeners;

import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.nortedor.mpost.ui2.frm_ptt_history;

public final class HistoryRefreshListener implements SwipeRefreshLayout.OnRefreshListener, SwipeRefreshLayout.OnChildScrollUpCallback {

    private final frm_ptt_history screen;

    public HistoryRefreshListener(frm_ptt_history fragment) {
        this.screen = fragment;
    }

    @Override
    public boolean canChildScrollUp(SwipeRefreshLayout parent, View child) {
        // True only when the history has entries and the list can still scroll up. An empty
        // adapter always yields false.
        // -1: can the list still scroll up
        return !screen.adapter.isEmpty() && screen.historyList.canScrollVertically(-1);
    }

    @Override
    public void onRefresh() {
        screen.loadHistory(false);
    }
}
