/*
 * Overlay layout that inflates row views, binds ListRow items to their ListRowHolder and shows a
 * badge on the row whose key is selected. bindView reads and updates the shared currentKey and
 * highlighted state as each row is bound. The colours chosen for undated rows therefore depend on
 * the order in which rows are bound.
 */
package app.ui.list;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import com.nortedor.widget.mapview.OverlayItem;
import com.nortedor.widget.mapview.OverlayLayout;
import com.nortedor.widget.mapview.OverlayRenderer;
import java.util.Iterator;

public final class ListRowAdapter extends OverlayLayout {

    /**
     * Key compared with each bound row's key. While it is null, no row matches.
     */
    public String currentKey;

    /**
     * Highlight state carried from one bindView call to the next.
     */
    public boolean highlighted;

    public ListRowAdapter(FrameLayout frameLayout) {
        super(frameLayout);
    }

    @Override
    public final View createView() {
        FrameLayout layout = this.layout;
        View inflate = LayoutInflater.from(layout.getContext()).inflate(2131427932, layout, false);
        inflate.setTag(new ListRowHolder(inflate));
        return inflate;
    }

    @Override
    public final void bindView(OverlayItem overlayItem, OverlayRenderer view) {
        ListRow listRow = (ListRow) overlayItem;
        ListRowHolder listRowHolder = (ListRowHolder) view;
        String key = listRow.key;
        // A null row key is compared as the empty string.
        boolean equals = (key == null ? "" : key).equals(this.currentKey);
        // a row with the current key flips the highlight state; any other row clears it
        boolean highlight = equals && !this.highlighted;
        this.highlighted = highlight;
        boolean hasDate = listRow.date != null;
        View warning = listRowHolder.warning;
        View badge = listRowHolder.badge;
        View background = listRowHolder.background;
        // Dated rows always get the same background and show the warning, whatever the highlight
        // state.
        if (hasDate) {
            background.setBackgroundResource(2131165885);
            badge.setBackgroundResource(2131165885);
            warning.setVisibility(View.VISIBLE);
        } else {
            // Undated rows use one background when highlighted and another otherwise, and hide the
            // warning.
            int resource = highlight ? 2131165886 : 2131165887;
            background.setBackgroundResource(resource);
            badge.setBackgroundResource(resource);
            warning.setVisibility(View.GONE);
        }
        View rootView = listRowHolder.view;
        rootView.invalidate();
        // The click listener is set on every bind, so a reused view takes the new row's listener.
        rootView.setOnClickListener(listRow.clickListener);
    }

    /**
     * Only rows whose key equals selectedKey show the badge; every other row has it hidden.
     */
    public final void updateSelection(String selectedKey) {
        Iterator it = this.views.iterator();
        while (it.hasNext()) {
            ListRowHolder listRowHolder = (ListRowHolder) ((View) it.next()).getTag();
            // Each holder's key must be non-null here, because equals is called on it.
            if (listRowHolder.key.equals(selectedKey)) {
                listRowHolder.badge.setVisibility(View.VISIBLE);
            } else {
                listRowHolder.badge.setVisibility(View.GONE);
            }
        }
    }
}
