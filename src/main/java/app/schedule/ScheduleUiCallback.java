/*
 * Serves the schedule screen as both its pull-to-refresh listener and a LiveData observer whose
 * behaviour depends on mode. Mode 1 shows a week's list items, mode 2 toasts a message, and any
 * other mode toggles the loading footer. A refresh calls the fragment's loadSchedule(false).
 */
package app.schedule;

import app.ids.StringIds;

import app.sync.TranslationManager;

import android.view.View;
import android.widget.Toast;

import androidx.lifecycle.Observer;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.nortedor.mpost.ui2.schedule.frm_schedule;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public final class ScheduleUiCallback implements SwipeRefreshLayout.OnRefreshListener, Observer {
    public final frm_schedule fragment;
    public final int mode;

    public ScheduleUiCallback(frm_schedule schedule, int i) {
        mode = i;
        fragment = schedule;
    }

    @Override
    public final void onChanged(Object value) {
        switch (mode) {
            default: {
                // The value must be a Boolean; the footer shows only when it is true and the
                // fragment's forceReload flag is set.
                fragment.footerView.setVisibility(fragment.forceReload && (Boolean) value ? View.VISIBLE : View.GONE);
                return;
            }
            case 1: {
                List list = (List) value;
                this.fragment.listAdapter.setItems(list);
                fragment.contentView.setVisibility(View.VISIBLE);
                this.fragment.hasData = true;
                // The range label runs from weekStart to six days later, Monday to Sunday, in the
                // view model's "MMMM d" pattern.
                this.fragment.statusText8.setText(TranslationManager.getFormattedTranslation(StringIds.mpost_schedule_start_end_time_format, this.fragment.viewModel.monthDayFormat.format(this.fragment.viewModel.weekStart), this.fragment.viewModel.monthDayFormat.format(getEndDate(this.fragment.viewModel.weekStart, 6))));
                fragment.footerView.setVisibility(View.GONE);
                // headerView is shown only for an empty week.
                fragment.headerView.setVisibility(list.size() == 0 ? View.VISIBLE : View.GONE);

                Date currentDate = new Date();
                Date startDate   = this.fragment.viewModel.weekStart;
                // Seven days, not six: the window runs from weekStart's time on Monday to the same
                // time the next Monday, so all of Sunday counts as current.
                Date endDate     = this.getEndDate(startDate, 7);
                // the "next" button stays disabled while the current week is shown
                fragment.setButtonsEnabled(!(startDate.before(currentDate) && endDate.after(currentDate)), true);
                fragment.refreshLayout.setRefreshing(false);
                return;
            }
            case 2: {
                // The value must be a String; this is the last case, so nothing runs after it.
                Toast.makeText(this.fragment, (String) value, Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onRefresh() {
        this.fragment.loadSchedule(false);
    }

    /**
     * Calendar.add rolls across month and year ends and keeps the time of day; the 28th plus 6 in
     * a 30-day month lands on the 4th.
     */
    private Date getEndDate(Date start, int days) {
        Calendar     endCal    = Calendar.getInstance();
        endCal.setTime(start);
        endCal.add(Calendar.DAY_OF_MONTH, days);
        return endCal.getTime();
    }
}
