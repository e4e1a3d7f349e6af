/*
 * Lists non-compliance topics as collapsible groups and returns the item the user picks. onCreate
 * loads every topic that has at least one item, ordered by name, and starts them all collapsed.
 * NonComplianceAdapter flattens topics and the items of expanded topics into one row list, loading
 * a topic's items from the database the first time it is expanded. Tapping a topic toggles its
 * collapsed state and rebuilds the rows; tapping an item finishes with RESULT_OK and the item's
 * record key in "NonComplianceItemID".
 */
package com.nortedor.mpost.ui2;

import app.model2.ChoiceEntry;
import app.model2.TaskEntry;

import app.model4.NonComplianceItem;
import app.model4.NonComplianceTopic;

import app.db.DatabaseManager;
import app.sync.AppBootstrap;
import app.sync.SyncedEntity;
import app.bus.MPostHelper;
import app.ids.StringIds;
import app.listeners.StatusBarActivity;
import app.util.StringUtils;
import app.view.ViewInflater;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nortedor.mpost.R;

import java.util.ArrayList;
import java.util.List;

public class frm_noncompliance_select extends StatusBarActivity {

	public static final int CANCELED_CODE = RESULT_CANCELED;

	@Override
	public final void onPopupClick(View view) {
		setResult(CANCELED_CODE);
		finish();
	}

	@Override
	public final void onBackPressed() {
		setResult(CANCELED_CODE);
		finish();
	}

	public View cancelButton;
	public ListView itemList;
	public View emptyView;
	public NonComplianceAdapter adapter;

	public ArrayList<TaskEntry> topics;

	public static final class NonComplianceAdapter extends BaseAdapter {

		/**
		 * type 0 is a divider, 1 a topic header using topic, and 2 an item using item.
		 */
		public static final class Row {
			public int type;
			public TaskEntry topic; // wraps a NonComplianceTopic
			public ChoiceEntry item; // wraps a NonComplianceItem
		}

		public ArrayList rows;
		public List<TaskEntry> topics;
		// ids of collapsed topics
		public ArrayList checkedKeys;
		public frm_noncompliance_select activity;

		/**
		 * Rows are rebuilt from scratch on each call. For example, topic A expanded with two items
		 * followed by topic B collapsed gives A, a1, a2, divider, B: five rows, with dividers only
		 * between topics.
		 */
		public final void rebuildRows() {
			ArrayList rows = this.rows;
			rows.clear();
			boolean first = true;
			List<TaskEntry> topics = this.topics;
			if (topics != null) {
				for (TaskEntry topic : topics) {
					if (!first) {
						Row divider = new Row();
						divider.type = 0;
						rows.add(divider);
					}
					Row topicRow = new Row();
					topicRow.type = 1;
					topicRow.topic = topic;
					rows.add(topicRow);
					String topicKey = topic.getRecordKey();
					boolean expanded = !checkedKeys.contains(topicKey);
					if (expanded) {
						// Items are queried once per topic, by name order, and cached in
						// topic.children; collapsing and expanding again reuses the cached list.
						if (topic.children == null) {
							topic.children = new ArrayList();
							String topicId = topic.getRecordKey();
							if (!StringUtils.isBlank(topicId)) {
								Context context = AppBootstrap.appContext;
								List<NonComplianceItem> items = DatabaseManager.queryList(context,
										NonComplianceItem.class, "SELECT * FROM NonComplianceItem WHERE FK_NonComplianceTopic=? ORDER BY Name ASC", topicId);
								for (NonComplianceItem itemEntity : items) {
									ChoiceEntry item = MPostHelper.instantiateWithEntity(ChoiceEntry.class, itemEntity);
									if (item != null) {
										topic.children.add(item);
									}
								}
							}
						}
						for (Object object : topic.children) {
							Row itemRow = new Row();
							ChoiceEntry item = (ChoiceEntry) object;
							itemRow.type = 2;
							itemRow.item = item;
							rows.add(itemRow);
						}
					}
					first = false;
				}
			}
			notifyDataSetChanged();
		}

		@Override
		public final int getCount() {
			return rows.size();
		}

		@Override
		public final Object getItem(int position) {
			return rows.get(position);
		}

		@Override
		public final long getItemId(int position) {
			return position;
		}

		@Override
		public final int getViewTypeCount() {
			// Must match the three row types 0 to 2 so the ListView recycles views only between
			// rows of the same type.
			return 3;
		}

		@Override
		public final int getItemViewType(int position) {
			Row row = (Row) rows.get(position);
			return row.type;
		}

		@Override
		public final View getView(int position, View convertView, ViewGroup parent) {
			Row row = (Row) rows.get(position);
			int type = row.type;
			// A recycled view already matches this row's type, so only new views are inflated per
			// type.
			if (convertView == null) {
				int layout = 0;
				switch (type) {
				case 0:
					layout = R.layout.list_readings_divider;
					break;
				case 1:
					layout = R.layout.list_noncompliance_topic;
					break;
				case 2:
					layout = R.layout.list_noncompliance_item;
					break;
				}
				if (layout != 0) {
					convertView = ViewInflater.inflate(parent, layout, parent, false);
				}
			}
			if (convertView != null) {
				switch (type) {
				case 1: {
					ImageView icon = (ImageView) convertView.findViewById(R.id.list_image);
					TextView label = (TextView) convertView.findViewById(R.id.text_name);
					TaskEntry topic = row.topic;
					String topicKey = topic.getRecordKey();
					boolean expanded = !checkedKeys.contains(topicKey);
					// The icon shows the same collapsed state that rebuildRows used, read from
					// checkedKeys.
					icon.setImageResource(expanded ? R.drawable.ic_expanded : R.drawable.ic_collapsed);
					NonComplianceTopic entity = (NonComplianceTopic) topic.entity;
					label.setText(entity.name);
					break; }
				case 2: {
					TextView label = (TextView) convertView.findViewById(R.id.list_label);
					NonComplianceItem entity = (NonComplianceItem) row.item.entity;
					label.setText(entity.name);
					break; }
				}
			}
			return convertView;
		}

	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.frm_noncompliance_select);
		super.onCreate(savedInstanceState);
		setStatusResource(StringIds.mpost_noncompliance_select_title);
		cancelButton = findViewById(R.id.header_cancel);
		itemList = (ListView) findViewById(R.id.list_items);
		emptyView = findViewById(R.id.list_empty);
		NonComplianceAdapter adapter = new NonComplianceAdapter();
		adapter.rows = new ArrayList();
		adapter.checkedKeys = new ArrayList();
		adapter.activity = this;
		this.adapter = adapter;
		itemList.setAdapter(adapter);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View button) {
				setResult(CANCELED_CODE);
				finish();
			}
		});
		itemList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
				ListView list = (ListView) parent;
				NonComplianceAdapter adapter = (NonComplianceAdapter) frm_noncompliance_select.this.adapter;
				Object object = adapter.rows.get(position);
				NonComplianceAdapter.Row row = (NonComplianceAdapter.Row) object;
				switch (row.type) {
				case 1: {
					SyncedEntity deferred = row.topic;
					String topicKey = deferred.getRecordKey();
					boolean expanded = !adapter.checkedKeys.contains(topicKey);
					topicKey = deferred.getRecordKey();
					// The key is always removed, then added back only if the topic was expanded:
					// an expanded topic collapses and a collapsed one expands.
					adapter.checkedKeys.remove(topicKey);
					if (expanded) {
						adapter.checkedKeys.add(topicKey);
					}
					adapter.rebuildRows();
					break; }
				case 2: {
					frm_noncompliance_select activity = adapter.activity;
					// The caller receives the picked item's record key; divider rows are ignored.
					activity.setResult(RESULT_OK, new Intent()
						.putExtra("NonComplianceItemID", row.item.getRecordKey())
					);
					activity.finish();
					break; }
				}
			}
		});
		ArrayList<TaskEntry> topics = new ArrayList();
		Context appContext = AppBootstrap.appContext;
		// The subquery keeps only topics with at least one item, so no topic header expands to
		// nothing.
		List<NonComplianceTopic> items = DatabaseManager.queryList(appContext,
				NonComplianceTopic.class, "SELECT * from NonComplianceTopic WHERE Id IN (SELECT FK_NonComplianceTopic FROM NonComplianceItem) ORDER BY Name ASC");
		for (NonComplianceTopic itemEntity : items) {
			TaskEntry item = MPostHelper.instantiateWithEntity(TaskEntry.class, itemEntity);
			if (item != null) {
				topics.add(item);
			}
		}
		this.topics = topics;
		adapter.topics = topics;
		adapter.checkedKeys.clear();
		List<TaskEntry> adapterTopics = adapter.topics;
		if (adapterTopics != null) {
			for (TaskEntry topic : adapterTopics) {
				String topicKey = topic.getRecordKey();
				// Removing before adding keeps each key once; adding every key makes all topics
				// start collapsed.
				adapter.checkedKeys.remove(topicKey);
				adapter.checkedKeys.add(topicKey);
			}
		}
		adapter.rebuildRows();
		// With no topics the list is hidden and the empty view is shown instead.
		boolean hasItems = !this.topics.isEmpty();
		itemList.setVisibility(hasItems ? View.VISIBLE : View.GONE);
		emptyView.setVisibility(hasItems ? View.GONE : View.VISIBLE);
	}

}
