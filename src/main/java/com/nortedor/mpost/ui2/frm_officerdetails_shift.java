/*
 * Shows one officer's shift as a single typed list. onCreate reads the "UserID" extra, builds a
 * ContactModel from it, looks up the officer's profile through MPostHelper, and fills
 * ShiftAdapter's rows. The adapter inflates one layout per row type. The OFFICER row takes its
 * border from the profile flags and shows shift times, break and X-ray operator minutes, and each
 * ACTIVITY row shows one event coloured by its Priority. Without an officer or a profile the
 * activity finishes at once; back and popup clicks both open frm_officerdetails_main for the same
 * user and close this screen.
 */
package com.nortedor.mpost.ui2;

import app.sync.TranslationManager;
import app.util.StringUtils;
import app.view.ViewInflater;
import app.bus.MPostHelper;
import app.ids.StringIds;
import app.ids.UiUtils;
import app.listeners.StatusBarActivity;
import app.logbook.LogbookEvents;
import app.model2.ContactModel;
import com.nortedor.mpost.remote.rest.objectmodel.AirportOfficerProfileRSE;
import com.nortedor.mpost.remote.rest.objectmodel.AirportOfficerActivityEventRSE;
import app.util.DeviceUtils;

import com.nortedor.mpost.R;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nortedor.widget.ASEventMainListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class frm_officerdetails_shift
        extends StatusBarActivity
{

    public ASEventMainListView shiftList;



    /**
     * Holds the row list built in onCreate; the item click listener reads rows through it.
     */
    public ShiftAdapter adapter;


    /**
     * Built from the "UserID" extra; back and popup handlers read its id to reopen the detail
     * screen.
     */
    public ContactModel officer;




    /**
     * Adapter over ShiftRow items; officer and shift must be set before an OFFICER row is drawn,
     * since getView reads both without checks.
     */
    public static final class ShiftAdapter
            extends BaseAdapter
    {
        /**
         * Raw list whose elements getItemViewType and getView cast to ShiftRow, so it must hold
         * nothing else.
         */
        public ArrayList items;

        public ContactModel officer;
        public AirportOfficerProfileRSE shift;



        /**
         * Used as the Context for converting dp to pixels in the OFFICER row.
         */
        public frm_officerdetails_shift activity;


        /**
         * These row types double as ListView view types, so they must stay within 0 to
         * getViewTypeCount() minus one.
         */
        public static final int TABLE = 0;
        public static final int OFFICER = 1;
        public static final int ACTIVITY_HEADER = 2;
        public static final int ACTIVITY = 3;
        public static final int ACTIVITY_FOOTER = 4;


        public static final class ShiftRow
        {
            public int rowType;

            /**
             * Set only on ACTIVITY rows; other types leave it null.
             */
            public AirportOfficerActivityEventRSE entry;


            public ShiftRow(
                    final int rowType)
            {
                this.rowType = rowType;
            }

            public ShiftRow() { super(); }

        }

        @Override
        public int getCount() { return items.size(); }


        @Override
        public Object getItem(final int position) { return items.get(position); }


        @Override
        public long getItemId(final int position) { return position; }


        /**
         * Must equal the number of row-type constants (five); ListView recycles a view only into a
         * row of the same type, so a recycled convertView already has the layout for its rowType.
         */
        @Override
        public int getViewTypeCount() { return 5; }


        @Override
        public int getItemViewType(final int position)
        {
            ShiftRow row = (ShiftRow) items.get(position);
            return row.rowType;
        }


        @Override
        public View getView(final int position, final View convertView,
                final ViewGroup parent)
        {
            ShiftRow row = (ShiftRow) items.get(position);

            int rowType = row.rowType;

            View view = convertView;


            // Inflates only when no recycled view is given, choosing the layout from the row type.
            if (view == null)
            {
                int resLayout = 0;
                switch (rowType)
                {
                    case TABLE: { resLayout = R.layout.mpost_officer_table; }
                    break;
                    case OFFICER:
                    {
                        resLayout = R.layout.mpost_officer_officer;
                    }
                    break;
                    case ACTIVITY_HEADER:
                    {
                        resLayout = R.layout.mpost_officer_activity_header;
                    }
                    break;
                    case ACTIVITY:
                    {
                        resLayout = R.layout.mpost_officer_activity;
                    }
                    break;
                    case ACTIVITY_FOOTER:
                    {
                        resLayout = R.layout.mpost_officer_activity_footer;
                    }
                    break;
                }
                // An unknown row type leaves resLayout at 0, so nothing is inflated and getView
                // returns null.
                if (resLayout != 0)
                {
                    view =
                            ViewInflater.inflate(parent, resLayout, parent, false);
                }
            }


            if (view == null) { return null; }

            // TABLE, ACTIVITY_HEADER and ACTIVITY_FOOTER rows show their layouts unchanged; only
            // OFFICER and ACTIVITY rows are bound to data.
            switch (rowType)
            {
                case OFFICER:
                {
                    View contentView = view.findViewById(R.id.mpost_officer_officer_content_pane);
                    TextView headerText = (TextView) view.findViewById(R.id.mpost_officer_officer_header);

                    View singleBodyPane = view.findViewById(R.id.officer_header_cell_body_pane);
                    View tripleBodyPane = view.findViewById(R.id.officer_header_cell_data_pane);

                    AirportOfficerProfileRSE s = shift;
                    // a flagged or overtime-exceeded shift gets a thick red border
                    boolean scheduled = !s.IsLateToNextBreak && !s.IsTooMuchAsXRayOperator;

                    // A scheduled shift gets 1 dp of padding on a dark frame, otherwise 4 dp on
                    // red; the dp value is converted for the activity and rounded, so a result of
                    // 10.5 px becomes 11.
                    int headerMarginPx = Math.round(
                            DeviceUtils.dpToPx(scheduled ? 1.0F : 4.0F, activity));
                    int backgroundColor = scheduled ? 0xFF495060 : 0xFFFF0000;

                    contentView.setPadding(headerMarginPx, headerMarginPx,
                            headerMarginPx, headerMarginPx);
                    contentView.setBackgroundColor(backgroundColor);



                    String email = officer.getEmail();
                    String telephone = officer.getPhone();
                    // Email and phone are joined with one space by string concatenation.
                    headerText.setText(email + " " + telephone);


                    // the detail lines need both shift times
                    boolean hasTimes = s.CurrentShiftStartUtc != null && s.CurrentShiftEndUtc != null;
                    // The two panes are exclusive: the single pane shows when either shift time is
                    // missing, and the detail pane shows when both are present.
                    singleBodyPane.setVisibility(hasTimes ? View.GONE : View.VISIBLE);
                    tripleBodyPane.setVisibility(hasTimes ? View.VISIBLE : View.GONE);

                    if (hasTimes)
                    {
                        TextView nameText = (TextView) view.findViewById(2131231862);
                        TextView timeText = (TextView) view.findViewById(R.id.officer_header_cell_time);
                        View overnightView = view.findViewById(R.id.officer_header_cell_overnight);
                        View noBreakView = view.findViewById(R.id.officer_header_cell_no_break);
                        View breakView = view.findViewById(R.id.officer_header_cell_break);
                        TextView breakText = (TextView) view.findViewById(R.id.officer_header_cell_max_break);
                        View overtimePane = view.findViewById(R.id.officer_header_cell_overtime_pane);
                        TextView overtimeText = (TextView) view.findViewById(R.id.officer_header_cell_overtime);

                        // time
                        nameText.setText(s.CurrentPostName);
                        Date rawBegin = s.CurrentShiftStartUtc;
                        // Formats in the device's default time zone with a 24-hour pattern, so an
                        // end of 14:30 in that zone gives "14:30".
                        String begin = rawBegin == null ? null :
                                new SimpleDateFormat("HH:mm").format(rawBegin);
                        Date rawEnd = s.CurrentShiftEndUtc;
                        String end = rawEnd == null ? null :
                                new SimpleDateFormat("HH:mm").format(rawEnd);
                        // The translated string is a format pattern taking the start time and then
                        // the end time.
                        String localTime = String.format(
                                TranslationManager.getTranslation(StringIds.mpost_officerdetails_shift_time), begin, end);
                        // The " - " prefix joins the time to the post name shown beside it; with
                        // no post name the time stands alone.
                        timeText.setText(!StringUtils.isEmpty(s.CurrentPostName) ?
                                " - ".concat(localTime) : localTime);
                        overnightView.setVisibility(s.IsLateToNextBreak ? View.VISIBLE : View.GONE);

                        // break details
                        Integer breakMinutes = s.MinutesSinceLastBreak;
                        // Null minutes hides both break views; 0 shows the no-break marker; 95
                        // shows the break view with formatMinutesHhMm(95).
                        boolean noBreak = breakMinutes != null && breakMinutes.intValue() == 0;
                        boolean hasBreak = s.MinutesSinceLastBreak != null && s.MinutesSinceLastBreak.intValue() > 0;

                        noBreakView.setVisibility(noBreak ? View.VISIBLE : View.GONE);
                        breakView.setVisibility(hasBreak ? View.VISIBLE : View.GONE);

                        if (hasBreak)
                        {
                            breakText.setText(MPostHelper.formatMinutesHhMm(s.MinutesSinceLastBreak.intValue()));
                        }

                        // OT details
                        boolean hasOvertime = s.MinutesAsXRayOperator != null;

                        overtimePane.setVisibility(hasOvertime ? View.VISIBLE : View.GONE);

                        if (hasOvertime)
                        {
                            overtimeText.setText(MPostHelper.formatMinutesHhMm(s.MinutesAsXRayOperator.intValue()));
                            overtimeText.setTextColor(
                                    s.IsTooMuchAsXRayOperator ? 0xFFFF0000 : 0xFF495060);
                        }
                    }



                }
                break;

                case ACTIVITY:
                {
                    // The holder caches the view lookups on the row view; a freshly inflated view
                    // has no tag yet, so the lookups run once per view.
                    ShiftViewHolder holder = (ShiftViewHolder)
                            view.getTag();
                    if (holder == null)
                    {
                        holder = new ShiftViewHolder();
                        holder.timeText = (TextView) view.findViewById(
                                R.id.officer_activity_cell_time);
                        holder.titleText = (TextView) view.findViewById(
                                R.id.officer_activity_cell_title);
                        holder.dateText = (TextView) view.findViewById(
                                R.id.officer_activity_cell_date);
                        holder.colorBar = view.findViewById(
                                R.id.officer_activity_cell_color_bar);
                        holder.iconView = (ImageView) view.findViewById(
                                R.id.officer_activity_cell_icon);
                        view.setTag(holder);
                    }


                    AirportOfficerActivityEventRSE entry = row.entry;


                    int textColor;
                    int colorBarResource;

                    // Priority 0, 1 and 2 map to green, orange and red text with a matching bar;
                    // any other value gets black.
                    int typeCode = entry.Priority;

                    switch (typeCode)
                    {
                        case 0:
                        {
                            textColor = UiUtils.Colors.GREEN;
                            colorBarResource = 2131165432;
                        }
                        break;

                        case 1:
                        {
                            textColor = UiUtils.Colors.ORANGE;
                            colorBarResource = 2131165433;
                        }
                        break;

                        case 2:
                        {
                            textColor = UiUtils.Colors.RED;
                            colorBarResource = 2131165431;
                        }
                        break;

                        default:
                        {
                            textColor = Color.BLACK;
                            colorBarResource = 2131165430;
                        }
                        break;
                    }
                    int iconResource =
                            LogbookEvents.getIconRes(entry.TypeStr);
                    String eventName = entry.TypeStr;
                    // The label id is looked up by the event's TypeStr, the same key used for the
                    // icon.
                    Integer typeId = (Integer) LogbookEvents.typeCodes.get(eventName);
                    // An event with no entry in typeCodes falls back to resource id 0 for its
                    // label.
                    int labelResId = typeId == null ? 0 : typeId;


                    holder.colorBar.setBackgroundResource(colorBarResource);
                    holder.timeText.setTextColor(textColor);
                    holder.iconView.setImageResource(iconResource);

                    // A null event date clears the date text; otherwise it uses the shared
                    // shortTime format.
                    holder.dateText.setText(entry.DateUtc == null ? null :
                            UiUtils.DateFormats.shortTime.format(entry.DateUtc));
                    // timeText holds the event-type label, coloured by priority; titleText holds
                    // the description.
                    holder.timeText.setText(TranslationManager.getTranslation(labelResId));
                    holder.titleText.setText(entry.Description);


                }
                break;
            }

            return view;
        }



        public static final class ShiftViewHolder
        {

            public View colorBar;
            public TextView timeText;
            public TextView titleText;
            public TextView dateText;

            public ImageView iconView;

        }

    }

    /**
     * Returns to the detail screen for the same officer rather than only closing this one.
     */
    @Override
    public final void onPopupClick(final View item)
    {
        Intent data = new Intent(this, frm_officerdetails_main.class);
        data.putExtra("UserID", officer.getId());
        startActivity(data);

        finish();
    }
    /*
 * UI
 ********************************************************************************
 */

    @Override
    public final void onBackPressed()
    {
        Intent data = new Intent(this, frm_officerdetails_main.class);
        data.putExtra("UserID", officer.getId());
        startActivity(data);

        finish();

    }
    /*
     * Activity
     ****************************************************************************
     */

    @Override
    public final void onCreate(final Bundle savedState)
    {
        setContentView(R.layout.frm_officerdetails_shift);
        super.onCreate(savedState);


        setStatusResource(StringIds.mpost_menu_leftdrawer_officerdetails);




        shiftList = (ASEventMainListView)
                findViewById(R.id.frm_officerdetails_shift_list);
        shiftList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(final AdapterView<?> parent,
                    final View view, final int position,
                    final long resId)
            {
                ListView list = (ListView) parent;
                // rows have no click action
                ShiftAdapter.ShiftRow row = (ShiftAdapter.ShiftRow)
                        frm_officerdetails_shift.this.adapter.getItem(position);
            }
        });

        {
            // The adapter is attached with an empty list; the rows are filled further down in this
            // same onCreate.
            ShiftAdapter a = new ShiftAdapter();

            a.items = new ArrayList<ShiftAdapter.ShiftRow>();
            a.activity = this;
            adapter = a;

            shiftList.setAdapter(a);
        }



        ShiftAdapter.ShiftRow row;

        ArrayList<ShiftAdapter.ShiftRow> items;

        Bundle extras = savedExtras;
        String userId = extras.getString("UserID");

        // An empty UserID gives a null officer, and the check below then finishes the activity.
        this.officer = StringUtils.isEmpty(userId) ?
                null : (ContactModel) MPostHelper.instantiateWithString(
                ContactModel.class, userId);

        // The profile is looked up by the same id; null also finishes the activity.
        AirportOfficerProfileRSE shift = MPostHelper.getOfficerProfile(userId);

        ContactModel officer = this.officer;




        if (officer == null || shift == null)
        {
            finish();
            return;
        }


        this.adapter.officer = officer;
        this.adapter.shift = shift;
        items = this.adapter.items;
        // Rows are rebuilt from scratch, so no rows from an earlier build remain.
        items.clear();
        if (this.adapter.officer == null) { return; }
        if (this.adapter.shift == null) { return; }

        // Row order is TABLE, OFFICER, then when there are events TABLE, ACTIVITY_HEADER, one
        // ACTIVITY per event and ACTIVITY_FOOTER, and finally TABLE; two events give 8 rows and
        // none give 3.
        items.add(new ShiftAdapter.ShiftRow(
                ShiftAdapter.TABLE));
        items.add(new ShiftAdapter.ShiftRow(
                ShiftAdapter.OFFICER));

        List activities = this.adapter.shift.ShiftActivityEvents;
        // A null or empty event list omits the whole activity section, header and footer included.
        if (activities != null && !activities.isEmpty())
        {
            items.add(new ShiftAdapter.ShiftRow(
                    ShiftAdapter.TABLE));
            items.add(new ShiftAdapter.ShiftRow(
                    ShiftAdapter.ACTIVITY_HEADER));

            // The activities list must be an ArrayList of AirportOfficerActivityEventRSE, or this cast throws.
            for (AirportOfficerActivityEventRSE activity : (ArrayList<AirportOfficerActivityEventRSE>) this.adapter.shift.ShiftActivityEvents)
            {
                row = new ShiftAdapter.ShiftRow();
                row.rowType = ShiftAdapter.ACTIVITY;
                row.entry = activity;
                items.add(row);
            }

            items.add(new ShiftAdapter.ShiftRow(
                    ShiftAdapter.ACTIVITY_FOOTER));
        }

        // The trailing TABLE row closes the list whether or not there were events.
        items.add(new ShiftAdapter.ShiftRow(
                ShiftAdapter.TABLE));

    }
}
