/*
 * Adapter for the event-type sheet's list; it creates a checkable view holder for every row it
 * inflates.
 */
package app.logbook3;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.list.ItemAdapter;
import app.listitems.CheckableItem;

public final class SheetItemAdapter extends ItemAdapter {

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view type is ignored, so all rows share one layout and one holder type.
        return new CheckableItem.CheckableViewHolder(this.inflater.inflate(2131427672, parent, false));
    }

    public SheetItemAdapter(Context context) {
        super(context);
    }
}
