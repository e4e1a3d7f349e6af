/*
 * Shows an overview of one officer as three cards (contact, training and shift) separated by
 * spacer rows, and opens the matching detail screen when a card is tapped. onCreate reads the
 * UserID extra, builds a ContactModel, fetches the profile through MPostHelper and passes both to
 * MainAdapter.setData. getView binds each card from that profile and marks problems with a thicker
 * red frame. A tap starts the detail activity with the same UserID and finishes this one; only the
 * contact screen also gets ShouldReturnToOverview, which makes its back action reopen this
 * overview. Back, popup and a failed lookup all clear MPostHelper.cachedProfile and cachedUserId
 * before finishing, while tapping a card leaves them set.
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nortedor.widget.ASEventMainListView;
import com.nortedor.widget.TrainingHBar;

import app.listeners.OfficerDetailsClickListener;
import app.listeners.StatusBarActivity;
import app.model2.ContactModel;
import app.sync.FileCache;
import app.sync.FormSyncHelper;
import app.bus.MPostHelper;
import app.ids.StringIds;
import app.util.DeviceUtils;
import app.util.StringUtils;
import com.nortedor.mpost.remote.rest.objectmodel.AirportOfficerProfileRSE;
import app.view.ViewInflater;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class frm_officerdetails_main extends StatusBarActivity {

    public ASEventMainListView listView;
    public MainAdapter adapter;

    public AirportOfficerProfileRSE detail;
    public ContactModel officer;

    /**
     * Resets the static profile cache in MPostHelper before finishing. The same two resets run in
     * onBackPressed and on the early exit in onCreate.
     */
    @Override
    public final void onPopupClick(View v) {
        MPostHelper.cachedProfile = null;
        MPostHelper.cachedUserId = null;
        finish();
    }

    /**
     * Same dialog as on the contact screen, but it uses emergency_fragment_dialog_2, and its
     * executeOperation button is handled by an OfficerDetailsClickListener bound to this activity.
     */
    @Override
    public final void onPttStateChanged() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setTitle(officer != null ? officer.getEmail() + " " + officer.getPhone() : "");
        View dview = LayoutInflater.from(this).inflate(R.layout.emergency_fragment_dialog_2, null);
        builder.setView(dview);
        dview.findViewById(R.id.emergencyRequest).findViewById(R.id.executeOperation).setOnClickListener(new OfficerDetailsClickListener(frm_officerdetails_main.this));
        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public final void onBackPressed() {
        MPostHelper.cachedProfile = null;
        MPostHelper.cachedUserId = null;
        finish();
    }

    @Override
	public final void onCreate(Bundle savedInstanceState) {
        // The no-alpha list layout is set before super.onCreate, so it exists when the base
        // class's onCreate runs.
        setContentView(R.layout.list_layout_noalpha);
		super.onCreate(savedInstanceState);

        setStatusResource(StringIds.mpost_menu_leftdrawer_officerdetails);

        // The timer icon appears only for users holding the NONCOMPLIANCE_REPORT right.
        if(FormSyncHelper.hasRight("NONCOMPLIANCE_REPORT")) {
            setTimerIconVisibility(View.VISIBLE);
        }

        listView = (ASEventMainListView) findViewById(R.id.events_list);
        // Dispatches on the tapped row's view type, so spacer rows fall through the switch and do
        // nothing. Each branch reads officer through adp.activity, which onCreate sets to this
        // activity, starts the target and then finishes this one.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ListView lv = (ListView)parent;
                MainAdapter adp = frm_officerdetails_main.this.adapter;

                int type = ((MainAdapter.MainRowItem)adp.getItem(position)).viewType;
                frm_officerdetails_main activity = adp.activity;

                switch(type) {
                    case MainAdapter.MainRowItem.TYPE_CONTACT: {
                        Intent myIntent = new Intent(activity, frm_officerdetails_contact.class);
                        myIntent.putExtra("UserID", activity.officer.getId());
                        // Only the contact screen receives this flag. Its returnToCaller reopens
                        // this overview when the flag is true.
                        myIntent.putExtra("ShouldReturnToOverview", true);
                        activity.startActivity(myIntent);
                        activity.finish();
                    } break;
                    case MainAdapter.MainRowItem.TYPE_TRAINING: {
                        Intent myIntent = new Intent(activity, frm_officerdetails_training.class);
                        myIntent.putExtra("UserID", activity.officer.getId());
                        activity.startActivity(myIntent);
                        activity.finish();
                    } break;
                    case MainAdapter.MainRowItem.TYPE_SHIFT: {
                        Intent myIntent = new Intent(activity, frm_officerdetails_shift.class);
                        myIntent.putExtra("UserID", activity.officer.getId());
                        activity.startActivity(myIntent);
                        activity.finish();
                    } break;
                }
            }
        });

        adapter = new MainAdapter();
        // items must exist before setData, which clears and refills this list in place.
        adapter.items = new ArrayList<MainAdapter.MainRowItem>();
        adapter.activity = this;
        listView.setAdapter(adapter);

        String userId = savedExtras.getString("UserID");

        // A null or empty UserID leaves officer null, which triggers the early exit below.
        officer = !StringUtils.isEmpty(userId) ? (ContactModel) MPostHelper.instantiateWithString(ContactModel.class, userId) : null;
        detail = MPostHelper.getOfficerProfile(userId);

        // The cache is reset on this early exit just as it is on back and popup.
        if(officer == null || detail == null) {
            MPostHelper.cachedProfile = null;
            MPostHelper.cachedUserId = null;
            finish();
            return;
        }

        adapter.setData(officer, detail);
	}

    /**
     * Adapter over a fixed sequence of MainRowItem. setData stores officer and detail, and getView
     * reads them for every card, so cards can only be bound after setData has received non-null
     * values.
     */
    public static final class MainAdapter extends BaseAdapter {

        public frm_officerdetails_main activity;
        public ContactModel officer;
        public AirportOfficerProfileRSE detail;
        public ArrayList<MainRowItem> items;

        /**
         * When officer is non-null, builds seven rows: contact, training and shift, each flanked
         * by spacers. The click listener relies on these view types to choose a destination.
         */
        public void setData(ContactModel co, AirportOfficerProfileRSE pod) {
            officer = co;
            detail = pod;

            ArrayList<MainRowItem> list = items;
            list.clear();

            if(officer != null) {
                list.add(new MainRowItem(MainRowItem.TYPE_SPACE));
                list.add(new MainRowItem(MainRowItem.TYPE_CONTACT));
                list.add(new MainRowItem(MainRowItem.TYPE_SPACE));
                list.add(new MainRowItem(MainRowItem.TYPE_TRAINING));
                list.add(new MainRowItem(MainRowItem.TYPE_SPACE));
                list.add(new MainRowItem(MainRowItem.TYPE_SHIFT));
                list.add(new MainRowItem(MainRowItem.TYPE_SPACE));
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
            return position;
        }

        @Override
        public final int getItemViewType(int position) {
            return items.get(position).viewType;
        }

        @Override
        public final int getViewTypeCount() {
            // Must equal the number of TYPE_ constants (0 to 3), because recycled views are
            // grouped by the value from getItemViewType.
            return 4;
        }

        /**
         * Inflates a layout only when no recycled view is given, then binds the card for content
         * rows. Spacer rows are returned unbound. An unrecognised type inflates nothing and
         * returns null.
         */
        @Override
        public final View getView(int pos, View convertView, ViewGroup parent) {
            MainRowItem row = items.get(pos);
            int type = row.viewType;
            View ret = convertView;

            if(convertView == null) {
                int id = 0;

                switch (type) {
                    case MainRowItem.TYPE_SPACE: id = R.layout.listrow_phone_space; break;
                    case MainRowItem.TYPE_CONTACT: id = R.layout.listrow_cd_contact_2; break;
                    case MainRowItem.TYPE_TRAINING: id = R.layout.listrow_cd_training; break;
                    case MainRowItem.TYPE_SHIFT: id = R.layout.listrow_cd_shift; break;
                }

                if(id != 0) {
                    ret = ViewInflater.inflate(parent, id, parent, false);
                }
            }

            if(ret != null) {
                // The activity serves as the Context for bitmap loading and for dp-to-pixel
                // conversion.
                frm_officerdetails_main activity = this.activity;

                switch (type) {
                    case MainRowItem.TYPE_CONTACT: {
                        TextView fullName = (TextView)ret.findViewById(R.id.text_fullname);
                        TextView name = (TextView)ret.findViewById(R.id.text_title);
                        View status = ret.findViewById(R.id.cont_status);
                        TextView role = (TextView)ret.findViewById(R.id.text_role);
                        ImageView icon = (ImageView)ret.findViewById(R.id.icon_ico);
                        TextView badge = (TextView)ret.findViewById(R.id.text_badge);
                        View cont = ret.findViewById(R.id.cont_email);
                        TextView email = (TextView)ret.findViewById(R.id.text_email);
                        View certCont = ret.findViewById(R.id.cont_cert);
                        TextView cert = (TextView)ret.findViewById(R.id.text_cert_date);

                        // info
                        fullName.setText(officer.getEmail() + " " + officer.getPhone());
                        name.setText(detail.Qualification);

                        // The supervisor text is null for non-supervisors, which hides the status
                        // container. role is still set, clearing any text left on a recycled view.
                        String txt = detail.IsSupervisor
                                ? TranslationManager.getTranslation(StringIds.mpost_officerdetails_identity_role_supervisor)
                                : null;

                        status.setVisibility(StringUtils.isEmpty(txt) ? View.GONE : View.VISIBLE);
                        role.setText(txt);

                        // load image
                        String photoPath = detail.PictureUrl;
                        // A null bitmap falls back to the silhouette drawable, and both branches
                        // set an image.
                        Bitmap bMap = FileCache.loadPostBitmap(activity, photoPath);

                        if(bMap == null) {
                            icon.setImageResource(R.drawable.user_silhouette_img);
                        } else {
                            icon.setImageBitmap(bMap);
                        }

                        // The badge and hire parts are each formatted only when their value is
                        // present, otherwise null is passed. StringUtils.join combines them with
                        // ", ", and the line is hidden when the result is empty.
                        String badgeText = StringUtils.join(!StringUtils.isEmpty(detail.BadgeNumber)
                                ? String.format(TranslationManager.getTranslation(StringIds.mpost_officerdetails_identity_badge), detail.BadgeNumber) : null,
                                detail.HireDate != null ? String.format(TranslationManager.getTranslation(StringIds.mpost_officerdetails_identity_hire), MPostHelper.formatDateShort(detail.HireDate))
                                : null, ", ");

                        badge.setVisibility(StringUtils.isEmpty(badgeText) ? View.GONE : View.VISIBLE);
                        badge.setText(badgeText);

                        String curText = detail.AgencyName;

                        // The agency container is shown only when AgencyName is non-empty.
                        if(!StringUtils.isEmpty(curText)) {
                            cont.setVisibility(View.VISIBLE);
                            email.setText(curText);
                        } else {
                            cont.setVisibility(View.GONE);
                        }

                        // Visibility follows the formatted text rather than the raw date, so the
                        // certification container is hidden whenever formatDateShort returns an
                        // empty string.
                        curText = MPostHelper.formatDateShort(detail.SupervisorCertificationDateUtc);

                        certCont.setVisibility(StringUtils.isEmpty(curText) ? View.GONE : View.VISIBLE);
                        cert.setText(curText);
                    } break;

                    case MainRowItem.TYPE_TRAINING: {

                        View paddingCont = ret.findViewById(R.id.cont_wrapper);
                        View icon_exclamation = ret.findViewById(R.id.icon_exclamation);
                        TextView art_subtitle = (TextView)ret.findViewById(R.id.text_art_subtitle);
                        TextView cont1 = (TextView)ret.findViewById(R.id.cont_article);
                        TrainingHBar progress = (TrainingHBar)ret.findViewById(R.id.bar_progress);
                        TextView refresh_subtitle = (TextView)ret.findViewById(R.id.text_refresh_subtitle);
                        TrainingHBar refresh = (TrainingHBar)ret.findViewById(R.id.bar_refresher);
                        TextView exam_subtitle = (TextView)ret.findViewById(R.id.text_exam_subtitle);
                        TrainingHBar exam = (TrainingHBar)ret.findViewById(R.id.bar_exam);

                        // IsSemesterCompliant is tri-state. null means no result yet: the card is shown
                        // as fine but the refresher and exam bars are hidden. false means a red
                        // 4dp frame plus the exclamation icon. true means the grey 1dp frame.
                        boolean hasResult = detail.IsSemesterCompliant != null;
                        boolean okay = detail.IsSemesterCompliant == null || detail.IsSemesterCompliant.booleanValue();
                        // Padding is dp converted to pixels and rounded: 1dp when okay and 4dp
                        // otherwise. For example, if dpToPx(4) gives 10.5 px, the padding is 11.
                        int padding = Math.round(DeviceUtils.dpToPx(okay ? 1.0f : 4.0f, activity));
                        int color = okay ? 0xff495060 : 0xffff0000;

                        paddingCont.setPadding(padding, padding, padding, padding);
                        paddingCont.setBackgroundColor(color);

                        icon_exclamation.setVisibility(okay ? View.GONE : View.VISIBLE);

                        // UsedTypologyName is set even when null, which clears a recycled
                        // subtitle.
                        String curText = detail.UsedTypologyName;

                        art_subtitle.setText(curText);


                        // The TIP article and progress bar are visible only when isTIPCompliant is
                        // known. TIPScore is passed to the bar either way.
                        cont1.setVisibility(detail.isTIPCompliant != null ? View.VISIBLE : View.GONE);
                        progress.setVisibility(detail.isTIPCompliant != null ? View.VISIBLE : View.GONE);
                        // A null isTIPCompliant is passed as not compliant.
                        progress.setValues(detail.TIPScore,  detail.isTIPCompliant != null && detail.isTIPCompliant.booleanValue());

                        // The refresher and exam bars appear only once IsSemesterCompliant has a
                        // value. Their progress is still set from the completed and target minutes
                        // for imaging and non-imaging work while hidden.
                        refresh_subtitle.setVisibility(hasResult ? View.VISIBLE : View.GONE);
                        refresh.setVisibility(hasResult ? View.VISIBLE : View.GONE);
                        refresh.setProgress(detail.ImagingCompletedMinutes, detail.ImagingTargetMinutes);

                        exam_subtitle.setVisibility(hasResult ? View.VISIBLE : View.GONE);
                        exam.setVisibility(hasResult ? View.VISIBLE : View.GONE);
                        exam.setProgress(detail.NonImagingCompletedMinutes, detail.NonImagingTargetMinutes);
                    } break;

                    case MainRowItem.TYPE_SHIFT: {

                        View paddingCont = ret.findViewById(R.id.cont_wrapper);
                        View notWorking = ret.findViewById(R.id.cont_notworking);
                        View cont_article = ret.findViewById(R.id.cont_mustwork);

                        // The shift card gets the red 4dp frame when the officer is late to the
                        // next break or has too much X-ray operator time. Otherwise it gets the
                        // same grey 1dp frame as the training card.
                        int padding = Math.round(DeviceUtils.dpToPx((detail.IsLateToNextBreak || detail.IsTooMuchAsXRayOperator) ? 4.0f : 1.0f, activity));
                        int color = (detail.IsLateToNextBreak || detail.IsTooMuchAsXRayOperator) ? 0xffff0000 : 0xff495060;

                        paddingCont.setPadding(padding, padding, padding, padding);
                        paddingCont.setBackgroundColor(color);

                        // The not-working and must-work blocks are mutually exclusive, and a shift
                        // counts as current only when both its start and end are known. Without
                        // both, only the not-working block shows, and binding stops before the
                        // shift-specific views are looked up.
                        notWorking.setVisibility((detail.CurrentShiftStartUtc != null && detail.CurrentShiftEndUtc != null) ? View.GONE : View.VISIBLE);
                        cont_article.setVisibility((detail.CurrentShiftStartUtc != null && detail.CurrentShiftEndUtc != null) ? View.VISIBLE : View.GONE);
                        if(detail.CurrentShiftStartUtc == null || detail.CurrentShiftEndUtc == null) {
                            break;
                        }

                        TextView work_subtitle = (TextView)ret.findViewById(R.id.text_work_subtitle);
                        TextView txt_time = (TextView)ret.findViewById(R.id.text_time);
                        View warning = ret.findViewById(R.id.icon_warning);
                        View break_label = ret.findViewById(R.id.text_break);
                        View break_cont = ret.findViewById(R.id.cont_break);
                        TextView dailyBreakView = (TextView)ret.findViewById(R.id.text_dailyBreak);
                        View overtime_cont = ret.findViewById(R.id.cont_overtime);
                        TextView otView = (TextView)ret.findViewById(R.id.text_overtime);

                        String curText = detail.CurrentPostName;

                        work_subtitle.setText(curText);

                        // Each time is formatted as HH:mm by a new SimpleDateFormat in the
                        // device's default time zone. The guard above already ensures both values
                        // are non-null here. For example, 06:00 and 14:30 fill the two arguments
                        // of the shift_time pattern.
                        String startL = detail.CurrentShiftStartUtc == null ? null : new SimpleDateFormat("HH:mm").format(detail.CurrentShiftStartUtc);
                        String endL = detail.CurrentShiftEndUtc == null ? null : new SimpleDateFormat("HH:mm").format(detail.CurrentShiftEndUtc);

                        curText = String.format(TranslationManager.getTranslation(StringIds.mpost_officerdetails_shift_time), startL, endL);

                        // The " - " separator is added only when a post name is shown before the
                        // time.
                        txt_time.setText(StringUtils.isEmpty(detail.CurrentPostName) ? curText : " - " + curText);

                        // The warning icon follows IsLateToNextBreak alone, although the red frame
                        // also reacts to X-ray time.
                        warning.setVisibility(detail.IsLateToNextBreak ? View.VISIBLE : View.GONE);

                        // MinutesSinceLastBreak splits several ways. Null hides both break views,
                        // and 0 shows only the break label. A positive value such as 95 shows the
                        // daily-break container with the value passed to formatMinutesHhMm. A
                        // negative value hides both.
                        boolean showBreak = detail.MinutesSinceLastBreak != null && detail.MinutesSinceLastBreak.intValue() == 0;
                        boolean showDailyBreak = detail.MinutesSinceLastBreak != null && detail.MinutesSinceLastBreak.intValue() > 0;

                        break_label.setVisibility(showBreak ? View.VISIBLE : View.GONE);
                        break_cont.setVisibility(showDailyBreak ? View.VISIBLE : View.GONE);

                        if(showDailyBreak) {
                            dailyBreakView.setText(MPostHelper.formatMinutesHhMm(detail.MinutesSinceLastBreak.intValue()));
                        }


                        // Overtime is shown whenever present. Its colour follows IsTooMuchAsXRayOperator,
                        // not the sign of the minutes.
                        boolean cont4vis = detail.MinutesAsXRayOperator != null;

                        overtime_cont.setVisibility(cont4vis ? View.VISIBLE : View.GONE);
                        if(cont4vis) {
                            otView.setText(MPostHelper.formatMinutesHhMm(detail.MinutesAsXRayOperator.intValue()));

                            otView.setTextColor(detail.IsTooMuchAsXRayOperator ? 0xffff0000 : 0xff495060);
                        }
                    } break;
                }
            }

            return ret;
        }

        /**
         * The constants are both the adapter's view types and the keys of the click switch in
         * onCreate, so they must stay within 0 to getViewTypeCount() - 1.
         */
        public static final class MainRowItem {

            static final int TYPE_SPACE = 0;
            static final int TYPE_CONTACT = 1;
            static final int TYPE_TRAINING = 2;
            static final int TYPE_SHIFT = 3;

            public final int viewType;

            public MainRowItem(int type) {
                viewType = type;
            }
        }
    }
}
