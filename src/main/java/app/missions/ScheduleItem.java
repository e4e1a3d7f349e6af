/*
 * Represents one schedule row for ListItemAdapter3, built from a mission template, an occurrence
 * and a count. It takes the title from the template name and the planned start and end from the
 * occurrence. Its view holder shows the title, the count and a translated start–end time line in
 * "HH:mm". It attaches a ClickDispatcher of kind 1 so a tap runs the stored action.
 */
package app.missions;

import app.dispatch.DispatchRunnable;
import app.ids.StringIds;
import app.model4.MissionOccurrence;
import app.model4.MissionTemplate;
import app.sync.TranslationManager;

import com.nortedor.mpost.ui2.listitem.listitemadapter.ListItem;
import com.nortedor.mpost.ui2.listitem.listitemadapter.ListItemAdapter3;

import com.nortedor.mpost.R;

import android.view.View;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class ScheduleItem extends ListItem {
    public final String title;
    public final Date start;
    public final Date end;
    public final int count;
    public final Runnable action;
    public ScheduleItem(MissionTemplate missionTemplate, MissionOccurrence missionOccurrence, int count, DispatchRunnable dispatchRunnable) {
        this.title = missionTemplate.name;
        this.start = missionOccurrence.plannedStartDate;
        this.end = missionOccurrence.plannedEndDate;
        this.count = count;
        this.action = dispatchRunnable;
    }
    @Override
    public final int getLayoutResource() {
        return R.layout.fragment_schedule_list_item;
    }
    @Override
    public final ListItemAdapter3.ViewHolder getViewHolder(View view) {
        return new ScheduleViewHolder(view);
    }
    public static final class ScheduleViewHolder extends ListItemAdapter3.ViewHolder {
        /**
         * Shared by all holders and fixed to the default locale at class load. SimpleDateFormat is
         * not thread-safe, so it must be used from one thread at a time.
         */
        public static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("HH:mm", Locale.getDefault());
        public final TextView titleView;
        public final TextView timeView;
        public final TextView countView;
        public ScheduleViewHolder(View view) {
            super(view);
            this.titleView = (TextView) view.findViewById(R.id.mission_list_item_title);
            this.timeView = (TextView) view.findViewById(R.id.mission_list_item_time);
            this.countView = (TextView) view.findViewById(R.id.mission_list_item_count);
        }
        @Override
        public final void bind(Object item) {
            // The holder is declared without a type argument, so bind receives an Object and casts
            // it here.
            ScheduleItem scheduleItem = (ScheduleItem) item;
            // Rebound every time, so a recycled row always runs the current item's action.
            this.itemView.setOnClickListener(new ClickDispatcher(1, scheduleItem));
            this.titleView.setText(scheduleItem.title);
            // Converted to a String because setText(int) would treat the count as a resource id.
            this.countView.setText(String.valueOf(scheduleItem.count));
            // A row from 09:00 to 17:15 passes "09:00" and "17:15" into the translated format.
            this.timeView.setText(TranslationManager.getFormattedTranslation(StringIds.mpost_schedule_start_end_time_format, TIME_FORMAT.format(scheduleItem.start), TIME_FORMAT.format(scheduleItem.end)));
        }
    }
}
