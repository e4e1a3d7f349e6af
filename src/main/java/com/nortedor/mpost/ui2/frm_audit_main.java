/*
 * Shows one audit, identified by the "AuditID" extra. refresh reads the audit and its
 * non-compliance issues from the database, fills the header views and the issue list, and closes
 * the screen when the audit cannot be found. refresh runs at the end of onCreate, again on every
 * onStart, and on each "Broadcast.AUDIT_CHANGE" broadcast received between onStart and onStop.
 * Tapping an issue opens its detail screen by the issue's loadedId, and the report button passes
 * the same audit id to the report start screen.
 */
package com.nortedor.mpost.ui2;

import app.audit.model.AuditDetail;
import app.audit.model.AuditNonCompliance;
import app.bus.MPostHelper;
import app.db.DatabaseManager;
import app.ids.StringIds;
import app.listeners.StatusBarActivity;
import app.sync.TranslationManager;
import app.util.StringUtils;
import app.view.ViewInflater;

import com.nortedor.mpost.R;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.ArrayList;

/**
 * One audit: its place, dates and progress, the button that starts (or resumes) its report, and
 * its non-compliance issues, each opening frm_audit_noncompliance_detail.
 */
public class frm_audit_main extends StatusBarActivity {

    public AuditDetail audit;
    public String auditId;
    public IssueAdapter adapter;
    public TextView nameView;
    public TextView addressView;
    public TextView datesView;
    public TextView progressView;
    public View emptyView;
    public ListView issueList;
    /**
     * Non-null only between onStart and onStop; onStart creates and registers it, onStop
     * unregisters it and clears it.
     */
    public AuditChangeReceiver auditReceiver;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.frm_audit_main);
        super.onCreate(savedInstanceState);
        setStatusResource(StringIds.mpost_audit_main_title);

        nameView = (TextView) findViewById(R.id.Name);
        addressView = (TextView) findViewById(R.id.Address);
        datesView = (TextView) findViewById(R.id.Date);
        progressView = (TextView) findViewById(R.id.Progress);
        emptyView = findViewById(R.id.EmptyListLabel);
        issueList = (ListView) findViewById(R.id.List);
        ((TextView) findViewById(R.id.IssueTitle)).setText(TranslationManager.getTranslation(StringIds.mpost_audit_main_issue_entry_section));

        adapter = new IssueAdapter();
        // An empty list is set before the adapter is attached, so getCount has a list to size
        // before refresh runs.
        adapter.items = new ArrayList();
        issueList.setAdapter(adapter);
        issueList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AuditNonCompliance issue = (AuditNonCompliance) adapter.getItem(position);
                Intent intent = new Intent(frm_audit_main.this, frm_audit_noncompliance_detail.class);
                intent.putExtra("AuditNonComplianceID", issue.loadedId);
                startActivity(intent);
            }
        });
        findViewById(R.id.ReportButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(frm_audit_main.this, frm_audit_report_start.class);
                intent.putExtra("AuditID", auditId);
                startActivity(intent);
            }
        });

        // The audit id comes from the starting intent's "AuditID" extra. This refresh is repeated
        // by onStart right after onCreate.
        auditId = savedExtras.getString("AuditID");
        refresh();
    }

    /**
     * Reloads the audit and its issues; an audit that can no longer be found closes the screen.
     */
    public final void refresh() {
        // Cleared first, so a blank id or an empty query result both leave it null and take the
        // finish branch.
        audit = null;
        if (!StringUtils.isEmpty(auditId)) {
            // Reads at most one row from the audit's table.
            ArrayList results = DatabaseManager.queryLimited(this, AuditDetail.class, new AuditDetail(auditId).getTableName(), 1);
            if (!results.isEmpty()) {
                audit = (AuditDetail) results.get(0);
            }
        }
        if (audit == null) {
            finish();
            // Returning here leaves the header and list views unchanged.
            return;
        }
        nameView.setText(StringUtils.joinWithSeparator(audit.propertyName, audit.vendorName, " - "));
        addressView.setText(audit.propertyStreetAddress);
        // The planned period's days, as the audit list shows them.
        DateFormat days = DateFormat.getDateInstance(DateFormat.SHORT);
        datesView.setText(StringUtils.joinWithSeparator(MPostHelper.formatGmtDateTime(audit.plannedStartDate, days),
                MPostHelper.formatGmtDateTime(audit.plannedEndDate, days), " - "));
        // For example, a progressPercent of 40 shows as "40%".
        progressView.setText(audit.progressPercent + "%");
        // This replaces the whole issue list on each refresh; the list or the empty label is then
        // shown depending on the row count.
        adapter.items = DatabaseManager.queryLimited(this, AuditNonCompliance.class, new AuditNonCompliance(auditId).getTableName(), 0);
        adapter.notifyDataSetChanged();
        boolean hasIssues = adapter.getCount() > 0;
        issueList.setVisibility(hasIssues ? View.VISIBLE : View.GONE);
        emptyView.setVisibility(hasIssues ? View.GONE : View.VISIBLE);
    }

    @Override
    public final void onStart() {
        super.onStart();
        if (auditReceiver == null) {
            auditReceiver = new AuditChangeReceiver();
            // Registered only when no receiver is held, so a repeated onStart does not register a
            // second one.
            StringUtils.registerReceiver(this, "Broadcast.AUDIT_CHANGE", auditReceiver);
        }
        // Broadcasts sent while the screen was stopped are not received, so each start reloads to
        // pick up those changes.
        refresh();
    }

    @Override
    public final void onStop() {
        if (auditReceiver != null) {
            // Unregistering before super.onStop and clearing the field lets the next onStart
            // register a fresh receiver.
            StringUtils.unregisterReceiver(this, auditReceiver);
            auditReceiver = null;
        }
        super.onStop();
    }

    @Override
    public final void onPopupClick(View view) {
        finish();
    }

    public final class AuditChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            refresh();
        }
    }

    public final class IssueAdapter extends BaseAdapter {
        /**
         * Rows are AuditNonCompliance records; getItem does no bounds check, unlike
         * StripAdapter's.
         */
        public ArrayList items;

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
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            AuditNonCompliance issue = (AuditNonCompliance) items.get(position);
            if (view == null) {
                // The row layout of the vehicle selection list is reused here, with its
                // ListItemName and ListItemDate text views. A recycled row is filled again through
                // findViewById, since no holder is kept.
                view = ViewInflater.inflate(parent, R.layout.frm_vehicle_select_row, parent, false);
            }
            ((TextView) view.findViewById(R.id.ListItemName)).setText(
                    StringUtils.joinWithSeparator(issue.subFormCaption, issue.eventFieldName, " / "));
            ((TextView) view.findViewById(R.id.ListItemDate)).setText(
                    StringUtils.joinWithSeparator(MPostHelper.formatTime(issue.createDate), issue.status, " "));
            // The first line joins the sub-form caption and the field name with " / ", and the
            // second joins the created time and the status with a space.
            return view;
        }
    }
}
