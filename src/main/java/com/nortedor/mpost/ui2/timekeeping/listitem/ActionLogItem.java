/*
 * Turns a finished action log, either an activity or a break, into a row showing an icon, a title,
 * start and end times and a total duration. The constructor builds the title once. For activities
 * it looks up the contract and then its client and activity through UserActivityManager, and for
 * breaks it looks up the template through DOMServices. Missing records fall back to translated
 * placeholders, and activity lookup misses are also logged. The holder starts each row collapsed,
 * with the title on one line and the times hidden, and a tap toggles both the views and the item's
 * truncated flag, so a later bind reproduces the same state.
 */
package com.nortedor.mpost.ui2.timekeeping.listitem;

import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nortedor.mpost.R;
import com.nortedor.mpost.business.DOMServices;
import com.nortedor.mpost.business.TranslationManager;
import com.nortedor.mpost.business.UserActivityManager;
import com.nortedor.mpost.dataaccess.dom.ActionLogDAE;
import com.nortedor.mpost.dataaccess.dom.ActivityClientDAE;
import com.nortedor.mpost.dataaccess.dom.ActivityContractDAE;
import com.nortedor.mpost.dataaccess.dom.ActivityDAE;
import com.nortedor.mpost.dataaccess.dom.BreakTemplateDAE;
import com.nortedor.mpost.ui2.listitem.listitemadapter.ListItem;
import com.nortedor.mpost.ui2.listitem.listitemadapter.ListItemAdapter3;
import com.nortedor.shared.Tools;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ActionLogItem extends ListItem {

    private int iconImageResId;
    private String logTitle;
    private String logTotalTime;
    private String startTime;
    private String endTime;
    private boolean truncated;


    /**
     * Breaks the span into zero-padded fields. Hours do not wrap at 24: for example, 90,061,000 ms
     * is 90,061 s, which is 25 h, 1 min and 1 s, giving "25:01:01".
     */
    private String calculateTotalTimeString(Date startDate, Date endDate) {
        long size = endDate.getTime() - startDate.getTime();
        long seconds = (size / 1000) % 60;
        long minutes = (size / (60 * 1000)) % 60;
        long hours = (size / (60 * 60 * 1000));

        return String.format("%s:%s:%s", String.format("%02d", hours),
                String.format("%02d", minutes),
                String.format("%02d", seconds));
    }


    public ActionLogItem(ActionLogDAE actionLog) {
        // Log types other than activity and break leave the icon id at 0 and the title null. A
        // break whose logged id is null also keeps a null title.
        if (actionLog.getLogType() == ActionLogDAE.LOG_TYPE_ACTIVITY) {
            ActivityContractDAE contract = UserActivityManager.getContractFromId(actionLog.getLoggedActionId());
            iconImageResId = R.drawable.ic_timekeeping_activity_black;
            // Both placeholders are set before the lookups, so a missing client or a missing
            // activity keeps its own placeholder while the other part can still resolve.
            String clientName = TranslationManager.getString(R.string.mpost_timekeeping_unknown_client);
            String activityName = TranslationManager.getString(R.string.mpost_timekeeping_unknown_activity);

            if (contract != null) {
                ActivityClientDAE activityClient = UserActivityManager.getClientFromId(contract.getClientId());
                ActivityDAE activityDAE = UserActivityManager.getActivityFromId(contract.getActivityId());

                // A found record with an empty name is treated the same as a missing one: the miss
                // is logged and the placeholder stays.
                if (activityClient == null || Tools.Strings.isEmpty(activityClient.getName()))
                    Log.e(getClass().getName(), "ActionLogItemModel: " + String.format("Client with id %s was not found", contract.getClientId()));
                else
                    clientName = activityClient.getName();

                if (activityDAE == null || Tools.Strings.isEmpty(activityDAE.getName()))
                    Log.e(getClass().getName(), "ActionLogItemModel: " + String.format("Activity with id %s was not found", contract.getActivityId()));
                else
                    activityName = activityDAE.getName();
            } else
                Log.e(getClass().getName(), "ActionLogItemModel: " + String.format("Contract with id %s was not found", actionLog.getLoggedActionId()));

            logTitle = clientName + " - " + activityName;
        } else if (actionLog.getLogType() == ActionLogDAE.LOG_TYPE_BREAK) {
            iconImageResId = R.drawable.ic_break_black;
            // For breaks, the logged action id is used as the break template id.
            String breakName = actionLog.getLoggedActionId();

            if (breakName != null) {
                BreakTemplateDAE breakTemplate = DOMServices.BreakTemplate.getById(breakName);
                // If no template matches the id, the title falls back to the generic translated
                // break label.
                logTitle = breakTemplate != null ? breakTemplate.getName() : TranslationManager.getString(R.string.mpost_timekeeping_break);
            }
        }

        // No locale is passed, so the default locale applies. The pattern gives a 12-hour time
        // with seconds, such as "3:07:09 PM".
        DateFormat formatter = new SimpleDateFormat("h:mm:ss a");
        startTime = formatter.format(actionLog.getStartDate());
        endTime = formatter.format(actionLog.getEndDate());
        logTotalTime = calculateTotalTimeString(actionLog.getStartDate(), actionLog.getEndDate());
        // Every row starts collapsed.
        truncated = true;
    }

    public static class ActionLogViewHolder extends ListItemAdapter3.ViewHolder<ActionLogItem> {

        private final ImageView icon;
        private final TextView name;
        private final TextView totalTimeText;
        private final TextView startEndTimeText;
        private final TextView startEndTimeLabel;


        public ActionLogViewHolder(View view) {
            super(view);

            icon = (ImageView) view.findViewById(R.id.activity_item_icon);
            name = (TextView) view.findViewById(R.id.activity_name);
            totalTimeText = (TextView) view.findViewById(R.id.total_time_textview);
            startEndTimeLabel = (TextView) view.findViewById(R.id.start_end_time_label);
            startEndTimeText = (TextView) view.findViewById(R.id.start_end_time_textview);
        }

        @Override
        public void bind(final ActionLogItem viewModel) {

            icon.setImageResource(viewModel.iconImageResId);
            name.setText(viewModel.logTitle);
            totalTimeText.setText(viewModel.logTotalTime);
            startEndTimeText.setText(TranslationManager.getString(R.string.mpost_schedule_start_end_time_format,
                            viewModel.startTime, viewModel.endTime)
            );

            // The collapsed or expanded state is reapplied from the item on each bind, with 20
            // lines as the expanded cap for the title.
            name.setMaxLines(viewModel.truncated ? 1 : 20);
            int timeVisibility = viewModel.truncated ? View.GONE : View.VISIBLE;
            startEndTimeLabel.setVisibility(timeVisibility);
            startEndTimeText.setVisibility(timeVisibility);

            // The click changes the views directly instead of rebinding and mirrors the change in
            // viewModel.truncated. Without that write-back, the next bind of this item would
            // revert the state.
            getView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (viewModel.truncated) {
                        name.setMaxLines(20);
                        startEndTimeLabel.setVisibility(View.VISIBLE);
                        startEndTimeText.setVisibility(View.VISIBLE);
                        viewModel.truncated = false;
                    } else {
                        name.setMaxLines(1);
                        startEndTimeLabel.setVisibility(View.GONE);
                        startEndTimeText.setVisibility(View.GONE);
                        viewModel.truncated = true;
                    }
                }
            });
        }
    }

    @Override
    public int getLayoutResource() {
        return R.layout.ui2_listrow_timekeeping_log_item;
    }

    @Override
    public ActionLogViewHolder getViewHolder(View view) {
        return new ActionLogViewHolder(view);
    }
}
