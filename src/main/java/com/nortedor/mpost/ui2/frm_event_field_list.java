/*
 * Shows the options of one event-form field as a searchable list, and writes the chosen option
 * into that field's answer. The extras are resolved in a chain: report, then sub-form, then field,
 * then the field's answer. If any link is missing the screen closes. Typing filters the full
 * option list so that only options containing every search term remain. A pick sets RESULT_OK and
 * closes. Audit-mode checkpoint picks whose option carries certain tags also return flags for the
 * answer.
 */
package com.nortedor.mpost.ui2;

import app.db.DatabaseManager;
import app.model4.CustomListItem;
import app.listeners.EditorActionDispatcher;
import app.listeners.StatusBarActivity;
import app.model2.Answer;
import app.model2.EventState;
import app.model2.EventSubForm;
import app.model2.FieldType;
import app.model2.FormItem;
import app.model2.Labeled;
import app.sync.ReportManager;
import app.util.DeviceUtils;
import app.util.StringUtils;
import app.view.ViewInflater;

import com.nortedor.mpost.R;

import android.app.Activity;
import android.content.Intent;
import android.os.BaseBundle;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class frm_event_field_list
extends StatusBarActivity {

  @SuppressWarnings("unused")
  public static final int NO_RESULT = 0;


  /**
   * The complete option list, built once in onCreate; the adapter's items hold only the currently
   * filtered subset.
   */
  public ArrayList allItems;
  public EventState eventOccurrence;
  public EventSubForm eventGroup;
  public FormItem eventField;
  public Answer eventFieldValue;
  /**
   * True when the "AuditID" extra is non-blank; it enables the checkpoint flags returned in
   * onItemClick.
   */
  public boolean auditMode;

  public ListView listView;
  public EventFieldAdapter listAdapter;
  public View emptyView;

  public TextView titleView;
  public View scrollHint;
  public EditText searchField;


  @Override
  public final void onCreate(Bundle savedInstanceState) {
    this.setContentView(R.layout.view_event_vertical_list);
    super.onCreate(savedInstanceState);
    this.setStatusText(null);
    featureFlags.reset();

    this.titleView = (TextView) this.findViewById(R.id.listview_title);
    this.scrollHint = this.findViewById(R.id.listview_scrollhint);
    this.searchField = (EditText) this.findViewById(R.id.listview_search_input);
    this.listView = (ListView) this.findViewById(R.id.listview);
    this.emptyView = this.findViewById(R.id.listview_empty_view);

    this.listAdapter = new EventFieldAdapter();
    this.listAdapter.items = new ArrayList<>();
    // The row listener calls back into this adapter. owner gives the adapter access to the
    // activity's event state when a row is picked.
    this.listAdapter.itemClickListener = new EventFieldClickListener(this.listAdapter);
    this.listAdapter.owner = this;
    this.listView.setAdapter(this.listAdapter);

    EditorActionDispatcher editorListener = new EditorActionDispatcher(2, this);
    this.searchField.setOnEditorActionListener(editorListener);

    this.searchField.addTextChangedListener(new TextWatcher() {

      public void beforeTextChanged(CharSequence source, int start, int count, int after) {
      }

      public void onTextChanged(CharSequence source, int start, int before, int count) {
      }

      public void afterTextChanged(Editable source) {
        frm_event_field_list_searchField_onTextChanged(source);
      }
    });

    BaseBundle savedExtras = this.savedExtras;
    // Each lookup runs only if the previous one succeeded. A null anywhere leaves eventFieldValue
    // null, which finishes the screen below.
    this.eventOccurrence = ReportManager.openReport(savedExtras.getString("EventOccurrenceId"));
    this.eventGroup = (this.eventOccurrence != null) ? (this.eventOccurrence.findSubForm(savedExtras.getString("EventGroupId"))) : (null);
    this.eventField = (this.eventGroup != null) ? (EventState.findField(this.eventGroup, savedExtras.getString("EventFieldId"))) : (null);
    this.eventFieldValue = (this.eventField != null) ? (this.eventOccurrence.getOrCreateValue(this.eventGroup, this.eventField)) : (null);

    if (this.eventFieldValue == null) {
      this.finish();

    } else {
      this.auditMode = !StringUtils.isBlank(savedExtras.getString("AuditID"));
      this.titleView.setText(this.eventField.getTitle());

      List<Labeled> items = this.eventField.getOptions(this.eventOccurrence);
      ArrayList<EventFieldItem> listItems = new ArrayList<>();

      if (items != null) {
        for (Labeled option : items) {
          EventFieldItem listItem = new EventFieldItem();

          // A null option still adds a row, but with no field, value or search text. Because its
          // search text is null, any non-blank search removes that row.
          if (option != null) {
            listItem.field = option;
            String text = option.getValue();
            text = text != null ? text : "";
            listItem.value = text;
            // Stored lowercased and normalized, the same form the search query is put into, so
            // matching compares like with like.
            listItem.searchText = StringUtils.normalize(text.toLowerCase());
          }

          listItems.add(listItem);
        }
      }

      this.allItems = listItems;
      EventFieldAdapter adapter = this.listAdapter;
      adapter.items.clear();
      adapter.items.addAll(this.allItems);
      adapter.notifyDataSetChanged();
      emptyView.setVisibility(this.allItems.isEmpty() ? (View.VISIBLE) : (View.GONE));
      this.listView.setVisibility(this.allItems.isEmpty() ? (ListView.GONE) : (ListView.VISIBLE));
      // The scroll hint appears only with more than 7 options, for example 8.
      this.scrollHint.setVisibility((this.allItems.size() > 7) ? (View.VISIBLE) : (View.GONE));
    }
  }

  @Override
  public final void onPopupClick(View view) {
    DeviceUtils.hideKeyboard(this, this.searchField);
    this.finish();
  }


  private void frm_event_field_list_searchField_onTextChanged(Editable source) {

    // Starts from a copy of allItems on every keystroke, so deleting characters widens the results
    // again.
    String searchText = this.searchField.getText().toString().trim().toLowerCase();
    searchText = StringUtils.normalize(searchText);
    ArrayList<EventFieldItem> listItems = this.allItems;
    ArrayList<EventFieldItem> matches = new ArrayList<>();

    if (listItems != null) {
      matches.addAll(listItems);
    }

    if (!StringUtils.isBlank(searchText) && !matches.isEmpty()) {

      // Terms are split on single spaces and each must appear in an option's search text. For
      // example, "north gate" keeps "north main gate" but drops "north door". Blank pieces from
      // repeated spaces are skipped.
      for (String term : searchText.split(" ")) {

        if (!StringUtils.isBlank(term)) {

          // Walking backwards means remove(i) only shifts entries that have already been checked.
          for (int i = (matches.size() - 1); i >= 0; i--) {
            EventFieldItem match = matches.get(i);
            String value = match.searchText;

            if (value == null || !value.contains(term)) {
              matches.remove(i);
            }
          }
        }

        // Once nothing matches, further terms cannot bring entries back, so the loop stops.
        if (matches.isEmpty()) {
          break;
        }
      }
    }

    boolean empty = matches.isEmpty();
    this.listView.setVisibility(empty ? (ListView.GONE) : (ListView.VISIBLE));
    this.emptyView.setVisibility(empty ? (View.VISIBLE) : (View.GONE));
    EventFieldAdapter adapter = this.listAdapter;
    adapter.items.clear();
    adapter.items.addAll(matches);
    adapter.notifyDataSetChanged();
  }


  public static final class EventFieldItem {
    public String searchText;
    public Labeled field;
    public String value;
  }

  public static final class EventFieldAdapter
  extends BaseAdapter {

    public EventFieldClickListener itemClickListener;
    public ArrayList items;
    public frm_event_field_list owner;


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
      return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {

      final EventFieldItem item = (EventFieldItem) this.getItem(position);

      if (view == null) {
        view = ViewInflater.inflate(parent, (R.layout.row_listview_item_10), parent, false);
      }

      if (view != null) {
        ((TextView) view.findViewById(R.id.row_listview_item_10_name)).setText(item.value);
        // The row's item is stored as its tag, which is how onItemClick finds out which option was
        // picked.
        view.setTag(item);
        view.setOnClickListener(this.itemClickListener);
      }

      return view;
    }


    /**
     * Writes the tapped option into the field's answer, sets RESULT_OK and closes. The result
     * carries data only in one case: a CustomList field in audit mode with the prompt
     * "Checkpoint", whose option record has the tag "IsNonCompliantAnswer" or "CommentRequired".
     * That data is a flag plus the answer id; in every other case the data is null. A view whose
     * tag is not an EventFieldItem is ignored.
     */
    void onItemClick(View view) {

      Object data = view.getTag();

      if (data instanceof EventFieldItem) {
        EventFieldItem item = (EventFieldItem) data;
        frm_event_field_list activity = this.owner;

        if (item != null) {
          Intent result = null;
          activity.eventOccurrence.applyValue(activity.eventFieldValue, item.field, false);

          if ((activity.eventField.getType() == FieldType.CustomList) && activity.auditMode) {
            String title = activity.eventField.getPrompt();
            title = (title != null) ? title : "";

            if (title.equals("Checkpoint")) {
              // The option's record key is used to fetch its CustomListItem, whose tag decides
              // which flag, if any, is returned.
              CustomListItem option = DatabaseManager.findById(activity, CustomListItem.class, item.field.getRecordKey());

              if (option != null) {
                String tag = option.tag;
                tag = (tag != null) ? tag : "";

                if (tag.equals("IsNonCompliantAnswer")) {
                  result = new Intent();
                  result.putExtra("IsNonCompliant", true);
                  result.putExtra("EventFieldValueId", activity.eventFieldValue.getId());

                } else if (tag.equals("CommentRequired")) {
                  result = new Intent();
                  result.putExtra("IsCommentRequired", true);
                  result.putExtra("EventFieldValueId", activity.eventFieldValue.getId());
                }
              }
            }
          }

          activity.setResult(Activity.RESULT_OK, result);
        }

        DeviceUtils.hideKeyboard(activity, activity.searchField);
        activity.finish();
      }
    }
  }
}
