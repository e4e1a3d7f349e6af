/*
 * Holds the badge, background and warning views of one overlay row and resets them when a row is
 * bound.
 */
package app.ui.list;

import android.view.View;
import com.nortedor.widget.mapview.OverlayItem;
import com.nortedor.widget.mapview.OverlayRenderer;

public final class ListRowHolder extends OverlayRenderer {
    public final View badge;
    public final View background;
    public final View warning;

    public ListRowHolder(View view) {
        super(view);
        this.badge = view.findViewById(2131232308);
        this.background = view.findViewById(2131232298);
        this.warning = view.findViewById(2131230979);
    }

    /**
     * Sets the row's click listener, calls updatePosition with 1.0f for both arguments and hides
     * the badge. ListRowAdapter.updateSelection shows the badge again for the selected row.
     */
    @Override
    public final void bind(OverlayItem overlayItem) {
        ListRow listRow = (ListRow) overlayItem;
        super.bind(listRow);
        this.view.setOnClickListener(listRow.clickListener);
        this.updatePosition(1.0f, 1.0f);
        this.badge.setVisibility(View.GONE);
    }
}
