/*
 * Opens an audit's report. onCreate looks up the AuditDetail named by the "AuditID" extra and
 * finishes when it is absent; otherwise it starts LoadAuditTask, unless one survived a
 * configuration change. The task makes sure the linked event exists locally, either by fetching
 * and saving a remote order or by downloading by location, then on the UI thread opens
 * frm_event_main and finishes, or shows the content view so the begin button can retry. A non-null
 * loadTask marks a running load, which also blocks back navigation and further starts.
 */
package com.nortedor.mpost.ui2;

import app.audit.model.AuditDetail;
import app.listeners.StatusBarActivity;
import app.sync.AppBootstrap;
import app.db.DatabaseManager;
import app.sync3.FormEventSaver;
import app.ids.StringIds;
import app.model4.EventOccurrence;
import app.sync2.EventSync;
import app.util.ServiceLocator;
import app.util.StringUtils;
import app.util.DataStore;

import com.nortedor.mpost.R;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * <P>Activity for starting a new audit report.</P>
 */
public class frm_audit_report_start extends StatusBarActivity {

	public static final int NO_RESULT = 0;

	public View loadingView;
	public View contentView;

	public AuditDetail audit;
	public LoadAuditTask loadTask;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		setContentView(R.layout.frm_audit_report_start);

		super.onCreate(savedInstanceState);

		setStatusResource(StringIds.mpost_audit_main_title);

		this.loadingView = findViewById(R.id.frm_audit_report_start_loading_view);
		this.contentView = findViewById(R.id.frm_audit_report_start_content_view);
		TextView warningLabel = (TextView) findViewById(R.id.item_free_content_text_label);

		findViewById(R.id.frm_audit_report_start_begin_button).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {

				startLoading();
			}
		});

		// A task kept across a configuration change is reattached to this instance so its result
		// reaches the live activity.
		this.loadTask = (LoadAuditTask) getLastCustomNonConfigurationInstance();

		if (this.loadTask != null) {

			this.loadTask.activity = frm_audit_report_start.this;
		}

		this.audit = null;

		String entryValue = this.savedExtras.getString("AuditID");

		if (!StringUtils.isEmpty(entryValue)) {

			AuditDetail entry = new AuditDetail(entryValue);

			// Only the first matching row is used; no match leaves audit null.
			ArrayList<?> results = DatabaseManager.queryLimited(this, AuditDetail.class, entry.getTableName(), 1);

			if (!results.isEmpty()) {

				entry = (AuditDetail) results.get(0);

			} else {

				entry = null;
			}

			this.audit = entry;
		}

		if (this.audit == null) {

			// cancel(false) lets a running background step finish, but AsyncTask then skips
			// onPostExecute, and the detached activity reference keeps it from touching this
			// instance.
			if (this.loadTask != null) {

				this.loadTask.activity = null;
				this.loadTask.cancel(false);
				this.loadTask = null;
			}

			//Looks like the audit can no longer be found
			this.finish();

		} else {

			if (this.loadTask == null) {

				this.startLoading();
			}
		}
	}

	/**
	 * Detaches the activity before handing the running task to the next instance, which reattaches
	 * it in onCreate.
	 */
	@Override
	public Object onRetainCustomNonConfigurationInstance() {

		if (this.loadTask != null) {

			this.loadTask.activity = null;
		}

		return this.loadTask;
	}

	@Override
	public void onBackPressed() {

		// Back does nothing while a load runs; when idle it finishes directly without the base
		// class handling.
		boolean allowPop = this.loadTask == null;

		if (allowPop) {

			finish();
		}
	}

	@Override
	public void onPopupClick(View view) {

		this.onBackPressed();
	}

	public void startLoading() {

		if (this.loadTask == null) {

			//Hide content and show progress
			this.contentView.setVisibility(View.GONE);
			this.loadingView.setVisibility(View.VISIBLE);

			//Spawn a new load task
			this.loadTask = new LoadAuditTask();

			this.loadTask.activity = frm_audit_report_start.this;
			this.loadTask.auditToLoad = this.audit;

			this.loadTask.execute();
		}
	}

	/**
	 * loadSucceeded starts false, and any exception on the remote-order path leaves it false, so
	 * the content view comes back for a retry.
	 */
	public static final class LoadAuditTask extends AsyncTask<Void, Void, Void> {

		public frm_audit_report_start activity;
		public AuditDetail auditToLoad;

		public boolean loadSucceeded;

		@Override
		protected Void doInBackground(Void... params) {

			Context context = AppBootstrap.appContext;

			final AuditDetail detail = this.auditToLoad;

			if (detail != null && context != null) {

				String eventOccurrenceId = detail.eventOccurrenceId;

				if (!StringUtils.isEmpty(eventOccurrenceId)) {

					//Check if we already have an event pending or loaded
					try {

						boolean eventReady = false;

						if (DatabaseManager.findById(context, EventOccurrence.class, eventOccurrenceId) == null) {

							//We need to load the event from the server
							DataStore.OrderResult response = ServiceLocator.syncInfo.getOrder(eventOccurrenceId);

							DataStore.Order order = response != null ? response.order : null;

							if (order != null) {

								//Ensure audit correlation to original event is maintained
								order.loadedId = detail.loadedId;

								eventReady = FormEventSaver.saveEvent(context, order);
							}

						} else {

							eventReady = true;
						}

						this.loadSucceeded = eventReady;

					} catch (Exception ex) {

						//Eat exception
					}
				} else {

					// Without a remote event id the event is downloaded by the audit's resolved
					// location; an empty location leaves the load marked failed.
					String locationId = detail.resolveLocationId(context);

					if (!StringUtils.isEmpty(locationId)) {

						this.loadSucceeded = EventSync.downloadEvent(context, locationId);
					}
				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			frm_audit_report_start act = this.activity;

			if (act != null) {

				boolean success = this.loadSucceeded;

				//Clean-up reference
				act.loadTask = null;

				act.loadingView.setVisibility(View.GONE);

				if (success) {

					act.contentView.setVisibility(View.GONE);

					Intent intent = new Intent(act, frm_event_main.class);
					intent.putExtra("AuditID", act.audit.loadedId);

					// An audit with a real end date opens read-only.
					if (act.audit.realEndDate != null) {

						//Audit already completed
						intent.putExtra("ReadOnly", true);
					}

					String eventOccurrenceId = act.audit.eventOccurrenceId;

					// The event screen gets either the remote occurrence id marked as a pending
					// report, or the local location id as EventId.
					if (!StringUtils.isEmpty(eventOccurrenceId)) {

						//Remote event ID is present
						intent.putExtra("EventOccurrenceId", eventOccurrenceId);
						intent.putExtra("IsPendingReport", true);

					} else {

						//No remote event occurrence ID, fall back to the local event
						String locationId = act.audit.resolveLocationId(act);
						intent.putExtra("EventId", locationId);
					}

					act.startActivity(intent);

					act.finish();

				} else {

					act.contentView.setVisibility(View.VISIBLE);
				}
			}
		}
	}
}
