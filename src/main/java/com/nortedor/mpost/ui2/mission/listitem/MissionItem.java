/*
 * Shows one mission as a list row with its template name, a count and its planned start and end
 * times in HH:mm. Values are copied from the template and occurrence at construction; the view
 * holder writes them into the row on each bind and makes the whole row run the supplied Runnable
 * when tapped. The occurrence id is kept so callers can tell which mission a row stands for.
 */
package com.nortedor.mpost.ui2.mission.listitem;

import android.view.View;
import android.widget.TextView;

import com.nortedor.mpost.R;
import com.nortedor.mpost.business.TranslationManager;
import com.nortedor.mpost.dataaccess.dom.MissionOccurrenceDAE;
import com.nortedor.mpost.dataaccess.dom.MissionTemplateDAE;
import com.nortedor.mpost.ui2.listitem.listitemadapter.ListItem;
import com.nortedor.mpost.ui2.listitem.listitemadapter.ListItemAdapter3;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MissionItem extends ListItem {
    private final String missionName;
    private final Date missionStartTime;
    private final Date missionEndTime;
    private final String missionId;
    private final Runnable onClick;
    /**
     * Shown as-is in the mission_num_tasks_text view, so a value of 3 is written as "3".
     */
    private final int numMissions;

    public MissionItem(MissionTemplateDAE missionTemplate, MissionOccurrenceDAE mission, int numMissions, Runnable onClick) {
        this.missionName = missionTemplate.getName();
        this.missionStartTime = mission.getPlannedStartDate();
        this.missionEndTime = mission.getPlannedEndDate();
        this.missionId = mission.getId();
        this.numMissions = numMissions;
        this.onClick = onClick;
    }

    @Override
    public int getLayoutResource() {
        return R.layout.ui2_listrow_mission_item;
    }

    @Override
    public MissionItemViewHolder getViewHolder(View v) {
        return new MissionItemViewHolder(v);
    }

    public String getMissionId() {
        return this.missionId;
    }

    public static class MissionItemViewHolder extends ListItemAdapter3.ViewHolder<MissionItem> {
        private final TextView guardRoomMissionText;
        private final TextView startEndTimeText;
        private final TextView numTasksText;
        private static final DateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());

        public MissionItemViewHolder(View v) {
            super(v);
            this.guardRoomMissionText = v.findViewById(R.id.guardroom_mission_text);
            this.startEndTimeText = v.findViewById(R.id.mission_start_end_time_text);
            this.numTasksText = v.findViewById(R.id.mission_num_tasks_text);
        }

        @Override
        public void bind(MissionItem data) {
            // Set on every bind so a recycled row calls the Runnable of the item it currently
            // shows.
            getView().setOnClickListener(v -> data.onClick.run());

            guardRoomMissionText.setText(data.missionName);
            numTasksText.setText(String.valueOf(data.numMissions));
            // Both times use the shared HH:mm formatter, so a mission planned from 22:00 to 06:00
            // shows "22:00" and "06:00" with no date.
            startEndTimeText.setText(TranslationManager.getString(R.string.mpost_schedule_start_end_time_format,
                    timeFormat.format(data.missionStartTime), timeFormat.format(data.missionEndTime)));
        }
    }
}
