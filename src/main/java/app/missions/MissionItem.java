/*
 * Represents one mission row for ListItemAdapter3, built from a mission template and one of its
 * occurrences. It takes the title from the template name and the planned start and end from the
 * occurrence. It counts as active once the occurrence has a real start date. Its view holder fills
 * the title, a translated start–end time line in "HH:mm" and a translated status. It attaches a
 * ClickDispatcher of kind 0 so a tap runs the stored action.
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

public final class MissionItem extends ListItem {
    public final String title;
    public final Date start;
    public final Date end;
    public final boolean active;
    public final Runnable action;
    public MissionItem(MissionTemplate missionTemplate, MissionOccurrence missionOccurrence, DispatchRunnable dispatchRunnable) {
        this.title = missionTemplate.name;
        this.start = missionOccurrence.plannedStartDate;
        this.end = missionOccurrence.plannedEndDate;
        // True as soon as a real start date exists, even without a real end date.
        this.active = missionOccurrence.realStartDate != null;
        this.action = dispatchRunnable;
    }
    @Override
    public final int getLayoutResource() {
        return R.layout.fragment_mission_list_item;
    }
    @Override
    public final ListItemAdapter3.ViewHolder getViewHolder(View view) {
        return new MissionViewHolder(view);
    }
    public static final class MissionViewHolder extends ListItemAdapter3.ViewHolder<MissionItem> {
        /**
         * One formatter is shared by all holders and fixed to the default locale when the class
         * loads. SimpleDateFormat is not thread-safe, so it must be used from one thread at a
         * time.
         */
        public static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("HH:mm", Locale.getDefault());
        public final TextView titleView;
        public final TextView timeView;
        public final TextView statusView;
        public MissionViewHolder(View view) {
            super(view);
            this.titleView = (TextView) view.findViewById(R.id.mission_list_item_title);
            this.timeView = (TextView) view.findViewById(R.id.mission_list_item_time);
            this.statusView = (TextView) view.findViewById(R.id.mission_list_item_status);
        }
        @Override
        public final void bind(MissionItem missionItem) {
            // A new listener is set on every bind, so a recycled row runs the action of the item
            // it now shows.
            itemView.setOnClickListener(new ClickDispatcher(0, missionItem));
            // Picks the "active" or "assigned" string id from the flag and shows its translation.
            this.statusView.setText(TranslationManager.getTranslation(missionItem.active ? StringIds.mpost_missions_mission_active : StringIds.mpost_missions_mission_assigned));
            this.titleView.setText(missionItem.title);
            // A mission planned from 8:00 to 16:30 passes "08:00" and "16:30" as the two arguments
            // of the translated format.
            this.timeView.setText(TranslationManager.getFormattedTranslation(StringIds.mpost_schedule_start_end_time_format, TIME_FORMAT.format(missionItem.start), TIME_FORMAT.format(missionItem.end)));
        }
    }
}
