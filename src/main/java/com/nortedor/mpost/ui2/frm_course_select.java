/*
 * Lists active courses for the user to pick one. onCreate loads every active Course by name once,
 * wraps each as a ChecklistEntry in allCourses, and shows them through CourseAdapter.
 * filterCourses rebuilds the adapter's list from allCourses on each text change and switches
 * between the list and the empty label. The push-to-talk trigger slides the search panel in or
 * hides it, and hiding clears the query. Picking a row opens frm_course_start with ReturnToSelect
 * and closes this screen, so going back from that screen reopens this list.
 */
package com.nortedor.mpost.ui2;

import app.bus.MPostHelper;
import app.db.DatabaseManager;
import app.ids.StringIds;
import app.listeners.CourseSelectAnimationListener;
import app.listeners.StatusBarActivity;
import app.model2.ChecklistEntry;
import app.model4.Course;
import app.sync.AppBootstrap;
import app.util.DeviceUtils;
import app.util.ServiceLocator;
import app.view.ViewInflater;

import com.nortedor.mpost.R;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

/**
 * Lists the active courses (tours) by name, filtered by the search input. Picking one opens
 * frm_course_start for it.
 */
public class frm_course_select extends StatusBarActivity {

    /**
     * The full list, loaded once; filtering reads it but never changes it.
     */
    public ArrayList<ChecklistEntry> allCourses;
    public CourseAdapter adapter;
    public EditText searchInput;
    public View searchPanel;
    public ListView resultList;
    public View emptyView;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.frm_course_select);
        super.onCreate(savedInstanceState);
        setStatusResource(StringIds.mpost_menu_leftdrawer_tours);

        searchPanel = findViewById(R.id.SearchPanel);
        searchInput = (EditText) findViewById(R.id.SearchInput);
        resultList = (ListView) findViewById(R.id.List);
        emptyView = findViewById(R.id.EmptyListLabel);

        allCourses = new ArrayList<ChecklistEntry>();
        Iterator iterator = DatabaseManager.queryList(AppBootstrap.appContext, Course.class,
                "SELECT * FROM Course WHERE Active=1 ORDER BY Name ASC").iterator();
        while (iterator.hasNext()) {
            ChecklistEntry course = (ChecklistEntry) MPostHelper.instantiateWithEntity(ChecklistEntry.class, (Course) iterator.next());
            // A course that fails to wrap is skipped, so the list can be shorter than the query
            // result.
            if (course != null) {
                allCourses.add(course);
            }
        }

        adapter = new CourseAdapter();
        // Set before the adapter is attached so getCount never sees a null list before the first
        // filter runs.
        adapter.items = new ArrayList<ChecklistEntry>();
        resultList.setAdapter(adapter);
        resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position indexes the filtered adapter.items, not allCourses.
                ChecklistEntry course = (ChecklistEntry) adapter.getItem(position);
                Intent intent = new Intent(frm_course_select.this, frm_course_start.class);
                intent.putExtra("CourseId", course.getRecordKey());
                // ReturnToSelect makes frm_course_start reopen this list when it is left. This
                // screen finishes because that one starts a fresh copy.
                intent.putExtra("ReturnToSelect", true);
                startActivity(intent);
                finish();
            }
        });

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                filterCourses(frm_course_select.this);
            }
        });

        // The input is still empty here, so every course shows and the empty label is hidden
        // unless none loaded.
        filterCourses(this);
        // The idle delay comes from persistent config and is 0 when unset.
        startCountdown(ServiceLocator.persistentConfig.readIntOrZero(this, "IDLE_CLOSE_DELAY"));
    }

    /**
     * Shows the courses whose name contains the search text, ignoring case. An empty search shows
     * them all.
     */
    public static void filterCourses(frm_course_select screen) {
        // For example, " Nord " becomes "nord" and matches a course named "Course Nord-Est". A
        // course with a null name only shows when the query is empty.
        String query = screen.searchInput.getText().toString().trim().toLowerCase(Locale.ROOT);
        ArrayList<ChecklistEntry> visible = new ArrayList<ChecklistEntry>();
        for (ChecklistEntry course : screen.allCourses) {
            String name = course.getTitle();
            if (query.length() == 0 || (name != null && name.toLowerCase(Locale.ROOT).contains(query))) {
                visible.add(course);
            }
        }
        // The adapter gets a new list rather than an edited one, then redraws.
        screen.adapter.items = visible;
        screen.adapter.notifyDataSetChanged();
        boolean hasItems = visible.size() > 0;
        screen.resultList.setVisibility(hasItems ? View.VISIBLE : View.GONE);
        screen.emptyView.setVisibility(hasItems ? View.GONE : View.VISIBLE);
    }

    /**
     * The same trigger opens and closes the search panel; opening slides it in and focuses the
     * input once the animation ends.
     */
    @Override
    public final void onPttStateChanged() {
        if (searchPanel.getVisibility() == View.GONE) {
            // Clearing the text fires the TextWatcher, which refilters to the full list before the
            // panel appears.
            searchInput.setText(null);
            // Starts one panel height above its place and slides down to it while fading in.
            Animation slide = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
            AnimationSet animationSet = new AnimationSet(true);
            animationSet.addAnimation(slide);
            animationSet.addAnimation(new AlphaAnimation(0.0f, 1.0f));
            animationSet.setDuration(250);
            animationSet.setAnimationListener(new CourseSelectAnimationListener(this));
            searchPanel.startAnimation(animationSet);
            // Made visible at once so the animation is drawn.
            searchPanel.setVisibility(View.VISIBLE);
        } else {
            hideSearchPanel();
        }
    }

    public final void hideSearchPanel() {
        DeviceUtils.hideKeyboard(this, searchInput);
        searchInput.setText(null);
        searchPanel.setVisibility(View.GONE);
        filterCourses(this);
    }

    @Override
    public final void onBackPressed() {
        // An open search closes first; only a second back press leaves the screen.
        if (searchPanel.getVisibility() == View.VISIBLE) {
            hideSearchPanel();
        } else {
            onPopupClick(null);
        }
    }

    @Override
    public final void onPopupClick(View view) {
        finish();
    }

    public final class CourseAdapter extends BaseAdapter {
        public ArrayList<ChecklistEntry> items;

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Rows have no stable id; the position serves as one.
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            ChecklistEntry course = items.get(position);
            // A recycled row is reused and only its texts are reset.
            if (view == null) {
                view = ViewInflater.inflate(parent, R.layout.frm_course_select_row, parent, false);
            }
            ((TextView) view.findViewById(R.id.ListItemName)).setText(course.getTitle());
            ((TextView) view.findViewById(R.id.ListItemDate)).setText(((Course) course.entity).memo);
            return view;
        }
    }
}
