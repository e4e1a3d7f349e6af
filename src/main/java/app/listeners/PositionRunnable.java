/*
 * Runnable that carries a target, an extra value and a position, with kind choosing how run uses
 * them. Kind 0 focuses the stop field of a tour list row. Kind 1 forwards a result to a profile
 * installer diagnostics callback. Kinds 2 and above post values into the LiveData fields of an
 * element edit callable.
 */
package app.listeners;

import android.view.View;
import android.widget.ListView;

import androidx.profileinstaller.ProfileInstaller;

import com.nortedor.mpost.R;
import com.nortedor.mpost.ui2.frm_add_tour;

import app.campaign2.ElementEditViewModel;

import java.io.Serializable;

public final class PositionRunnable implements Runnable {
    public final int kind;
    public final Object target;
    public final Object extra;
    public final int position;

    public PositionRunnable(Object target, Object extra, int position, int kind) {
        this.kind = kind;
        this.target = target;
        this.extra = extra;
        this.position = position;
    }

    /**
     * Always kind 1: the callback receives position as the result code and data as the payload.
     */
    public PositionRunnable(ProfileInstaller.DiagnosticsCallback source, int position, Serializable data) {
        this.kind = 1;
        this.target = source;
        this.position = position;
        this.extra = data;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0: {
                com.nortedor.mpost.ui2.frm_add_tour.TourStopAdapter tourStopAdapter = (com.nortedor.mpost.ui2.frm_add_tour.TourStopAdapter) this.target;
                tourStopAdapter.getClass();
                ListView listView = (ListView) this.extra;
                // Same row mapping as a list scroll: the position minus the header-adjusted first
                // visible position gives the child index. Rows without a child view are skipped.
                int firstVisiblePosition = listView.getFirstVisiblePosition() - listView.getHeaderViewsCount();
                int childIndex = position - firstVisiblePosition;
                if (childIndex >= 0 && childIndex < listView.getChildCount()) {
                    View findViewById = listView.getChildAt(childIndex).findViewById(R.id.field_Stop);
                    // Focus moves only if the row's stop field is tagged with the adapter's
                    // selected stop.
                    if (findViewById != null && tourStopAdapter.selectedStop.equals(findViewById.getTag())) {
                        findViewById.requestFocus();
                        return;
                    }
                    return;
                }
                return;
            }
            case 1:
                ((ProfileInstaller.DiagnosticsCallback) this.target).onResultReceived(this.position, this.extra);
                return;
            case 2: {
                ElementEditViewModel.ElementEditItemsCallable elementEditItemsCallable = (ElementEditViewModel.ElementEditItemsCallable) this.target;
                // postValue allows these updates from any thread, and LiveData delivers the latest
                // value on the main thread.
                elementEditItemsCallable.commentLive.postValue("zone");
                elementEditItemsCallable.locationLive.postValue((String) this.extra);
                elementEditItemsCallable.sizeLive.postValue(Integer.valueOf(this.position));
                return;
            }
            default: {
                ElementEditViewModel.ElementEditItemsCallable elementEditItemsCallable = (ElementEditViewModel.ElementEditItemsCallable) this.target;
                elementEditItemsCallable.attributeIdsLive.postValue(((ElementEditViewModel.ElementEditData) this.extra).attributeIds);
                elementEditItemsCallable.sizeLive.postValue(Integer.valueOf(this.position));
                return;
            }
        }
    }
}
