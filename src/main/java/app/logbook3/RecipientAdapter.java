/*
 * Adapter for the guardroom list in the recipient sheet; every row gets a radio-style view holder.
 */
package app.logbook3;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.list.ItemAdapter;
import app.listitems.RadioItem;

public final class RecipientAdapter extends ItemAdapter {

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because the RecyclerView attaches the row itself.
        return new RadioItem.RadioViewHolder(this.inflater.inflate(2131427731, parent, false));
    }

    public RecipientAdapter(Context context) {
        super(context);
    }
}
