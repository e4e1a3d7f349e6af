/*
 * Shows one audit non-compliance: a header row with its details, picture and video, then a
 * subheader and one row for each recorded action. onCreate wires the adapter, the
 * DownloadClickListener, and the buttons to the update and close screens, then loads the audit
 * from the "AuditNonComplianceID" extra. refresh rebuilds the adapter's items from the database
 * and shows the update and close controls only to the assigned auditor while the status is "Open".
 * It runs on every onStart and after each AUDIT_CHANGE broadcast, which reloads the audit first.
 * playingFileId connects a video launch to onActivityResult, which deletes the file record
 * afterwards, and the id survives instance-state restore.
 */
package com.nortedor.mpost.ui2;

import app.sync.TranslationManager;
import app.ids.StringIds;
import app.listeners.StatusBarActivity;
import app.model4.AuditNonCompliance;
import app.model4.Auditor;
import app.model4.AWSFile;
import app.db.DatabaseManager;
import app.audit.model.AuditNonComplianceAction;
import app.sync.FileCache;
import app.sync.SessionManager;
import app.bus.MPostHelper;
import app.util.StringUtils;
import app.view.ViewInflater;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nortedor.mpost.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class frm_audit_noncompliance_detail extends StatusBarActivity {
	public static final int unsetValue = 0;

	public AuditNonCompliance audit;
	public AuditDetailAdapter adapter;
	public AuditChangeReceiver auditReceiver;
	/**
	 * Id of the MediaFile saved by DownloadClickListener. It is set from launch until the video
	 * screen returns.
	 */
	public String playingFileId;
	public ListView listView;
	public View updateButton;
	public View bottomBar;
	public View closeButton;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.frm_audit_noncompliance_detail);
		super.onCreate(savedInstanceState);
		setStatusResource(StringIds.mpost_audit_noncompliance_detail_title);

		bottomBar = findViewById(R.id.bottom_container);
		closeButton = findViewById(R.id.close_button);
		listView = (ListView) findViewById(R.id.list);
		updateButton = findViewById(R.id.update_button);

		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				frm_audit_noncompliance_detail activity = frm_audit_noncompliance_detail.this;
				Intent intent = new Intent(activity, frm_audit_noncompliance_close.class);
				intent.putExtra("AuditNonComplianceID", activity.audit.id);
				// Request code 1; on RESULT_OK this screen finishes as well, in onActivityResult.
				activity.startActivityForResult(intent, 1);
			}
		});

		// DownloadClickListener reads the activity through the adapter when a tap happens, so
		// adapter.activity must be set before the list can be clicked.
		adapter = new AuditDetailAdapter();
		adapter.items = new ArrayList();
		adapter.actionListener = new DownloadClickListener(adapter);
		adapter.activity = this;
		listView.setAdapter(adapter);

		updateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				frm_audit_noncompliance_detail activity = frm_audit_noncompliance_detail.this;
				// Opened without a result; any changes come back through the AUDIT_CHANGE
				// broadcast.
				Intent intent = new Intent(activity, frm_audit_noncompliance_update.class);
				intent.putExtra("AuditNonComplianceID", activity.audit.id);
				activity.startActivity(intent);
			}
		});

		if (savedInstanceState != null) {
			// Restored so that a video result arriving after recreation can still delete its
			// record.
			playingFileId = savedInstanceState.getString("PlayingAwsFileID");
		}

		audit = null;
		String auditId = savedExtras.getString("AuditNonComplianceID");
		if (!StringUtils.isEmpty(auditId)) {
			AuditNonCompliance audit = new AuditNonCompliance();
			if (audit.loadByStringId(this, auditId)) {
				this.audit = audit;
			}
		}

		if (this.audit == null) {
			finish();
		}
	}

	@Override
	public final void onStart() {
		super.onStart();
		// The null check keeps the receiver from being registered twice, since onStart can run
		// many times.
		if (auditReceiver == null) {
			auditReceiver = new AuditChangeReceiver();
			StringUtils.registerReceiver(this, "Broadcast.AUDIT_CHANGE", auditReceiver);
		}
		refresh();
	}

	@Override
	public final void onStop() {
		// Unregistered and nulled in onStop; the same guard in onDestroy then does nothing, so the
		// receiver is never unregistered twice.
		if (auditReceiver != null) {
			StringUtils.unregisterReceiver(this, auditReceiver);
			auditReceiver = null;
		}
		super.onStop();
	}

	@Override
	public final void onDestroy() {
		if (auditReceiver != null) {
			StringUtils.unregisterReceiver(this, auditReceiver);
			auditReceiver = null;
		}
		super.onDestroy();
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 comes from the close screen; RESULT_OK means the audit was closed, so
		// this screen leaves too. Any other result keeps it open.
		if (requestCode == 1) {
			if (resultCode == Activity.RESULT_OK) {
				finish();
			}
		} else if (requestCode == 2) {
			// The result code is not checked, so the file record is removed whether playback
			// succeeded or not.
			if (!StringUtils.isEmpty(playingFileId)) {
				// Drop the record of the video file that was just played.
				AWSFile file = new AWSFile(playingFileId);
				DatabaseManager.deleteRecord(this, file);
				playingFileId = null;
			}
		}
	}

	@Override
	public final void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The key is written even when null, which restores as null.
		outState.putString("PlayingAwsFileID", playingFileId);
	}

	@Override
	public final void onPopupClick(View clickedView) {
		onBackPressed();
	}

	/**
	 * Row order: type 1 (header) first whenever an audit is set, then type 2 (subheader) and one
	 * type 3 row per action, but only if there are actions. For example, an audit with 3 actions
	 * gives [1, 2, 3, 3, 3], one with none gives [1], and no audit gives an empty list.
	 */
	public final void refresh() {
		AuditDetailAdapter adapter = this.adapter;
		AuditNonCompliance audit = this.audit;
		adapter.audit = audit;
		// Cleared first, so a failed creator lookup hides the creator line instead of showing an
		// earlier auditor.
		adapter.auditor = null;
		Context context = adapter.activity;
		if (audit != null && !StringUtils.isEmpty(audit.creatorAuditorId)) {
			Auditor auditor = new Auditor();
			if (auditor.loadByStringId(context, audit.creatorAuditorId)) {
				adapter.auditor = auditor;
			}
		}

		ArrayList items = adapter.items;
		items.clear();

		if (adapter.audit != null) {
			items.add(new AuditDetailAdapter.AuditListItem(1));
			List actions = new ArrayList();
			AuditNonCompliance nonCompliance = adapter.audit;
			if (nonCompliance != null) {
				AuditNonComplianceAction query = new AuditNonComplianceAction(nonCompliance.id);
				// The query object is built from the audit id and supplies the table name the
				// actions are read from.
				actions = DatabaseManager.queryLimited(context, AuditNonComplianceAction.class, query.getTableName(), 0);
			}

			if (!actions.isEmpty()) {
				items.add(new AuditDetailAdapter.AuditListItem(2));
				for (Iterator iter = actions.iterator(); iter.hasNext();) {
					AuditNonComplianceAction action = (AuditNonComplianceAction) iter.next();
					AuditDetailAdapter.AuditListItem item = new AuditDetailAdapter.AuditListItem();
					item.viewType = 3;
					item.action = action;
					items.add(item);
				}
			}
		}

		adapter.notifyDataSetChanged();

		// A null id or status becomes "", so the comparisons below cannot throw. Both controls
		// share one condition.
		String assignedAuditorId = this.audit.assignedAuditorId;
		if (assignedAuditorId == null) {
			assignedAuditorId = "";
		}
		boolean sameUserId = assignedAuditorId.equals(SessionManager.getUserId());
		String status = this.audit.status;
		if (status == null) {
			status = "";
		}
		boolean isOpen = status.equals("Open");

		updateButton.setVisibility(sameUserId && isOpen ? View.VISIBLE : View.GONE);
		bottomBar.setVisibility(sameUserId && isOpen ? View.VISIBLE : View.GONE);
	}

	/**
	 * Each item's viewType picks its layout and binding. The four view types cover values 0 to 3,
	 * so a recycled convertView always matches its row's type.
	 */
	public static final class AuditDetailAdapter extends BaseAdapter {
		public ArrayList items;
		public frm_audit_noncompliance_detail activity;
		public AuditNonCompliance audit;
		public Auditor auditor;
		public DownloadClickListener actionListener;

		/**
		 * action is set only for type 3 rows; the other rows take their data from the adapter's
		 * audit.
		 */
		public static final class AuditListItem {
			public int viewType;
			public AuditNonComplianceAction action;

			public AuditListItem(int viewType) {
				this.viewType = viewType;
			}

			public AuditListItem() {
			}
		}

		@Override
		public final int getViewTypeCount() {
			return 4;
		}

		@Override
		public final int getItemViewType(int position) {
			// The value must stay below getViewTypeCount, or list recycling breaks.
			return ((AuditListItem) items.get(position)).viewType;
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
		public final View getView(int position, View convertView, ViewGroup parent) {
			AuditListItem item = (AuditListItem) items.get(position);
			int itemType = item.viewType;
			View view = convertView;

			int layoutId = 0;
			// A new view is inflated only when no recycled view is passed in. An unknown type
			// leaves layoutId at 0, so null is returned.
			if (view == null) {
				switch (itemType) {
					case 0:
						layoutId = R.layout.audit_list_item_picture;
						break;
					case 1:
						layoutId = R.layout.audit_list_item_detail;
						break;
					case 2:
						layoutId = R.layout.list_item_subheader;
						break;
					case 3:
						layoutId = R.layout.list_item_issue;
						break;
				}
				if (layoutId != 0) {
					view = ViewInflater.inflate(parent, layoutId, parent, false);
				}
			}

			if (view != null) {
				DownloadClickListener listener = this.actionListener;
				frm_audit_noncompliance_detail activity = this.activity;

				TextView dateText;
				TextView detailText;
				TextView nameText;
				View commentLayout;
				TextView commentText;
				ImageView image;
				View imageLayout;
				TextView reportedByText;
				View playButtonLayout;
				View playButton;

				switch (itemType) {
					case 1:
						dateText = (TextView) view.findViewById(R.id.date);
						detailText = (TextView) view.findViewById(R.id.detail_time);
						nameText = (TextView) view.findViewById(R.id.event_main_name);
						TextView headerText = (TextView) view.findViewById(R.id.subheader_text);
						TextView creatorText = (TextView) view.findViewById(R.id.issue_creator_details);
						commentLayout = view.findViewById(R.id.comment_layout);
						commentText = (TextView) view.findViewById(R.id.comment_text);
						imageLayout = view.findViewById(R.id.pictures_layout);
						image = (ImageView) view.findViewById(R.id.image);
						playButtonLayout = view.findViewById(R.id.play_button_layout);
						playButton = view.findViewById(R.id.play_button);

						// The header row binds from the adapter's audit and auditor, not from the
						// item.
						dateText.setText(MPostHelper.formatDate(audit.createDate));
						detailText.setText(MPostHelper.formatTime(audit.createDate));
						nameText.setText(audit.eventFieldName);
						headerText.setText(StringUtils.join(
								TranslationManager.getTranslation(StringIds.mpost_audit_main_issue_entry_section),
								audit.subFormCaption, " "));

						// The creator line appears only when refresh found the creator auditor.
						if (auditor != null) {
							creatorText.setVisibility(View.VISIBLE);
							Auditor auditor = this.auditor;
							creatorText.setText(StringUtils.join(auditor.firstname, auditor.lastname, " "));
						} else {
							creatorText.setVisibility(View.GONE);
						}

						String comment = audit.comment;
						commentLayout.setVisibility(StringUtils.isEmpty(comment) ? View.GONE : View.VISIBLE);
						commentText.setText(comment);

						// The picture URL is reduced to its file name to look it up in the local
						// cache. The image area is hidden when no cached bitmap exists.
						Bitmap bitmap = FileCache.loadPostBitmap(activity, StringUtils.getFileName(audit.pictureUrl));
						image.setImageBitmap(bitmap);
						imageLayout.setVisibility(bitmap != null ? View.VISIBLE : View.GONE);

						// The play button's tag holds the remote video name that
						// DownloadClickListener reads; every row shares that one listener.
						playButtonLayout.setVisibility(StringUtils.isEmpty(audit.awsVideo) ? View.GONE : View.VISIBLE);
						playButton.setOnClickListener(listener);
						playButton.setTag(audit.awsVideo);

						return view;
					case 2:
						((TextView) view.findViewById(R.id.subheader_text))
								.setText(TranslationManager.getTranslation(StringIds.mpost_audit_noncompliance_detail_action_header));
						return view;
					case 3:
						reportedByText = (TextView) view.findViewById(R.id.issue_creator_details);
						detailText = (TextView) view.findViewById(R.id.comment_text);
						image = (ImageView) view.findViewById(R.id.image);
						playButton = view.findViewById(R.id.play_button);

						AuditNonComplianceAction action = item.action;
						// The date and time are joined with " - ", and then the creator's full
						// name is put in front with the same separator.
						String relativeDate = StringUtils.join(
								MPostHelper.formatDate(action.actionDate),
								MPostHelper.formatTime(action.actionDate),
								" - "
						);
						reportedByText.setText(StringUtils.join(
								StringUtils.join(action.creatorFirstName, action.creatorLastName, " "),
								relativeDate,
								" - "
						));

						String actionComment = action.comment;
						detailText.setText(actionComment);
						// An action with an empty comment hides its comment text entirely.
						detailText.setVisibility(StringUtils.isEmpty(actionComment) ? View.GONE : View.VISIBLE);

						Bitmap actionBitmap = FileCache.loadPostBitmap(activity, StringUtils.getFileName(action.pictureUrl));
						image.setImageBitmap(actionBitmap);
						image.setVisibility(actionBitmap != null ? View.VISIBLE : View.GONE);

						playButton.setVisibility(StringUtils.isEmpty(action.awsVideo) ? View.GONE : View.VISIBLE);
						playButton.setOnClickListener(listener);
						playButton.setTag(action.awsVideo);

						return view;
					default:
						return view;
				}
			}
			return view;
		}

	}

	/**
	 * Reloads the audit with the id from the original extras. If that load fails, the previous
	 * audit is kept, and the list is still refreshed.
	 */
	public final class AuditChangeReceiver extends BroadcastReceiver {
		@Override
		public final void onReceive(Context context, Intent intent) {
			if (StringUtils.hasAction(intent, "Broadcast.AUDIT_CHANGE")) {
				frm_audit_noncompliance_detail activity = frm_audit_noncompliance_detail.this;
				String auditId = activity.savedExtras.getString("AuditNonComplianceID");
				if (!StringUtils.isEmpty(auditId)) {
					AuditNonCompliance audit = new AuditNonCompliance();
					if (audit.loadByStringId(context, auditId)) {
						activity.audit = audit;
					}
				}
				activity.refresh();
			}
		}
	}
}
