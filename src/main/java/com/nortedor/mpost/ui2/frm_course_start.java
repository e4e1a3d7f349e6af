package com.nortedor.mpost.ui2;

import app.bus.MPostHelper;
import app.ids.StringIds;
import app.listeners.CourseStartClickListener;
import app.listeners.StatusBarActivity;
import app.model2.ChecklistEntry;
import app.model4.Course;

import com.nortedor.mpost.R;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * Shows one course (tour) before it starts. The start button starts the round through
 * CourseStartClickListener; closing goes back to where the screen was opened from.
 */
public class frm_course_start extends StatusBarActivity {

    public Bundle extras;
    public ChecklistEntry course;
    public String taskOccurrenceId;
    public TextView nameView;
    public TextView memoView;
    public TextView countView;

    @Override
    public final void onCreate(Bundle savedState) {
        setContentView(R.layout.frm_course_start);
        super.onCreate(savedState);
        setStatusResource(StringIds.mpost_menu_leftdrawer_tours);
        extras = savedExtras;
        taskOccurrenceId = extras.getString("MissionTaskOccurrenceID");

        nameView = (TextView) findViewById(R.id.Name);
        memoView = (TextView) findViewById(R.id.Description);
        countView = (TextView) findViewById(R.id.StripCount);
        findViewById(R.id.StartButton).setOnClickListener(new CourseStartClickListener(this, 0));
        findViewById(R.id.BackButton).setOnClickListener(new CourseStartClickListener(this, 1));

        String courseId = extras.getString("CourseId");
        if (courseId == null)
            courseId = "";
        // Without a course that loads, nothing is shown and the screen closes.
        course = MPostHelper.instantiateWithString(ChecklistEntry.class, courseId);
        if (course == null) {
            finish();
            return;
        }
        nameView.setText(course.getTitle());
        memoView.setText(((Course) course.entity).memo);
        countView.setText(String.valueOf(course.getItems().size()));
    }

    /**
     * ReturnToScheduled goes back to the planned events, ReturnToSelect to the course list;
     * otherwise the screen just finishes.
     */
    @Override
    public final void onPopupClick(View view) {
        Intent intent = null;
        if (extras.getBoolean("ReturnToSelect")) {
            intent = new Intent(this, frm_course_select.class);
        }
        if (extras.getBoolean("ReturnToScheduled")) {
            intent = new Intent(this, frm_planned_events.class);
        }
        if (intent != null) {
            startActivity(intent);
        }
        finish();
    }

    @Override
    public final void onBackPressed() {
        onPopupClick(null);
    }
}
