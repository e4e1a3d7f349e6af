/*
 * A list row that shows a millisecond count as HH:MM:SS. Each bind formats elapsedMillis into the
 * text view, then shows or hides the inner container according to the visible flag.
 */
package app.ui.rows;

import com.nortedor.mpost.R;

import android.view.View;
import android.widget.TextView;

import com.nortedor.mpost.ui2.listitem.listitemadapter.ListItem;
import com.nortedor.mpost.ui2.listitem.listitemadapter.ListItemAdapter3;

public final class ElapsedTimeItem extends ListItem {
    public long elapsedMillis = 0;
    public boolean visible = true;

    @Override
    public final int getLayoutResource() {
        return R.layout.item_elapsed_time;
    }

    @Override
    public final ListItemAdapter3.ViewHolder getViewHolder(View view) {
        return new ElapsedTimeItem.ElapsedTimeViewHolder(view);
    }

    public static final class ElapsedTimeViewHolder extends ListItemAdapter3.ViewHolder {
        public final TextView timeView;
        public final View container;

        public ElapsedTimeViewHolder(View itemView) {
            super(itemView);
            timeView = itemView.findViewById(R.id.elapsedTimeText);
            container = itemView.findViewById(R.id.elapsedTimeContainer);

        }

        @Override
        public final void bind(Object data) {
            ElapsedTimeItem item = (ElapsedTimeItem) data;
            long millis = item.elapsedMillis;
            // Example: 90,061,000 ms gives hours 25, minutes 1501 % 60 = 1 and seconds 90061 % 60
            // = 1, so "25:01:01". The default of 0 shows "00:00:00".
            long seconds = millis / 1000;
            long minutes = millis / (60 * 1000) % 60;
            long hours = millis / (60 * 60 * 1000);
            String text = String.format("%02d", hours) + ":" + String.format("%02d", minutes) + ":" + String.format("%02d", seconds % 60);
            this.timeView.setText(text);
            // Uses GONE on the container rather than hideItem, so only the container's space
            // collapses and the row itself stays in place.
            int visibility = item.visible ? View.VISIBLE : View.GONE;
            this.container.setVisibility(visibility);
        }

    }
}
