/*
 * Lists the upcoming scheduled events returned by MPostHelper.getUpcomingEvents, with an empty
 * view when there are none. Tapping a "Round" opens frm_course_start with its object ID, and
 * tapping an "Event" opens frm_event_start. Both pass ReturnToScheduled and the scheduled event
 * key, then this screen closes. The list is read once in onCreate, and a countdown starts with the
 * IDLE_CLOSE_DELAY setting, read as zero when missing.
 */
package com.nortedor.mpost.ui2;

import app.sync.TranslationManager;

import app.model4.ScheduledEvent;

import app.bus.MPostHelper;
import app.ids.StringIds;
import app.listeners.StatusBarActivity;
import app.util.ServiceLocator;

import app.view.ViewInflater;

import com.nortedor.mpost.R;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class frm_planned_events extends StatusBarActivity {

    public ListView eventList;
    public View emptyView;
    public PlannedEventAdapter eventAdapter;

    @Override
    public final void onPopupClick(View view) {
        finish();
    }

    @Override
    public final void onBackPressed() {
        finish();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        boolean hasEvents = false;

        setContentView(R.layout.frm_planned_events);
        super.onCreate(savedInstanceState);
        setStatusResource(StringIds.mpost_menu_leftdrawer_planned);

        eventList = findViewById(R.id.event_list);
        emptyView = findViewById(R.id.no_results_view);

        this.eventAdapter = new PlannedEventAdapter();
        this.eventAdapter.items = new ArrayList();

        eventList.setAdapter(this.eventAdapter);

        // A null type counts as "", and any type other than Round or Event does nothing on tap.
        eventList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                frm_planned_events owner = frm_planned_events.this;
                ScheduledEvent item = (ScheduledEvent) owner.eventAdapter.getItem(position);

                if (item != null) {
                    String itemType = item.type;
                    if (itemType == null) {
                        itemType = "";
                    }
                    if (itemType.equals("Round")) {
                        Intent intent = new Intent(owner, frm_course_start.class);
                        intent.putExtra("CourseId", item.objectId);
                        intent.putExtra("ReturnToScheduled", true);
                        intent.putExtra("ScheduledEventId", item.key);
                        owner.startActivity(intent);
                        // Finishes after starting the next screen, so going back does not return
                        // to this list.
                        owner.finish();
                    }
                    if (itemType.equals("Event")) {
                        Intent intent = new Intent(owner, frm_event_start.class);
                        intent.putExtra("EventId", item.objectId);
                        intent.putExtra("ReturnToScheduled", true);
                        intent.putExtra("ScheduledEventId", item.key);
                        owner.startActivity(intent);
                        owner.finish();
                    }
                }
            }
        });


        // Read only here; the list is not refreshed while the screen stays open.
        ArrayList plannedEvents = MPostHelper.getUpcomingEvents();
        PlannedEventAdapter adapter = this.eventAdapter;
        adapter.items.clear();
        adapter.items.addAll(plannedEvents);
        adapter.notifyDataSetChanged();

        if (this.eventAdapter.items.size() > 0) {
            hasEvents = true;
        }
        this.eventList.setVisibility(hasEvents  ? View.VISIBLE : View.GONE);
        this.emptyView.setVisibility(hasEvents  ? View.GONE : View.VISIBLE);
        startCountdown(ServiceLocator.persistentConfig.readIntOrZero(this, "IDLE_CLOSE_DELAY"));
    }


    /**
     * Holds the ScheduledEvent items shown in the list.
     */
    public final class PlannedEventAdapter extends BaseAdapter {
        public ArrayList items;

        @Override
        public final Object getItem(int pos) {
            return items.get(pos);
        }

        @Override
        public final long getItemId(int pos) {
            return pos;
        }

        @Override
        public final int getCount() {
            return items.size();
        }

        @Override
        public final View getView(int index, View view, ViewGroup parent) {
            ImageView imageView;
            TextView textTypeView;
            TextView textNameView;
            TextView textTimeView;

            ScheduledEvent target = (ScheduledEvent) getItem(index);
            View result = view;

            if(view == null) {
                result = ViewInflater.inflate(parent, R.layout.row_planned_event, parent, false);
            }

            // Icon used for any other event type
            int iconId = 2131165397;
            String type = null;
            imageView = result.findViewById(R.id.sched_icon);
            textNameView = result.findViewById(R.id.sched_name);
            textTypeView = result.findViewById(R.id.sched_type);
            textTimeView = result.findViewById(R.id.sched_time);
            String itemType = target.type;
            if (itemType == null) {
                itemType = "";
            }

            if (itemType.equals("Event")) {
                type = TranslationManager.getTranslation(StringIds.mpost_planned_type_report);
                iconId = R.drawable.ic_notifications_active_black_24dp;
            }
            if (itemType.equals("Round")) {
                type = TranslationManager.getTranslation(StringIds.mpost_planned_type_tour);
                iconId = R.drawable.ic_playlist_add_check_black_24dp;
            }
            imageView.setImageResource(iconId);
            MPostHelper.setTextOrNone(textTypeView, type);
            textNameView.setText(target.name);
            // The time is formatted from the event's UTC scheduled date.
            textTimeView.setText(MPostHelper.formatTime(target.scheduledDateUtc));
            return result;

        }
    }
}
