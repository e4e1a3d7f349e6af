/*
 * Shows one stored training session, chosen by the TrainingSessionID extra: the officer name as
 * title, one action button picked by the session status, and a list of its course contents.
 * loadSession rebuilds all of this on every resume and on each TRAININGSESSION_CHANGE broadcast.
 * The receiver is registered in onResume and released on pause, stop or destroy. In the list, each
 * content is drawn either compact or detailed. Keys in selectedIds are compact, so a row click
 * leaves at most one row detailed. A detailed row's tag panel either starts the acquire screen for
 * a Scheduled session, whose result comes back through onActivityResult, or opens the course via
 * openCourse.
 */
package com.nortedor.mpost.ui2;

import app.sync.TranslationManager;

import app.model4.TrainingSession;
import app.model4.TrainingSessionContent;

import app.ids.StringIds;
import app.db.DatabaseManager;
import app.bus.MPostHelper;
import app.listeners.AbandonSessionListener;
import app.listeners.CancelDialogListener3;
import app.listeners.EndSessionListener;
import app.listeners.NegativeCancelListener;
import app.listeners.StatusBarActivity;
import app.sync.AppBootstrap;
import app.sync.SessionManager;
import app.util.StringUtils;
import app.view.ViewInflater;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nortedor.mpost.queued.action.StartTrainingSessionQAE;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class frm_trainingsession_main extends StatusBarActivity {

    public static final int unusedCode = 0;
    public View startButton;
    public View endButton;
    public View abandonButton;
    public TextView titleView;
    public ListView courseList;
    public SessionChangeReceiver sessionReceiver;
    public CourseAdapter adapter;
    public boolean firstResume;
    /**
     * Reloaded by loadSession; null once the stored session cannot be found, which makes every
     * button click do nothing.
     */
    public TrainingSession session;


    @Override
    public void onCreate(Bundle savedInstanceState) {

        setContentView(2131427597);
        super.onCreate(savedInstanceState);

        setStatusResource(StringIds.mpost_menu_leftdrawer_trainingsessions);

        startButton = findViewById(2131232445);
        endButton = findViewById(2131232451);
        abandonButton = findViewById(2131232444);
        titleView = findViewById(2131232464);
        courseList = findViewById(2131231517);

        // initialize the adapter
        CourseAdapter adapter = new CourseAdapter();
        adapter.activity = this;
        this.adapter = adapter;
        courseList.setAdapter(adapter);
        // Worked example with contents A, B, C, all compact so selectedIds is A, B, C. Clicking B
        // gives isSelected false; the reset restores A, B, C and B is removed, leaving only B
        // detailed. Clicking B again gives isSelected true; the reset makes all rows compact.
        courseList.setOnItemClickListener((parent, view, position, id) -> {
            CourseAdapter courseAdapter = frm_trainingsession_main.this.adapter;
            CourseAdapter.Row row = courseAdapter.rows.get(position);
            if (row.rowType != CourseAdapter.rowContent_selected && row.rowType != CourseAdapter.rowContent)
                return; // only content rows react to a click

            TrainingSessionContent trainingSessionContent = row.content;
            String trainingSessionId = trainingSessionContent.key;
            // isSelected is true when the clicked row is currently detailed, because detailed rows
            // are those whose key is absent from selectedIds.
            boolean isSelected = !courseAdapter.selectedIds.contains(trainingSessionId);
            courseAdapter.rebuildSelection();
            if (!isSelected)
                courseAdapter.selectedIds.remove(trainingSessionId);
            courseAdapter.rebuildRows();
        });

        // Started with startActivity, so the acquire screen's result never reaches
        // onActivityResult; the saved status shows up through the reload in onResume.
        startButton.setOnClickListener(v -> {
            frm_trainingsession_main that = frm_trainingsession_main.this;
            TrainingSession session = that.session;
            if (session != null) {
                Intent intent = new Intent(that, frm_trainingsession_acquire.class);
                intent.putExtra("TrainingSessionID", session.key);
                that.startActivity(intent);
            } // open acquire screen.
        });

        endButton.setOnClickListener(v -> {
            frm_trainingsession_main that = frm_trainingsession_main.this;
            if (that.session != null) {
                // Only the confirmation is built here; the yes button's effect is left to
                // EndSessionListener, which gets this screen.
                AlertDialog.Builder builder = new AlertDialog.Builder(that);
                builder.setCancelable(true);
                builder.setMessage(TranslationManager.getTranslation(StringIds.mpost_trainingsessions_main_end_confirm_message));
                builder.setTitle(TranslationManager.getTranslation(StringIds.mpost_trainingsessions_main_end_confirm_title));
                builder.setPositiveButton(TranslationManager.getTranslation(StringIds.mpost_yes), new EndSessionListener(that));
                builder.setNegativeButton(TranslationManager.getTranslation(StringIds.mpost_no), new CancelDialogListener3());
                builder.create().show();
            }
        });

        abandonButton.setOnClickListener(v -> {
            frm_trainingsession_main that = frm_trainingsession_main.this;
            if (that.session != null) {
                // Same confirmation pattern as the end button, with AbandonSessionListener on yes.
                AlertDialog.Builder builder = new AlertDialog.Builder(that);
                builder.setCancelable(true);
                builder.setMessage(TranslationManager.getTranslation(StringIds.mpost_trainingsessions_main_abandon_confirm_message));
                builder.setTitle(TranslationManager.getTranslation(StringIds.mpost_trainingsessions_main_abandon_confirm_title));
                builder.setPositiveButton(TranslationManager.getTranslation(StringIds.mpost_yes), new AbandonSessionListener(that));
                builder.setNegativeButton(TranslationManager.getTranslation(StringIds.mpost_no), new NegativeCancelListener());
                builder.create().show();
            }
        });

        // True until the first resume, so each new adapter's selection is reset to all compact
        // just once. Later resumes and broadcasts keep the detailed row.
        firstResume = true;
    }

    @Override
    public void onPopupClick(View view) {
        // A null session means loadSession has already called finish.
        if (this.session == null)
            return;
        finish();
    }


    @Override
    public void onBackPressed() {
        onPopupClick(null);
    }



    @Override
    public void onResume() {
        super.onResume();

        // A new receiver is registered on each resume and released on pause, so at most one is
        // active while the screen is in front.
        StringUtils.registerReceiver(this, "Broadcast.TRAININGSESSION_CHANGE",
                this.sessionReceiver = new SessionChangeReceiver());

        loadSession(firstResume);
        this.firstResume = false;
    }


    @Override
    public void onPause() {
        super.onPause();
        // releaseReceiver may run up to three times in a row; its null check makes the later calls
        // no-ops.
        releaseReceiver();
    }


    @Override
    public void onStop() {
        super.onStop();
        releaseReceiver();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        releaseReceiver();
    }


    /**
     * initSelection true collapses every row. False keeps selectedIds, so a content key seen for
     * the first time is absent from it and shows detailed.
     */
    public void loadSession(boolean initSelection) {
        String trainingSessionId = savedExtras.getString("TrainingSessionID");
        TrainingSession session = DatabaseManager.findById(this, TrainingSession.class, trainingSessionId);
        this.session = session;
        if (session == null) {
            finish();
            return;
        }
        titleView.setText(session.officerName);
        String status = session.status;
        // An empty status matches none of the three values below and hides every button.
        if (status == null)
            status = "";
        // the session status decides which action button is shown
        boolean isStart = status.equals("Scheduled");
        boolean isAbandon = status.equals("Acknowledged");
        boolean isEnd = status.equals("InProgress");

       startButton.setVisibility(isStart ? View.VISIBLE : View.GONE);
        endButton.setVisibility(isEnd ? View.VISIBLE : View.GONE);
        abandonButton.setVisibility(isAbandon ? View.VISIBLE : View.GONE) ;

        // load the course list of this session
        CourseAdapter  adapter = this.adapter;
        String sessionKey = session.key;
        // A null or empty key skips the query and leaves the list empty; rows follow CourseID
        // order.
        List<TrainingSessionContent> contents = StringUtils.isNullOrEmpty(sessionKey) ? null : DatabaseManager.queryList(AppBootstrap.appContext, TrainingSessionContent.class, "SELECT * FROM TrainingSessionContent WHERE FK_TrainingSession=? ORDER BY CourseID ASC", sessionKey);
        adapter.trainingContents.clear();
        if (contents != null)
            adapter.trainingContents.addAll(contents);
        if (initSelection)
            adapter.rebuildSelection();
        adapter.rebuildRows();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // If data is null, contentId is null and the empty check returns before
        // data.getBooleanExtra is reached.
        String contentId = data != null ? data.getStringExtra("TrainingSessionContentID") : null;
        // Code 1 is the one the tag click listener uses when the session is Scheduled.
        if (requestCode != 1)
            return; // ignore spurious message
        if (resultCode != RESULT_OK)
            return; // ignore a result that is not OK
        if (StringUtils.isNullOrEmpty(contentId))
            return; // no content to open
        if (!data.getBooleanExtra("IsTrainingSessionAcquired", false))
            return; // we still don't have anything
        // otherwise we will move to the course detail, refresh the sessions
        session = DatabaseManager.findById(this, TrainingSession.class, savedExtras.getString("TrainingSessionID"));
        openCourse(contentId);
    }


    /**
     * Opens the course screen for contentId. On an Acknowledged session it first moves the session
     * to InProgress, records the start date and queues a StartTrainingSessionQAE. That message
     * carries the session key, the date as an int timestamp and the current session id. Once
     * InProgress is saved, later calls skip that block.
     */
    public void openCourse(String contentId) {
        TrainingSession session = this.session;
        if (session == null)
            return;
        String status = session.status;
        if (status == null)
            status = "";
       if (status.equals("Acknowledged")) {
            session.status = "InProgress";
            session.trainingStartDate = StringUtils.getCurrentDate(this);
            DatabaseManager.save(this, this.session, false);
            // publish a message for tracking this change.
            String employeeId = this.session.key;
            Date trainingDate = StringUtils.getCurrentDate(this);
            String loginName = SessionManager.getSessionId();
            StartTrainingSessionQAE qae = new StartTrainingSessionQAE(0);
            qae.trainingSessionKey = employeeId;
            qae.timestamp = StringUtils.dateToInt(trainingDate);
            qae.userSessionId = loginName;
            MPostHelper.requestUpload(qae);

        }
        // open the course view
        Intent intent = new Intent(this, frm_trainingsession_course.class);
        intent.putExtra("TrainingSessionContentID", contentId);
        startActivity(intent);
        // move this content to the end of the selected list
        CourseAdapter adapter = this.adapter;
        int code = CourseAdapter.zeroCode;
        List<String> selectedIds = adapter.selectedIds;
        // Remove-then-add keeps the key listed once. Being in selectedIds makes the row compact;
        // rows are not rebuilt here, but the onResume after the course screen closes calls
        // rebuildRows.
        selectedIds.remove(contentId);
        selectedIds.add(contentId);
    }


    /**
     * Safe to call repeatedly: the field is cleared after unregistering.
     */
    public void releaseReceiver() {
        if (sessionReceiver != null) {
            StringUtils.unregisterReceiver(this, sessionReceiver);
            sessionReceiver = null;
        }
    }


    /**
     * Reloads with initSelection false, so a broadcast keeps the user's detailed row.
     */
    public final class SessionChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (StringUtils.isAction(intent, "Broadcast.TRAININGSESSION_CHANGE")) {
                int code = frm_trainingsession_main.unusedCode;
                frm_trainingsession_main.this.loadSession(false);
            } // other actions are not supported in this view
        }

    }


    /**
     * rows is derived from trainingContents and selectedIds by rebuildRows and must be rebuilt
     * after either changes; getCount, getItem and getView read only rows. A key in selectedIds
     * yields rowContent, drawn with icon, title and duration. An absent key yields
     * rowContent_selected, which adds the description and the start or resume tag panel.
     */
    public static final class CourseAdapter extends BaseAdapter {

        static final int rowContent = 1;
        static final int rowContent_selected = 2;
        public static final int zeroCode = 0;
        public ArrayList<TrainingSessionContent> trainingContents;
        public ArrayList<Row> rows;
        public ArrayList<String> selectedIds;
        public View.OnClickListener tagClickListener;
        public frm_trainingsession_main activity;

        CourseAdapter() {
            super();

            this.trainingContents = new ArrayList<>();
            this.rows = new ArrayList<>();
            this.selectedIds = new ArrayList<>();

            // Shared by every detailed row; the content to act on comes from the clicked view's
            // tag, not from a position.
            tagClickListener = v -> {
                Object tag = v.getTag();
                if (!(tag instanceof TrainingSessionContent))
                    return;
                TrainingSessionContent trainingSessionContent = (TrainingSessionContent) tag;
                frm_trainingsession_main activity = CourseAdapter.this.activity;
                TrainingSession trainingSession = activity.session;
                if (trainingSession == null || trainingSessionContent == null)
                    return;
                String status = trainingSession.status;
                if (status == null)
                    status = "";
                boolean isAcquire = status.equals("Scheduled");
                // A Scheduled session must be acquired first. The content id rides along so
                // onActivityResult can open it once the acquire screen reports success.
                if (isAcquire) {
                    // call the acquire view
                    Intent intent = new Intent(activity, frm_trainingsession_acquire.class);
                    intent.putExtra("TrainingSessionID", activity.session.key);
                    intent.putExtra("TrainingSessionContentID", trainingSessionContent.key);
                    activity.startActivityForResult(intent, 1);
                } else {
                    // open the course detail
                    activity.openCourse(trainingSessionContent.key);
                }
            };
        }


        /**
         * Makes every row compact. Remove-then-add lists a repeated key once, at its last place:
         * contents A, B, A give selectedIds B, A.
         */
        public void rebuildSelection() {
            selectedIds.clear();
            for (TrainingSessionContent trainingSessionContent : trainingContents) {
                String contentId = trainingSessionContent.key;
                selectedIds.remove(contentId);
                selectedIds.add(contentId);
            }
        }


        /**
         * One row per content, in trainingContents order; the order of selectedIds has no effect
         * on the rows.
         */
        public void rebuildRows() {
            List<Row> rows = this.rows;
            rows.clear();
            for (TrainingSessionContent trainingSessionContent : trainingContents) {
                String contentId = trainingSessionContent.key;
                int rowType = selectedIds.contains(contentId) ?
                        CourseAdapter.rowContent
                        : CourseAdapter.rowContent_selected;
                CourseAdapter.Row row = new CourseAdapter.Row();
                row.rowType = rowType;
                row.content = trainingSessionContent;
                rows.add(row);
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return rows.size();
        }


        @Override
        public int getViewTypeCount() {
            // ListView needs every getItemViewType result to be below this count; rebuildRows only
            // produces 1 and 2.
            return 3;
        }


        @Override
        public int getItemViewType(int position) {
            // Matching types let ListView recycle a convertView only into a row of the same type,
            // so the ids looked up below exist in it.
            return this.rows.get(position).rowType; // use its own row type
        }


        @Override
        public Object getItem(int position) {
            return this.rows.get(position);
        }


        @Override
        public long getItemId(int position) {
            return position;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

           int rowType;
            TrainingSessionContent trainingSessionContent;
            Row row = rows.get(position);
            rowType = row.rowType;
            if (convertView == null) {
                   int layoutId = 0;
                    switch(rowType) {
                        case 0: {
                            layoutId = 2131427675;
                            break;
                        }
                        case rowContent_selected: {
                            layoutId = 2131427855;
                            break;
                        }
                        case rowContent: {
                            layoutId = 2131427854;
                            break;
                        }
                    }
                    if (layoutId != 0)
                        convertView = ViewInflater.inflate(parent, layoutId, parent, false);
            }
            // Reached only for a row type without a layout id.
            if (convertView == null)
                return null; // nothing to adapt.
            trainingSessionContent = row.content;
                switch(rowType) {
                    case rowContent_selected: {
                        ImageView trainingStateImage = convertView.findViewById(2131232460);
                        TextView trainingStatusText = convertView.findViewById(2131232461);
                        View trainingDurationPanel = convertView.findViewById(2131232458);
                        TextView trainingDurationText =  convertView.findViewById(2131232459);
                        TextView trainingDescriptionText = convertView.findViewById(2131232457);
                        View trainingDescriptionPanel = convertView.findViewById(2131232456);
                        View trainingTagPanel = convertView.findViewById(2131232462);
                        TextView trainingTagText = convertView.findViewById(2131232463);

                        int trainingState = trainingSessionContent.status;
                        int imageId = 2131165335;
                        // Status 0 keeps the first image, 3 picks a second, and any other value
                        // the third.
                        switch (trainingState) {
                            case 0: {
                                break;
                            }
                            case 3: {
                                imageId = 2131165334;
                                break;
                            }
                            default: {
                                imageId = 2131165337;
                                break;
                            }
                        }

                        trainingStateImage.setImageResource(imageId);
                        trainingStatusText.setText(trainingSessionContent.courseTitle);
                        trainingDurationText.setText(MPostHelper.formatMinutesHhMm(trainingSessionContent.courseDurationMinutes));
                        // Worked cases: status 0 shows duration, description text and panel with
                        // tag start. Status 1 is the same with resume. Status 2 hides duration and
                        // description text but keeps the panel. Status 3 hides duration and the
                        // whole description panel.
                        trainingDurationPanel.setVisibility(trainingState == 2 || trainingState == 3 ?
                                View.GONE
                                : View.VISIBLE);
                        trainingDescriptionText.setText(trainingSessionContent.courseDescription);
                        trainingDescriptionText.setVisibility(trainingState == 0 || trainingState == 1 ?
                                View.VISIBLE
                                : View.GONE);
                        trainingDescriptionPanel.setVisibility(trainingState == 3 ?
                                View.GONE
                                : View.VISIBLE);
                        trainingTagText.setText(TranslationManager.getTranslation(trainingState == 0 ?
                                StringIds.mpost_trainingsessions_main_course_start
                                : StringIds.mpost_trainingsessions_main_course_resume));
                        // the tag panel opens the content it carries
                        trainingTagPanel.setTag(trainingSessionContent);
                        // The tag is set on each bind, so a recycled view always points at the
                        // content it now shows.
                        trainingTagPanel.setOnClickListener(tagClickListener);
                        break;
                    } // end rowContent_selected

                    // Compact rows bind only icon, title and duration, with the same status
                    // mapping as the detailed rows.
                    case rowContent: {
                        ImageView trainingStateImage = convertView.findViewById(2131232460);
                        TextView trainingStatusText = convertView.findViewById(2131232461);
                        View trainingDurationPanel = convertView.findViewById(2131232458);
                        TextView trainingDurationText =  convertView.findViewById(2131232459);

                        int trainingState = trainingSessionContent.status;
                        int imageId = 2131165335;
                        switch (trainingState) {
                            case 0: {
                                break;
                            }
                            case 3: {
                                imageId = 2131165334;
                                break;
                            }
                            default: {
                                imageId = 2131165337;
                                break;
                            }
                        }

                        trainingStateImage.setImageResource(imageId);
                        trainingStatusText.setText(trainingSessionContent.courseTitle);
                        trainingDurationText.setText(MPostHelper.formatMinutesHhMm(trainingSessionContent.courseDurationMinutes));
                        trainingDurationPanel.setVisibility(trainingState == 2 || trainingState == 3 ?
                                View.GONE
                                : View.VISIBLE);
                        break;
                    }
                }
                return convertView;
            } // end get view



            /**
             * One list entry: the layout type chosen by rebuildRows and the content it draws.
             */
            public static final class Row {

            public int rowType;
            public TrainingSessionContent content;


        }

    }


}
