/*
 * Shows the start or end checklist for the current trip and, once it is submitted, queues an
 * upload for that stage. The StartCheck and NeedAbortReason extras read in onCreate choose the
 * stage and whether an abort note is needed. onResume reloads the trip and its materials on every
 * return and rebuilds the adapter's rows. Taps on rows record a yes or no answer, open the note
 * editor, or open the vehicle report, keys or assets screens; each answer is saved at once and
 * rechecked by updateCompleteButton. Submitting stamps the trip's real start or end time, saves it
 * and broadcasts a trip change.
 */
package com.nortedor.mpost.ui2;

import app.bus.MPostHelper;
import app.db.DatabaseManager;
import app.ids.StringIds;
import app.listeners.StatusBarActivity;
import app.model4.Trip;
import app.model4.TripMaterial;
import app.sync.QueuedAction;
import app.sync.AppBootstrap;
import app.sync.SessionManager;
import app.util.DataStore;
import app.util.DeviceUtils;
import app.util.StringUtils;
import app.view.ViewInflater;

import com.nortedor.mpost.queued.action.EndUserTripQAE;
import com.nortedor.mpost.queued.action.StartUserTripQAE;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class frm_trip_checklist extends StatusBarActivity
{
    /**
     * Modes for setEditMode: DEFAULT_MODE shows the read panel with the list, and NOTE_MODE shows
     * the edit panel with the abort note field.
     */
    private static final int DEFAULT_MODE = 0;
    private static final int NOTE_MODE = 1;

    /**
     * Current mode; saveNote writes the note only when this is NOTE_MODE, so in any other mode a
     * done action just returns to the list.
     */
    public int mode;
    /**
     * True for the trip start checklist and false for the trip end. It is set once from the
     * StartCheck extra and copied to the adapter, and it chooses which check fields are read and
     * written and which queued action is sent.
     */
    public boolean startCheck;
    /**
     * Set from the NeedAbortReason extra. It adds the abort note row and makes a non-blank note a
     * condition for completing. The note is sent with the end action only in this case.
     */
    public boolean needAbortReason;
    public View readPanel;
    public View editPanel;
    public EditText noteEdit;
    public View cancelButton;
    public View saveButton;
    public View completeButton;
    public TextView submitLabel;
    public ListView checklistView;

    /**
     * Holds the trip, its materials and the row list. It is created in onCreate and filled in
     * onResume, so it exists before any listener or updateCompleteButton can run.
     */
    public ChecklistAdapter checklistAdapter;

    /**
     * Closes the checklist without sending anything; answers already given stay stored because
     * each toggle saves its material at once.
     */
    @Override
    public void onPopupClick(View v)
    {
        finish();
    }

    /**
     * Copies the edited text into the trip's abortReason, saves the trip and redraws the list so
     * the abort note row shows the new text and icon, then leaves note mode. With no trip, or
     * outside note mode, it only switches back to the list.
     */
    public void saveNote()
    {
        Trip trip = checklistAdapter.trip;
        if(mode == NOTE_MODE && trip != null)
        {
            trip.abortReason = noteEdit.getText().toString();
            trip.updateFromContext(this);
            checklistAdapter.notifyDataSetChanged();
        }
        setEditMode(DEFAULT_MODE);
    }

    /**
     * Shows the complete button only when the checklist is finished. A trip must be loaded, the
     * abort note must be non-blank if one is required, the vehicle report for this stage must be
     * done if the trip has a report template, and each listed material needs a non-zero answer for
     * this stage. A no answer (-1) counts as answered; only 0 blocks. For example, materials with
     * checkStart 1, -1 and 0 keep the button hidden until the last one is answered.
     */
    public void updateCompleteButton()
    {
        boolean visible = false;
        Trip trip = checklistAdapter.trip;
        if(trip != null)
        {
            visible = true;
            if(needAbortReason)
                visible = !StringUtils.isBlank(trip.abortReason);
            if(visible && trip.fleetVehicleReportTemplateId != null)
                visible = startCheck ? trip.checkVehicleStart : trip.checkVehicleEnd;
            if(visible && checklistAdapter.tripItems != null)
            {
                if(startCheck)
                {
                    for(TripMaterial material: checklistAdapter.tripItems)
                    {
                        if(material.checkStart == 0)
                        {
                            visible = false;
                            break;
                        }
                    }
                }
                else
                {
                    for(TripMaterial material: checklistAdapter.tripItems)
                    {
                        if(material.checkEnd == 0)
                        {
                            visible = false;
                            break;
                        }
                    }
                }
            }
        }
        completeButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Switches between the list and the note editor, clearing the field's tag on each call. In
     * NOTE_MODE the field becomes plain text input, 128 dp tall, and is preloaded with the trip's
     * current abort reason. The keyboard is shown only if the field actually gets focus.
     */
    public void setEditMode(int value)
    {
        mode = value;

        boolean editing = value != DEFAULT_MODE;

        readPanel.setVisibility(editing ? View.GONE : View.VISIBLE);
        editPanel.setVisibility(editing ? View.VISIBLE : View.GONE);
        noteEdit.setTag(null);
        Trip trip = checklistAdapter.trip;
        ViewGroup.LayoutParams params = noteEdit.getLayoutParams();
        // The note check is reused here: any mode other than NOTE_MODE only toggles the panels and
        // leaves the field's text and height as they were.
        editing = mode == NOTE_MODE;
        if(editing)
        {
            noteEdit.setInputType(InputType.TYPE_CLASS_TEXT);
            params.height = (int)DeviceUtils.dpToPx(128f, this);
            noteEdit.setText(trip != null ? trip.abortReason : null);
        }
        noteEdit.setLayoutParams(params);
        if(editing && noteEdit.requestFocus())
            DeviceUtils.showKeyboard(this, noteEdit);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        setContentView(2131427600);
        super.onCreate(savedInstanceState);

        readPanel = findViewById(2131231352);
        editPanel = findViewById(2131231156);
        noteEdit = findViewById(2131231752);
        cancelButton = findViewById(2131230939);
        saveButton = findViewById(2131232087);
        completeButton = findViewById(2131231350);
        submitLabel = findViewById(2131231876);
        checklistView = findViewById(2131231517);

        // The keyboard's done action acts like the save button: it drops focus, hides the keyboard
        // and stores the note. Other actions return false, so their default handling still runs.
        noteEdit.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                if(actionId == EditorInfo.IME_ACTION_DONE)
                {
                    noteEdit.clearFocus();
                    DeviceUtils.hideKeyboard(frm_trip_checklist.this, noteEdit);
                    saveNote();
                    return true;
                }
                return false;
            }
        });

        // Cancel leaves note mode without writing, so typed text is replaced by the trip's stored
        // reason the next time note mode opens.
        cancelButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                DeviceUtils.hideKeyboard(frm_trip_checklist.this, noteEdit);
                setEditMode(DEFAULT_MODE);
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                DeviceUtils.hideKeyboard(frm_trip_checklist.this, noteEdit);
                saveNote();
            }
        });

        // Submits the checklist. Each listed material becomes a Session2 entry in which only an
        // answer of 1 becomes true, so -1 and 0 are both sent as false. For example, checkStart -1
        // with checkEnd 1 gives checkStart false and checkEnd true.
        submitLabel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Trip trip = checklistAdapter.trip;
                if(trip != null)
                {
                    ArrayList<DataStore.Session2> list = new ArrayList<>();
                    List<TripMaterial> tripItems = checklistAdapter.tripItems;
                    if(tripItems != null)
                    {
                        for(TripMaterial material: tripItems)
                        {
                            DataStore.Session2 session2 = new DataStore.Session2();
                            session2.id = material.id;
                            session2.checkStart = material.checkStart == 1;
                            session2.checkEnd = material.checkEnd == 1;
                            list.add(session2);
                        }
                    }

                    // One timestamp feeds both the queued action and the trip's real start or end
                    // date, so the two agree.
                    Date now = StringUtils.currentDateTime(frm_trip_checklist.this);
                    QueuedAction queuedAction;
                    // The start action carries the trip id, the trip's fleetVehicleId, the time
                    // and the material list, and the trip gets realStartDate.
                    if(startCheck)
                    {
                        long tripId = trip.tripId;
                        Long startOdometer = trip.fleetVehicleId;
                        Date startTime = now;
                        StartUserTripQAE queuedUserTrip = new StartUserTripQAE(0);
                        queuedAction = queuedUserTrip;
                        queuedUserTrip.tripId = tripId;
                        queuedUserTrip.vehicleId = startOdometer;
                        queuedUserTrip.startDate = startTime;
                        queuedUserTrip.materials = list;
                        trip.realStartDate = now;
                    }
                    else
                    {
                        // The end action also carries the session id, plus the abort note only
                        // when one was required, and the trip gets realEndDate.
                        String sessionKey = SessionManager.getSessionId();
                        long tripId = trip.tripId;
                        Date endDate = now;
                        String tripNotes = needAbortReason ? trip.abortReason : null;
                        EndUserTripQAE queuedUserTrip = new EndUserTripQAE(0);
                        queuedAction = queuedUserTrip;
                        queuedUserTrip.sessionKey = sessionKey;
                        queuedUserTrip.tripId = tripId;
                        queuedUserTrip.tripDate = endDate;
                        queuedUserTrip.tripEntries = list;
                        queuedUserTrip.tripNotes = tripNotes;
                        trip.realEndDate = now;
                    }
                    // The action is queued first; then the trip with its new date is saved and a
                    // Broadcast.TRIP_CHANGE broadcast is sent. With no trip nothing is sent, but
                    // the screen still closes.
                    MPostHelper.requestUpload(queuedAction);
                    trip.updateFromContext(frm_trip_checklist.this);
                    StringUtils.sendBroadcast(frm_trip_checklist.this, "Broadcast.TRIP_CHANGE", null);
                }
                finish();
            }
        });

        // savedExtras comes from StatusBarActivity. Bundle.getBoolean gives false for a missing
        // key, so absent flags mean an end check with no note.
        Bundle args = savedExtras;
        startCheck = args.getBoolean("StartCheck");
        needAbortReason = args.getBoolean("NeedAbortReason");

        ChecklistAdapter adapter = new ChecklistAdapter();
        adapter.activity = this;
        adapter.startCheck = startCheck;
        adapter.needAbortReason = needAbortReason;
        checklistAdapter = adapter;

        checklistView.setAdapter(adapter);

        // The same string resource titles the status bar and labels the submit control.
        int popupTitle = startCheck ? StringIds.mpost_trip_start : StringIds.mpost_trip_end;
        setStatusResource(popupTitle);
        submitLabel.setText(popupTitle);
    }

    /**
     * Runs on every return, including from the vehicle report, keys and assets screens, so their
     * results appear here. It reloads the current trip and its materials, recomputes hasContract
     * and hasKeys, rebuilds the rows, and closes the screen when there is no current trip.
     */
    @Override
    public void onResume()
    {
        super.onResume();

        ChecklistAdapter adapter = checklistAdapter;
        adapter.trip = MPostHelper.findCurrentTrip();
        Trip currentTrip = MPostHelper.findCurrentTrip();
        Context context = AppBootstrap.appContext;
        // Without a trip or an application context no materials are listed. Both queries sort by
        // Rank and then Name, so the order stays the same between visits.
        if(currentTrip == null || context == null)
            adapter.tripItems = null;
        else if(startCheck)
            adapter.tripItems = DatabaseManager.queryAll(context, TripMaterial.class, "FK_Trip=?", String.valueOf(currentTrip.tripId), "Rank ASC, Name ASC");
        else
            // at the end of a trip only the items checked at its start are listed
            adapter.tripItems = DatabaseManager.queryAll(context, TripMaterial.class, "CheckStart=1 AND FK_Trip=?", String.valueOf(currentTrip.tripId), "Rank ASC, Name ASC");
        // The keys row is offered only at the start and only when the TripContractKey table holds
        // at least one row; the assets row likewise needs at least one visible trip job.
        adapter.hasContract = startCheck && DatabaseManager.queryIntWith(adapter.activity, "SELECT Count(*) FROM TripContractKey", null) > 0;
        List<?> tripJobs = startCheck ? MPostHelper.getVisibleTripJobs() : null;
        adapter.hasKeys = tripJobs != null && !tripJobs.isEmpty();

        // Rows are rebuilt in place in the adapter's own list. The groups come in this order:
        // abort note, keys, assets, vehicle report, then materials. A HEADER_ITEM separator goes
        // before each group after the first and between consecutive materials. For example, a
        // required note plus two materials gives ABORT_NOTE, HEADER, MATERIAL, HEADER, MATERIAL,
        // five rows in all.
        ArrayList<ChecklistAdapter.ChecklistRow> items = adapter.rows;
        items.clear();
        // Every row needs a loaded trip; the abort note row's view relies on this when it reads
        // trip.abortReason.
        if(adapter.trip != null)
        {

            if(adapter.needAbortReason)
            {
                items.add(new ChecklistAdapter.ChecklistRow(ChecklistAdapter.ABORT_NOTE_ITEM));
            }

            if(startCheck && adapter.hasContract)
            {
                if(!items.isEmpty())
                    items.add(new ChecklistAdapter.ChecklistRow(ChecklistAdapter.HEADER_ITEM));
                items.add(new ChecklistAdapter.ChecklistRow(ChecklistAdapter.KEYS_ITEM));
            }
            if(startCheck && adapter.hasKeys)
            {
                if(!items.isEmpty())
                    items.add(new ChecklistAdapter.ChecklistRow(ChecklistAdapter.HEADER_ITEM));
                items.add(new ChecklistAdapter.ChecklistRow(ChecklistAdapter.ASSETS_ITEM));
            }

            if(adapter.trip.fleetVehicleReportTemplateId != null)
            {
                if(!items.isEmpty())
                    items.add(new ChecklistAdapter.ChecklistRow(ChecklistAdapter.HEADER_ITEM));
                items.add(new ChecklistAdapter.ChecklistRow(ChecklistAdapter.VEHICLE_ITEM));
            }

            if(adapter.tripItems != null && !adapter.tripItems.isEmpty())
            {
                if(!items.isEmpty())
                    items.add(new ChecklistAdapter.ChecklistRow(ChecklistAdapter.HEADER_ITEM));
                boolean first = true;
                for(TripMaterial material: adapter.tripItems)
                {
                    if(!first)
                        items.add(new ChecklistAdapter.ChecklistRow(ChecklistAdapter.HEADER_ITEM));
                    ChecklistAdapter.ChecklistRow row = new ChecklistAdapter.ChecklistRow();
                    row.type = ChecklistAdapter.MATERIAL_ITEM;
                    row.item = material;
                    items.add(row);
                    first = false;
                }
            }
        }
        adapter.notifyDataSetChanged();

        // A missing current trip closes the screen; otherwise the button state is recomputed from
        // the freshly loaded answers.
        if(checklistAdapter.trip == null)
            finish();
        else
            updateCompleteButton();
    }

    /**
     * Adapter over the rows list, with one layout per row type. Its listeners are fields created
     * once per adapter and shared by all rows; they find what was tapped through the view's tag or
     * the adapter's trip.
     */
    public static final class ChecklistAdapter extends BaseAdapter
    {
        /**
         * Row type codes, also returned by getItemViewType. They must stay between 0 and
         * ABORT_NOTE_ITEM, because getViewTypeCount is derived from the last one.
         */
        private static final int VEHICLE_ITEM = 0;
        private static final int MATERIAL_ITEM = 1;
        // separator between rows
        private static final int HEADER_ITEM = 2;
        private static final int KEYS_ITEM = 3;
        private static final int ASSETS_ITEM = 4;
        private static final int ABORT_NOTE_ITEM = 5;

        /**
         * One list row: its type and, for MATERIAL_ITEM rows only, the material it shows.
         */
        public static final class ChecklistRow
        {
            public int type;
            public TripMaterial item;

            public ChecklistRow(){}
            public ChecklistRow(int type)
            {
                this.type = type;
            }
        }

        /**
         * Cached child views of a material row. The holder is stored as the row view's tag and
         * also as the tag of both answer buttons, so a button click can reach its material.
         */
        public static final class ChecklistViewHolder
        {
            public TripMaterial item;
            public TextView label;
            public ImageView icon;
            public View yesButton;
            public View noButton;
        }

        public boolean hasContract;
        public boolean hasKeys;
        public ArrayList<ChecklistRow> rows;
        public ArrayList<TripMaterial> tripItems;
        public boolean startCheck;
        public boolean needAbortReason;
        public Trip trip;
        public frm_trip_checklist activity;

        public ChecklistAdapter()
        {
            rows = new ArrayList<>();
        }

        /**
         * Records a yes or no answer. Only the two answer buttons use this listener, so checked
         * ends as 1 for yes and -1 for no, and only the tapped button stays selected. The answer
         * goes into checkStart or checkEnd for this stage and is saved right away, and then the
         * complete button is rechecked.
         */
        public final View.OnClickListener checkToggleListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Object tag = v.getTag();
                if(tag instanceof ChecklistViewHolder)
                {
                    ChecklistViewHolder holder = (ChecklistViewHolder)tag;
                    holder.yesButton.setSelected(false);
                    holder.noButton.setSelected(false);
                    v.setSelected(true);
                    int checked = v == holder.yesButton ? 1 : 0;
                    checked = v == holder.noButton ? -1 : checked;
                    holder.icon.setImageResource(2131165334);
                    if(startCheck)
                        holder.item.checkStart = checked;
                    else
                        holder.item.checkEnd = checked;
                    holder.item.updateFromContext(activity);
                    activity.updateCompleteButton();
                }
            }
        };

        /**
         * Tapping the abort note row opens the note editor.
         */
        public final View.OnClickListener editModeListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                frm_trip_checklist activity = ChecklistAdapter.this.activity;
                activity.setEditMode(NOTE_MODE);
            }
        };

        /**
         * Opens the vehicle report for this stage only while it is not yet done; once
         * checkVehicleStart or checkVehicleEnd is set, taps do nothing. Reason is 1 for start and
         * 2 for end, and the vehicle and template ids are passed only when the trip has them.
         */
        public final View.OnClickListener vehicleReportListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Trip trip = ChecklistAdapter.this.trip;
                if(trip != null)
                {
                    boolean startChecked = startCheck ? trip.checkVehicleStart : trip.checkVehicleEnd;
                    if(!startChecked)
                    {
                        frm_trip_checklist activity = ChecklistAdapter.this.activity;
                        Trip currentTrip = activity.checklistAdapter.trip;
                        Intent intent = new Intent(activity, frm_vehicle_report.class);
                        if(currentTrip != null)
                        {
                            intent.putExtra("TripID", currentTrip.tripId);
                            if(currentTrip.fleetVehicleId != null)
                                intent.putExtra("FleetVehicleID", currentTrip.fleetVehicleId);
                            if(currentTrip.fleetVehicleReportTemplateId != null)
                                intent.putExtra("FleetVehicleReportTemplateID", currentTrip.fleetVehicleReportTemplateId);
                        }
                        intent.putExtra("Reason", activity.startCheck ? 1 : 2);
                        activity.startActivity(intent);
                    }
                }
            }
        };

        /**
         * Opens the keys screen for the current trip id. Saving there sets the trip's
         * checkKeysStart, which the keys row shows after onResume reloads the trip.
         */
        public final View.OnClickListener tripKeysListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Trip trip = ChecklistAdapter.this.trip;
                if(trip != null)
                {
                    frm_trip_checklist activity = ChecklistAdapter.this.activity;
                    Trip currentTrip = activity.checklistAdapter.trip;
                    if(currentTrip != null)
                    {
                        Intent intent = new Intent(activity, frm_trip_keys.class);
                        intent.putExtra("TripID", currentTrip.tripId);
                        activity.startActivity(intent);
                    }
                }
            }
        };

        /**
         * Opens the assets screen for the current trip; unlike the other listeners it checks only
         * the activity's trip.
         */
        public final View.OnClickListener tripAssetsListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                frm_trip_checklist ui = ChecklistAdapter.this.activity;
                Trip currentTrip = ui.checklistAdapter.trip;
                if(currentTrip != null)
                {
                    Intent intent = new Intent(ui, frm_trip_assets.class);
                    intent.putExtra("TripID", currentTrip.tripId);
                    ui.startActivity(intent);
                }
            }
        };

        @Override
        public int getItemViewType(int position)
        {
            return rows.get(position).type;
        }

        /**
         * Inflates a layout by row type only when no recycled view is passed. ListView recycles by
         * view type, so a reused view always fits the row's type and the holder cast below holds.
         * An unknown type leaves view null, and null is returned.
         */
        @Override
        public View getView(int position, View view, ViewGroup parent)
        {
            ChecklistRow row = rows.get(position);
            if(view == null)
            {
                int resId = 0;
                switch(row.type)
                {
                    case VEHICLE_ITEM:
                        resId = 2131427861;
                        break;
                    case ASSETS_ITEM:
                        resId = 2131427858;
                        break;
                    case KEYS_ITEM:
                        resId = 2131427859;
                        break;
                    case MATERIAL_ITEM:
                        resId = 2131427860;
                        break;
                    case HEADER_ITEM:
                        resId = 2131427675;
                        break;
                    case ABORT_NOTE_ITEM:
                        resId = 2131427857;
                        break;
                }
                if(resId != 0)
                    view = ViewInflater.inflate(parent, resId, parent, false);
            }
            if(view != null)
            {
                boolean startChecked = startCheck;
                // 2131165334: done, 2131165337: open, 2131165335: still to do
                switch(row.type)
                {
                    case ABORT_NOTE_ITEM:
                        ImageView aborterImage = view.findViewById(2131232250);
                        TextView aborterLabel = view.findViewById(2131231997);
                        String abortReason = trip.abortReason;
                        // The note row counts as done only once the reason is non-blank, the same
                        // rule updateCompleteButton applies.
                        aborterImage.setImageResource(StringUtils.isBlank(abortReason) ? 2131165337 : 2131165334);
                        aborterLabel.setText(abortReason);
                        view.setOnClickListener(editModeListener);
                        break;
                    case MATERIAL_ITEM:
                        // The holder is built once per inflated view. Its item, label, icon and
                        // button states are still rebound on every call, because a recycled view
                        // may now show another material.
                        ChecklistViewHolder holder = (ChecklistViewHolder)view.getTag();
                        if(holder == null)
                        {
                            holder = new ChecklistViewHolder();
                            holder.label = view.findViewById(2131231620);
                            holder.icon = view.findViewById(2131232250);
                            holder.yesButton = view.findViewById(2131232507);
                            holder.noButton = view.findViewById(2131232504);
                            view.setTag(holder);
                        }
                        TripMaterial item = row.item;
                        holder.item = item;
                        holder.label.setText(item.name);
                        // 0 means unanswered, 1 yes and -1 no. The icon only tells unanswered from
                        // answered, while the selected button shows which answer was given.
                        int checked = startChecked ? item.checkStart : item.checkEnd;
                        holder.icon.setImageResource(checked == 0 ? 2131165337 : 2131165334);
                        holder.yesButton.setSelected(checked == 1);
                        holder.yesButton.setTag(holder);
                        holder.yesButton.setOnClickListener(checkToggleListener);
                        holder.noButton.setSelected(checked == -1);
                        holder.noButton.setTag(holder);
                        holder.noButton.setOnClickListener(checkToggleListener);
                        break;
                    case VEHICLE_ITEM:
                        ImageView vehicleItemImage = view.findViewById(2131232250);
                        Trip trip = this.trip;
                        if(trip != null)
                        {
                            boolean status = startChecked ? trip.checkVehicleStart : trip.checkVehicleEnd;
                            vehicleItemImage.setImageResource(status ? 2131165334 : 2131165337);
                        }
                        view.setOnClickListener(vehicleReportListener);
                        break;
                    case ASSETS_ITEM:
                        ImageView assetsImage = view.findViewById(2131232250);
                        trip = this.trip;
                        if(trip != null)
                        {
                            // The assets row's status comes from hasExtraFlagTwo and the keys
                            // row's from checkKeysStart; neither depends on the stage.
                            boolean status = trip.hasExtraFlagTwo;
                            assetsImage.setImageResource(status ? 2131165334 : 2131165335);
                        }
                        view.setOnClickListener(tripAssetsListener);
                        break;
                    case KEYS_ITEM:
                        ImageView keysItemImage = view.findViewById(2131232250);
                        trip = this.trip;
                        if(trip != null)
                        {
                            boolean status = trip.checkKeysStart;
                            keysItemImage.setImageResource(status ? 2131165334 : 2131165335);
                        }
                        view.setOnClickListener(tripKeysListener);
                        break;
                }
            }
            return view;
        }

        @Override
        public int getCount()
        {
            return rows.size();
        }

        @Override
        public Object getItem(int position)
        {
            return rows.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        /**
         * Six types, 0 through 5; a new row type past ABORT_NOTE_ITEM must keep this count in
         * step.
         */
        @Override
        public int getViewTypeCount()
        {
            return ABORT_NOTE_ITEM + 1;
        }
    }
}
