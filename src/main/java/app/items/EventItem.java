/*
 * Timeline row showing a title with its date and time, formatted by two shared formatters; the
 * constructor's last flag is stored as hidden and hides the divider under the row.
 */
package app.items;

import android.view.View;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import com.nortedor.mpost.ui2.listitem.listitemadapter.ListItem;
import com.nortedor.mpost.ui2.listitem.listitemadapter.ListItemAdapter3;

public final class EventItem extends ListItem {

    @Override
    public final int getLayoutResource() {
        return 2131427662;
    }

    @Override
    public final ListItemAdapter3.ViewHolder getViewHolder(View view) {
        return new EventViewHolder(view);
    }

    public static final class EventViewHolder extends ListItemAdapter3.ViewHolder {

        public static final SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault());
        /**
         * 24-hour time followed by the time zone; both formatters use the default locale read at
         * class load.
         */
        public static final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm z", Locale.getDefault());
        public final View dividerView;
        public final TextView dateView;
        public final TextView timeView;
        public final TextView titleView;

        public EventViewHolder(View view) {
            super(view);
            titleView = view.findViewById(2131231455);
            timeView = view.findViewById(2131231459);
            dateView = view.findViewById(2131231456);
            dividerView = view.findViewById(2131231786);
        }

        @Override
        public final void bind(Object object) {
            EventItem item = (EventItem) object;
            titleView.setText(item.title);
            // date is formatted without a null check, so it must be set.
            timeView.setText(timeFormat.format(item.date));
            dateView.setText(dateFormat.format(item.date));
            // hidden true uses GONE, so the divider takes no space; the constructor feeds its last
            // argument here.
            dividerView.setVisibility((item.hidden ? View.GONE : View.VISIBLE));
        }
    }

    public EventItem(String title, Date date, boolean last) {
        this.title = title;
        this.date = date;
        this.hidden = last;
    }

    public final Date date;
    public final boolean hidden;
    public final String title;
}
