package app.ui.list;

import android.view.View;
import app.ui.overlay.OverlayItem;
import app.ui.overlay.OverlayRenderer;

public final class ListRowHolder extends OverlayRenderer {
    public final View badge;
    public final View background;
    public final View warning;

    /**
     * The three child views are looked up once, when the holder is created.
     */
    public ListRowHolder(View view) {
        super(view);
        this.badge = view.findViewById(2131232308);
        this.background = view.findViewById(2131232298);
        this.warning = view.findViewById(2131230979);
    }

    @Override
    public final void bind(OverlayItem overlayItem) {
        ListRow listRow = (ListRow) overlayItem;
        super.bind(listRow);
        this.rootView.setOnClickListener(listRow.clickListener);
        this.setScale(1.0f, 1.0f);
        this.badge.setVisibility(8);
    }
}
