/*
 * Screen for filling in one field check. It loads the check named in the launch extras, lists its
 * checklist items and description through FieldCheckAdapter, and sends the check on save. The
 * adapter holds two pieces of state shared with the listener classes. selectedItems decides
 * whether each row is collapsed or expanded; selectedKey, when set, names the one item or
 * description being edited and puts the screen in selection mode. Row clicks expand rows and the
 * listeners write answers and the comment, with each change ending in rebuildRows, which recreates
 * the row models and refreshes the save button and empty view.
 */
package com.nortedor.mpost.ui2;

import app.bus.MPostHelper;
import app.ids.StringIds;
import app.listeners.DismissCancelListener2;
import app.listeners.FieldCheckCloseListener;
import app.listeners.FieldCheckRetryListener;
import app.listeners.NeutralCancelListener;
import app.listeners.NonComplianceDialogListener;
import app.listeners.StatusBarActivity;
import app.model2.ContactModel;
import app.model2.FieldCheck;
import app.model2.FieldCheckItem;
import app.model2.FieldCheckList;
import app.model2.YesNoField;
import app.model4.FieldCheckValue;
import app.sync.AppBootstrap;
import app.sync.FormSyncHelper;
import app.sync.ItemAction;
import app.sync.LabelProvider;
import app.sync.TranslationManager;
import app.util.DeviceUtils;
import app.util.StringUtils;
import app.view.ViewInflater;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nortedor.widget.ASEventMainListView;

import java.util.ArrayList;

public class frm_fieldcheck_main extends StatusBarActivity {
  public static final int NO_POSITION = 0;

  public ASEventMainListView listView;
  public View emptyView, saveButton;
  public FieldCheckAdapter adapter;
  /**
   * The check being edited. The adapter holds the same object in its fieldCheck field, set in
   * onCreate and again after a contact is chosen.
   */
  public FieldCheck fieldCheck;

  /**
   * While an item or the description is being edited, this only leaves selection mode; otherwise
   * it asks whether to abandon the check.
   */
  @Override public final void onPopupClick(View v) {
    if (adapter.isSelectionMode()) {
      adapter.cancelSelection();
    } else {
      showCancelDialog();
    }
  }

  /**
   * Hides the empty view while editing. Otherwise it shows the save button only when the check has
   * a requirement contact and every checklist item has an answer; during editing the save button
   * keeps its last visibility.
   */
  public final void updateVisibility(){
    boolean isSelecting = adapter.isSelectionMode();
    emptyView.setVisibility(isSelecting ? View.GONE : View.VISIBLE);

    if(!isSelecting){
      boolean needSave = false;
      // An empty checklist with a requirement set leaves needSave true, so the button shows. The
      // first unanswered item turns it false and stops the scan.
      if (fieldCheck != null && fieldCheck.getRequirement() != null) {
        needSave = true;
        for (FieldCheckItem item : fieldCheck.getCheckList().getItems()) {
          if (fieldCheck.getValue(item) == null) {
            needSave = false;
            break;
          }
        }
      }
      saveButton.setVisibility(needSave ? View.VISIBLE : View.GONE);
    }
  }

  public final void showCancelDialog(){
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    // A cancelable dialog: the back key or a tap outside only dismisses it and the screen stays
    // open.
    builder.setCancelable(true);
    builder.setMessage(TranslationManager.getTranslation(StringIds.mpost_fieldcheck_cancel_confirm_message));
    builder.setTitle(TranslationManager.getTranslation(StringIds.mpost_fieldcheck_cancel_confirm_title));
    builder.setPositiveButton(TranslationManager.getTranslation(StringIds.mpost_yes), new FieldCheckCloseListener(this));
    builder.setNegativeButton(TranslationManager.getTranslation(StringIds.mpost_no), new DismissCancelListener2());
    builder.create().show();
  }

  /**
   * Fills in what the sent record needs before sync: a guardroom id from AppBootstrap when none
   * was chosen, and the current UTC date. After calling sync with Send, it broadcasts the update
   * and closes the screen.
   */
  public final void saveAndFinish(){
    if (StringUtils.isEmpty(((app.model4.FieldCheck)fieldCheck.entity).guardroomId))
      ((app.model4.FieldCheck)fieldCheck.entity).guardroomId = AppBootstrap.getGuardroomId();
    ((app.model4.FieldCheck)fieldCheck.entity).realDateUtc = StringUtils.currentDateUtc(this);
    fieldCheck.sync(ItemAction.Send, false);
    StringUtils.sendLocalBroadcast(this, "Broadcast.FIELDCHECK_UPDATE", null);
    finish();
  }

  @Override public final void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // Request code 1 is the contact selection started from the responsible row. Its result carries
    // the contact id as UserID and may carry a guardroom id as GuardroomID.
    if (requestCode == 1) {
      // Get the officer ID
      if (resultCode == RESULT_OK) {
        if (data != null) {
          String officerId = data.getStringExtra("UserID");
          ContactModel officer = null;
          if (!StringUtils.isEmpty(officerId))
            officer = (ContactModel)MPostHelper.instantiateWithString(ContactModel.class, officerId);
          String guardroomId = data.getStringExtra("GuardroomID");

          // Each extra is applied only when present; if neither applies, nothing is saved or
          // redrawn.
          if (fieldCheck != null) {
            boolean changed = false;

            // The stored officer id comes from the loaded contact's getRecordKey(), not from the raw
            // extra.
            if (officer != null) {
              changed = true;
              fieldCheck.requirement = officer;
              ((app.model4.FieldCheck)fieldCheck.entity).officerId = officer.getRecordKey();
            }

            if (!StringUtils.isEmpty(guardroomId)) {
              changed = true;
              ((app.model4.FieldCheck)fieldCheck.entity).guardroomId = guardroomId;
            }

            // After saving, all rows are collapsed again, because clearing and then selectAll put
            // every key in selectedItems. They are then rebuilt so the responsible row shows the
            // new contact.
            if (changed) {
              fieldCheck.save();
              adapter.fieldCheck = fieldCheck;
              adapter.selectedItems.clear();
              if (adapter.fieldCheck != null)
                adapter.selectAll();
              adapter.rebuildRows();
            }
          }
        }
      }
    }
  }

  @Override public final void onCreate(Bundle savedInstanceState) {
    setContentView(2131427519);
    super.onCreate(savedInstanceState);

    // The list, empty view and save button are kept in fields because updateVisibility and
    // rebuildRows use them later.
    listView = (ASEventMainListView)findViewById(2131231517);
    emptyView = findViewById(2131231350);
    saveButton = findViewById(2131231314);

    findViewById(2131231290).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        onPopupClick(view);
      }
    });

    saveButton.setOnClickListener(new View.OnClickListener(){
      @Override public void onClick(View v) {
        // Walks items in checklist order. An unanswered item met before any no answer stops with
        // no dialog, answers other than 0 are passed over, and the first no answer picks the
        // dialog. Example: answers 1, 0, 2 with the NONCOMPLIANCE_REPORT right show the
        // three-choice dialog; without that right, or with no 0 answer, the plain save
        // confirmation appears.
        for (FieldCheckItem item : fieldCheck.getCheckList().getItems()) {
          YesNoField value = fieldCheck.getValue(item);
          if (value == null) return;
          if (((FieldCheckValue)value.entity).answer != 0) continue;
          // a "no" answer may open a non-compliance report
          if (FormSyncHelper.hasRight("NONCOMPLIANCE_REPORT")) {
            CharSequence[] items = new CharSequence[]{
                TranslationManager.getTranslation(StringIds.mpost_fieldcheck_dont_open_noncompliance),
                TranslationManager.getTranslation(StringIds.mpost_fieldcheck_open_noncompliance),
                TranslationManager.getTranslation(StringIds.mpost_cancel)};
            AlertDialog.Builder builder = new AlertDialog.Builder(frm_fieldcheck_main.this);
            builder.setCancelable(true);
            builder.setTitle(TranslationManager.getTranslation(StringIds.mpost_fieldcheck_save_confirm_title));
            builder.setItems(items, new NonComplianceDialogListener(frm_fieldcheck_main.this));
            builder.create().show();
            // Returning here skips the plain confirmation, leaving the choice to
            // NonComplianceDialogListener.
            return;
          }
          // Without the right, the first no answer ends the loop, so items after it are not
          // checked before the confirmation.
          break;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(frm_fieldcheck_main.this);
        builder.setCancelable(true);
        builder.setMessage(TranslationManager.getTranslation(StringIds.mpost_fieldcheck_save_confirm_message));
        builder.setTitle(TranslationManager.getTranslation(StringIds.mpost_fieldcheck_save_confirm_title));
        builder.setPositiveButton(TranslationManager.getTranslation(StringIds.mpost_yes), new FieldCheckRetryListener(frm_fieldcheck_main.this));
        builder.setNegativeButton(TranslationManager.getTranslation(StringIds.mpost_no), new NeutralCancelListener());
        builder.create().show();
      }
    });

    adapter = new FieldCheckAdapter();
    // activity must be set before any rebuildRows call, since rebuildRows ends with
    // activity.updateVisibility().
    adapter.activity = this;
    listView.setAdapter(adapter);

    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ListView listView = (ListView)parent;
        FieldCheckAdapter adapter = frm_fieldcheck_main.this.adapter;
        // Row clicks are ignored while an item or the description is being edited; the open row's
        // buttons or the back key end that mode first.
        if (adapter.isSelectionMode()) return;
        FieldCheckAdapter.RowModel row = adapter.rows.get(position);
        switch (row.type) {
          // Opens contact selection with Purpose 2; the result returns through onActivityResult
          // with request code 1.
          case FieldCheckAdapter.ROW_RESPONSIBLE: {
            Intent i = new Intent(adapter.activity, frm_officerdetails_select.class);
            i.putExtra("Purpose", 2);
            adapter.activity.startActivityForResult(i, 1);
            break;
          }
          case FieldCheckAdapter.ROW_DESCRIPTION_PLACEHOLDER:
          case FieldCheckAdapter.ROW_DESCRIPTION_ACTION: {
            FieldCheckAdapter.FieldRow descriptionItem = row.descriptionItem;
            // wasSelection is true when the row was expanded. An expanded description row is
            // collapsed by selectAll and stays collapsed. A collapsed one becomes the only
            // expanded row, and with no saved comment selectedKey opens the editor at once.
            boolean wasSelection = adapter.isNotSelected(descriptionItem);
            adapter.selectAll();
            if (!wasSelection) {
              adapter.setChecked(descriptionItem, true);
              FieldCheck owner = ((DescriptionItem)descriptionItem).adapter.fieldCheck;
              String value = owner != null ? ((app.model4.FieldCheck)owner.entity).comment : null;
              if (StringUtils.isEmpty(value))
                adapter.selectedKey = "descriptionField";
            }
            adapter.rebuildRows();
            break;
          }
          case FieldCheckAdapter.ROW_OPTION_NOT_SELECTED:
          case FieldCheckAdapter.ROW_OPTION_NOT_SELECTED_EXPANDED: {
            FieldCheck fieldCheck = row.fieldCheck;
            FieldCheckItem item = row.item;
            Object value = fieldCheck.getValue(item);
            // Same toggle for an item: a collapsed row becomes the only expanded one, and an
            // unanswered item goes straight to its answer buttons. An expanded row is collapsed.
            boolean wasSelection = adapter.isNotSelected(item);
            adapter.selectAll();
            if (!wasSelection) {
              adapter.setChecked(item, true);
              if (value == null)
                adapter.selectedKey = item.getRecordKey();
            }
            adapter.rebuildRows();
            // Only a newly expanded row is centred. Posting defers the scroll until after this
            // click and the rebuild it triggered have been handled.
            if (!wasSelection) {
              listView.post(new CenterItemScrollRunnable(listView, position));
            }
          }
        }
      }
    });

    // FieldCheckId from the saved extras names the check. If it is missing or no check is loaded,
    // the screen finishes without filling the adapter.
    String fieldCheckId = savedExtras.getString("FieldCheckId");
    fieldCheck = !StringUtils.isEmpty(fieldCheckId) ? (FieldCheck)MPostHelper.instantiateWithString(FieldCheck.class, fieldCheckId) : null;
    if (fieldCheck == null)
      finish();
    else {
      setStatusText(((app.model4.FieldCheckList)fieldCheck.getCheckList().entity).name);
      adapter.fieldCheck = fieldCheck;
      // Every row starts collapsed, because clearing and then selectAll put every item key and the
      // description key into selectedItems.
      adapter.selectedItems.clear();
      if (adapter.fieldCheck != null)
        adapter.selectAll();
      adapter.rebuildRows();
      updateVisibility();
    }
  }

  /**
   * Back first undoes editing or expansion. Only when cancelSelection reports nothing changed does
   * it ask about leaving.
   */
  @Override public final void onBackPressed() {
    if(!adapter.cancelSelection())
      showCancelDialog();
  }

  /**
   * Adapter for the rows. Each checklist item's key is its getRecordKey() value; the description's
   * key is "descriptionField".
   */
  public static final class FieldCheckAdapter extends BaseAdapter {
    /**
     * Row type values run from 0 to 8. ROW_COUNT must stay above the largest, because
     * getItemViewType returns these values and ListView requires them below getViewTypeCount.
     */
    private static final int ROW_COUNT = 9;
    private static final int ROW_HEADER = 0;
    private static final int ROW_RESPONSIBLE = 2;
    private static final int ROW_RESPONSIBLE_PLACEHOLDER = 1;
    private static final int ROW_OPTION_NOT_SELECTED = 3;
    private static final int ROW_OPTION_NOT_SELECTED_EXPANDED = 4;
    private static final int ROW_OPTION_SELECT = 5;
    private static final int ROW_DESCRIPTION_ACTION = 7;
    private static final int ROW_DESCRIPTION_PLACEHOLDER = 6;
    private static final int ROW_DESCRIPTION_TEXT = 8;

    /**
     * Rebuilt from scratch by rebuildRows; a row's index here is its list position and its item
     * id.
     */
    public ArrayList<RowModel> rows = new ArrayList<>();
    // keys of the rows that are collapsed
    public ArrayList<Object> selectedItems = new ArrayList<>();
    /**
     * Same object as the activity's fieldCheck; when null, rebuildRows adds no rows.
     */
    public FieldCheck fieldCheck;
    /**
     * Non-empty means selection mode. It holds the key of the item whose answer buttons are shown,
     * or "descriptionField" when the description editor is open.
     */
    public String selectedKey;
    /**
     * One instance of each listener serves every row; each finds its row through the tag getView
     * sets on the clicked view.
     */
    public SelectTagClickListener selectTagListener = new SelectTagClickListener(this);
    public OptionSelectClickListener optionClickListener = new OptionSelectClickListener(this);
    public ClearOptionClickListener clearOptionListener = new ClearOptionClickListener(this);
    public ToggleOptionClickListener toggleOptionListener = new ToggleOptionClickListener(this);
    public DescriptionClickListener descriptionClickListener = new DescriptionClickListener(this);
    public DescriptionEditorActionListener editorActionListener = new DescriptionEditorActionListener(this);
    public DescriptionFocusListener focusListener = new DescriptionFocusListener(this);
    public DescriptionEditClickListener editClickListener = new DescriptionEditClickListener(this);
    public DescriptionCommitClickListener commitClickListener = new DescriptionCommitClickListener(this);
    /**
     * The single description row object, which also holds the draft text stored by
     * DescriptionFocusListener.
     */
    public DescriptionItem descriptionItem = new DescriptionItem(this);
    public ScrollLockTouchListener touchListener = new ScrollLockTouchListener(this);

    /**
     * Collapses every item and the description by adding each key to selectedItems through
     * setChecked with false. It does nothing when no field check is set.
     */
    public final void selectAll() {
      if (fieldCheck != null) {
        FieldCheckList checkList = fieldCheck.getCheckList();
        for (FieldCheckItem item : checkList.getItems())
          setChecked(item, false);
        setChecked(descriptionItem, false);
      }
    }

    public final boolean isSelectionMode() {
      return !StringUtils.isEmpty(selectedKey);
    }

    /**
     * Undoes one level. In selection mode it only clears selectedKey and rebuilds, returning true;
     * otherwise it collapses any expanded items, then the description. It returns false only when
     * nothing was expanded, which onBackPressed uses to decide whether to show the leave dialog.
     */
    public final boolean cancelSelection() {
      boolean changed = true;
      if (isSelectionMode())
        selectedKey = null;
      else {
        boolean collapsed = false;
        FieldCheckList checkList = fieldCheck.getCheckList();
        for (FieldCheckItem item : checkList.getItems()) {
          if (isNotSelected(item)) {
            setChecked(item, false);
            rebuildRows();
            collapsed = true;
          }
        }
        // When the description is already collapsed, this returns whether any item was collapsed,
        // skipping the final rebuild.
        if (!isNotSelected(descriptionItem))
          return collapsed;
        setChecked(descriptionItem, false);
      }

      rebuildRows();
      return changed;
    }

    /**
     * Tag on description row views, giving the shared listeners the row view and the description
     * row object.
     */
    public final static class DescriptionTag {
      public View view;
      public FieldRow descriptionItem;
    }

    /**
     * True when the key is absent from selectedItems, which rebuildRows treats as the row being
     * expanded.
     */
    public final boolean isNotSelected(LabelProvider item) {
      String itemKey = item.getRecordKey();
      return !selectedItems.contains(itemKey);
    }

    /**
     * Recreates all row models in display order: header, responsible placeholder, responsible
     * contact, one row per checklist item, then the description. List touch interception is turned
     * off during selection mode so rows keep their gestures.
     */
    public final void rebuildRows() {
      ArrayList<RowModel> rows = this.rows;
      rows.clear();
      if (activity != null && activity.listView != null)
        activity.listView.setCanInterceptTouchEvent(!isSelectionMode());

      if (fieldCheck != null) {
        FieldCheckList checkList = fieldCheck.getCheckList();
        RowModel title = new RowModel();
        title.type = ROW_HEADER;
        title.options = checkList;
        rows.add(title);
        rows.add(new RowModel(ROW_RESPONSIBLE_PLACEHOLDER));
        rows.add(new RowModel(ROW_RESPONSIBLE));

        for (FieldCheckItem item : fieldCheck.getCheckList().getItems()) {
          int type;
          // An expanded item becomes the answer row when its key equals selectedKey; a collapsed
          // item stays collapsed even if it matches.
          if (isNotSelected(item))
            type = item.getRecordKey().equals(selectedKey) ? ROW_OPTION_SELECT : ROW_OPTION_NOT_SELECTED_EXPANDED;
          else
            type = ROW_OPTION_NOT_SELECTED;

          RowModel row = new RowModel();
          row.type = type;
          row.fieldCheck = fieldCheck;
          row.item = item;
          rows.add(row);
        }

        String myLabel = selectedKey;
        if (myLabel == null) myLabel = "";

        FieldRow descriptionItem = this.descriptionItem;
        // The editor row is chosen whenever selectedKey is the description key, whatever the
        // collapse state. Otherwise an expanded description gives the action row and a collapsed
        // one the placeholder.
        int type = myLabel.equals("descriptionField") ? ROW_DESCRIPTION_TEXT : isNotSelected(descriptionItem) ? ROW_DESCRIPTION_ACTION : ROW_DESCRIPTION_PLACEHOLDER;
        RowModel row = new RowModel();
        row.type = type;
        row.descriptionItem = descriptionItem;
        rows.add(row);

      }

      // Tells the list the rows changed, then refreshes the save button and empty view, which
      // needs activity to be set.
      notifyDataSetChanged();
      final int POSITION = frm_fieldcheck_main.NO_POSITION;
      activity.updateVisibility();
    }

    /**
     * Tag shared by the buttons of one answer row. It gives listeners the row view to find sibling
     * buttons in, plus the check and the item.
     */
    public final static class OptionTag {
      public View view;
      public FieldCheck fieldCheck;
      public FieldCheckItem item;
    }

    /**
     * What one list row shows. Only the fields its type uses are set: options for the header,
     * fieldCheck and item for item rows, and descriptionItem for description rows.
     */
    public final static class RowModel {
      public int type;
      public FieldCheckList options;
      public FieldCheck fieldCheck;
      public FieldCheckItem item;
      public FieldRow descriptionItem;

      public RowModel(int type) {
        this.type = type;
      }

      public RowModel() {
      }
    }

    /**
     * Holder cached in the row view's tag so repeated binds skip findViewById.
     */
    public final static class TextRowHolder {
      public TextView titleView;
      public ImageView iconView;
      public TextView valueView;
    }

    /**
     * Row model with draft text and the nanoTime of its last edit; its key comes from getRecordKey
     * of LabelProvider.
     */
    public abstract class FieldRow implements LabelProvider {
      public String text;
      public long lastEditTime;
    }

    /**
     * Holder for expanded item rows, cached in the view tag, including the action view that opens
     * the answer buttons.
     */
    public static final class ActionRowHolder {
      public TextView titleView;
      public ImageView iconView;
      public TextView valueView;
      public View actionView;
    }

    /**
     * Holder for answer rows, cached in the view tag, with the three answer buttons and the two
     * extra buttons.
     */
    public final static class OptionRowHolder {
      public TextView titleView;
      public ImageView iconView;
      public View yesButton;
      public View noButton;
      public View naButton;
      public View commentButton;
      public View photoButton;
    }

    /**
     * The owning screen, used for its list view, for hiding the keyboard and for updateVisibility.
     */
    public frm_fieldcheck_main activity;

    /**
     * Removes the key first so it is never stored twice, then adds it back only when checked is
     * false. For example, setChecked(item, true) expands the row and setChecked(item, false)
     * collapses it.
     */
    public final void setChecked(LabelProvider item, boolean checked) {
      String itemKey = item.getRecordKey();
      selectedItems.remove(itemKey);
      if (!checked)
        selectedItems.add(itemKey);
    }

    /**
     * One view type per row type, so ListView only hands back a recycled view for a row of the
     * same type.
     */
    @Override public final int getViewTypeCount() {
      return ROW_COUNT;
    }

    @Override public final int getItemViewType(int position) {
      RowModel row = rows.get(position);
      return row.type;
    }

    @Override public final int getCount() {
      return rows.size();
    }

    @Override public final Object getItem(int position) {
      return rows.get(position);
    }

    @Override public final long getItemId(int position) {
      return position;
    }

    /**
     * Inflates a layout only when no recycled view is given. A recycled view always comes from a
     * row of the same type, so its layout matches and only the binding is redone.
     */
    @Override public final View getView(int position, View view, ViewGroup parent) {
      RowModel row = rows.get(position);
      int type = row.type;
      if (view == null) {
        int layout = 0;
        switch (type) {
          case ROW_HEADER:
            layout = 2131427707;
            break;
          case ROW_RESPONSIBLE:
            layout = 2131427714;
            break;
          case ROW_RESPONSIBLE_PLACEHOLDER:
            layout = 2131427675;
            break;
          case ROW_OPTION_NOT_SELECTED_EXPANDED:
            layout = 2131427710;
            break;
          case ROW_OPTION_NOT_SELECTED:
            layout = 2131427708;
            break;
          case ROW_OPTION_SELECT:
            layout = 2131427709;
            break;
          case ROW_DESCRIPTION_ACTION:
            layout = 2131427713;
            break;
          case ROW_DESCRIPTION_PLACEHOLDER:
            layout = 2131427711;
            break;
          case ROW_DESCRIPTION_TEXT:
            layout = 2131427712;
            break;
        }
        if (layout != 0) {
          view = ViewInflater.inflate(parent, layout, parent, false);
          // Every inflated row gets the shared touch listener, which only acts in selection mode.
          if (view != null)
            view.setOnTouchListener(touchListener);
        }
      }
      if (view != null) {
        switch (type) {
          default:
            break;
          case ROW_HEADER: {
            TextView textView = (TextView)view.findViewById(2131231313);
            textView.setText(((app.model4.FieldCheckList)row.options.entity).name);
            break;
          }
          case ROW_RESPONSIBLE: {
            ImageView iconView = (ImageView)view.findViewById(2131231302);
            TextView nameView = (TextView)view.findViewById(2131231857);
            ContactModel officer = fieldCheck.getRequirement();
            // The icon shows whether a contact is set; the text joins email and phone with a
            // space, or is cleared when there is no contact.
            iconView.setImageResource(officer == null ? 2131165337 : 2131165334);
            nameView.setText(officer != null ? officer.getEmail() + " " + officer.getPhone() : null);
            break;
          }
          case ROW_OPTION_SELECT: {
            FieldCheckItem item = row.item;
            FieldCheck fieldCheck = row.fieldCheck;
            OptionRowHolder holder = (OptionRowHolder)view.getTag();
            if (holder == null) {
              holder = new OptionRowHolder();
              holder.titleView = (TextView)view.findViewById(2131231295);
              holder.iconView = (ImageView)view.findViewById(2131231294);
              holder.yesButton = view.findViewById(2131231312);
              holder.noButton = view.findViewById(2131231310);
              holder.naButton = view.findViewById(2131231309);
              holder.commentButton = view.findViewById(2131231307);
              holder.photoButton = view.findViewById(2131231304);
              view.setTag(holder);
            }
            // Buttons start from the stored answer, with none selected when the item is
            // unanswered. A new OptionTag is attached on every bind so a recycled view points at
            // the current item.
            YesNoField value = fieldCheck.getValue(item);

            holder.titleView.setText(((app.model4.FieldCheckItem)item.entity).name);
            holder.iconView.setImageResource(value == null ? 2131165337 : 2131165334);
            OptionTag tag = new OptionTag();
            tag.view = view;
            tag.fieldCheck = fieldCheck;
            tag.item = item;
            boolean isYes = false, isNo = false, isNA = false;
            if (value != null) {
              // answers: 1 = yes, 0 = no, 2 = not applicable
              int answer = ((FieldCheckValue)value.entity).answer;
              isYes = answer == 1;
              isNo = answer == 0;
              isNA = answer == 2;
            }
            holder.yesButton.setSelected(isYes);
            holder.yesButton.setTag(tag);
            holder.yesButton.setOnClickListener(optionClickListener);
            holder.noButton.setSelected(isNo);
            holder.noButton.setTag(tag);
            holder.noButton.setOnClickListener(optionClickListener);
            holder.naButton.setSelected(isNA);
            holder.naButton.setTag(tag);
            holder.naButton.setOnClickListener(optionClickListener);
            // The comment button clears the answer and the photo button saves the selected one,
            // through the listeners attached here.
            holder.commentButton.setTag(tag);
            holder.commentButton.setOnClickListener(clearOptionListener);
            holder.photoButton.setTag(tag);
            holder.photoButton.setOnClickListener(toggleOptionListener);
            break;
          }
          case ROW_OPTION_NOT_SELECTED: {
            FieldCheckItem item = row.item;
            FieldCheck fieldCheck = row.fieldCheck;
            TextRowHolder holder = (TextRowHolder)view.getTag();
            if (holder == null) {
              holder = new TextRowHolder();
              holder.titleView = (TextView)view.findViewById(2131231295);
              holder.iconView = (ImageView)view.findViewById(2131231294);
              holder.valueView = (TextView)view.findViewById(2131231311);
              view.setTag(holder);
            }
            YesNoField value = fieldCheck.getValue(item);
            holder.titleView.setText(((app.model4.FieldCheckItem)item.entity).name);
            holder.iconView.setImageResource(value == null ? 2131165337 : 2131165334);
            holder.valueView.setText(value != null ? value.getDisplayText() : null);
            break;
          }
          case ROW_OPTION_NOT_SELECTED_EXPANDED: {
            FieldCheckItem item = row.item;
            FieldCheck fieldCheck = row.fieldCheck;
            ActionRowHolder holder = (ActionRowHolder)view.getTag();
            if (holder == null) {
              holder = new ActionRowHolder();
              holder.titleView = (TextView)view.findViewById(2131231295);
              holder.iconView = (ImageView)view.findViewById(2131231294);
              holder.valueView = (TextView)view.findViewById(2131231311);
              holder.actionView = view.findViewById(2131231303);
              view.setTag(holder);
            }
            YesNoField value = fieldCheck.getValue(item);
            holder.titleView.setText(((app.model4.FieldCheckItem)item.entity).name);
            holder.iconView.setImageResource(value == null ? 2131165337 : 2131165334);
            holder.valueView.setText(value != null ? value.getDisplayText() : null);
            // The item itself is the action view's tag, which SelectTagClickListener uses to open
            // answer buttons for that item.
            holder.actionView.setTag(item);
            holder.actionView.setOnClickListener(selectTagListener);
            break;
          }
          case ROW_DESCRIPTION_ACTION: {
            DescriptionTag tag = null;
            ImageView iconView = (ImageView)view.findViewById(2131231296);
            TextView titleView = (TextView)view.findViewById(2131231297);
            TextView valueView = (TextView)view.findViewById(2131231301);
            View actionView = view.findViewById(2131231303);
            DescriptionItem descriptionItem = (DescriptionItem)row.descriptionItem;
            // The comment is read from the field check on each bind, so the row always shows the
            // last saved value.
            String comment = descriptionItem.adapter.fieldCheck != null ? ((app.model4.FieldCheck)descriptionItem.adapter.fieldCheck.entity).comment : null;
            iconView.setImageResource(StringUtils.isEmpty(comment) ? 2131165335 : 2131165334);
            titleView.setText(TranslationManager.getTranslation(StringIds.mpost_fieldcheck_description));
            valueView.setText(comment);
            tag = new DescriptionTag();
            tag.view = view;
            tag.descriptionItem = descriptionItem;
            actionView.setTag(tag);
            actionView.setOnClickListener(descriptionClickListener);
            break;
          }
          case ROW_DESCRIPTION_PLACEHOLDER: {
            ImageView iconView = (ImageView)view.findViewById(2131231296);
            TextView titleView = (TextView)view.findViewById(2131231297);
            TextView valueView = (TextView)view.findViewById(2131231301);
            DescriptionItem descriptionItem = (DescriptionItem)row.descriptionItem;
            String comment = descriptionItem.adapter.fieldCheck != null ? ((app.model4.FieldCheck)descriptionItem.adapter.fieldCheck.entity).comment : null;
            iconView.setImageResource(StringUtils.isEmpty(comment) ? 2131165335 : 2131165334);
            titleView.setText(TranslationManager.getTranslation(StringIds.mpost_fieldcheck_description));
            valueView.setText(comment);
            break;
          }
          case ROW_DESCRIPTION_TEXT: {
            DescriptionTag tag = null;
            DescriptionItem descriptionItem = (DescriptionItem)row.descriptionItem;
            ImageView iconView = (ImageView)view.findViewById(2131231296);
            TextView titleView = (TextView)view.findViewById(2131231297);
            EditText textView = (EditText)view.findViewById(2131231300);
            View editButton = view.findViewById(2131231299);
            View commitButton = view.findViewById(2131231298);
            // text typed just before the row was rebuilt is shown again
            boolean isEditing = (System.nanoTime() - descriptionItem.lastEditTime) < 250000000L;

            String text = descriptionItem.adapter.fieldCheck != null ? ((app.model4.FieldCheck)descriptionItem.adapter.fieldCheck.entity).comment : null;
            iconView.setImageResource(StringUtils.isEmpty(text) ? 2131165335 : 2131165334);
            tag = new DescriptionTag();
            tag.view = view;
            tag.descriptionItem = descriptionItem;
            titleView.setText(TranslationManager.getTranslation(StringIds.mpost_fieldcheck_description));
            textView.setText(isEditing ? descriptionItem.text : text);
            textView.setTag(tag);
            textView.setOnEditorActionListener(editorActionListener);
            textView.setOnFocusChangeListener(focusListener);
            if (isEditing)
              textView.requestFocus();
            editButton.setTag(tag);
            editButton.setOnClickListener(editClickListener);
            commitButton.setTag(tag);
            commitButton.setOnClickListener(commitClickListener);
            break;

          }
        }
      }
      return view;
    }

    /**
     * Acts only while the description editor is open. It reads the row's text field, writes it as
     * the check's comment and saves, then hides the keyboard and leaves selection mode, which
     * rebuilds the row from the saved comment.
     */
    public final void commitDescription(View view) {
      Object tag = view.getTag();
      if (tag instanceof DescriptionTag) {
        DescriptionTag descriptionTag = (DescriptionTag)tag;
        FieldRow descriptionItem = descriptionTag.descriptionItem;
        if (!"descriptionField".equals(selectedKey)) return;
        View rowView = descriptionTag.view;
        EditText textView = (EditText)rowView.findViewById(2131231300);
        String comment = ViewInflater.readText(textView);
        FieldCheck owner = ((DescriptionItem)descriptionItem).adapter.fieldCheck;
        if (owner != null) {
          ((app.model4.FieldCheck)owner.entity).comment = comment;
          owner.save();
        }
        DeviceUtils.hideKeyboard(activity, view);
        cancelSelection();
      }
    }
  }
}
