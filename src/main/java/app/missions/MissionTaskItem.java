/*
 * Models one row of a mission's task list and binds it into the task row layout. Three
 * constructors produce rows: a begin row, an end row, and a row built from a task template plus
 * its occurrence, where the template type picks the translated title, action label and icon. The
 * adapter takes the layout from getLayoutResource and a MissionTaskHolder from getViewHolder, then
 * calls bind with the item. bind picks between a pending look with clickable actions and a
 * finished look showing when the task was completed or skipped, and the choice rests only on the
 * two date fields.
 */
package app.missions;

import com.nortedor.mpost.R;

import app.ids.StringIds;
import app.mission.MissionTaskRunnable;
import app.mission.TaskStatusRunnable;
import app.model4.MissionTaskOccurrence;
import app.model4.MissionTaskTemplate;
import app.sync.TranslationManager;

import androidx.core.content.ContextCompat;

import com.nortedor.mpost.ui2.listitem.listitemadapter.ListItem;
import com.nortedor.mpost.ui2.listitem.listitemadapter.ListItemAdapter3;

import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class MissionTaskItem extends ListItem {
    /**
     * The template constructor leaves both callbacks null once the occurrence has a completion or
     * skip date; the holder shows the arrow container only when secondaryListener is non-null.
     */
    public Runnable listener;
    public final String type;
    public Runnable secondaryListener;
    public boolean enabled;
    public String title;
    public final String taskKey;
    public final String actionLabel;
    /**
     * Either date being non-null switches the row to the finished look in bind; when both are set,
     * the completed date is the one shown.
     */
    public Date completedDate;
    public Date skippedDate;
    /**
     * Drawable id for the icon view; stays 0 for an unknown template type.
     */
    public int iconRes;
    /**
     * Drives the check mark view: true for begin and end rows, the template's mandatory flag
     * otherwise.
     */
    public final boolean showIndicator;

    public static final class MissionTaskHolder extends ListItemAdapter3.ViewHolder {
        /**
         * Month/day/year date and 24-hour time, so a task finished at 2:05 pm shows 14:05; the
         * default locale is read once when the class loads, and every holder uses these same
         * formatter instances.
         */
        public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault());
        public static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("HH:mm", Locale.getDefault());

        public final ImageView iconView;
        public final View backgroundView;
        public final TextView titleView;
        public final TextView statusView;
        public final View completedRow;
        public final View checkView;
        public final TextView actionView;
        public final View actionContainer;
        public final View actionIcon;

        /**
         * Resolved once per holder from the item view's context and reused for the status text on
         * every bind.
         */
        public final int completedColor;
        public final int skippedColor;

        /**
         * Looks up each child view by id once; bind dereferences every one of them, so the layout
         * must contain all these ids.
         */
        public MissionTaskHolder(View itemView) {
            super(itemView);
            this.completedColor = ContextCompat.getColor(itemView.getContext(), R.color.mpost_mission_task_completed_background);
            this.skippedColor = ContextCompat.getColor(itemView.getContext(), R.color.mpost_mission_task_skipped_background);

            titleView = ((TextView) itemView.findViewById(R.id.mpost_missions_task_title));
            statusView = (TextView) itemView.findViewById(R.id.mpost_missions_task_state);
            completedRow = itemView.findViewById(R.id.mpost_missions_task_completed_row);
            iconView = (ImageView) itemView.findViewById(R.id.mpost_missions_task_icon);
            checkView = itemView.findViewById(R.id.mpost_missions_task_check);
            actionView = (TextView) itemView.findViewById(R.id.mpost_missions_action);
            actionContainer = itemView.findViewById(R.id.mpost_missions_task_container);
            actionIcon = itemView.findViewById(R.id.mpost_missions_action_arrow);
            backgroundView = itemView.findViewById(R.id.mpost_list_item_background);
        }

        @Override
        public void bind(Object itemObject) {
            MissionTaskItem item = (MissionTaskItem) itemObject;

            titleView.setText(item.title);
            checkView.setVisibility(item.showIndicator ? View.VISIBLE : View.GONE);
            iconView.setImageResource(item.iconRes);
            // INVISIBLE rather than GONE keeps the container's space in the row when there is no
            // secondary callback.
            actionContainer.setVisibility(item.secondaryListener != null ? View.VISIBLE : View.INVISIBLE);
            // Read before the branch below hides the container, so the arrow follows the
            // secondary-callback check rather than that later GONE.
            actionIcon.setVisibility(actionContainer.getVisibility());

            // Pending rows have neither date: default background, visible action label, two click
            // listeners, and item.enabled enables or disables both the label and the container.
            if (item.completedDate == null && item.skippedDate == null) {
                backgroundView.setBackgroundResource(R.color.mpost_list_item_background);
                // The container and the action text get separate listeners on the same item, told
                // apart by 0 and 1.
                actionContainer.setOnClickListener(new RunnableClickListener(item, 0));
                completedRow.setVisibility(View.GONE);
                actionView.setVisibility(View.VISIBLE);
                actionView.setText(item.actionLabel);
                actionView.setOnClickListener(new RunnableClickListener(item, 1));
                actionView.setEnabled(item.enabled);
                actionContainer.setEnabled(item.enabled);

            } else {
                // Overrides the icon set above, so finished rows show the completed drawable
                // whatever the task type.
                iconView.setImageResource(R.drawable.mpost_task_completed);
                backgroundView.setBackgroundResource(R.color.mpost_list_item_template_task_background);
                actionView.setVisibility(View.GONE);
                actionContainer.setVisibility(View.GONE);
                completedRow.setVisibility(View.VISIBLE);

                // Completed is checked first, so an occurrence with both dates is reported as
                // completed; the translated string receives the formatted date first, then the
                // time.
                if (item.completedDate != null) {
                    statusView.setTextColor(completedColor);
                    statusView.setText(TranslationManager.getFormattedTranslation(
                            StringIds.mpost_missions_completed_on_date,
                            MissionTaskHolder.DATE_FORMAT.format(item.completedDate),
                            MissionTaskHolder.TIME_FORMAT.format(item.completedDate)
                    ));

                } else if (item.skippedDate != null) {
                    statusView.setTextColor(skippedColor);
                    statusView.setText(TranslationManager.getFormattedTranslation(
                            StringIds.mpost_missions_skipped_on_date,
                            MissionTaskHolder.DATE_FORMAT.format(item.skippedDate),
                            MissionTaskHolder.TIME_FORMAT.format(item.skippedDate)
                    ));
                }
            }
        }
    }

    /**
     * End-of-mission row with a fixed key and type and the same translated text for title and
     * action; with no dates and no secondary callback, bind always shows it pending with the arrow
     * container invisible.
     */
    public MissionTaskItem(final TaskStatusRunnable listener, final boolean enabled) {
        this.type = "end";
        this.listener = listener;
        this.taskKey = "endtask";
        this.enabled = enabled;
        this.showIndicator = true;
        this.title = TranslationManager.getTranslation(StringIds.mpost_missions_end_mission);
        this.actionLabel = TranslationManager.getTranslation(StringIds.mpost_missions_end_mission);
        iconRes = R.drawable.mpost_task_endtask;
    }

    @Override
    public int getLayoutResource() {
        return R.layout.mpost_list_item_template_task;
    }

    @Override
    public ListItemAdapter3.ViewHolder getViewHolder(View itemView) {
        return new MissionTaskHolder(itemView);
    }

    /**
     * The occurrence supplies the key and the completion and skip dates; the template supplies
     * text, type and the mandatory flag.
     */
    public MissionTaskItem(
            final MissionTaskTemplate template,
            final MissionTaskOccurrence occurrence,
            final MissionTaskRunnable listener,
            final MissionTaskRunnable secondaryListener,
            final boolean enabled) {
        this.enabled = enabled;

        this.taskKey = occurrence.id;
        this.title = template.text;
        this.type = template.type;

        this.completedDate = occurrence.completeDate;
        this.skippedDate = occurrence.skipDate;

        this.showIndicator = template.mandatory;

        String tempActionLabel = null;

        // A null template type throws NullPointerException at this string switch. Each known type
        // swaps in a translated title except Manual, which keeps the template text.
        switch (this.type) {
            case "EquipmentCheckOut":
                this.title = TranslationManager.getTranslation(StringIds.mpost_missions_check_out_equipment);
                tempActionLabel = TranslationManager.getTranslation(StringIds.mpost_missions_check_out);
                this.iconRes = R.drawable.mpost_equipment_out;
                break;
            case "EquipmentCheckIn":
                this.title = TranslationManager.getTranslation(StringIds.mpost_missions_check_in_equipment);
                tempActionLabel = TranslationManager.getTranslation(StringIds.mpost_missions_check_in);
                this.iconRes = R.drawable.mpost_equipment_in;
                break;
            case "KeyCheckOut":
                this.title = TranslationManager.getTranslation(StringIds.mpost_missions_check_out_key);
                tempActionLabel = TranslationManager.getTranslation(StringIds.mpost_missions_check_out);
                this.iconRes = R.drawable.mpost_key_in;
                break;
            case "KeyCheckIn":
                this.title = TranslationManager.getTranslation(StringIds.mpost_missions_check_in_key);
                tempActionLabel = TranslationManager.getTranslation(StringIds.mpost_missions_check_in);
                this.iconRes = R.drawable.mpost_key_out;
                break;
            case "Tour":
                this.title = TranslationManager.getTranslation(StringIds.mpost_missions_go_on_tour);
                tempActionLabel = TranslationManager.getTranslation(StringIds.mpost_missions_open_tour);
                this.iconRes = R.drawable.mpost_task_tour;
                break;
            case "ActivityReport":
                this.title = TranslationManager.getTranslation(StringIds.mpost_missions_activity_report);
                tempActionLabel = TranslationManager.getTranslation(StringIds.mpost_missions_open_report);
                this.iconRes = R.drawable.mpost_task_report;
                break;
            case "Manual":
                this.title = template.text;
                tempActionLabel = TranslationManager.getTranslation(StringIds.mpost_missions_complete_manual_task);
                this.iconRes = R.drawable.mpost_manual_task;
                break;
            // Unknown types keep the template text as title, a null action label and iconRes 0;
            // the row is still built.
            default:
                Log.e("MissionTaskItem", "MissionTaskItem: Unknown Mission Task Type");
                break;
        }

        this.actionLabel = tempActionLabel;


        // Finished occurrences get the completed icon and no callbacks, so nothing on them can be
        // triggered; only pending ones keep both listeners.
        if (this.completedDate != null || this.skippedDate != null) {
            this.iconRes = R.drawable.mpost_task_completed;
        } else {
            this.secondaryListener = secondaryListener;
            this.listener = listener;
        }
    }

    /**
     * Begin-of-mission row: the caller's completion date decides whether bind shows it pending or
     * finished; it never has a skip date or a secondary callback.
     */
    public MissionTaskItem(Date completedDate, final TaskStatusRunnable listener, boolean enabled) {
        this.type = "begin";
        this.completedDate = completedDate;
        this.listener = listener;
        this.taskKey = "begintask";
        this.showIndicator = true;
        this.enabled = enabled;
        this.title = TranslationManager.getTranslation(StringIds.mpost_missions_begin);
        this.actionLabel = TranslationManager.getTranslation(StringIds.mpost_missions_begin);
        iconRes = R.drawable.mpost_task_endtask;
    }
}
