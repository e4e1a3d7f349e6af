/*
 * Shows one officer's contact, identity and availability details as a list of typed rows, and
 * sends the user back to the screen that opened it. onCreate reads the UserID extra, builds a
 * ContactModel from it and fetches the profile through MPostHelper, then passes both to
 * ContactAdapter.setData. setData lays out the content rows between spacer rows, and getView fills
 * each row from the officer and detail it holds. Back and popup clicks both go through
 * returnToCaller, which reopens the overview or training screen when the matching boolean extra is
 * set and then finishes. If either lookup yields null, the activity finishes before any data is
 * bound.
 */
package com.nortedor.mpost.ui2;

import com.nortedor.mpost.R;

import app.sync.TranslationManager;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nortedor.widget.ASEventMainListView;

import app.listeners.OfficerContactClickListener;
import app.listeners.StatusBarActivity;
import app.model2.ContactModel;
import app.sync.FileCache;
import app.sync.FormSyncHelper;
import app.bus.MPostHelper;
import app.ids.StringIds;
import app.util.StringUtils;
import com.nortedor.mpost.remote.rest.objectmodel.AirportOfficerProfileRSE;
import com.nortedor.mpost.remote.rest.objectmodel.AirportOfficerLongLeaveRSE;
import app.view.ViewInflater;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

public class frm_officerdetails_contact extends StatusBarActivity {

    /**
     * Set once in onCreate. The adapter is attached before the lookups, so the list is empty until
     * setData runs.
     */
    public ASEventMainListView listView;
    public ContactAdapter adapter;

    /**
     * Profile returned by MPostHelper.getOfficerProfile for the UserID extra. onCreate finishes
     * when it is null, so setData only ever receives a non-null value from here.
     */
    public AirportOfficerProfileRSE detail;
    public ContactModel officer;

    @Override
    public final void onPopupClick(View v) {
        returnToCaller();
    }

    /**
     * Opens a cancelable dialog titled with the officer's email and phone, or an empty title when
     * officer is null. Its executeOperation button, found inside emergencyRequest, is handled by
     * an OfficerContactClickListener bound to this activity.
     */
    @Override
    public final void onPttStateChanged() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setTitle(officer != null ? officer.getEmail() + " " + officer.getPhone() : "");
        View dview = LayoutInflater.from(this).inflate(R.layout.emergency_fragment_dialog, null);
        builder.setView(dview);
        dview.findViewById(R.id.emergencyRequest).findViewById(R.id.executeOperation).setOnClickListener(new OfficerContactClickListener(frm_officerdetails_contact.this));
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Reads its flags from savedExtras. The two flags are checked independently, so if both are
     * true both screens are started, the training one last. With neither set it only finishes.
     */
    public final void returnToCaller() {
        Bundle exs = savedExtras;
        if(exs.getBoolean("ShouldReturnToOverview")) {
            Intent myIntent = new Intent(this, frm_officerdetails_main.class);
            myIntent.putExtra("UserID", officer.getId());
            startActivity(myIntent);
        }
        if(exs.getBoolean("ShouldReturnToTraining")) {
            Intent myIntent = new Intent(this, frm_officerdetails_training.class);
            myIntent.putExtra("UserID", officer.getId());
            startActivity(myIntent);
        }
        finish();
    }

    @Override
	public final void onCreate(Bundle savedInstanceState) {
        // The content view is set before super.onCreate, so the list layout already exists when
        // StatusBarActivity's onCreate runs.
        setContentView(R.layout.list_layout);
		super.onCreate(savedInstanceState);

        setStatusResource(StringIds.mpost_menu_leftdrawer_officerdetails);

        // The timer icon is shown only to users holding the NONCOMPLIANCE_REPORT right.
        if(FormSyncHelper.hasRight("NONCOMPLIANCE_REPORT")) {
            setTimerIconVisibility(View.VISIBLE);
        }

        listView = (ASEventMainListView) findViewById(R.id.events_list);
        adapter = new ContactAdapter();
        // items must exist before setData, which clears and refills this same list in place.
        adapter.items = new ArrayList<ContactAdapter.ContactRowItem>();
        adapter.activity = this;
        listView.setAdapter(adapter);

        String userId = savedExtras.getString("UserID");

        // A null or empty UserID skips instantiation and leaves officer null, so the check below
        // finishes the activity.
        officer = !StringUtils.isEmpty(userId) ? (ContactModel) MPostHelper.instantiateWithString(ContactModel.class, userId) : null;
        detail = MPostHelper.getOfficerProfile(userId);

        if(officer == null || detail == null) {
            finish();
            return;
        }

        adapter.setData(officer, detail);
	}

    @Override
    public final void onBackPressed() {
        returnToCaller();
    }

    /**
     * Adapter over a fixed sequence of ContactRowItem. setData stores officer and detail, and
     * getView reads them for every content row, so those rows can only be bound after setData has
     * received non-null values.
     */
    public static final class ContactAdapter extends BaseAdapter {

        public ArrayList<ContactRowItem> items;
        public frm_officerdetails_contact activity;
        public ContactModel officer;
        public AirportOfficerProfileRSE detail;

        /**
         * Clears items and, when officer is non-null, adds seven rows: contact, identity and
         * availability, each flanked by spacers (space, contact, space, identity, space,
         * availability, space). With a null officer the list is left empty.
         */
        public void setData(ContactModel co, AirportOfficerProfileRSE pod) {
            officer = co;
            detail = pod;

            ArrayList<ContactRowItem> list = items;
            list.clear();

            if(officer != null) {
                list.add(new ContactRowItem(ContactRowItem.TYPE_SPACE));
                list.add(new ContactRowItem(ContactRowItem.TYPE_CONTACT));
                list.add(new ContactRowItem(ContactRowItem.TYPE_SPACE));
                list.add(new ContactRowItem(ContactRowItem.TYPE_IDENTITY));
                list.add(new ContactRowItem(ContactRowItem.TYPE_SPACE));
                list.add(new ContactRowItem(ContactRowItem.TYPE_AVAILABILITY));
                list.add(new ContactRowItem(ContactRowItem.TYPE_SPACE));
                notifyDataSetChanged();
            }
        }

        @Override
        public final int getCount() {
            return items.size();
        }

        @Override
        public final Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public final long getItemId(int position) {
            // The row position doubles as its id, since rows carry no identity of their own.
            return position;
        }

        @Override
        public final int getItemViewType(int position) {
            return items.get(position).viewType;
        }

        @Override
        public final int getViewTypeCount() {
            // Must equal the number of TYPE_ constants (0 to 3). ListView recycles views per type,
            // so every value from getItemViewType has to stay below this count.
            return 4;
        }

        /**
         * Inflates a layout only when no recycled view is supplied. Because types are reported, a
         * recycled convertView already has this row's layout. Content rows are then bound from
         * detail and officer. Spacer rows are returned with nothing bound.
         */
        @Override
        public final View getView(int pos, View convertView, ViewGroup parent) {
            ContactRowItem row = items.get(pos);
            int type = row.viewType;
            View ret = convertView;

            if(convertView == null) {
                int id = 0;

                switch (type) {
                    case ContactRowItem.TYPE_SPACE: id = R.layout.listrow_phone_space; break;
                    case ContactRowItem.TYPE_CONTACT: id = R.layout.listrow_cd_contact; break;
                    case ContactRowItem.TYPE_IDENTITY: id = R.layout.listrow_cd_identity; break;
                    case ContactRowItem.TYPE_AVAILABILITY: id = R.layout.listrow_cd_availability; break;
                }

                // id stays 0 only for an unrecognised type. In that case nothing is inflated and
                // null is returned.
                if(id != 0) {
                    ret = ViewInflater.inflate(parent, id, parent, false);
                }
            }

            if(ret != null) {
                switch (type) {
                    case ContactRowItem.TYPE_CONTACT: {
                        TextView fullName = (TextView)ret.findViewById(R.id.text_fullname);
                        ImageView icon = (ImageView)ret.findViewById(R.id.icon_ico);
                        View cont1 = ret.findViewById(R.id.cont_badge);
                        TextView badge = (TextView)ret.findViewById(R.id.text_badge_number);
                        View cont2 = ret.findViewById(R.id.cont_birth);
                        TextView birth = (TextView)ret.findViewById(R.id.text_birth);
                        View cont3 = ret.findViewById(R.id.cont_hire);
                        TextView hire = (TextView)ret.findViewById(R.id.text_hire);

                        // The heading shows the officer's email and phone, separated by a space.
                        fullName.setText(officer.getEmail() + " " + officer.getPhone());

                        // load image
                        String photoPath = detail.PictureUrl;
                        // A null bitmap from FileCache falls back to the silhouette drawable. The
                        // image is set in both branches, so a recycled row never keeps an earlier
                        // photo.
                        Bitmap bMap = FileCache.loadPostBitmap(activity, photoPath);

                        if(bMap == null) {
                            icon.setImageResource(R.drawable.user_silhouette_img);
                        } else {
                            icon.setImageBitmap(bMap);
                        }

                        //info

                        cont1.setVisibility(StringUtils.isEmpty(detail.BadgeNumber) ? View.GONE : View.VISIBLE);
                        badge.setText(detail.BadgeNumber);

                        // Each optional field hides its container when the value is null or empty,
                        // but the text is set either way.
                        cont2.setVisibility(detail.BirthDate == null ? View.GONE : View.VISIBLE);
                        birth.setText(MPostHelper.formatDateShort(detail.BirthDate));


                        cont3.setVisibility(detail.HireDate == null ? View.GONE : View.VISIBLE);
                        hire.setText(MPostHelper.formatDateShort(detail.HireDate));
                    } break;

                    case ContactRowItem.TYPE_IDENTITY: {
                        TextView name = (TextView)ret.findViewById(R.id.text_name);
                        View status = ret.findViewById(R.id.icon_status);
                        TextView role = (TextView)ret.findViewById(R.id.text_role);
                        TextView cert = (TextView)ret.findViewById(R.id.text_cert);
                        View cont1 = ret.findViewById(R.id.cont_email);
                        TextView email = (TextView)ret.findViewById(R.id.text_email);
                        View cont2 = ret.findViewById(R.id.cont_phone);
                        TextView phone = (TextView)ret.findViewById(R.id.text_phone);
                        View cont3 = ret.findViewById(R.id.cont_address);
                        TextView address = (TextView)ret.findViewById(R.id.text_address);

                        // Only the status icon follows IsSupervisor. The role text is always the
                        // supervisor translation.
                        name.setText(detail.Qualification);
                        status.setVisibility(detail.IsSupervisor ? View.VISIBLE : View.GONE);
                        role.setText(TranslationManager.getTranslation(StringIds.mpost_officerdetails_identity_role_supervisor));
                        cert.setVisibility(detail.SupervisorCertificationDateUtc != null ? View.VISIBLE : View.GONE);
                        // The translated certification pattern is prefixed with " - " and used as
                        // the format string, with the short-formatted certification date as its
                        // argument. The view is hidden when that date is null.
                        cert.setText(String.format(" - " + TranslationManager.getTranslation(StringIds.mpost_officerdetails_contact_role_certificationdate),
                                MPostHelper.formatDateShort(detail.SupervisorCertificationDateUtc)));
                        // The email, phone and address slots show AgencyName, ContractName and
                        // MarketName respectively, each hidden when empty.
                        cont1.setVisibility(StringUtils.isEmpty(detail.AgencyName) ? View.GONE : View.VISIBLE);
                        email.setText(detail.AgencyName);
                        cont2.setVisibility(StringUtils.isEmpty(detail.ContractName) ? View.GONE : View.VISIBLE);
                        phone.setText(detail.ContractName);
                        cont3.setVisibility(StringUtils.isEmpty(detail.MarketName) ? View.GONE : View.VISIBLE);
                        address.setText(detail.MarketName);
                    } break;

                    case ContactRowItem.TYPE_AVAILABILITY: {

                        TextView dayHours = (TextView)ret.findViewById(R.id.text_day_hours);
                        View longLabel = ret.findViewById(R.id.text_long);
                        TextView dayLongIsolated = (TextView)ret.findViewById(R.id.text_long_isolated);

                        // A null LastYear means no requirement: the line is hidden and hours
                        // falls back to 0 only so the format call still has an argument.
                        int hours = detail.LastYear != null ? detail.LastYear.intValue() : 0;
                        boolean mustWork = detail.LastYear != null;

                        dayHours.setVisibility(mustWork ? View.VISIBLE : View.GONE);
                        // HasWorkedLastYear picks between the worked and didnotwork patterns, each
                        // formatted with hours. The same flag sets the text colour: opaque green
                        // when true, opaque red otherwise.
                        dayHours.setText(String.format(detail.HasWorkedLastYear ? TranslationManager.getTranslation(StringIds.mpost_officerdetails_availability_worked)
                                : TranslationManager.getTranslation(StringIds.mpost_officerdetails_availability_didnotwork), hours));
                        dayHours.setTextColor(detail.HasWorkedLastYear ? 0xFF008000 : 0xFFFF0000);

                        // A null or empty LongLeaves hides the label and leaves stText empty.
                        // Setting that empty text also clears lines left on a recycled row.
                        boolean hasLeaves = detail.LongLeaves != null && !detail.LongLeaves.isEmpty();

                        longLabel.setVisibility(hasLeaves ? View.VISIBLE : View.GONE);
                        String stText = "";

                        if(hasLeaves) {
                            String format = TranslationManager.getTranslation(StringIds.mpost_officerdetails_availability_longleave_semester);
                            boolean first = true;

                            // Each leave is formatted with the semester pattern and joined with
                            // newlines, and first suppresses the separator before the first entry.
                            // Example: leaves starting in January 2020 and July 2021, with a
                            // pattern of "%s", give "S1 2020" and "S2 2021" on two lines.
                            for(AirportOfficerLongLeaveRSE ll : detail.LongLeaves) {
                                if(!first) {
                                    stText = ViewInflater.concat(stText, "\n");
                                } else {
                                    first = false;
                                }

                                stText = ViewInflater.newBuilder(stText).append(String.format(format, resolveSemester(ll))).toString();
                            }
                        }

                        dayLongIsolated.setText(stText);
                    } break;
                }
            }

            return ret;
        }

        // Builds a label like "S1 2020" from the leave's start date (GMT)
        static String resolveSemester(AirportOfficerLongLeaveRSE ll) {
            // Only January (MONTH 0) counts as the first semester, and every other month gives S2.
            // For example, a SemesterID in March 2021 yields "S2 2021". A null leave returns just
            // "S".
            String semester = "S";

            if(ll != null) {
                // A GMT calendar makes the month and year come from the UTC instant rather than
                // the device's zone.
                Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
                cal.setTime(ll.SemesterID);
                int year = cal.get(Calendar.YEAR);
                semester = ViewInflater.concat("S".concat(cal.get(Calendar.MONTH) == 0 ? "1" : "2"), " ") + year;
            }

            return semester;
        }

        /**
         * The constants serve as adapter view types and must stay within 0 to getViewTypeCount() -
         * 1.
         */
        public static final class ContactRowItem {

            static final int TYPE_SPACE = 0;
            static final int TYPE_CONTACT = 1;
            static final int TYPE_IDENTITY = 2;
            static final int TYPE_AVAILABILITY = 3;

            public final int viewType;

            public ContactRowItem(int type) {
                viewType = type;
            }
        }
    }
}
