/*
 * Lists every RoundIncident record, sorted by name, for the user to pick from. A pick creates and
 * saves a new Report for that incident, dated now and tied to the round named by the "RoundId"
 * extra when one is given. The screen then opens frm_darentry_main on the new report's id and
 * closes itself. An idle countdown also runs, using the configured IDLE_CLOSE_DELAY.
 */
package com.nortedor.mpost.ui2;

import app.bus.MPostHelper;
import app.db.DatabaseManager;
import app.model4.RoundIncident;
import app.ids.StringIds;
import app.listeners.StatusBarActivity;
import app.model2.AttachmentRef;
import app.model2.Report;
import app.model2.RoundStrips;
import app.sync.AppBootstrap;
import app.util.ServiceLocator;
import app.util.StringUtils;
import app.view.ViewInflater;

import com.nortedor.mpost.R;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

public class frm_darentry_select
extends StatusBarActivity {

  /**
   * Holds the wrapped incidents in items; the row click handler indexes that same list by
   * position.
   */
  public RoundIncidentAdapter adapter;


  @Override
  public final void onCreate(Bundle savedInstanceState) {
    this.setContentView(R.layout.view_darentry_select);
    super.onCreate(savedInstanceState);
    this.setStatusResource(StringIds.mpost_menu_leftdrawer_darentries);

    final ListView listView = (ListView) this.findViewById(R.id.frm_darentry_select_listview);
    View emptyView = this.findViewById(R.id.listview_empty_view);

    this.adapter = new RoundIncidentAdapter();
    ArrayList<AttachmentRef> incidents = new ArrayList<AttachmentRef>();
    Context context = AppBootstrap.appContext;

    // The ORDER BY Name ASC sort gives the list its alphabetical order; the rows are shown in
    // query order.
    Iterator iterator = DatabaseManager.queryList(context, RoundIncident.class, "SELECT * FROM RoundIncident ORDER BY Name ASC").iterator();

    while (iterator.hasNext()) {
      // Each database row is wrapped as an AttachmentRef. A row whose wrapping returns null is
      // left out, so the list can be shorter than the query result.
      AttachmentRef incident = MPostHelper.instantiateWithEntity(AttachmentRef.class, (RoundIncident) iterator.next());

      if (incident != null) {
        incidents.add(incident);
      }
    }

    this.adapter.items = incidents;
    listView.setAdapter(this.adapter);
    // With no incidents the list is hidden and the empty-state view is shown in its place; with
    // one or more, the reverse.
    boolean contentVisible = this.adapter.items.size() > 0;
    listView.setVisibility(contentVisible ? (ListView.VISIBLE) : (ListView.GONE));
    emptyView.setVisibility(contentVisible ? (View.GONE) : (View.VISIBLE));

    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

      @Override
      public void onItemClick(final AdapterView<?> parent, final View view, final int position, long id) {
        frm_darentry_select_listview_onItemClick(parent, view, position, id);
      }
    });

    // The delay is read from persistent configuration and passed to startCountdown.
    int idleInterval = ServiceLocator.persistentConfig.readIntOrZero(this, "IDLE_CLOSE_DELAY");
    this.startCountdown(idleInterval);
  }


  @Override
  public final void onPopupClick(View view) {
    this.finish();
  }

  private void frm_darentry_select_listview_onItemClick(final AdapterView<?> parent, final View view, final int position, long id) {

    ListView adapterView = (ListView) parent;
    // The position maps straight into adapter.items, the same list the ListView draws from.
    AttachmentRef item = this.adapter.items.get(position);

    String tourId = this.savedExtras.getString("RoundId");
    // A missing or blank RoundId creates the occurrence with no round attached.
    RoundStrips tour = StringUtils.isBlank(tourId) ? null : MPostHelper.instantiateWithString(RoundStrips.class, tourId);
    Date date = StringUtils.getCurrentDate(this);
    Report occurrence = new Report(item, tour, date);
    // The report is saved before the next screen starts because frm_darentry_main loads it by id
    // and closes if it cannot be found.
    occurrence.save();

    Intent intent = new Intent(this, frm_darentry_main.class);
    intent.putExtra("RoundIncidentOccurrenceId", occurrence.getId());
    this.startActivity(intent);
    // Finishing after the launch takes the picker off the back stack, so leaving the editor does
    // not return here.
    this.finish();
  }


  public final class RoundIncidentAdapter
  extends BaseAdapter {

    public ArrayList<AttachmentRef> items;

    @Override
    public int getCount() {
      return this.items.size();
    }

    @Override
    public Object getItem(int position) {
      return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
      // The row position doubles as the item id, since items carry no separate key here.
      return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
      final AttachmentRef item = (AttachmentRef) this.getItem(position);

      if (view == null) {
        // A new row is inflated only when no recycled view is offered; a recycled row just gets
        // its name label overwritten.
        view = ViewInflater.inflate(parent, (R.layout.row_listview_item_06), parent, false);
      }

      TextView nameLabel = (TextView) view.findViewById(R.id.row_roundincident_name);
      nameLabel.setText(((RoundIncident) item.entity).name);

      return view;
    }
  }
}
