/*
 * Shows one mission as a card with a status header, the mission name from its template and its
 * planned start and end times. The constructor copies every shown value out of the template and
 * occurrence, so the card does not follow later changes to them; the view holder fills the views
 * from those values on each bind and routes clicks on the whole card to the supplied Runnable.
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

public class ActiveMissionCard extends ListItem {
    private final String missionName;
    private final Date missionStartTime;
    private final Date missionEndTime;
    private final boolean isCurrentlyActive;
    private final Runnable onClick;

    public ActiveMissionCard(MissionTemplateDAE missionTemplate, MissionOccurrenceDAE mission, Runnable onClick) {
        this.missionName = missionTemplate.getName();
        this.missionStartTime = mission.getPlannedStartDate();
        this.missionEndTime = mission.getPlannedEndDate();
        // The card counts as active once the occurrence has a real start date; otherwise its
        // header reads as assigned.
        this.isCurrentlyActive = mission.getRealStartDate() != null;
        this.onClick = onClick;
    }

    @Override
    public int getLayoutResource() {
        return R.layout.ui2_listrow_menu_mission_card;
    }

    @Override
    public ActiveMissionCardViewHolder getViewHolder(View v) {
        return new ActiveMissionCardViewHolder(v);
    }

    public static class ActiveMissionCardViewHolder extends ListItemAdapter3.ViewHolder<ActiveMissionCard> {
        private final TextView guardRoomMissionText;
        private final TextView startEndTimeText;
        private final TextView cardHeader;
        /**
         * One formatter is shared by all holders, and Locale.getDefault() is read once when the
         * class loads.
         */
        private static final DateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());

        public ActiveMissionCardViewHolder(View v) {
            super(v);
            this.guardRoomMissionText = v.findViewById(R.id.guardroom_mission_text);
            this.startEndTimeText = v.findViewById(R.id.mission_start_end_time_text);
            this.cardHeader = v.findViewById(R.id.mission_card_header);
        }

        @Override
        public void bind(ActiveMissionCard data) {
            // The listener is reset on every bind so a recycled view runs the Runnable of the card
            // it currently shows.
            getView().setOnClickListener(v -> data.onClick.run());

            cardHeader.setText(TranslationManager.getString((data.isCurrentlyActive ?
                                                           R.string.mpost_missions_mission_active : R.string.mpost_missions_mission_assigned)));
            guardRoomMissionText.setText(data.missionName);
            // Planned times of 08:00 and 16:30 are passed as "08:00" and "16:30" into the
            // start-end format string.
            startEndTimeText.setText(TranslationManager.getString(R.string.mpost_schedule_start_end_time_format,
                    timeFormat.format(data.missionStartTime), timeFormat.format(data.missionEndTime)));
        }
    }
}
