/*
 * Shows one officer's training profile as a scrolling list. onCreate reads the UserID extra, loads
 * the contact and the profile, and finishes if either is missing. Otherwise it sums the minutes of
 * the two completed-training lists into the adapter and builds an ordered list of Row entries, and
 * the adapter inflates and fills a layout for each row type. Tapping the identity row opens the
 * contact screen. Back and popup clicks start frm_officerdetails_main with the same UserID and
 * finish this activity.
 */
package com.nortedor.mpost.ui2;

import app.listeners.StatusBarActivity;
import app.bus.MPostHelper;
import app.ids.StringIds;
import app.model2.ContactModel;
import app.view.ViewInflater;
import app.sync.FormSyncHelper;
import app.sync.TranslationManager;
import com.nortedor.mpost.remote.rest.objectmodel.AirportOfficerProfileRSE;
import com.nortedor.mpost.remote.rest.objectmodel.AirportRequiredModuleRSE;
import com.nortedor.mpost.remote.rest.objectmodel.AirportOfficerTrainingRSE;
import app.util.DeviceUtils;
import app.util.StringUtils;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.nortedor.widget.ASEventMainListView;
import com.nortedor.widget.TrainingHBar;

import java.util.ArrayList;
import java.util.List;

public class frm_officerdetails_training extends StatusBarActivity
{
    /**
     * Returns to the main officer details screen for the same officer, then finishes this activity
     * so it is destroyed rather than left behind the new one.
     */
    @Override
    public final void onPopupClick(View v) {
        Intent intent = new Intent(this, frm_officerdetails_main.class);
        intent.putExtra("UserID", this.officer.getId());
        startActivity(intent);
        finish();
    }

    /**
     * Back does the same as the popup click. Instead of only closing this activity, it explicitly
     * starts the main details screen with the officer's id and then finishes.
     */
    @Override
    public final void onBackPressed() {
        final Intent intent = new Intent(
            this,
            frm_officerdetails_main.class
        );
        intent.putExtra("UserID", this.officer.getId());
        startActivity(intent);
        finish();
    }

    /**
     * Created in onCreate and read by the item click listener at tap time, which uses its rows and
     * its activity field.
     */
    public TrainingAdapter adapter;
    public ASEventMainListView listView;
    /**
     * Stays null when the UserID extra is empty or missing, and in that case onCreate finishes the
     * activity.
     */
    public ContactModel officer;

    /**
     * Binds the list to an adapter with empty rows and zero totals before resolving the officer,
     * so the list can be bound and drawn even when the activity finishes for lack of data.
     */
    @Override
    public final void onCreate(Bundle bundle) {
        setContentView(2131427556);
        super.onCreate(bundle);
        setStatusResource(StringIds.mpost_menu_leftdrawer_officerdetails);

        // The timer icon is made visible only when the current user holds this right. Otherwise
        // its visibility is left as the layout defines it.
        if (FormSyncHelper.hasRight("NONCOMPLIANCE_REPORT"))
        {
            setTimerIconVisibility(View.VISIBLE);
        }

        this.listView = findViewById(2131231517);
        // Only the identity row reacts to taps, and every other row type falls into the default
        // branch.
        this.listView.setOnItemClickListener
        (
            new AdapterView.OnItemClickListener()
            {
                public void onItemClick
                (
                    final AdapterView<?> adapterView,
                    final View view,
                    final int position,
                    final long id
                )
                {
                    final ListView listView = (ListView)adapterView;

                    // Reads the activity's adapter field when the tap happens, so it sees the
                    // adapter assigned further down in onCreate.
                    final TrainingAdapter adapter = frm_officerdetails_training.this.adapter;
                    final TrainingAdapter.Row row = (TrainingAdapter.Row)adapter.getItem(position);
                    switch (row.type)
                    {
                        // Opens the contact screen for this officer with an extra asking it to
                        // return to training, then finishes this activity.
                        case TrainingAdapter.ROW_IDENTITY: {
                            final frm_officerdetails_training activity = adapter.activity;
                            final Intent intent = new Intent(
                                activity,
                                frm_officerdetails_contact.class
                            );
                            intent.putExtra("UserID", activity.officer.getId());
                            intent.putExtra("ShouldReturnToTraining", true);
                            activity.startActivity(intent);
                            activity.finish();
                            break;
                        }
                        default: {
                            // Do nothing.

                            break;
                        }
                    }
                }
            }
        );

        final TrainingAdapter adapter = new TrainingAdapter();
        this.adapter = adapter;
        // Rows and totals get defaults before setAdapter, so getCount and getView work on an empty
        // list.
        adapter.rows = new ArrayList<TrainingAdapter.Row>();
        adapter.firstHours = 0;
        adapter.secondHours = 0;
        adapter.activity = this;

        this.listView.setAdapter(adapter);

        final String userId = this.savedExtras.getString("UserID");
        // An empty or missing UserID leaves officer null without calling instantiateWithString,
        // which leads to finish below.
        this.officer = (StringUtils.isNullOrEmpty(userId)? null: (ContactModel)MPostHelper.instantiateWithString(ContactModel.class, userId));

        // The profile is looked up by the same id string. Both it and the contact must exist for
        // the screen to be built.
        final AirportOfficerProfileRSE badge = MPostHelper.getOfficerProfile(userId);
        if ((this.officer == null) || (badge == null))
        {
            // finish does not return from onCreate. It is the else branch that keeps the rest from
            // running without data.
            finish();
        }
        else
        {
            final TrainingAdapter trainingAdapter = this.adapter;
            trainingAdapter.officer = this.officer;
            trainingAdapter.profile = badge;

            int duration;

            // Sums DurationMinutes over the imaging completed trainings, and a null list gives 0.
            // For records of 90 and 45 minutes, firstHours becomes 135, which formatDuration later
            // shows as 02h15.
            duration = 0;
            if (trainingAdapter.profile.ImagingCompletedTrainings != null)
            {
                for (final AirportOfficerTrainingRSE record: (ArrayList<AirportOfficerTrainingRSE>)trainingAdapter.profile.ImagingCompletedTrainings)
                {
                    duration += record.DurationMinutes;
                }
            }

            trainingAdapter.firstHours = duration;

            // Same sum for the non-imaging list, stored in secondHours and shown by the CPE total
            // row.
            duration = 0;
            if (trainingAdapter.profile.NonImagingCompletedTrainings != null)
            {
                for (final AirportOfficerTrainingRSE record: (ArrayList<AirportOfficerTrainingRSE>)trainingAdapter.profile.NonImagingCompletedTrainings)
                {
                    duration += record.DurationMinutes;
                }
            }

            trainingAdapter.secondHours = duration;

            // Generate rows. //

            final ArrayList<TrainingAdapter.Row> rows = trainingAdapter.rows;
            // Cleared so the list is built from scratch rather than appended to.
            rows.clear();

            final ContactModel officer = trainingAdapter.officer;
            final AirportOfficerProfileRSE profile = trainingAdapter.profile;
            if ((officer != null) && (profile != null))
            {
                boolean first;

                // Fixed head of the list: spacer, identity, spacer, certification. These four rows
                // are present whenever the officer and profile loaded, even with no trainings at
                // all.
                rows.add(new TrainingAdapter.Row(TrainingAdapter.ROW_SPACER));
                rows.add(new TrainingAdapter.Row(TrainingAdapter.ROW_IDENTITY));
                rows.add(new TrainingAdapter.Row(TrainingAdapter.ROW_SPACER));
                rows.add(new TrainingAdapter.Row(TrainingAdapter.ROW_CERTIFICATION));

                // The imaging section appears only for a non-empty list: spacer, state header,
                // records separated by medium breaks, then the total row. With three records that
                // is spacer, header, detail, break, detail, break, detail, total.
                if ((trainingAdapter.profile.ImagingCompletedTrainings != null) && !trainingAdapter.profile.ImagingCompletedTrainings.isEmpty())
                {
                    rows.add(new TrainingAdapter.Row(TrainingAdapter.ROW_SPACER));

                    rows.add(new TrainingAdapter.Row(TrainingAdapter.ROW_TRAINING_MANDATORY_STATE));

                    // first suppresses the break before the first record, so breaks appear only
                    // between records.
                    first = true;
                    for (final AirportOfficerTrainingRSE record: (ArrayList<AirportOfficerTrainingRSE>)trainingAdapter.profile.ImagingCompletedTrainings)
                    {
                        if (!first)
                        {
                            rows.add(new TrainingAdapter.Row(TrainingAdapter.ROW_BREAK_MEDIUM));
                        }
                        else
                        {
                            first = false;
                        }

                        // false marks the row as belonging to the imaging list, so getView hides
                        // its trainer name.
                        rows.add(new TrainingAdapter.Row(record, false));
                    }

                    rows.add(new TrainingAdapter.Row(TrainingAdapter.ROW_TOTAL_HOURS));
                }

                // The non-imaging section has the same shape, but it ends with ROW_TOTAL_HOURS_CPE
                // and its records are flagged true.
                if ((trainingAdapter.profile.NonImagingCompletedTrainings != null) && !trainingAdapter.profile.NonImagingCompletedTrainings.isEmpty())
                {
                    rows.add(new TrainingAdapter.Row(TrainingAdapter.ROW_SPACER));

                    rows.add(new TrainingAdapter.Row(TrainingAdapter.ROW_TRAINING_CPE_STATE));

                    first = true;
                    for (final AirportOfficerTrainingRSE record: (ArrayList<AirportOfficerTrainingRSE>)trainingAdapter.profile.NonImagingCompletedTrainings)
                    {
                        if (!first)
                        {
                            rows.add(new TrainingAdapter.Row(TrainingAdapter.ROW_BREAK_MEDIUM));
                        }
                        else
                        {
                            first = false;
                        }

                        // true makes getView show the record's TrainerName view.
                        rows.add(new TrainingAdapter.Row(record, true));
                    }

                    rows.add(new TrainingAdapter.Row(TrainingAdapter.ROW_TOTAL_HOURS_CPE));
                }

                // A trailing spacer closes the list.
                rows.add(new TrainingAdapter.Row(TrainingAdapter.ROW_SPACER));
            }

            // Rows and totals were filled after setAdapter, so the ListView must be told to redraw
            // from them.
            this.adapter.notifyDataSetChanged();
        }
    }

    /**
     * Flat list adapter whose items are Row objects. The type of each row picks both the layout to
     * inflate and the data drawn into it. The activity sets activity, officer, profile, rows and
     * both totals. getView reads profile and officer without checking them for null, so rows other
     * than spacers and breaks are only added after both are set.
     */
    public static final class TrainingAdapter extends BaseAdapter
    {
        // Row types; each one is inflated from its own layout.
        private static final int
            ROW_SPACER = 0,
            ROW_IDENTITY = 1,
            ROW_CERTIFICATION = 2,
            ROW_TRAINING_MANDATORY_STATE = 3,
            ROW_TOTAL_HOURS = 4,
            ROW_TRAINING_CPE_STATE = 5,
            ROW_TOTAL_HOURS_CPE = 6,
            ROW_TRAINING_DETAIL = 7,
            ROW_BREAK_MEDIUM = 8,
            ROW_BREAK_SMALL = 9,
            ROW_BREAK_LARGE = 10
        ;

        // Text color used when a qualification is met.
        private static final int COLOR_OK = -11972512;

        /**
         * One list entry. Structural and summary rows carry only a type. Detail rows also carry a
         * training record and a flag that marks the non-imaging (CPE) list.
         */
        public static final class Row
        {
            public final int type;
            public boolean flag;
            public AirportOfficerTrainingRSE record;

            public Row(final int type)
            {
                this.type = type;
            }

            public Row(final AirportOfficerTrainingRSE record, final boolean cpe)
            {
                this.type = TrainingAdapter.ROW_TRAINING_DETAIL;
                this.record = record;
                this.flag = cpe;
            }
        }

        /**
         * One view type per row type constant, 0 through 10. Values from getItemViewType must stay
         * below this count for ListView recycling to work.
         */
        public int getViewTypeCount()
        {
            return 11;
        }

        /**
         * The row's type is its view type, so a recycled convertView always comes from a row with
         * the same layout.
         */
        public int getItemViewType(final int position)
        {
            final Row row = (Row)this.rows.get(position);

            return row.type;
        }

        public int getCount()
        {
            return this.rows.size();
        }

        public Object getItem(final int position)
        {
            return this.rows.get(position);
        }

        /**
         * Ids are just positions and change whenever rows are rebuilt.
         */
        public long getItemId(final int position)
        {
            return position;
        }

        /**
         * Picks the layout id from the row type and inflates only when no recycled view is passed
         * in, then fills the view according to the type. Spacer and break rows carry no data and
         * fall through to the default case unfilled.
         */
        public View getView
        (
            final int position,
            View convertView,
            final ViewGroup viewGroup
        )
        {
            final Row row = (Row)this.rows.get(position);

            int id;
            switch (row.type)
            {
                case ROW_SPACER:
                    id = 2131427675;
                    break;
                case ROW_IDENTITY:
                    id = 2131427791;
                    break;
                case ROW_CERTIFICATION:
                    id = 2131427800;
                    break;
                case ROW_TRAINING_MANDATORY_STATE:
                    id = 2131427794;
                    break;
                case ROW_TOTAL_HOURS:
                    id = 2131427793;
                    break;
                case ROW_TRAINING_CPE_STATE:
                    id = 2131427797;
                    break;
                case ROW_TOTAL_HOURS_CPE:
                    id = 2131427796;
                    break;
                case ROW_TRAINING_DETAIL:
                    id = 2131427798;
                    break;
                case ROW_BREAK_MEDIUM:
                    id = 2131427799;
                    break;
                case ROW_BREAK_SMALL:
                    id = 2131427789;
                    break;
                case ROW_BREAK_LARGE:
                    id = 2131427790;
                    break;
                // An unknown type gets id 0. Nothing is inflated, and with no convertView the
                // method returns null.
                default:
                    id = 0;
                    break;
            }

            // A non-null convertView is reused as it is. Because view types equal row types, it
            // already has the right layout.
            if (convertView == null)
            {
                if (id != 0)
                {
                    convertView = ViewInflater.inflate(viewGroup, id, viewGroup, false);
                }
            }

            if (convertView != null)
            {
                switch (row.type)
                {
                    // Draws the compliance panel: the two typology names, then four requirement
                    // rows. Each requirement row has a label colored by whether the requirement is
                    // met, a score bar, and completed and target values.
                    case ROW_CERTIFICATION:
                    {
                        final View colorPanelView = convertView.findViewById(2131232012);
                        final View colorBorderView = convertView.findViewById(2131231791);
                        final TextView speedLabelView = convertView.findViewById(2131231442);
                        final TextView speedValueView = convertView.findViewById(2131232495);
                        final View facilityRowView = convertView.findViewById(2131232401);
                        final TextView facilityLabelView = convertView.findViewById(2131232402);
                        final TrainingHBar facilityBarView = convertView.findViewById(2131232403);
                        final View scanningRowView = convertView.findViewById(2131231423);
                        final TextView scanningLabelView = convertView.findViewById(2131231425);
                        final TrainingHBar scanningBarView = convertView.findViewById(2131231426);
                        final TextView scanningValueView = convertView.findViewById(2131231424);
                        final TextView scanningValueView0 = convertView.findViewById(2131231422);
                        final View dateStartRowView = convertView.findViewById(2131231822);
                        final TextView dateStartLabelView = convertView.findViewById(2131231824);
                        final TrainingHBar dateStartBarView = convertView.findViewById(2131231825);
                        final TextView dateStartValueView = convertView.findViewById(2131231823);
                        final TextView dateStartValueView0 = convertView.findViewById(2131231821);
                        final View uvRowView = convertView.findViewById(2131231184);
                        final TextView uvLabelView = convertView.findViewById(2131231186);
                        final TrainingHBar uvBarView = convertView.findViewById(2131231187);
                        final TextView uvValueView = convertView.findViewById(2131231185);
                        final TextView uvValueView0 = convertView.findViewById(2131231183);

                        // Populate. //

                        final boolean complianceKnown = this.profile.IsSemesterCompliant != null;
                        // qualified is true when IsSemesterCompliant is null or true. Only an
                        // explicit false turns the panel red, with 4dp padding and a visible
                        // border; otherwise the padding is 1dp. complianceKnown is false only for
                        // a null flag, and it hides the scanning and date start rows.
                        final boolean qualified = ((this.profile.IsSemesterCompliant == null) || this.profile.IsSemesterCompliant) ? true: false;
                        final int padding = Math.round(DeviceUtils.dpToPx(qualified ? 1F: 4F, TrainingAdapter.this.activity));
                        final int color = qualified ? TrainingAdapter.COLOR_OK: Color.RED;
                        colorPanelView.setPadding(padding, padding, padding, padding);
                        colorPanelView.setBackgroundColor(color);
                        colorBorderView.setVisibility(qualified ? View.GONE: View.VISIBLE);

                        speedLabelView.setText(this.profile.InitialTypologyName);

                        speedValueView.setText(this.profile.UsedTypologyName);

                        // The facility row is hidden when isTIPCompliant is null. When shown, only
                        // true colors the label COLOR_OK and the bar as qualified, while false
                        // colors it red.
                        final Boolean currentFacilityState = this.profile.isTIPCompliant;
                        final boolean currentFacilityQualified = (currentFacilityState != null) && currentFacilityState;
                        final boolean currentFacilityVisible = currentFacilityState != null;
                        facilityRowView.setVisibility(currentFacilityVisible? View.VISIBLE: View.GONE);

                        facilityLabelView.setTextColor(currentFacilityQualified? TrainingAdapter.COLOR_OK: Color.RED);

                        facilityBarView.setValues(this.profile.TIPScore, currentFacilityQualified);

                        // The scanning and date start rows follow the compliance flag.
                        final boolean currentScanningQualified = this.profile.isImagingCompliant;
                        scanningRowView.setVisibility(complianceKnown? View.VISIBLE: View.GONE);

                        // Unlike the facility and uv rows, these qualified values are read
                        // straight from the profile, and they color the label and bar without
                        // affecting the row's visibility.
                        scanningLabelView.setTextColor(currentScanningQualified? TrainingAdapter.COLOR_OK: Color.RED);

                        scanningBarView.setValues(this.profile.ImagingScore, currentScanningQualified);

                        // Completed and target minutes are shown as clock text. For example, 75
                        // and 480 give 01:15 and 08:00.
                        scanningValueView.setText(formatClock(this.profile.ImagingCompletedMinutes));
                        scanningValueView0.setText(formatClock(this.profile.ImagingTargetMinutes));

                        final boolean currentDateStartQualified = this.profile.isNonImagingCompliant;
                        dateStartRowView.setVisibility(complianceKnown? View.VISIBLE: View.GONE);

                        dateStartLabelView.setTextColor(currentDateStartQualified? TrainingAdapter.COLOR_OK: Color.RED);

                        dateStartBarView.setValues(this.profile.NonImagingScore, currentDateStartQualified);

                        final String startResolutionString = formatClock(this.profile.NonImagingCompletedMinutes);
                        final String startDayString = formatClock(this.profile.NonImagingTargetMinutes);
                        dateStartValueView.setText(startResolutionString);
                        dateStartValueView0.setText(startDayString);

                        // Same null-hides rule as the facility row. Its completed and target
                        // values are plain counts, so they go through String.valueOf rather than
                        // formatClock.
                        final Boolean currentUvState = this.profile.isEquipmentCompliant;
                        final boolean currentUvQualified = (currentUvState != null) && currentUvState;
                        final boolean currentUvVisible = currentUvState != null;
                        uvRowView.setVisibility(currentUvVisible? View.VISIBLE: View.GONE);

                        uvLabelView.setTextColor(currentUvQualified? TrainingAdapter.COLOR_OK: Color.RED);

                        uvBarView.setValues(this.profile.EquipmentScore, currentUvQualified);

                        uvValueView.setText(String.valueOf(this.profile.EquipmentCompletedNumber));

                        uvValueView0.setText(String.valueOf(this.profile.EquipmentTargetNumber));
                        break;
                    }
                    // Shows the officer's email and phone joined by a space, the qualification,
                    // and a supervisor suffix made visible only when IsSupervisor is true. A
                    // detail line follows, built from the badge number and the hire date.
                    case ROW_IDENTITY:
                    {
                        final TextView nameView = convertView.findViewById(2131231857);
                        final TextView jobView = convertView.findViewById(2131231863);
                        final TextView titleTextView = convertView.findViewById(2131231867);
                        final TextView detailView = convertView.findViewById(2131231837);

                        nameView.setText(this.officer.getEmail() + " " + this.officer.getPhone());

                        jobView.setText(this.profile.Qualification);

                        titleTextView.setVisibility(this.profile.IsSupervisor? View.VISIBLE: View.GONE);

                        titleTextView.setText(" - " + TranslationManager.getTranslation(StringIds.mpost_officerdetails_identity_role_supervisor));

                        // Each part is null when its source is missing: BadgeNumber empty or
                        // HireDate null. Otherwise it is a translated pattern filled by
                        // String.format.
                        String s = (StringUtils.isNullOrEmpty(this.profile.BadgeNumber)? null: String.format
                        (
                            TranslationManager.getTranslation(StringIds.mpost_officerdetails_identity_badge),
                            this.profile.BadgeNumber
                        ));

                        String hireText = ((this.profile.HireDate != null)? String.format
                        (
                            TranslationManager.getTranslation(StringIds.mpost_officerdetails_identity_hire),
                            MPostHelper.formatDateShort(this.profile.HireDate)
                        ): null);

                        s = StringUtils.join(s, hireText, ", ");

                        // The detail view is hidden whenever the joined text is null or empty.
                        detailView.setVisibility(StringUtils.isNullOrEmpty(s)? View.GONE: View.VISIBLE);
                        detailView.setText(s);

                        break;
                    }
                    case ROW_TRAINING_MANDATORY_STATE:
                    {
                        // The mandatory section header shows the used typology name, the same text
                        // the certification panel shows in its value view.
                        final TextView headerView = convertView.findViewById(2131232495);

                        headerView.setText(this.profile.UsedTypologyName);
                        break;
                    }
                    case ROW_TOTAL_HOURS:
                    case ROW_TOTAL_HOURS_CPE:
                    {
                        // Both total rows use one layout. The row type picks secondHours for the
                        // CPE total and firstHours otherwise, and the value is formatted as HHhMM.
                        final TextView totalValueView = convertView.findViewById(2131232419);

                        final boolean isCpe = (row.type == ROW_TOTAL_HOURS_CPE);
                        totalValueView.setText(TrainingAdapter.formatDuration(isCpe? this.secondHours: this.firstHours));
                        break;
                    }
                    case ROW_TRAINING_CPE_STATE:
                    {
                        final TextView supervisorsView = convertView.findViewById(2131232040);

                        // Comma separated list of the non-empty supervisor names.
                        String s = null;
                        // Builds s by appending each non-empty Name from
                        // NonImagingRequiredModules. For names A, empty, B the result is "A, B".
                        // If no name is non-empty, s stays null and the view is hidden.
                        final List<AirportRequiredModuleRSE> supervisors = (List<AirportRequiredModuleRSE>)this.profile.NonImagingRequiredModules;
                        if ((supervisors != null) && !supervisors.isEmpty())
                        {
                            boolean first = true;
                            for (final AirportRequiredModuleRSE supervisor: supervisors)
                            {
                                if (StringUtils.isNullOrEmpty(supervisor.Name))
                                {
                                    continue;
                                }

                                String prefix;
                                if (first)
                                {
                                    prefix = "";
                                    first = false;
                                }
                                else
                                {
                                    prefix = s + ", ";
                                }
                                s = prefix + supervisor.Name;
                            }
                        }

                        supervisorsView.setVisibility(StringUtils.isNullOrEmpty(s)? View.GONE: View.VISIBLE);
                        supervisorsView.setText(s);
                        break;
                    }
                    case ROW_TRAINING_DETAIL:
                    {
                        // Shows a single record: its duration as HHhMM, its description, its date
                        // and its trainer name. The trainer view is visible only for rows flagged
                        // as CPE, though its text is set either way.
                        final TextView durationValueView1 = convertView.findViewById(2131231147);
                        final TextView nameView = convertView.findViewById(2131231098);
                        final TextView courseView = convertView.findViewById(2131232438);
                        final TextView dateView = convertView.findViewById(2131231083);

                        final AirportOfficerTrainingRSE record = row.record;

                        durationValueView1.setText(TrainingAdapter.formatDuration(record.DurationMinutes));
                        nameView.setText(record.Description);
                        if (row.flag)
                        {
                            courseView.setVisibility(View.VISIBLE);
                        }
                        else
                        {
                            courseView.setVisibility(View.GONE);
                        }
                        courseView.setText(record.TrainerName);
                        dateView.setText(MPostHelper.formatDateShort(record.DateUtc));

                        break;
                    }
                    default:
                    {
                        // Do nothing.

                        break;
                    }
                }
            }

            return convertView;
        }

        /**
         * These adapter fields are assigned by the activity in onCreate, and getView only reads
         * them.
         */
        public frm_officerdetails_training activity;
        public ContactModel officer;
        public AirportOfficerProfileRSE profile;
        public ArrayList<Row> rows;
        /**
         * The two totals hold sums of DurationMinutes, in minutes, for the imaging and non-imaging
         * lists respectively. formatDuration splits them into hours and minutes for display.
         */
        public int firstHours;
        public int secondHours;

        // Formats a number of minutes as "HHhMM".
        public static String formatDuration(final int duration)
        {
            // Integer division splits the minutes into whole hours and remaining minutes. For
            // example, 605 gives 10 and 5, printed as 10h05.
            final int hours = (duration / 60);
            final int minutes = (duration % 60);

            String buffer = "";
            // Values below 10 get one leading zero. Hours of 100 or more print all their digits,
            // so 6000 minutes gives 100h00.
            if (hours < 10)
            {
                buffer += "0";
            }
            buffer += String.valueOf(hours);
            buffer += "h";
            if (minutes < 10)
            {
                buffer += "0";
            }
            buffer += String.valueOf(minutes);

            return buffer;
        }

        // Formats a number of minutes as "HH:MM".
        public static String formatClock(final int input)
        {
            // Same arithmetic as formatDuration with a colon as separator. For example, 125
            // minutes gives 02:05, and 1440 gives 24:00 rather than wrapping to a new day.
            final int h = (input / 60);
            final int m = (input % 60);

            String buffer = "";
            if (h < 10)
            {
                buffer += "0";
            }
            buffer += String.valueOf(h);
            buffer += ":";
            if (m < 10)
            {
                buffer += "0";
            }
            buffer += String.valueOf(m);

            return buffer;
        }
    }
}
