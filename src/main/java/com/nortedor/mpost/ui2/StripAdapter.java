package com.nortedor.mpost.ui2;

import app.bus.MPostHelper;
import app.listeners.CourseItemClickListener;
import app.model2.InspectionItem;
import app.model2.RoundStrips;
import app.model4.StripRecord;
import app.sync.TourManager;
import app.util.StringUtils;
import app.view.ViewInflater;

import com.nortedor.mpost.R;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Checkpoint list of the tour on frm_course_main: first the strips already checked, in the order
 * they were checked, then the strips still to check. A row that is "checked" in the list sense is
 * the one shown open, with its details and its link to the strip's form.
 */
public final class StripAdapter extends BaseAdapter {

    /**
     * One row: strip is the check made on the tour (null while the checkpoint is still to do),
     * incident the course's checkpoint record.
     */
    public static final class ListEntry {
        public InspectionItem strip;
        public StripRecord incident;

        public ListEntry(InspectionItem strip, StripRecord incident) {
            this.strip = strip;
            this.incident = incident;
        }
    }

    public static class BaseRowHolder {
        public ListEntry entry;
        public ImageView icon;
        public TextView name;
        public TextView date;
        public View details;
        public TextView remark;
        public View formButton;
    }

    public final frm_course_main activity;
    public ArrayList<ListEntry> items = new ArrayList<ListEntry>();
    public ListEntry checkedEntry;

    public StripAdapter(frm_course_main activity) {
        this.activity = activity;
    }

    /**
     * Rebuilds the rows from the tour: its checks, then the remaining strips.
     */
    public final void rebuild(RoundStrips tour) {
        ArrayList<ListEntry> rows = new ArrayList<ListEntry>();
        if (tour != null) {
            for (InspectionItem check : tour.getStrips()) {
                rows.add(new ListEntry(check, check.getReference()));
            }
            for (StripRecord strip : TourManager.getRemainingStrips()) {
                rows.add(new ListEntry(null, strip));
            }
        }
        items = rows;
        if (checkedEntry != null && !rows.contains(checkedEntry)) {
            checkedEntry = null;
        }
        notifyDataSetChanged();
    }

    /**
     * Opens the given row, or closes it when it is the open one.
     */
    public final void toggleChecked(ListEntry entry) {
        checkedEntry = (checkedEntry == entry) ? null : entry;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return (position >= 0 && position < items.size()) ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        BaseRowHolder h;
        if (view == null) {
            view = ViewInflater.inflate(parent, R.layout.frm_course_main_row, parent, false);
            h = new BaseRowHolder();
            h.icon = (ImageView) view.findViewById(R.id.Icon);
            h.name = (TextView) view.findViewById(R.id.Name);
            h.date = (TextView) view.findViewById(R.id.Date);
            h.details = view.findViewById(R.id.Details);
            h.remark = (TextView) view.findViewById(R.id.Remark);
            h.formButton = view.findViewById(R.id.FormButton);
            h.icon.setOnClickListener(new CourseItemClickListener(this, 0));
            h.formButton.setOnClickListener(new CourseItemClickListener(this, 1));
            view.setTag(h);
        } else {
            h = (BaseRowHolder) view.getTag();
        }
        ListEntry entry = items.get(position);
        h.entry = entry;
        h.icon.setTag(h);
        InspectionItem check = entry.strip;
        h.name.setText(entry.incident != null ? entry.incident.extraOne : null);
        // A row is drawn as done once its check is made and no timer is still running on it.
        boolean done = check != null && check.getSequence() != 5;
        h.icon.setImageResource(done ? R.drawable.ic_checked_green : R.drawable.ic_empty_check);
        h.icon.setSelected(done);
        h.date.setText(check != null && check.getDate() != null ? MPostHelper.formatTime(check.getDate()) : null);
        boolean open = entry == checkedEntry;
        h.details.setVisibility(open ? View.VISIBLE : View.GONE);
        // The open row of a check shows its comment; a tap on it opens the comment screen.
        h.remark.setText(check != null ? check.getLabel2() : null);
        h.remark.setVisibility(check != null ? View.VISIBLE : View.GONE);
        h.remark.setOnClickListener(check == null ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.openComment(check);
            }
        });
        // The form link is offered only for a check whose checkpoint names a form.
        boolean hasForm = check != null && entry.incident != null && !StringUtils.isBlank(entry.incident.extraFour);
        h.formButton.setVisibility(open && hasForm ? View.VISIBLE : View.GONE);
        h.formButton.setTag(check);
        return view;
    }
}
