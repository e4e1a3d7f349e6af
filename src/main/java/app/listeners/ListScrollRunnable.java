/*
 * Scrolls a list so the row at a given adapter position sits vertically centred. Mode 0 acts only
 * when that row already has a child view. Any other mode also requires the list to be shown; when
 * the row has no child view, it jumps there with setSelection instead.
 */
package app.listeners;

import android.view.View;
import android.widget.ListView;

import com.nortedor.mpost.ui2.frm_course_main;

public final class ListScrollRunnable implements Runnable {
    public final ListView list;
    public final int mode;
    public final int position;

    public ListScrollRunnable(ListView listView, int position, int mode) {
        this.mode = mode;
        this.list = listView;
        this.position = position;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.mode) {
            case 0: {
                ListView listView = this.list;
                // Maps the adapter position to a child index. With position 10, first visible
                // position 7 and one header, the index is 10 - (7 - 1) = 4.
                int childIndex = position - (listView.getFirstVisiblePosition() - listView.getHeaderViewsCount());
                if (childIndex >= 0 && childIndex < listView.getChildCount()) {
                    View childAt = listView.getChildAt(childIndex);
                    int listHeight = listView.getHeight();
                    int rowHeight = childAt.getHeight();
                    // A row taller than the list is clamped to the list height, so the top offset
                    // never goes negative. A 300-pixel row in an 800-pixel list gets offset (800 -
                    // 300) / 2 = 250.
                    if (rowHeight > listHeight) {
                        rowHeight = listHeight;
                    }
                    listView.setSelectionFromTop(position, (listHeight - rowHeight) / 2);
                    return;
                }
                return;
            }
            default: {
                ListView listView = this.list;
                if (listView.isShown()) {
                    int childIndex = position - (listView.getFirstVisiblePosition() - listView.getHeaderViewsCount());
                    if (childIndex >= 0 && childIndex < listView.getChildCount()) {
                        View childAt = listView.getChildAt(childIndex);
                        int listHeight = listView.getHeight();
                        int rowHeight = childAt.getHeight();
                        if (rowHeight > listHeight) {
                            rowHeight = listHeight;
                        }
                        listView.setSelectionFromTop(position, (listHeight - rowHeight) / 2);
                    } else {
                        listView.setSelection(position);
                        return;
                    }
                }
                return;
            }
        }
    }
}
