/*
 * Holds binding helpers shared by detail list adapters that show dates and times. A subclass
 * inflates a row layout and passes the row view with one or two Date values. Each helper formats
 * every non-null Date into a short date string and a short time string through MViewTools, shows a
 * clock icon only when the date string is non-empty, and writes both strings into the text views.
 */
package com.nortedor.mview.ui;

import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nortedor.mview.MViewTools;
import com.nortedor.mview.R;

import java.util.Date;

/**
 * Defines no BaseAdapter methods itself, so each subclass supplies its own rows, counts and views.
 */
public abstract class DetailListAdapter
        extends BaseAdapter
{
    /**
     * The view must contain iv_time_start, date_start and time_start, since findViewById returns
     * null for a missing id and the calls below would then throw.
     */
    protected void buildDateTimeView(View view, Date dt)
    {
        // Widgets
        ImageView iv_time_start = view.findViewById(R.id.iv_time_start);
        TextView tv_date_start = view.findViewById(R.id.date_start);
        TextView tv_time_start = view.findViewById(R.id.time_start);

        // Variables
        String dateStart = null;
        String timeStart = null;

        // Formatting
        if(dt != null)
        {
            dateStart = MViewTools.Dates.datetimeToDateShortString(dt);
            timeStart = MViewTools.Dates.datetimeToTimeShortString(dt);
        }

        // Binding
        boolean hasDtStart = !MViewTools.Strings.isEmpty(dateStart);

        iv_time_start.setVisibility(hasDtStart ? View.VISIBLE : View.GONE);
        tv_date_start.setText(dateStart);
        tv_time_start.setText(timeStart);
    }

    /**
     * Start and end are handled independently: with a start date and a null end, the start icon
     * shows with its texts, while the end icon is hidden and both end texts are blanked.
     */
    protected void buildTimeView(View view, Date dtStart, Date dtEnd)
    {
        // Widgets
        ImageView iv_time_start = view.findViewById(R.id.iv_time_start);
        ImageView iv_time_end = view.findViewById(R.id.iv_time_end);
        TextView tv_date_start = view.findViewById(R.id.date_start);
        TextView tv_time_start = view.findViewById(R.id.time_start);
        TextView tv_date_end = view.findViewById(R.id.date_end);
        TextView tv_time_end = view.findViewById(R.id.time_end);

        // Variables
        String dateStart = null;
        String timeStart = null;
        String dateEnd = null;
        String timeEnd = null;

        // Formatting
        if(dtStart != null)
        {
            dateStart = MViewTools.Dates.datetimeToDateShortString(dtStart);
            timeStart = MViewTools.Dates.datetimeToTimeShortString(dtStart);
        }
        if(dtEnd != null)
        {
            dateEnd = MViewTools.Dates.datetimeToDateShortString(dtEnd);
            timeEnd = MViewTools.Dates.datetimeToTimeShortString(dtEnd);
        }

        // Binding
        boolean hasDtStart = !MViewTools.Strings.isEmpty(dateStart);
        boolean hasDtEnd = !MViewTools.Strings.isEmpty(dateEnd);

        iv_time_start.setVisibility(hasDtStart ? View.VISIBLE : View.GONE);
        iv_time_end.setVisibility(hasDtEnd ? View.VISIBLE : View.GONE);
        tv_date_start.setText(dateStart);
        tv_time_start.setText(timeStart);
        tv_date_end.setText(dateEnd);
        tv_time_end.setText(timeEnd);
    }
}
