/*
 * Builds one logbook row for a task within a mission. The constructor does all data access once.
 * It picks the label text, the type text and an icon from the mission's Type, and for most types
 * it looks up a named object by ObjectId. Only when displayDate is set does it also record a
 * completion or skip date. The nested view holder only turns these precomputed fields into text,
 * colour and visibility on each bind. A completion date replaces the type icon with the valid-mark
 * icon.
 */
package com.nortedor.mpost.ui2.logbook.listitem;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.nortedor.mpost.R;
import com.nortedor.mpost.business.ApplicationServer;
import com.nortedor.mpost.business.TranslationManager;
import com.nortedor.mpost.dataaccess.DataContext;
import com.nortedor.mpost.dataaccess.dom.BunchDAE;
import com.nortedor.mpost.dataaccess.dom.CourseDAE;
import com.nortedor.mpost.dataaccess.dom.EventDAE;
import com.nortedor.mpost.dataaccess.dom.GuardroomMaterialDAE;
import com.nortedor.mpost.remote.rest.objectmodel.MissionTaskInfoRSE;
import com.nortedor.mpost.ui2.recyclerview.ListItem;
import com.nortedor.mpost.ui2.recyclerview.MPostRecyclerViewAdapter;
import com.nortedor.shared.Tools;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * List item that represents a single task within a mission.
 *
 * <p>It can be one of the following:</p>
 * <ul>
 *     <li>tour</li>
 *     <li>activity report</li>
 *     <li>check out/in a bunch of keys</li>
 *     <li>check out/in an equipment</li>
 *     <li>custom task</li>
 * </ul>
 */
public class LogbookMissionTaskItem implements ListItem {

    private static final String TAG = "LogbookMissionTaskItem";

    /**
     * Stays null unless displayDate is true and the mission carries a CompleteDate or SkipDate. A
     * null value makes bind hide the time line.
     */
    private Date date = null;
    /**
     * Chosen per type, then overwritten with ic_valid when the task is completed. A value of 0
     * means bind clears the icon.
     */
    private int iconResId;
    private String missionTypeText;
    private String missionText;

    /**
     * True only when the skip date was the one recorded. Bind uses it to pick the skipped wording,
     * the error colour and whether the comment shows.
     */
    private boolean skipped = false;
    private String skipComment = "";

    public LogbookMissionTaskItem(MissionTaskInfoRSE mission, boolean displayDate) {

        Context context = ApplicationServer.getApplicationContext();

        //create the string that labels the mission
        switch (mission.Type) {
            // The key and equipment cases fill a new DAE through load and use its name. The
            // ActivityReport and Tour cases use FindObjectById instead and fall back to an empty
            // name when it returns null.
            case "KeyCheckIn": {
                BunchDAE bunch = new BunchDAE();
                bunch.load(context, mission.ObjectId);
                missionText = bunch.getName();
                missionTypeText = TranslationManager.getString(R.string.mpost_missions_check_in_key);
                iconResId = R.drawable.key_in;
                break;
            }
            case "KeyCheckOut": {
                BunchDAE bunch = new BunchDAE();
                bunch.load(context, mission.ObjectId);
                missionText = bunch.getName();
                missionTypeText = TranslationManager.getString(R.string.mpost_missions_check_out_key);
                iconResId = R.drawable.key_out;
                break;
            }
            case "EquipmentCheckIn": {
                GuardroomMaterialDAE equipment = new GuardroomMaterialDAE();
                equipment.load(context, mission.ObjectId);
                missionText = equipment.getName();
                missionTypeText = TranslationManager.getString(R.string.mpost_missions_check_in_equipment);
                iconResId = R.drawable.equipment_in;
                break;
            }
            case "EquipmentCheckOut": {
                GuardroomMaterialDAE equipment = new GuardroomMaterialDAE();
                equipment.load(context, mission.ObjectId);
                missionText = equipment.getName();
                missionTypeText = TranslationManager.getString(R.string.mpost_missions_check_out_equipment);
                iconResId = R.drawable.equipment_out;
                break;
            }
            case "ActivityReport": {
                EventDAE event = DataContext.FindObjectById(context, EventDAE.class, mission.ObjectId);
                missionText = event != null ? event.getName() : "";
                missionTypeText = TranslationManager.getString(R.string.mpost_logbook_type_activity_report);
                iconResId = R.drawable.ic_clipboard_text;
                break;
            }
            // Manual tasks take their label straight from the mission and set no type text. Bind
            // therefore shows only missionText for them.
            case "Manual":
                missionText = mission.Name;
                iconResId = R.drawable.ic_clipboard_check;
                break;
            case "Tour": {
                CourseDAE course = DataContext.FindObjectById(context, CourseDAE.class, mission.ObjectId);
                missionText = course != null ? course.getName() : "";
                missionTypeText = TranslationManager.getString(R.string.mpost_logbook_type_tour);
                iconResId = R.drawable.ic_walk;
                break;
            }
            // An unknown type only logs. Both texts stay null and iconResId stays 0, and bind
            // then shows no icon.
            default:
                Log.e(TAG, "initMissionTaskObjectData: Unknown Mission Type" );
                break;
        }

        // CompleteDate is tested first, so a mission with both dates counts as completed and its
        // skip comment is ignored. With neither date, date stays null and no time line appears.
        if (displayDate) {
            //initialize either complete or skip info
            if (mission.CompleteDate != null) {
                date = mission.CompleteDate;
                // The completed state replaces whatever type icon the switch chose.
                iconResId = R.drawable.ic_valid;
                skipped = false;
            }
            else if (mission.SkipDate != null) {
                date = mission.SkipDate;
                skipped = true;
                skipComment = mission.SkipComment;
            }
        }
    }

    public static class LogbookMissionTaskViewHolder extends MPostRecyclerViewAdapter.ViewHolder<LogbookMissionTaskItem> {

        /**
         * Both formatters are static, so every holder shares them. They use the default locale
         * captured when the class loads. "d MMM yyyy" gives day, short month name and four-digit
         * year, and "h:mm a" gives a 12-hour time with an AM/PM marker.
         */
        private static final DateFormat dateFormat = new SimpleDateFormat("d MMM yyyy", Locale.getDefault());
        private static final DateFormat timeFormat = new SimpleDateFormat("h:mm a", Locale.getDefault());

        private final TextView taskText;
        private final TextView timeText;
        private final TextView skipComment;
        private final ImageView iconImage;

        public LogbookMissionTaskViewHolder(View itemView) {
            super(itemView);
            this.taskText = itemView.findViewById(R.id.task_text);
            this.timeText = itemView.findViewById(R.id.task_completed_time);
            this.skipComment = itemView.findViewById(R.id.task_order);
            this.iconImage = itemView.findViewById(R.id.task_icon);
        }

        @Override
        public void bind(LogbookMissionTaskItem item) {
            //set the task text
            String missionTypeText = item.missionTypeText;
            // There are three outcomes. If both texts are non-empty, they are merged through the
            // description format string, for example a key check-out type text combined with the
            // bunch name. If only the type text is present, it is used alone. Otherwise
            // missionText is used, which is the Manual case and the fallback when an object lookup
            // gave no name.
            if ( !Tools.Strings.isEmpty(missionTypeText) && !Tools.Strings.isEmpty(item.missionText)) {
                missionTypeText = TranslationManager.getString(R.string.mpost_logbook_type_description, item.missionTypeText, item.missionText);
            } else if (!Tools.Strings.isEmpty(item.missionTypeText)) {
                missionTypeText = item.missionTypeText;
            } else {
                missionTypeText = item.missionText;
            }
            taskText.setText(missionTypeText);

            //check if there was a date and show it
            if (item.date != null) {
                String missionCompleted;
                // The skipped and completed wordings take the same two arguments, the formatted
                // date and then the formatted time of the one recorded date.
                if (item.skipped) {
                    missionCompleted = TranslationManager.getString(R.string.mpost_missions_skipped_on_date, dateFormat.format(item.date), timeFormat.format(item.date));
                }
                else {
                    missionCompleted = TranslationManager.getString(R.string.mpost_missions_completed_on_date, dateFormat.format(item.date), timeFormat.format(item.date));
                }
                timeText.setText(missionCompleted);
                // Colour is set on every bind so that a recycled holder does not keep the error
                // colour from a previously skipped item.
                timeText.setTextColor(ContextCompat.getColor(getContext(), item.skipped ? R.color.text_error : R.color.text_subtext));
                timeText.setVisibility(View.VISIBLE);
            } else {
                timeText.setVisibility(View.GONE);
            }

            //if skipped and there is a skip comment then show it
            skipComment.setText(item.skipComment);
            // The comment appears only for a skipped task with non-empty text. It stays hidden for
            // completed tasks even though its text is still set.
            skipComment.setVisibility(!item.skipped || Tools.Strings.isEmpty(item.skipComment) ? View.GONE : View.VISIBLE);

            //set the icon
            iconImage.setImageDrawable(item.iconResId != 0 ? ContextCompat.getDrawable(getContext(), item.iconResId) : null);
        }
    }
}
