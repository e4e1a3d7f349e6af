/*
 * Represents a day heading in the schedule list, showing the weekday name, the full date and a
 * marker for today. The item holds only the date and the today flag; DateHeaderHolder looks up its
 * three views once and fills them in bind.
 */
package app.schedule.item;

import android.view.View;
import android.widget.TextView;

import com.nortedor.mpost.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import com.nortedor.mpost.ui2.listitem.listitemadapter.ListItem;
import com.nortedor.mpost.ui2.listitem.listitemadapter.ListItemAdapter3.ViewHolder;

public final class DateHeaderItem extends ListItem {
    public final Date date;
    public final boolean isToday;
    /**
     * Static, so every header shares these two formatters, fixed to the default locale at class
     * load.
     */
    public static final SimpleDateFormat fullDateFormat = new SimpleDateFormat("MMMM d, yyyy", Locale.getDefault());
    public static final SimpleDateFormat weekdayFormat = new SimpleDateFormat("EEEE", Locale.getDefault());

    public DateHeaderItem(Date date, boolean isToday) {
        this.date = date;
        this.isToday = isToday;
    }

    @Override
    public final int getLayoutResource() {
        return R.layout.item_schedule_date_header;
    }

    @Override
    public final ViewHolder getViewHolder(View view) { return new DateHeaderHolder(view); }

    public static final class DateHeaderHolder extends ViewHolder {
        public final TextView weekdayView;
        public final TextView dateView;
        public final View todayMarker;

        public DateHeaderHolder(View itemView) {
            super(itemView);
            // The item_schedule_date_header layout must contain these ids, so getLayoutResource
            // and this holder must change together.
            weekdayView = itemView.findViewById(R.id.weekdayView8);
            dateView = itemView.findViewById(R.id.dateFull2);
            todayMarker = itemView.findViewById(R.id.dateMarker4);
        }

        @Override
        public final void bind(Object item) {
            // item must be a DateHeaderItem; the same Date is formatted twice, once as a weekday
            // name such as "Monday" and once as month, day and year.
            DateHeaderItem m = (DateHeaderItem) item;
            SimpleDateFormat df = weekdayFormat;
            String day = df.format(m.date);
            weekdayView.setText((CharSequence) day);
            df = fullDateFormat;
            day = df.format(m.date);
            this.dateView.setText((CharSequence) day);
            // GONE rather than INVISIBLE, so on other days the marker takes up no space.
            this.todayMarker.setVisibility(m.isToday ? View.VISIBLE : View.GONE);
        }
    }
}
