/*
 * Models one row of a mission's task checklist and binds it to a card showing an icon, a name, a
 * required marker and either action and skip buttons or a completed or skipped status line. Rows
 * come from three constructors: a template task paired with its occurrence, a begin row and an end
 * row, the latter two typed with the MissionTaskType constants. A task counts as done once it has
 * a close date or a skip date; the template constructor checks this once, the setters let callers
 * change the dates and enabled flag afterwards, and bind reads the current values each time.
 */
package com.nortedor.mpost.ui2.mission.listitem;

import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.nortedor.mpost.R;
import com.nortedor.mpost.business.TranslationManager;
import com.nortedor.mpost.dataaccess.dom.MissionTaskOccurrenceDAE;
import com.nortedor.mpost.dataaccess.dom.MissionTaskTemplateDAE;
import com.nortedor.mpost.ui2.listitem.listitemadapter.ListItem;
import com.nortedor.mpost.ui2.listitem.listitemadapter.ListItemAdapter3;
import com.nortedor.mpost.ui2.mission.constants.MissionTaskType;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MissionTaskItem extends ListItem {
    private static final String TAG = "MissionTaskItem";

    private final String occurrenceId;
    private final String type;
    private String name;
    private final boolean required;
    /**
     * Enables or disables both buttons while the task is open; it has no visible effect once the
     * task is done.
     */
    private boolean enabled;
    private String actionButtonText;
    private int iconResId;
    private Date closeDate;
    private Date skipDate;
    /**
     * Both handlers stay null when the template constructor sees the task already done, and the
     * begin and end constructors never set skipOnClick.
     */
    private Runnable actionOnClick;
    private Runnable skipOnClick;

    /**
     * The name starts as the template text, then the switch on the template type replaces it with
     * a translated label for each built-in type and picks the button text and icon; only Manual
     * keeps the template text.
     */
    public MissionTaskItem(MissionTaskTemplateDAE missionTaskTemplate,
                           MissionTaskOccurrenceDAE missionTaskOccurrence,
                           Runnable actionOnClick,
                           Runnable skipOnClick,
                           boolean isEnabled) {
        this.enabled = isEnabled;
        this.occurrenceId = missionTaskOccurrence.getId();
        this.name = missionTaskTemplate.getText();
        this.type = missionTaskTemplate.getType();
        this.closeDate = missionTaskOccurrence.getCompleteDate();
        this.skipDate = missionTaskOccurrence.getSkipDate();
        this.required = missionTaskTemplate.isMandatory();
        switch (missionTaskTemplate.getType()) {
            case "KeyCheckOut":
                this.name = TranslationManager.getString(R.string.mpost_missions_check_out_key);
                this.actionButtonText = TranslationManager.getString(R.string.mpost_missions_check_out);
                this.iconResId = R.drawable.key_out;
                break;

            case "KeyCheckIn":
                this.name = TranslationManager.getString(R.string.mpost_missions_check_in_key);
                this.actionButtonText = TranslationManager.getString(R.string.mpost_missions_check_in);
                this.iconResId = R.drawable.key_in;
                break;

            case "EquipmentCheckOut":
                this.name = TranslationManager.getString(R.string.mpost_missions_check_out_equipment);
                this.actionButtonText = TranslationManager.getString(R.string.mpost_missions_check_out);
                this.iconResId = R.drawable.equipment_out;
                break;

            case "EquipmentCheckIn":
                this.name = TranslationManager.getString(R.string.mpost_missions_check_in_equipment);
                this.actionButtonText = TranslationManager.getString(R.string.mpost_missions_check_in);
                this.iconResId = R.drawable.equipment_in;
                break;

            case "ActivityReport":
                this.name = TranslationManager.getString(R.string.mpost_missions_activity_report);
                this.actionButtonText = TranslationManager.getString(R.string.mpost_missions_open_report);
                this.iconResId = R.drawable.ic_clipboard_text;
                break;

            case "Tour":
                this.name = TranslationManager.getString(R.string.mpost_missions_go_on_tour);
                this.actionButtonText = TranslationManager.getString(R.string.mpost_missions_open_tour);
                this.iconResId = R.drawable.ic_walk;
                break;

            case "Manual":
                this.name = missionTaskTemplate.getText();
                this.actionButtonText = TranslationManager.getString(R.string.mpost_missions_complete_manual_task);
                this.iconResId = R.drawable.ic_clipboard_check;
                break;

            default:
                // An unknown type keeps the template text as its name but leaves actionButtonText
                // null and iconResId at 0.
                Log.e(TAG, "MissionTaskItem: Unknown Mission Task Type");
                break;
        }

        // Click handlers are kept only for an open task; a task already closed or skipped gets no
        // handlers and the check-mark icon instead.
        if (this.closeDate == null && this.skipDate == null) {
            this.skipOnClick = skipOnClick;
            this.actionOnClick = actionOnClick;
        } else {
            this.iconResId = R.drawable.ic_valid;
        }
    }

    // Mission Begin
    public MissionTaskItem(String occurrenceId, Date closeDate, Runnable actionOnClick, boolean enabled) {
        this.type = MissionTaskType.TYPE_BEGIN;
        this.closeDate = closeDate;
        this.actionOnClick = actionOnClick;
        this.occurrenceId = occurrenceId;
        this.required = true;
        this.enabled = enabled;
        this.name = TranslationManager.getString(R.string.mpost_missions_begin);
        this.actionButtonText = TranslationManager.getString(R.string.mpost_missions_begin);
        this.iconResId = R.drawable.ic_star_black;
    }

    // Mission End
    public MissionTaskItem(String occurrenceId, Runnable actionOnClick, boolean enabled) {
        this.type = MissionTaskType.TYPE_END;
        this.actionOnClick = actionOnClick;
        this.occurrenceId = occurrenceId;
        this.enabled = enabled;
        this.required = true;
        this.name = TranslationManager.getString(R.string.mpost_missions_end_mission);
        this.actionButtonText = TranslationManager.getString(R.string.mpost_missions_end_mission);
        this.iconResId = R.drawable.ic_star_black;
    }

    @Override
    public int getLayoutResource() {
        return R.layout.ui2_listrow_mission_task_item;
    }

    @Override
    public MissionTaskItemViewHolder getViewHolder(View v) {
        return new MissionTaskItemViewHolder(v);
    }

    /**
     * The setters change only the stored values; the row shows them the next time it is bound.
     */
    public void setCloseDate(Date closeDate) {
        this.closeDate = closeDate;
    }

    public void setSkipDate(Date skipDate) {
        this.skipDate = skipDate;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * True when either date is set, the same test bind uses to choose the done layout.
     */
    public boolean isDone() {
        return this.closeDate != null || this.skipDate != null;
    }

    public String getOccurrenceId() {
        return occurrenceId;
    }

    public String getType() {
        return type;
    }

    public Date getCloseDate() {
        return closeDate;
    }

    public boolean isRequired() {
        return required;
    }

    public static class MissionTaskItemViewHolder extends ListItemAdapter3.ViewHolder<MissionTaskItem> {
        private final TextView nameText;
        private final TextView statusText;
        private final View statusLayout;
        private final ImageView iconImage;
        private final View requiredIndicator;
        private final TextView actionButton;
        private final View skipTaskButton;
        private final View background;
        private final View spacer;
        /**
         * Both colors are resolved once per holder from the view's context: dark text for
         * completed tasks, the error color for skipped ones.
         */
        private final int defaultTextColor;
        private final int skippedTextColor;

        /**
         * Month comes before day in this pattern, each as two digits, followed by the four-digit
         * year.
         */
        private static final DateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault());
        private static final DateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());

        MissionTaskItemViewHolder(View v) {
            super(v);
            defaultTextColor = ContextCompat.getColor(v.getContext(), R.color.text_dark);
            skippedTextColor = ContextCompat.getColor(v.getContext(), R.color.text_error);
            nameText = v.findViewById(R.id.mission_task_name_text);
            statusText = v.findViewById(R.id.mission_task_completed_text);
            statusLayout = v.findViewById(R.id.mission_task_completed_layout);
            iconImage = v.findViewById(R.id.mission_task_icon);
            requiredIndicator = v.findViewById(R.id.mission_task_required_text);
            actionButton = v.findViewById(R.id.mission_task_action_button);
            skipTaskButton = v.findViewById(R.id.mission_task_skip_button);
            spacer = v.findViewById(R.id.spacer);
            background = v.findViewById(R.id.main_layout);
        }

        @Override
        public void bind(MissionTaskItem data) {
            nameText.setText(data.name);
            requiredIndicator.setVisibility(data.required ? View.VISIBLE : View.GONE);
            iconImage.setImageResource(data.iconResId);
            // INVISIBLE rather than GONE keeps the button's space, so open rows with and without a
            // skip handler line up.
            skipTaskButton.setVisibility((data.skipOnClick != null ? View.VISIBLE : View.INVISIBLE));
            // The spacer mirrors skipTaskButton's visibility so it takes up the same amount of space.
            // When the item is done, skipButton will be set to View.GONE
            spacer.setVisibility(skipTaskButton.getVisibility());

            // Open state: each view the done branch hides or recolors is set back here or above,
            // since holders are recycled between open and done items.
            if (data.closeDate == null && data.skipDate == null) {
                background.setBackgroundResource(R.color.card_background);
                skipTaskButton.setOnClickListener(v -> data.skipOnClick.run());
                statusLayout.setVisibility(View.GONE);
                actionButton.setVisibility(View.VISIBLE);
                actionButton.setText(data.actionButtonText);
                actionButton.setOnClickListener(v -> data.actionOnClick.run());
                // Both buttons follow the enabled flag, so a disabled task still shows its action
                // but it cannot be triggered.
                actionButton.setEnabled(data.enabled);
                skipTaskButton.setEnabled(data.enabled);
            } else {
                // The done state shows the check mark whatever the item's own icon is.
                iconImage.setImageResource(R.drawable.ic_valid);
                background.setBackgroundResource(R.color.listrow_grey_item_default);
                actionButton.setVisibility(View.GONE);
                skipTaskButton.setVisibility(View.GONE);
                statusLayout.setVisibility(View.VISIBLE);

                // When both dates are set the close date wins and the row reads as completed; a
                // close time of 14:07 appears as "14:07" after the date, in the default text
                // color.
                if (data.closeDate != null) {
                    statusText.setTextColor(defaultTextColor);
                    statusText.setText(TranslationManager.getString(R.string.mpost_missions_completed_on_date,
                            dateFormat.format(data.closeDate), timeFormat.format(data.closeDate)));
                } else if (data.skipDate != null) {
                    // The color is set in each branch because a recycled holder may still carry
                    // the color of the other state.
                    statusText.setTextColor(skippedTextColor);
                    statusText.setText(TranslationManager.getString(R.string.mpost_missions_skipped_on_date,
                            dateFormat.format(data.skipDate), timeFormat.format(data.skipDate)));
                }
            }
        }
    }
}
